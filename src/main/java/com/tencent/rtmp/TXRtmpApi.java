/*
 * Acts as a static bridge between app code and a native streaming library that is loaded when the
 * class initializes. Java configuration objects are turned into ordered runs of native setter
 * calls by setPublishConfig and setPlayConfig. Callbacks such as render, PCM, video, push/play
 * events, network status and connect notices are forwarded to listeners held in static fields, one
 * per kind, so registering a listener replaces the previous one. Log lines are queued to a lazily
 * created background thread, which timestamps each one and hands it back to native
 * writeLogMessage.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class TXRtmpApi {
	
	/**
	 * Receives the rotation, orientation flag and frame rate that onRenderNofity forwards; only
	 * one instance is held, in mRenderNotify.
	 */
	public interface GLRenderNotify {
		void notifyRender(int rotate_degree, int is_landscape, int fps);
	}
	
	
	/**
	 * 数据回调
	 */
	public interface IRtmpDataListener {

		void onVideoData (byte[] data, int frameType, int gopIndex, int frameIndex, int streamId, long timestamp);

		void onPcmData (byte[] data, int timestamp, int error);
	}

	public interface ITXFLVConnectListener {
		void onRecvConnectNofity();
	}
	
	
	/**
	 * Only one render listener is kept for the whole process; while it is null, render
	 * notifications are dropped.
	 */
	public static GLRenderNotify mRenderNotify = null;
	private static final String TAG = TXRtmpApi.class.getSimpleName();
	private static ITXLivePushListener    sTXLivePushListener    = null;
	private static ITXLivePlayListener    sTXLivePlayListener    = null;
	private static ITXFLVConnectListener  sTXFlvConnectListener  = null;
	
    /**
     * Java copy of the last level given to setLogLevelProxy; it is 4 until that method is called.
     */
    static int mLogLevel = 4;
    /**
     * Handler bound to the log thread's looper; it stays null until logRecordInit first runs.
     */
    public static Handler mMsgHandler = null;
    public static String  mMsgLock = new String("msgLock");
    
	public static void setRenderNotify(GLRenderNotify renderNotify) {
		mRenderNotify = renderNotify;
	}

    /**
     * Codes produced by getNetworkType and passed to the native setDeviceInfo.
     */
    static final int NETWORK_TYPE_WIFI		= 0x00000001;   //wifi网络
    static final int NETWORK_TYPE_4G		= 0x00000002;   //4G网络
    static final int NETWORK_TYPE_3G		= 0x00000003;   //3G网络
    static final int NETWORK_TYPE_2G		= 0x00000004;   //2G网络
    static final int NETWORK_TYPE_UNKNOWN	= 0x000000FF;   //未知网络
	static {
		// A failed library load is only printed, so class initialization still succeeds; any later
		// native call would then throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("txrtmpsdk");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Single receiver for decoded video frames and PCM audio; setting a new one replaces the old.
	 */
	static IRtmpDataListener sRtmpDataListener = null; // 这个用来回调数据
	public static void setRtmpDataListener(IRtmpDataListener listener) {
		sRtmpDataListener = listener;
	}

    /**
     * Sends every publish setting to native, with base values first and custom-mode overrides
     * after. Audio starts as 1 channel and 16, and mCustomModeType bit 1 may later replace it. The
     * bits of mCustomModeType act as flags: 1 sets audio channels, 2 sets resolution, 8 loads a
     * video preprocess library, 4 loads an audio one. For example, with type 3 and resolution 1,
     * audio is re-sent with the configured channels and the encoder is set to 540x960.
     */
    public static void setPublishConfig(TXLivePushConfig config){
        setANS(config.mEnableANS);
        setBeautyFilter(config.mBeautyLevel, config.mWhiteningLevel);
        setHardwareAcceleration(config.mHardwareAccel);
        setAudioParam(config.mAudioSample, 1, 16);
        // With auto-adjust on, the encoder gets a min..max range; otherwise both bounds equal
        // mVideoBitrate, so a value of 800 sends (800, 800) and the rate is fixed.
        if(config.mAutoAdjustBitrate) {
            setVideoEncodeBitrate(config.mMinVideoBitrate, config.mMaxVideoBitrate);
        } else {
            setVideoEncodeBitrate(config.mVideoBitrate, config.mVideoBitrate);
        }
        setVideoEncodeGop(config.mVideoEncodeGop);
        setVideoEncodeFPS(config.mVideoFPS);
        // A null bitmap actively disables the watermark rather than leaving an earlier one in
        // place.
        if (config.mWatermark != null) {
            AddWatermark(config.mWatermark, config.mWatermarkX, config.mWatermarkY);
        } else {
            disableWatermark();
        }
        // These retry setters are the same ones setPlayConfig uses, so whichever config is applied
        // last decides the retry behaviour.
        setConnectRetryCount(config.mConnectRetryCount);
        setConnectRetryInterval(config.mConnectRetryInterval);

        if (config.mWatermark != null) {
            AddWatermark(config.mWatermark, config.mWatermarkX, config.mWatermarkY);
        } else {
            disableWatermark();
        }
        setConnectRetryCount(config.mConnectRetryCount);
        setConnectRetryInterval(config.mConnectRetryInterval);

        // Re-sends the audio parameters with the configured channel count, replacing the single
        // channel set at the start of this method.
        if ((config.mCustomModeType & 1) ==  1) {
            setAudioParam(config.mAudioSample, config.mAudioChannels, 16);
        }
        if ((config.mCustomModeType & 2) ==  2) {
        	int width = 0, height= 0;
        	// Codes 0–2 are portrait sizes and 3–5 the same sizes in landscape. Any other code is
        	// logged, and width and height stay 0, so the encoder size is not sent.
        	switch(config.mVideoResolution) {
        		case 0:
        			width = 360;
        			height = 640;
        			break;
        		case 1:
        			width = 540;
        			height = 960;
        			break;
        		case 2:
        			width = 720;
        			height = 1280;
        			break;
        		case 3:
        			width = 640;
        			height = 360;
        			break;
        		case 4:
        			width = 960;
        			height = 540;
        			break;
        		case 5:
        			width = 1280;
        			height = 720;
        			break;
        		default:
        			TXLog.e(TAG, "setPublishConfig: invalid video_resolution");
        			break;
        	}
            if (width != 0 && height != 0) {
                // Capture is switched on before the encoder size is sent. The fps argument here is
                // 0, while the frame rate itself was already sent through setVideoEncodeFPS.
                setVideoCaptureState(true);
                setVideoEncoderParam(width, height, 0);
            }
        }
        if ((config.mCustomModeType & 8) == 8) {
            setCustomVideoPreProcessLibrary(config.mVideoPreProcessLibrary, config.mVideoPreProcessFuncName);
        }
        if ((config.mCustomModeType & 4) == 4) {
            setCustomAudioPreProcessLibrary(config.mAudioPreProcessLibrary, config.mAudioPreProcessFuncName);
        }
    }

    /**
     * When auto cache adjustment is on, only its max and min bounds are sent; the fixed cache time
     * is sent only when it is off.
     */
    public static void setPlayConfig(TXLivePlayConfig playConfig){
        SetAutoAdjustCache(playConfig.mAutoAdjustCacheTime);
        if(playConfig.mAutoAdjustCacheTime) {
            SetMaxAutoAdjustCacheTime(playConfig.mMaxAutoAdjustCacheTime);
            SetMinAutoAdjustCacheTime(playConfig.mMinAutoAdjustCacheTime);
        }else {
            setCacheTime(playConfig.mCacheTime);
        }

        setConnectRetryCount(playConfig.mConnectRetryCount);
        setConnectRetryInterval(playConfig.mConnectRetryInterval);
    }

	native public static int[] getSDKVersion();

	public static void setPushListener(ITXLivePushListener pushListener){
		sTXLivePushListener = pushListener;
	}
	
	/**
	 * Despite its name, this replaces any earlier play listener, because only one is held.
	 */
	public static void addPlayListener(ITXLivePlayListener listener){
		sTXLivePlayListener = listener;
	}
	
	/**
	 * Clears the field only when the same instance is passed, so removing a stale listener cannot
	 * drop a newer one.
	 */
	public static void delPlayListener(ITXLivePlayListener listener){
		if(sTXLivePlayListener == listener){
			sTXLivePlayListener = null;
		}
	}
	
	public static void setTXFlvConnectListener(ITXFLVConnectListener listener){
		sTXFlvConnectListener = listener;
	}
	
	
	/**
	 * Stores the level on the Java side before forwarding it to native.
	 */
	public static void setLogLevelProxy(int level){
		mLogLevel = level;
		setLogLevel(level);
	}
    
	public native static void setLogLevel(int logLevel);
	public native static void setTempPath(String tempPath);
    

	private static void onRenderNofity(int rotate_degree, int is_landscape, int fps)
	{
		// Forwards to mRenderNotify, or does nothing when none is set.
		if (mRenderNotify != null) {
			mRenderNotify.notifyRender(rotate_degree, is_landscape, fps);
		}
	}
	
	//====================sdk内部回调=============================
	private static void onPcmData(byte[] data, int timestamp, int error) {
		// With no data listener registered, the PCM buffer is discarded.
		if (sRtmpDataListener != null) {
			sRtmpDataListener.onPcmData(data, timestamp, error);
		}
	}

	private static void onVideoData(byte[] data, int frameType, int gopIndex, int frameIndex, int streamId, long timestamp) {
		if (sRtmpDataListener != null) {
			sRtmpDataListener.onVideoData(data, frameType, gopIndex, frameIndex, streamId, timestamp);
		}
	}
	//====================sdk内部回调=============================

	public static void onPushEvent(int event, Bundle param) {
		// 事件 2006、2005 只转给播放监听
		if(event == 2006 || event == 2005) {
			if(sTXLivePlayListener != null) {
				sTXLivePlayListener.onPlayEvent(event, param);
			}
		} else {
			// Every event other than those two is logged at error level with its description, then
			// sent to the push listener if one is set, otherwise to the play listener. This means
			// a player-only setup also receives these events.
			TXLog.e(TAG, "rtmpsdk event: id = " + event + " description = " + param.getString("EVT_DESCRIPTION"));
			if(sTXLivePushListener != null){
				sTXLivePushListener.onPushEvent(event, param);
			}else if(sTXLivePlayListener != null){
				sTXLivePlayListener.onPlayEvent(event, param);
			}
		}
	}
	
	public static void onNetStatus(Bundle bundle){
		// The push listener takes priority; the play listener gets status bundles only when no
		// push listener is registered.
		if(sTXLivePushListener != null){
			sTXLivePushListener.onNetStatus(bundle);
		}else if(sTXLivePlayListener != null){
			sTXLivePlayListener.onNetStatus(bundle);
		}
	}
	
	public static void onRecvConnectNotify() {
		if(sTXFlvConnectListener != null) {
			sTXFlvConnectListener.onRecvConnectNofity();
		}
	}
    
	public static void onLogCallback(String message) {

		// The log thread is created on the first message. The text travels under the
		// "EVT_DESCRIPTION" key, which handleMessage reads back.
		if(mMsgHandler == null) {
			logRecordInit();
		}
		//将日志消息交给日志线程写入
        Bundle bd = new Bundle();
        bd.putString("EVT_DESCRIPTION", message);
        Message msg = new Message();
        msg.setData(bd);
        mMsgHandler.sendMessage(msg);
   
    }

	
	public static void setDeviceInfo(final Context context) {
		// A null context makes this a no-op.
		if(context != null) {
			int networkType = getNetworkType(context);
			File file = context.getFilesDir();
			String path = file.getParent();
			// Default library path is the parent of the files directory plus "/lib", so
			// "/data/data/app/files" becomes "/data/data/app/lib". It is replaced by the directory
			// of the actually loaded library when the class loader can find that library and the
			// file exists.
			path = path + "/lib";
			ClassLoader classLoader = context.getClassLoader();
			if(classLoader != null && classLoader instanceof BaseDexClassLoader) {
				BaseDexClassLoader loader = (BaseDexClassLoader ) classLoader;
				String libPath = loader.findLibrary("txrtmpsdk");
				if(libPath != null) {
					File libFile = new File(libPath);
					if(libFile.exists()) {
						path = libFile.getParent();    //系统库执行路径
					}
				}
			}
			// A new random id is generated on every call, so it is not stable across calls or
			// launches.
			String uuid = UUID.randomUUID().toString();

			setDeviceInfo(Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), networkType, path, uuid);
			Log.d("rtmpsdk", "deviceinfo:" + Build.MODEL + "," + Build.VERSION.SDK_INT + "," + path);
		}
	}

	public static int getNetworkType(Context context) {
		// Returns UNKNOWN for a null context, no active network, a network that is neither wifi
		// nor mobile, or a mobile subtype not listed below. For example, LTE gives 4G (2) and HSPA
		// gives 3G (3).
		int network = NETWORK_TYPE_UNKNOWN;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					network = NETWORK_TYPE_WIFI;
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					int subType = telManager.getNetworkType();
					switch (subType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						network = NETWORK_TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						network = NETWORK_TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						network = NETWORK_TYPE_4G;
						break;
					}
				}
			}
		}
		return network;
	}

	public native static void setDeviceInfo(String manufacture, String osVersion, int networkType, String soFilePath, String deviceuid);
    
	/**
	 * Synchronized so that concurrent first callers create only one thread and handler; later
	 * calls return the existing handler.
	 */
	public static synchronized Handler logRecordInit() {
    
		if(mMsgHandler != null) {
			return mMsgHandler;
		}
		HandlerThread logRecordThread = new HandlerThread("android_log_callback");
		logRecordThread.start();
		mMsgHandler = new Handler(logRecordThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A formatter is built for each message. The timestamp is prepended to the text
				// with no separator.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				String dataTime = sdf.format(System.currentTimeMillis());
				writeLogMessage(dataTime + msg.getData().getString("EVT_DESCRIPTION"));
			}
		};
		return mMsgHandler;
	}

	//水印函数
	public static void AddWatermark(Bitmap bmp, int x, int y){
        // Each side is rounded down to a multiple of 4, as setWatermark needs, so a 130x67 bitmap
        // is sent as 128x64 and the extra right and bottom pixels are dropped. If either rounded
        // side exceeds 1280, nothing is sent.
        int width = (bmp.getWidth()/4)*4;
        int height = (bmp.getHeight()/4)*4;
        if(width <= 1280 && height <= 1280){
            int[] pixels = new int[width * height*4];
            for (int ii = 0; ii < height; ii++) {
                for (int jj = 0; jj < width; jj++) {
                    int pixel = bmp.getPixel(jj, ii);
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);
                    int alpha = Color.alpha(pixel);
                    // Repacks each pixel with alpha in the top byte, then blue, green and red in
                    // the low byte. Opaque red 0xFFFF0000 becomes 0xFF0000FF.
                    int temp = alpha << 24;
                    temp |= blue << 16;
                    temp |= green << 8;
                    temp |= red;
                    // Stored row-major, so pixel (x, y) lands at index y * width + x.
                    pixels[ii * width + jj] = temp;
                }
            }

            setWatermark(pixels, width, height, x,y);
        }
    }
	
	public native static void notifyConnectedServerIP(String ip);
	//保存log到文件
	public native static void writeLogMessage(String logStr);
	
	/**
	 * setPublishConfig passes 16 as the last argument and either 1 or the configured channel
	 * count.
	 */
	public native static void setAudioParam(int sampleRate, int channels, int bitRate);
	
	public native static void notifyVideoResolution(int width, int height);
	public native static int parseStreamData(byte[] data, int size);
	public native static void reportDecodeFirstIFrameEvt();
	public native static void reportVideoStreamBeginEvt();
	public native static void reportVideoStreamBlockEvt(int level);
	public native static void stopPlay();
	/**
	 * setPublishConfig calls this with true just before setting a custom encoder size.
	 */
	public native static boolean setVideoCaptureState(boolean captureState);
	public native static void sendVideoWithH264Data(byte[] data, int frameType, int gopIndex, int frameIndex, long timestamp);
	public native static void sendAudioWithAAC(byte[] data);
	public native static void setCacheTime(int cacheTime);
	public native static int  getConnectRetryCount();
	public native static int  getConnectRetryInterval();
	/**
	 * Shared by the publish and play paths; see setPublishConfig and setPlayConfig.
	 */
	public native static void setConnectRetryCount(int count);
	public native static void setConnectRetryInterval(int interval);
	public native static boolean checkUrl(String url);
    
    public native static void SetAutoAdjustCache(boolean enable);
    public native static void SetMaxAutoAdjustCacheTime(int maxCache);
    public native static void SetMinAutoAdjustCacheTime(int minCache);
    
    public native static void enableHardwareDecode(boolean enable);
	public native static void setLoadFinished(boolean loadFinished); //通知native服务so已经load完毕
	public native static boolean getLoadFinished();
    
	public native static void setANS(boolean isANSOpen); //设置是否设置ANS噪音抑制
	public native static void setBeautyFilter(int level, int whiteningLevel); // 设置是否设置美颜效果和美白效果
	public native static void setHardwareAcceleration(boolean isUseHardWare); //设置是否使用硬件加速
    public native static void setCustomVideoPreProcessLibrary(String modulePath, String funcNameWithInitAndDestroy);
    public native static void setCustomAudioPreProcessLibrary(String modulePath, String funcNameWithInitAndDestroy);
    public native static void startPublishRtmp(String rtmpUrl); 		//启动发布任务
    public native static void stopPublishRtmp();        				//停止发布任务
    public native static boolean isPublishing();
    public native static void startPlay(String playUrl, int defaultBandwidth); //启动播放任务
    public native static boolean isPlaying();
    public native static void switchCamera(boolean isFront);
    public native static void clearGLBuffer(boolean clearBuffer);
    public native static int sendVideoWithYUV(byte[] data, int length, int timestamp, boolean isKeyFrame);
    public native static void sendAudioWithPCM(byte[] data, boolean isFrontOverMicphone);

    /**
     * Called by setPublishConfig only when resolution flag 2 is set and the resolution code is
     * known.
     */
    public native static void setVideoEncoderParam(int width, int height, int fps);
	public native static void setVideoEncodeBitrate(int minBitRate, int maxBitRate);
	public native static void setVideoEncodeFPS(int fps);
	public native static void setVideoEncodeGop(int gop);
	public native static void setCpuUse(int cpuUse);
    
    public native static boolean canRefresh();
    public native static boolean canGLRender();
	public native static int seek(int pos);
	public native static int getFileOffset();
	public native static void pause();
	public native static void resume();
	public native static void loadTexture(int textures[], boolean bLandscape);
	
	public native static void setWatermark(int[] pixels, int width, int height,  int xoffset, int yoffset);            //设置水印（width需要是4的倍数)
	/**
	 * setPublishConfig calls this whenever the config carries no watermark bitmap.
	 */
	public native static void disableWatermark();                                                               //关闭水印
}

/*
 * Wraps a media player that is chosen per stream format behind one playback API and relays its
 * callbacks. startPlay resets native state, stops any earlier playback, percent-escapes the URL
 * and builds the player for the play type. stopPlay tears down the audio player, the media player
 * and the view state. The class itself is the listener handed to the media player and the native
 * layer, so play events and net status pass through it on their way to the app listener. Video
 * frames go out as package-scoped broadcasts, and the first PCM data lazily starts an audio
 * player. mEnableHWDec and mIsNeedClearLastImg carry settings from enableHardwareDecode and
 * stopPlay into the next startPlay.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.tencent.rtmp.audio.TXAudioPlayer;
import com.tencent.rtmp.player.TXFFPlayer;
import com.tencent.rtmp.player.TXMediaPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.UnsupportedEncodingException;

/**
 * 提供直播拉流功能，支持 RTMP 协议
 * 
 * 
 * 可以配合 {@link TXCloudVideoView} 一起使用
 * 
 * {@link TXCloudVideoView} 是视频图像承载控件
 * 
 * 配合 {@link TXLivePlayer#setPlayerView(TXCloudVideoView)} 使用
 * 
 **/
public class TXLivePlayer implements ITXLivePlayListener, TXRtmpApi.IRtmpDataListener {
	
	/**
	 * Intent action for the frame broadcasts sent by onVideoData.
	 */
	public static final String ON_RECEIVE_VIDEO_FRAME = "com.tencent.rtmp.TXLivePlayer.OnReceiveVideoFrame";

    private Context                 mApplicationContext;
    private ITXLivePlayListener     mListener;
    private TXCloudVideoView mGLRootView;
    private TXLivePlayConfig        mConfig;
    private TXAudioPlayer           mAudioPlayer;

    /**
     * Null while stopped. startPlay replaces it on every call and stopPlay sets it back to null.
     */
    private TXMediaPlayer       mMediaPlayer    = null;   
    private VcSystemInfo        mVcSystemInfo   = new VcSystemInfo();

    private boolean 		    mEnableHWDec    = false;
    /**
     * Starts as true, then holds the flag from the last stopPlay call. startPlay reuses it for
     * clearGLBuffer and for stopping the previous playback.
     */
    private boolean 			mIsNeedClearLastImg = true;

    /**
     * 播放直播（RTMP）
     */
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    
    /**
     * 播放直播（FLV）
     */
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    
    /**
     * 点播（FLV）
     */
    public static final int PLAY_TYPE_VOD_FLV = 2;
    
    /**
     * 点播（HLS）
     */
    public static final int PLAY_TYPE_VOD_HLS = 3;
    
    /**
     * 点播（MP4）
     */
    public static final int PLAY_TYPE_VOD_MP4 = 4;

    /**
     * TXLivePlayer的构造函数
     * 
     * @param context 上下文，内部保存其ApplicationContext
     */
    public TXLivePlayer(Context context) {        
        // If context is null, mApplicationContext stays null. onVideoData then sends no
        // broadcasts, and setDeviceInfo receives null.
        if (context != null) {
            mApplicationContext = context.getApplicationContext();
        }

        mListener = null;
        TXRtmpApi.setTempPath(Environment.getExternalStorageDirectory().getAbsolutePath());        
    }

    /**
     * 配置直播拉流属性
     * 
     * 传入 {@link TXLivePlayConfig}，即可配置直播参数
     * 
     * @param config 直播配置信息，详细定义可以参考{@link TXLivePlayConfig} 类
     */
    public void setConfig(TXLivePlayConfig config) {
        mConfig = config;

        // A null config falls back to a default TXLivePlayConfig, so the native layer always
        // receives a non-null config.
        if (mConfig == null) {
            mConfig = new TXLivePlayConfig();
        }

        TXRtmpApi.setPlayConfig(mConfig);
    }

    /* 获取当前的播放器版本 */
    public static int[] getSDKVersion() {
        return TXRtmpApi.getSDKVersion();
    }

    /**
     * 设置播放承载的View
     * 
     * @param view 播放界面的承载VIEW
     */
    public void setPlayerView(TXCloudVideoView view) {
        mGLRootView = view;
    }

    /**
     * 开始播放
     * 
     * @param playUrl 播放地址
     * @param playType 播放类型，需要和url匹配
     */
    public int startPlay(String playUrl, int playType) {
        // Returns -1 for a null or empty URL before any state is touched. An unknown play type
        // returns -3 further down.
        if (TextUtils.isEmpty(playUrl))
        {
            return -1;
        }

        if (mConfig == null)
            mConfig = new TXLivePlayConfig();

        //清除上一次播放结束后的最后一帧图像
        TXRtmpApi.clearGLBuffer(mIsNeedClearLastImg);
        // Order matters here. The config is applied, the previous playback is stopped with the
        // last clear flag, and the config is applied again. Stopping also resets the data listener
        // and may hide the view, and all of that happens before the new player is built. The log
        // level is forced to 4, which overrides any earlier setLogLevel call.
        TXRtmpApi.setTempPath(Environment.getExternalStorageDirectory().getAbsolutePath());

        //设置播放器参数
        TXRtmpApi.setPlayConfig(mConfig);
        //设置日志等级
        setLogLevel(4);
        // 停止上次播放
        stopPlay(mIsNeedClearLastImg);
        //再次设置播放器参数
        TXRtmpApi.setPlayConfig(mConfig);
        //获取机器信息
        TXRtmpApi.setDeviceInfo(mApplicationContext);

        // 处理播放地址中的非法字符
        try {
            // Each UTF-8 byte is either copied as a character or written as a %XX escape.
            byte[] data_bytes = playUrl.getBytes("UTF-8");
            StringBuilder data_temp = new StringBuilder(data_bytes.length);
            for(int i=0; i<data_bytes.length;i++)
            {
                // Java bytes are signed. Adding 256 maps -128..-1 to 128..255, so byte -61 becomes
                // 195 (0xC3).
                int b = data_bytes[i];
                if(b<0)
                    b+=256;
                // Bytes up to 32, bytes of 127 or more, and the listed punctuation become
                // uppercase %XX. For example, a space becomes %20 and "é" (C3 A9) becomes %C3%A9.
                // '%' is escaped as well, so an existing "%20" becomes "%2520".
                if(b <= 32 || b >= 127 || b == '"' || b == '%' || b == '<' || b =='>' || b == '[' || b == '}' ||
                        b =='\\' || b == ']' || b == '^' || b == '`' || b == '{' || b =='|')
                    data_temp.append(String.format("%%%02X",b));
                else
                    data_temp.append((char)b);
            }
            playUrl = data_temp.toString();
        } catch (UnsupportedEncodingException e) {
            // If this path is reached, playUrl keeps its unescaped value.
            e.printStackTrace();
        }

        playUrl = playUrl.trim();        
        TXLog.d(TAG, "===========================================================================================================================================================");
        TXLog.d(TAG, "===========================================================================================================================================================");
        TXLog.d(TAG, "=====  StartPlay url = " + playUrl + " playType = " + playType + "    ======");
        TXLog.d(TAG, "===========================================================================================================================================================");
        TXLog.d(TAG, "===========================================================================================================================================================");
        
        // Type 0 builds a TXMediaPlayer, types 1 and 2 a TXFlvPlayer, and types 3 and 4 a
        // TXFFPlayer. Any other type returns -3, after the previous playback has already been
        // stopped.
        if (playType == PLAY_TYPE_LIVE_RTMP) {
            mMediaPlayer = new TXMediaPlayer(mApplicationContext);
        } else if (playType == PLAY_TYPE_LIVE_FLV || playType == PLAY_TYPE_VOD_FLV) {
            mMediaPlayer = new TXFlvPlayer(mApplicationContext);
        } else if (playType == PLAY_TYPE_VOD_HLS || playType == PLAY_TYPE_VOD_MP4) {
            TXFFPlayer ffPlayer = new TXFFPlayer(mApplicationContext);
            mMediaPlayer = ffPlayer;
            // A surface is wired only when hardware decoding is on and a view is set. If the
            // texture is already available, a surface is made now. The listener is set either way,
            // so a texture that becomes available later also reaches the player.
            if (mEnableHWDec && mGLRootView != null) {
                TextureView textureView = mGLRootView.getTextureView();
                if (textureView.isAvailable() && null != textureView.getSurfaceTexture()) {
                    ffPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
                }
                textureView.setSurfaceTextureListener(ffPlayer.getSurfaceListener());
            }
        } else {
            return -3;
        }

        // Mirrors setPlayListener: the player reports to this class only while an app listener is
        // set.
        if (mListener != null) {
            if (mMediaPlayer != null)
                mMediaPlayer.setPlayListener(this);
        } else {
            if (mMediaPlayer != null)
                mMediaPlayer.setPlayListener(null);
        }
        // mMediaPlayer is non-null here, because every branch that gets this far has just assigned
        // it.
        mMediaPlayer.setHWDec(mEnableHWDec);
        mMediaPlayer.setPlayType(playType);
        mMediaPlayer.start(playUrl);
        // Registered after start. stopPlay resets it to null.
        TXRtmpApi.setRtmpDataListener(this);
        
        if(mGLRootView != null)
        	mGLRootView.clearVideoDataCache();
        return 0;
    }

    
    /**
     * 停止播放
     * 
     * @param isNeedClearLastImg 视频停止后是否清除最后一帧画面
     */
    public int stopPlay(boolean isNeedClearLastImg) {
        // Remembered so that the next startPlay clears the GL buffer and stops the old playback
        // the same way.
        mIsNeedClearLastImg = isNeedClearLastImg;
        //清空数据回调
        TXRtmpApi.setRtmpDataListener(null);
        
        // The view is hidden only when the last frame is to be cleared. onPlayEvent makes it
        // visible again on event 2004.
        if (isNeedClearLastImg && mGLRootView != null) {
            mGLRootView.setVisibility(View.GONE);
        }

        // Dropping the audio player makes the next onPcmData build a fresh one with that stream's
        // rate and channel count.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer = null;
        }     
        
        if (mGLRootView != null) {
            mGLRootView.clearLastFrame(isNeedClearLastImg);
            mGLRootView.clearLog();
        }
        // Always returns 0.
        return 0;
    }

    /**
     * 检测Player是否正在播放
     * 
     * @return true：正在播放，false：没有播放
     */
    public boolean isPlaying() {
        // True only when the Java player and the native layer both report that they are playing.
        return (mMediaPlayer != null && mMediaPlayer.isPlaying() && TXRtmpApi
                .isPlaying());
    }

    /**
     * 暂停播放器
     */
    public void pause() {
        if(mGLRootView != null) {
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 恢复播放器
     */
    public void resume() {
        // Unlike pause, resume also notifies the view.
        if(mGLRootView != null) {
        	mGLRootView.onResume();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.resume();
        }
    }


    /**
     * 点播文件跳转
     * 
     * @param position 跳转位置
     */
    public void seek(int position) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seek(position);
        }
    }

    /**
     * 设置直播播放事件通知
     * 
     * 设置后，SDK 会将直播流播放事件通知此监听器对象
     * 
     * {@link ITXLivePlayListener}
     * @param listener 直播事件通知对象
     */
    public void setPlayListener(ITXLivePlayListener listener) {
        // The player is given this class, not the app listener, so events pass through onPlayEvent
        // and onNetStatus first.
        this.mListener = listener;
        if (listener != null) {
            if(mMediaPlayer != null)
                mMediaPlayer.setPlayListener(this);
        } else {
            if(mMediaPlayer != null)
                mMediaPlayer.setPlayListener(null);
        }
    }

    /**
     * 设置图像填充模式
     * 
     * @param mode 模式
     */
    public void setRenderMode(int mode) {
        // The mode is not stored in this class, so calling this before setPlayerView has no
        // effect.
        if (mGLRootView != null) {
            mGLRootView.setRenderMode(mode);
        	mGLRootView.refreshLastFrame();
        }
    }

    /**
     * 配置图像的角度
     * 
     * @param rotation 图像角度
     */
    public void setRenderRotation(int rotation) {
        if (mGLRootView != null){
            mGLRootView.setRenderRotation(rotation);
        	mGLRootView.refreshLastFrame();
        }
    }

    /**
     * 打开或关闭硬件解码
     * @param enable true：打开，false：关闭,默认关闭是软解
     * @return true:成功，false：失败
     */
    public boolean enableHardwareDecode(boolean enable) {
        if (enable){
            // Only enabling is checked. Disabling always goes through. Enabling needs API level 18
            // or higher.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){ // android 4.3
                TXLog.e("HardwareDecode", "enableHardwareDecode failed, android system build.version = " +  Build.VERSION.SDK_INT + ", the minimum build.version should be 18(android 4.3 or later)");
                return false;
            }

            // Checked against a single manufacturer and model pair.
            if (isAVCDecBlacklistDevices()){
                TXLog.e("HardwareDecode", "enableHardwareDecode failed, MANUFACTURER = " + Build.MANUFACTURER + ", MODEL" +  Build.MODEL);
                return false;
            }
        }

        // The native layer and the view change at once. mEnableHWDec is read only at the next
        // startPlay, so the current player is not rewired.
        TXRtmpApi.enableHardwareDecode(enable);
        if (mGLRootView != null) {
        	mGLRootView.enableHardwareDecode(enable);
            if (enable){
                mGLRootView.setVisibility(View.VISIBLE);
            }
        }

        mEnableHWDec = enable;
        return true;
    }

    /**
     * 静音
     * 
     * @param mute true 播放无声，false 播放有声
     */
    public void setMute(boolean mute) {
        // Has no effect before the first PCM data creates the audio player, because the mute flag
        // is not stored here.
        if (mAudioPlayer != null) {
            mAudioPlayer.setMute(mute);
        }
    }

    /**
     * 设置Log输出级别
     * 
     * @param level log级别（枚举值）
     */
    public void setLogLevel(int level) {
        TXRtmpApi.setLogLevelProxy(level);
    }

    /**
     * 视频数据回调，以广播形式转发
     * 
     */
    @Override
    public void onVideoData(final byte[] data_bytes, final int frameType, final int gopIndex, final int frameIndex, final int frameAngle, final long timeStamp)
    {

		// setPackage limits delivery of the broadcast to this app's own package. Each frame's
		// whole buffer goes into the extras.
		if (mApplicationContext != null) {
			Intent i = new Intent(ON_RECEIVE_VIDEO_FRAME);
			i.setPackage(mApplicationContext.getPackageName());
			i.putExtra("buffer", data_bytes);
			i.putExtra("frameType", frameType);
			i.putExtra("gopIndex", gopIndex);
			i.putExtra("frameIndex", frameIndex);
			i.putExtra("frameAngle", frameAngle);
			i.putExtra("timeStamp", timeStamp);
			mApplicationContext.sendBroadcast(i);
		}

    	
    }

    //解析后声音数据回调
    @Override
    public void onPcmData(byte[] pcm, int freq, int chan) {
        // Created on the first PCM callback with that call's frequency and channel count, at 16
        // bits. Later calls reuse it, so a change in freq or chan has no effect until stopPlay
        // drops it.
        if (mAudioPlayer == null) {
            mAudioPlayer = new TXAudioPlayer();
            mAudioPlayer.setAudioParam(freq, chan, 16);
            mAudioPlayer.start();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.play(pcm);
        }
    }
    
    @Override
    public void onPlayEvent(int event, Bundle param) {
        if (event == 2004 && mGLRootView != null) {
            mGLRootView.setVisibility(View.VISIBLE);
        }

        // Every event, including ones with no app listener, is passed to the view's log text.
        if (mGLRootView != null)
           mGLRootView.setLogText(null, param, event);

        if (mListener != null) {
            mListener.onPlayEvent(event, param);
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
        // CPU usage is added to the caller's bundle, and the view log is updated, only while an
        // app listener is set.
        if (mListener != null) {
            status.putString("CPU_USAGE", mVcSystemInfo.getProcessCPURate());
            if (mGLRootView != null)
            	mGLRootView.setLogText(status, null, 0);
            mListener.onNetStatus(status);
        }
    }

    public void onLogRecord(String message) {
        TXLog.d(TAG, message);
    }

    private boolean isAVCDecBlacklistDevices()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Both comparisons ignore case.
        return (manufacturer.equalsIgnoreCase("HUAWEI") && model.equalsIgnoreCase("Che2-TL00"));
    }

    public static final String TAG = "TXLivePlayer";
}

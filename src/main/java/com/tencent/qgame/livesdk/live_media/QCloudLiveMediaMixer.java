/*
 * Sends captured raw video frames (YUV) and raw audio samples (PCM) to a TXLivePusher, and ties
 * the pusher's lifecycle to the start-live and end-live requests made through LiveDataManager. The
 * call order is prepare, then addTrack once per track, then onStarted. onStarted builds the push
 * config, starts the pusher with the stored push URL and arms a timeout on the main-thread
 * handler. The pusher's push-begin event leads to requestStartLiveRoom, which sets
 * mIsLiveRoomStarted and notifies the hook listener. onStopped sends the end-live request and
 * stops the pusher. Push events and network status are also turned into LiveMonitor stats and
 * error reports.
 */
package com.tencent.qgame.livesdk.live_media;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.component.utils.Checker;
import com.tencent.component.utils.NetworkUtils;
import com.tencent.component.utils.RxBus;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.data.model.LiveApplyRspInfo;
import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.listener.LiveStartingListener;
import com.tencent.qgame.live.listener.LiveStoppingListener;
import com.tencent.qgame.live.media.MediaMixer;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.rxevent.EndLiveEvent;
import com.tencent.qgame.live.util.ErrorFields;
import com.tencent.qgame.live.util.FpsMonitor;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.live.util.ReportFields;
import com.tencent.qgame.livesdk.util.LiveMonitor;
import com.tencent.qgame.livesdk.util.LiveSdkReportUtils;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * QGame cloud side media mixer
 */
public class QCloudLiveMediaMixer extends MediaMixer implements Handler.Callback, ITXLivePushListener {

    private static final String TAG = "QCloudLiveMediaMixer";

    // check tx cloud push url is ready timeout interval(ms)
    private static final int TX_CLOUD_PUSH_TIMEOUT = 40 * 1000;

    // maximum number of track
    private static final int MAX_TRACKS = 2;

    /**
     * What identifies the push-begin timeout message. onStarted posts it; requestStartLiveRoom,
     * every push error event in onPushEvent and onStopped remove it.
     */
    private static final int MSG_CHECK_TX_CLOUD_PUSH_TIMEOUT = 1;

    /**
     * Set true only when the start-live request returns 0 and a hook listener is present. The stop
     * callback, push failures and the timeout set it false again. onPushEvent reads it on the
     * pusher callback, so it is volatile.
     */
    private volatile boolean mIsLiveRoomStarted;  //开播成功的标志
    private boolean mFlvDumpEnabled;
    /**
     * Read once in the constructor for the current game ID. When true, onStarted opens the dump
     * file, onStopped closes it, and each video frame is also written to it.
     */
    private boolean mYuvDumpEnabled;
    /**
     * A new pusher is created on each onStarted. writeSampleData and requestStopLiveRoom use it
     * without a null check, so onStarted must run before them.
     */
    private TXLivePusher mTXLivePusher;

    /**
     * Set only through setMixingListener. While it is null, the start, stop and error callbacks
     * are skipped.
     */
    private LiveMediaMixingListener mHookListener;

    /**
     * Reusable copy of a video frame, used only when the incoming buffer's backing array has a
     * nonzero offset. It is reallocated whenever the frame length changes.
     */
    private byte[] mVideoFrameBuffer;
    /**
     * Same as the video buffer, but for audio samples.
     */
    private byte[] mAudioFrameBuffer;

    private int mWidth;
    private int mHeight;
    /**
     * Video bitrate chosen in onStarted and later sent in the start-live request.
     */
    private int mVideoRate; //视频码率
    /**
     * Maps each track index returned by addTrack to its media kind. prepare allocates it with
     * MAX_TRACKS entries.
     */
    private TrackType[] mTracks;

    /**
     * Number of tracks registered so far, which is also the next index addTrack hands out.
     */
    private int mTrackCount;

    private FpsMonitor mFpsMonitor;


    /**
     * Open only between onStarted and onStopped, and only while YUV dumping is enabled; it stays
     * null if the file could not be opened.
     */
    private BufferedOutputStream mDumpStream;

    /**
     * Taken from LiveDataManager in onStarted. updateLiveInfo replaces it only when the pid
     * matches; it is cleared after the end-live result and after one -1307 re-push.
     */
    private LiveApplyRspInfo mCurrentLiveInfo;  // current video info when start record

    /**
     * Number of extra attempts for a start or stop request that returns -361014, so each request
     * is sent at most twice.
     */
    public static final int RETRY_TIME = 1;
    private int mSampleRateInHz;


    /**
     * Adds error callbacks to the base listener. onStartMixingError receives either a start-live
     * result code or PUSH_EVT_PUSH_BEGIN_NOT_RECEIVE, onMixingPushError receives the pusher event
     * code, and onStopMixingError receives the end-live code.
     */
    public interface LiveMediaMixingListener extends MediaMixingListener {
        void onMixingPushError(int error);

        void onStartMixingError(int error);

        void onStopMixingError(int error);
    }

    /**
     * Bound to the main looper with this class as its callback, so the timeout always runs in
     * handleMessage on the main thread, whichever thread posted it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), this);

    public QCloudLiveMediaMixer(int width, int height, int sampleRateInHz) {
        mWidth = width;
        mHeight = height;
        mFpsMonitor = new FpsMonitor(new FpsMonitor.FpsListener() {
            @Override
            public void onFpsUpdated(int fps) {
                LiveLog.i(TAG, "FPS=", fps);
            }
        });
        // The dump flag is looked up for the game ID current at construction and is not refreshed
        // on later starts.
        mYuvDumpEnabled = LiveDataManager.getInstance().getDumpYUVEnable(LiveBroadcastManager.instance().getGameID());
        this.mSampleRateInHz = sampleRateInHz;
    }

    enum TrackType {
        AUDIO, VIDEO,
    }

    /**
     * Replaces the stored live info only while the mixer is started and only when both objects
     * exist with equal non-null pids. For example, pid "a" replacing pid "a" succeeds, while a
     * null input or pid "b" is only logged.
     */
    public void updateLiveInfo(LiveApplyRspInfo currentLiveInfo) {
        LiveLog.d(TAG, "onUpdateLiveInfo, new LiveInfo=", currentLiveInfo);
        if (isStarted()) {
            if (currentLiveInfo != null && mCurrentLiveInfo != null &&
                    currentLiveInfo.pid != null && currentLiveInfo.pid.equals(mCurrentLiveInfo.pid)) {
                mCurrentLiveInfo = currentLiveInfo;
            } else {
                LiveLog.d(TAG, "onUpdateLiveInfo, update failed, currentLiveInfo=", currentLiveInfo,
                        ", mCurrentLiveInfo=", mCurrentLiveInfo);
            }
        }
    }

	/**
	 * Takes effect at the next onStarted, where the size picks the push resolution.
	 */
	public void setVideoSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

    /**
     * Resets the track table before the base class prepares, so tracks registered in an earlier
     * session are dropped; addTrack has to be called after this.
     */
    @Override
    public void prepare() throws Exception {
        mTrackCount = 0;
        mTracks = new TrackType[MAX_TRACKS];
        super.prepare();
    }

    /**
     * Closes the dump file and cancels the push-begin timeout before anything that can fail. If no
     * live info is stored, it then throws NullPointerException and no end-live request is sent.
     */
    @Override
    protected void onStopped() {
        if (mYuvDumpEnabled) {
            closeDumpFile();
        }
        mHandler.removeMessages(MSG_CHECK_TX_CLOUD_PUSH_TIMEOUT);
        LiveApplyRspInfo currentLiveInfo = LiveDataManager.getInstance().getCurrentLiveInfo();
        if (currentLiveInfo == null) {
            LiveLog.e(TAG, "stopLiveBroadcast, no live info");
            throw new NullPointerException("currentLiveInfo is null");
        }
        requestStopLiveRoom(currentLiveInfo.pid, 0);
    }

    /**
     * Hands out indices in call order: the first format gets 0, the second gets 1, and a third
     * gets -1. A null format or an empty MIME type returns -1 without using a slot. Any MIME type
     * that does not start with "audio" is treated as video.
     */
    @Override
    public int addTrack(MediaFormat format) {
        int trackIndex = 0;
        if (format != null) {
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (Checker.isEmpty(mime)) {
                return -1;
            }
            if (mTrackCount < MAX_TRACKS) {
                trackIndex = mTrackCount;
                mTracks[trackIndex] = mime.startsWith("audio") ? TrackType.AUDIO : TrackType.VIDEO;
                mTrackCount++;
            } else {
                trackIndex = -1;
            }
        } else {
            trackIndex = -1;
        }
        return trackIndex;
    }

    @Override
    protected void onStarted() {
        if (mYuvDumpEnabled) {
            openDumpFile();
        }

        // The model config is dereferenced without a check, so a config must exist for the current
        // game ID.
        ModelConfig modelConfig = LiveDataManager.getInstance().getModelConfigInfo(LiveBroadcastManager.instance().getGameID());

        String pushUrl = null;
        // Cleared so that the first push-begin event of this session sends the start-live request.
        mIsLiveRoomStarted = false;

        TXLivePushConfig pushConfig = new TXLivePushConfig();
        {
            pushConfig.setCustomModeType(3);
            // Only short sides of 360, 540 or 720 map to a resolution code; any other size passes
            // -1 on to the pusher.
            pushConfig.setVideoResolution(getResolutionBySize(mWidth, mHeight));
            pushConfig.setAudioSampleRate(mSampleRateInHz);
            pushConfig.setAudioChannels(modelConfig.soundChannelCount);
            pushConfig.setHardwareAcceleration(true);
            // 自适应调整内部视频码率,如果关闭该功能，可以使用setVideoBitrate设置固定码率
            if (!modelConfig.liveDynamicBpp) {
                LiveLog.i(TAG, "onStarted, setAutoAdjustBitrate true");
                pushConfig.setAutoAdjustBitrate(true);
                pushConfig.setMaxVideoBitrate(modelConfig.liveAutoVideoRateMax);
                pushConfig.setMinVideoBitrate(modelConfig.liveAutoVideoRateMin);
                pushConfig.setVideoBitrate(modelConfig.liveAutoVideoRate);
                mVideoRate = modelConfig.liveAutoVideoRate;
            } else {
                if (modelConfig.liveVideoRate > 0) {
                    LiveLog.i(TAG, "onStarted, setVideoBitrate:" + modelConfig.liveVideoRate);
                    pushConfig.setAutoAdjustBitrate(false);
                    pushConfig.setVideoBitrate(modelConfig.liveVideoRate);
                    mVideoRate = modelConfig.liveVideoRate;
                } else {
                    LiveLog.i(TAG, "onStarted, set default VideoBitrate");
                    pushConfig.setAutoAdjustBitrate(false);
                    mVideoRate = ModelConfig.getVideoRate(modelConfig.liveResolution);
                    pushConfig.setVideoBitrate(mVideoRate);
                }
            }
            // A GOP of zero or less leaves the pusher's own default in place.
            if (modelConfig.liveGOP > 0) {
                pushConfig.setVideoEncodeGop(modelConfig.liveGOP);
            }
        }
        mTXLivePusher = new TXLivePusher(LiveSdkManager.getInstance().getApplication());
        mTXLivePusher.setConfig(pushConfig);
        mTXLivePusher.setPushListener(this);
        // This snapshot is what updateLiveInfo compares pids against and what the -1307 handling
        // re-pushes to.
        mCurrentLiveInfo = LiveDataManager.getInstance().getCurrentLiveInfo();
        if (mCurrentLiveInfo != null) {
            pushUrl = mCurrentLiveInfo.pushUrl;
            if (!TextUtils.isEmpty(pushUrl)) {
                String url = pushUrl.trim();
                // If push-begin (1002) has not led to a start request within 40 s, handleMessage
                // reports -1000 and stops the pusher. No push URL means no pusher start and no
                // timeout. Armed before the start, since push-begin may come at once.
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_TX_CLOUD_PUSH_TIMEOUT, TX_CLOUD_PUSH_TIMEOUT);
                mTXLivePusher.startPusher(url);
                LiveLog.d(TAG, "Push url=", url);
            }
        }

        // With no URL, the pusher is never started and no timeout is armed, so nothing here
        // reports a start error.
        if (TextUtils.isEmpty(pushUrl)) {
            LiveLog.e(TAG, "onStarted, no push url, live info:", mCurrentLiveInfo);
        }
    }

    /**
     * Any other listener type is rejected with IllegalArgumentException, and so is null, since
     * instanceof is false for null.
     */
    @Override
    public void setMixingListener(MediaMixingListener listener) {
        if (!(listener instanceof LiveMediaMixingListener)) {
            throw new IllegalArgumentException("QCloudLiveMediaMixer.setMixingListener() need listener that type of LiveMediaMixingListener!");
        }
        this.mHookListener = (LiveMediaMixingListener) listener;
    }

    /**
     * Cancels the timeout first, because push-begin has arrived. If LiveDataManager has no live
     * info, no request is sent and no listener callback happens.
     */
    private void requestStartLiveRoom(final int retryTimes) {
        mHandler.removeMessages(MSG_CHECK_TX_CLOUD_PUSH_TIMEOUT);
        LiveApplyRspInfo liveApplyRspInfo = LiveDataManager.getInstance().getCurrentLiveInfo();
        if (liveApplyRspInfo != null) {
            LiveDataManager.getInstance().startLive(liveApplyRspInfo.pid, liveApplyRspInfo.sid, liveApplyRspInfo.pushUrl, liveApplyRspInfo.playUrl, "", "", LiveBroadcastManager.instance().getGameID(),0, mVideoRate,
                    LiveBroadcastManager.instance().getCaptureHeight(),LiveBroadcastManager.instance().getCaptureWidht(), new LiveStartingListener() {
                        @Override
                        public void onResult(int result, String exp) {
                            // On -361014, the first call (retryTimes 0) retries with 1; a second
                            // -361014 fails 1 < 1 and takes the error path. With no hook listener,
                            // even result 0 leaves mIsLiveRoomStarted false.
                            if(result==-361014&&retryTimes < RETRY_TIME){
                                requestStartLiveRoom(retryTimes+1);
                            }else if (mHookListener != null) {
                                if (result == 0) {
                                    mIsLiveRoomStarted = true;
                                    mHookListener.onStartMixing(QCloudLiveMediaMixer.this);
                                } else {
                                    mHookListener.onStartMixingError(result);
                                    // After a failed start the pusher is stopped and detached, so
                                    // no further push events reach this mixer.
                                    if (mTXLivePusher != null) {
                                        mTXLivePusher.stopPusher();
                                        mTXLivePusher.setPushListener(null);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Stops the LiveMonitor session before the request is sent. Once the final result arrives,
     * whatever the code, the pusher is stopped, the live info is cleared and an EndLiveEvent is
     * posted; only after that does the listener hear success or failure.
     */
    private void requestStopLiveRoom(String pid,  final int retryTimes) {
        LiveLog.d(TAG, "Request stop live ", pid);
        //暂停数据采集
        Intent endLivePara = new Intent();
        LiveMonitor.getInstance().stopMonitor(endLivePara);

        LiveDataManager.getInstance().endLive(pid, new LiveStoppingListener() {
            @Override
            public void onResult(int code, String msg) {
                // Same single retry as the start request: a repeated -361014 is handled as the
                // final result.
                if(code==-361014&&retryTimes < RETRY_TIME){
                    requestStopLiveRoom(pid,retryTimes+1);
                }else {
                    mTXLivePusher.setPushListener(null);
                    mTXLivePusher.stopPusher();
                    mCurrentLiveInfo = null;

                    RxBus.getInstance().post(new EndLiveEvent("end_live_event", code, msg));

                    if (mHookListener != null) {
                        if (code == 0) {
                            mIsLiveRoomStarted = false;
                            mHookListener.onStopMixing(QCloudLiveMediaMixer.this);
                            LiveSdkReportUtils.reportErrorMessage(new ErrorFields().setOperId(ErrorFields.OPER_ID_STOP_LIVE).setOperResult(ErrorFields.OPER_RESULT_SUCCESS));
                        } else {
                            mHookListener.onStopMixingError(code);
                        }
                    }

                    LiveLog.i(TAG, "handleEndLiveResult...code=", code, ", msg=", msg);
                }
            }
        });
    }

    /**
     * Writes to output.yuv in the external storage root, replacing any earlier file. If it cannot
     * be opened, mDumpStream stays null and later dumps do nothing.
     */
    private void openDumpFile() {
        File file = new File(Environment.getExternalStorageDirectory(), "output.yuv");
        try {
            mDumpStream = new BufferedOutputStream(new FileOutputStream(file));
            LiveLog.i(TAG, "Open dump file...");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void closeDumpFile() {
        if (mDumpStream != null) {
            try {
                mDumpStream.close();
                LiveLog.i(TAG, "Close dump file...");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes limit bytes starting at the backing array offset and flushes after every frame. On a
     * write error the stream is closed and the error is logged as a warning.
     */
    private void dumpBufferToFile(ByteBuffer buffer) {
        if (buffer != null && mDumpStream != null) {
            try {
                mDumpStream.write(buffer.array(), buffer.arrayOffset(), buffer.limit());
                mDumpStream.flush();
            } catch (IOException e) {
                LiveLog.w(TAG, e.toString());
                closeDumpFile();
            }
        }
    }

    /**
     * Synchronized so that the shared frame buffers are not filled by two writers at once. It
     * silently drops calls with an index outside 0..1, a null buffer or an unregistered track. The
     * buffer must be array-backed, because array() is called on it.
     */
    @Override
    public synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, Object bufferInfo) {
        if (trackIndex >= 0 && trackIndex < MAX_TRACKS && byteBuf != null && mTracks[trackIndex] != null) {
            int arrayOffset = byteBuf.arrayOffset();
            int limit = byteBuf.limit();
            byte[] buff = byteBuf.array();

            switch (mTracks[trackIndex]) {
                case VIDEO: {
                    // The start time is used only to log how long the buffer allocation took.
                    long start = SystemClock.uptimeMillis();
                    // With an offset, limit bytes are copied from the offset into the reusable
                    // buffer. For example, offset 16 and limit 1000 copy bytes 16..1015. With
                    // offset 0, the whole backing array is passed as it is.
                    if (arrayOffset > 0) {
                        if (mVideoFrameBuffer == null || mVideoFrameBuffer.length != limit) {
                            mVideoFrameBuffer = new byte[limit];
                            LiveLog.d(TAG, "writeSampleData, create video buffer, duration=", (SystemClock.uptimeMillis() - start));
                        }
                        System.arraycopy(byteBuf.array(), arrayOffset, mVideoFrameBuffer, 0, limit);
                        buff = mVideoFrameBuffer;
                    }
                    mTXLivePusher.sendCustomYUVData(buff);
                    if (mFpsMonitor != null) {
                        mFpsMonitor.frameUpdated();
                    }
                    // The dump reads the original ByteBuffer, not the copied array.
                    if (mYuvDumpEnabled) {
                        dumpBufferToFile(byteBuf);
                    }

                    break;
                }
                case AUDIO: {
                    long start = SystemClock.uptimeMillis();
                    if (arrayOffset > 0) {
                        if (mAudioFrameBuffer == null || mAudioFrameBuffer.length != limit) {
                            mAudioFrameBuffer = new byte[limit];
                            LiveLog.d(TAG, "writeSampleData, create audio buffer, duration=", (SystemClock.uptimeMillis() - start));
                        }
                        System.arraycopy(byteBuf.array(), arrayOffset, mAudioFrameBuffer, 0, limit);
                        buff = mAudioFrameBuffer;
                    }
                    mTXLivePusher.sendCustomPCMData(buff);
                    break;
                }
            }
        }
    }

    /**
     * Handles only the push-begin timeout and returns false for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_TX_CLOUD_PUSH_TIMEOUT: {
                LiveLog.e(TAG, "receive msg MSG_CHECK_TX_CLOUD_PUSH_TIMEOUT");
                // start push with tx cloud is timeout
                if (mHookListener != null) {
                    // Reported as a start error with PUSH_EVT_PUSH_BEGIN_NOT_RECEIVE, both to the
                    // listener and to the error report below.
                    mHookListener.onStartMixingError(ErrorFields.PUSH_EVT_PUSH_BEGIN_NOT_RECEIVE);
                }
                if (mTXLivePusher != null) {
                    mTXLivePusher.stopPusher();
                    mTXLivePusher.setPushListener(null);
                }
                mIsLiveRoomStarted = false;
                LiveSdkReportUtils.reportErrorMessage(new ErrorFields(ErrorFields.ERROR_TYPE_TX_CLOUD)
                        .setErrorCode(ErrorFields.PUSH_EVT_PUSH_BEGIN_NOT_RECEIVE));
                break;
            }
        }
        return false;
    }

    @Override
    public void onPushEvent(int event, Bundle param) {
        final String msg = param.getString("EVT_DESCRIPTION");
        LiveLog.i(TAG, "onPushEvent, event=", event, ", msg=", msg);
        switch (event) {
            // event == 1002 推流开始，判断是否为重连
            case 1002: {
                // Once the room is started, later push-begin events do not send another start
                // request.
                if (!mIsLiveRoomStarted) {
                    LiveLog.i(TAG, "onPushEvent, push begin");
                    requestStartLiveRoom(0);
                }
                break;
            }
            // 推流错误
            case -1307:
            case -1306:
            case -1305:
            case -1304:
            case -1303:
            case -1302:
            case -1301: {
                // Any push error cancels the pending push-begin timeout, so the timeout cannot
                // also report.
                mHandler.removeMessages(MSG_CHECK_TX_CLOUD_PUSH_TIMEOUT);
                LiveLog.i(TAG, "onPushEvent error, error event=", event, ", msg=", msg);
                // The first -1307 with a stored push URL restarts the pusher on that URL and then
                // clears the live info. A second -1307 therefore fails this test and ends the push
                // through the listener.
                if (event == -1307 && mCurrentLiveInfo != null &&
                        !Checker.isEmpty(mCurrentLiveInfo.pushUrl) && mTXLivePusher != null) {
                    // 使用当前推流地址重新推流
                    LiveLog.i(TAG, "start push with new push url:" + mCurrentLiveInfo.pushUrl);
                    if (mTXLivePusher != null) {
                        mTXLivePusher.stopPusher();
                        mTXLivePusher.startPusher(mCurrentLiveInfo.pushUrl);
                    }
                    mCurrentLiveInfo = null;
                } else {
                    LiveLog.e(TAG, "onPushEvent failed, stop live broadcast!");
                    if (mHookListener != null) {
                        mHookListener.onMixingPushError(event);
                    }
                    if (mTXLivePusher != null) {
                        mTXLivePusher.stopPusher();// 关闭推流
                        mTXLivePusher.setPushListener(null);
                    }
                    mIsLiveRoomStarted = false;
                }
                // 记录断网状态
                if (event == -1307 && LiveMonitor.getInstance().isMonitoring()) {
                    Intent endLivePara = new Intent();
                    endLivePara.putExtra("errNetDisconnect", true);
                    LiveMonitor.getInstance().stat(endLivePara);
                }
                break;
            }
            // Each of these two events only adds one flag to the monitor stats, and only while
            // monitoring is active.
            case 1101: {
                if (LiveMonitor.getInstance().isMonitoring()) {
                Intent endLivePara = new Intent();
                endLivePara.putExtra("warningNetBusy", true);
                LiveMonitor.getInstance().stat(endLivePara);
                }
                break;
            }
            case 1102: {
                if (LiveMonitor.getInstance().isMonitoring()) {
                Intent endLivePara = new Intent();
                endLivePara.putExtra("warningReconnect", true);
                LiveMonitor.getInstance().stat(endLivePara);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reports an event when no network is available, logs a formatted snapshot of the status
     * bundle, and, while monitoring, passes speed, video bitrate and parsed CPU figures to
     * LiveMonitor.
     */
    @Override
    public void onNetStatus(Bundle status) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(LiveSdkManager.getInstance().getApplication());
        if (!isNetworkAvailable) {
            LiveSdkReportUtils.reportEvent(new ReportFields("14010205"));
        }

        int netSpeed = status.getInt("NET_SPEED");
        int videoRate = status.getInt("VIDEO_BITRATE");
        String cpuUsage = status.getString("CPU_USAGE");

        String netStatus = String.format("%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s",
                "CPU:" + status.getString("CPU_USAGE"),
                "RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT"),
                "SPD:" + status.getInt("NET_SPEED") + "Kbps",
                "JIT:" + status.getInt("NET_JITTER"),
                "FPS:" + status.getInt("VIDEO_FPS"),
                "ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps",
                "QUE:" + status.getInt("CODEC_CACHE") + "|" + status.getInt("CACHE_SIZE"),
                "DRP:" + status.getInt("CODEC_DROP_CNT") + "|" + status.getInt("DROP_SIZE"),
                "VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + status.getString("SERVER_IP"));

        LiveLog.d(TAG, "onNetStatus=", netStatus);

        if (LiveMonitor.getInstance().isMonitoring()) {
        Intent endLivePara = new Intent();
        endLivePara.putExtra("speed", netSpeed);
        endLivePara.putExtra("videoRate", videoRate);

            if (cpuUsage != null) {
                // Parses a value such as "12/35%": splitting on "/" gives "12" and "35%", and
                // splitting "35%" on "%" gives "35", so cpuUsage is 12 and cpuTotalUsage is 35. If
                // parsing fails, the CPU extras are left out but the stat is still posted.
                String[] splitByDiv = cpuUsage.split("\\/");
                if (splitByDiv != null && splitByDiv.length > 1) {
                    try {
                        int nowCpuRate = Integer.parseInt(splitByDiv[0]);
                        String[] splitByPercent = splitByDiv[1].split("\\%");
                        if (splitByPercent != null && splitByPercent.length > 0) {
                            int totalCpuRate = Integer.parseInt(splitByPercent[0]);
                            endLivePara.putExtra("cpuUsage", nowCpuRate);
                            endLivePara.putExtra("cpuTotalUsage", totalCpuRate);
                        }
                    } catch (Exception e) {
                        LiveLog.e(TAG, "parse cpu usage error", e);
                    }
                }
            }

        LiveMonitor.getInstance().stat(endLivePara);
        }
    }

    /**
     * Uses the shorter side and the orientation. For example, 1280x720 has short side 720 and is
     * landscape, giving 5; 720x1280 gives 2; 1920x1080 gives -1.
     */
    public static int getResolutionBySize(int w, int h) {
        int result;
        boolean isLandscape = w > h;
        int minSize = Math.min(w, h);
        switch (minSize) {
            case 360:
                result = isLandscape ? 3 : 0;
                break;
            case 540:
                result = isLandscape ? 4 : 1;
                break;
            case 720:
                result = isLandscape ? 5 : 2;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }
}

/*
 * Runs a screen-capture live broadcast as a state machine, turning public calls and media
 * callbacks into messages that are handled one state at a time. setup picks and prepares a screen
 * grabber, start sends the apply-live request, and a successful reply leads to either the
 * projection-permission path or the GLES path. Both paths start the grabber and then the mixer,
 * and the mixer's start callback moves the machine into the live state. From there stop, push
 * errors and the private-mode timeout go through a stopping state to stopped or error, and reset
 * or a new start sets it up again. The grabber, mixer, recorders and size info are shared fields.
 * The live session info is held in LiveDataManager and read by several states.
 */
package com.tencent.qgame.livesdk.live_media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.component.utils.RxBus;
import com.tencent.component.utils.state.IState;
import com.tencent.component.utils.state.State;
import com.tencent.component.utils.state.StateMachine;
import com.tencent.qgame.live.capture.ScreenGrabber;
import com.tencent.qgame.live.data.DanmakuLoader;
import com.tencent.qgame.live.data.model.LiveApplyRspInfo;
import com.tencent.qgame.live.data.model.LiveRenewRspInfo;
import com.tencent.qgame.live.domain.interactor.ApplyLive;
import com.tencent.qgame.live.domain.interactor.RenewLive;
import com.tencent.qgame.live.media.MediaMixer;
import com.tencent.qgame.live.media.MediaProducer;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.rxevent.StartLiveEvent;
import com.tencent.qgame.live.util.ErrorFields;
import com.tencent.qgame.live.util.ExceptionUtil;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.live.util.ReportFields;
import com.tencent.qgame.live.util.ServerTimeUtil;
import com.tencent.qgame.livesdk.LiveSdkConstants;
import com.tencent.qgame.livesdk.R;
import com.tencent.qgame.livesdk.bridge.ErrorCodeListener;
import com.tencent.qgame.livesdk.gles.FrameBufferGrabber;
import com.tencent.qgame.livesdk.util.LiveMonitor;
import com.tencent.qgame.livesdk.util.LiveSdkReportUtils;
import com.tencent.qgame.livesdk.util.SystemUtil;
import com.tencent.qgame.wns.exception.WnsException;

import java.io.InputStream;
import java.nio.ByteBuffer;

import rx.Subscriber;

/**
 * Every listener callback only logs and posts a message (onStartMixing and onStartMixingError do a
 * little more first), so all state changes happen inside processMessage, in the order the messages
 * arrive.
 */
public class LiveStateMachine extends StateMachine implements MediaProducer.MediaProducerListener, MediaProjectionGrabber.OnPermissionResultListener
, QCloudLiveMediaMixer.LiveMediaMixingListener {
    private static final String TAG = "LiveStateMachine";

    /**
     * Bit flags for setup(); when both are set, media projection is tried before GLES 3.0.
     */
    public static final int ENABLE_MEDIA_PROJECTION_GRABBING = 1;
    public static final int ENABLE_GLES30_GRABBING = 2;
    public static final int REQUEST_MEDIA_PROJECTION = 31;
    /**
     * The next renew is scheduled after this fraction of the time left before the push info
     * expires.
     */
    private static final float RENEW_LIVE_ADVANCED_FACTOR = 0.9f;
    /**
     * In milliseconds: after pause(), the broadcast is stopped if resume() does not come within
     * one minute.
     */
    private static final long PRIVATE_MODE_TIMEOUT = 60 * 1000;
    private static final int MSG_GRABBER_SETUP = 1;
    private static final int MSG_START_LIVE_BROADCAST = 2;
    private static final int MSG_START_LIVE_MIXING = 3;
    private static final int MSG_REQUEST_PROJECTION_PERMISSION = 4;
    private static final int MSG_START_GLES30_GRABBING = 5;
    private static final int MSG_LIVE_STARTING_SUCCEED = 6;
    private static final int MSG_LIVE_STARTING_FAILED = 7;
    private static final int MSG_HANGUP_LIVE_BROADCAST = 8;
    private static final int MSG_RENEW_LIVE_INFO = 9;
    private static final int MSG_STOP_LIVE_BROADCAST = 10;
    private static final int MSG_PRODUCE_STATE_CHANGED = 11;
    private static final int MSG_LIVE_STOPPING_SUCCEED = 12;
    private static final int MSG_LIVE_STOPPING_FAILED = 13;
    private static final int MSG_RESET = 14;
    private static final int MSG_GRABBER_TEARDOWN = 15;
    private static final int MSG_LIVE_PUSH_ERROR = 16;
    private static final int MSG_PAUSE_LIVE_BORADCAST = 17;
    private static final int MSG_RESUME_LIVE_BORADCAST = 18;
    private static final int MSG_PRIVATE_MODE_TIMEOUT = 19;
    /**
     * Passed in arg1 of MSG_PRODUCE_STATE_CHANGED; only the stopped value is acted on, and only
     * while starting.
     */
    public static final int ST_PRODUCER_STOPPED = -1;
    public static final int ST_PRODUCER_PREPARED = 1;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = 1;
    /**
     * Public ids returned by getLiveState and given to OnLiveStatusChangedListener; getStateId
     * maps the internal states onto these values.
     */
    public static final int UNKNOWN_STATE = 0; //未知状态
    public static final int UNINIT_STATE = 1; //未初始化状态
    public static final int SETUP_STATE = 2; //初始化完成状态
    public static final int STARTING_STATE = 3; //请求申请直播状态
    public static final int STARTED_STATE = 4; //直播中状态
    public static final int STOPPING_STATE = 6; //请求关闭直播状态
    public static final int STOPED_STATE = 7; //直播间关闭后状态，可重新开始
    public static final int PAUSED_STATE = 5; //直播暂停状态
    public static final int ERROR_STATE = 8; //直播间错误状态
    public static final int ERR_NO = 0;

    /**
     * Capture geometry: src is the grabbed surface and dst is the encoded video size. Only
     * dstWidth/dstHeight change later, through reset().
     */
    public static class Size {
        public int srcWidth;
        public int srcHeight;
        public int dstWidth;
        public int dstHeight;
        public Size(int sw, int sh, int dw, int dh) {
            srcWidth = sw;
            srcHeight = sh;
            dstWidth = dw;
            dstHeight = dh;
        }
    }
    /**
     * Set by setup() before MSG_GRABBER_SETUP is sent, and read by SetupState, the privacy bitmap
     * and getDefaultPrivacyUri, so setup() must come first.
     */
    private volatile Size mSizeInfo;
    private volatile Context mContext;
    /**
     * Either a MediaProjectionGrabber or a FrameBufferGrabber; SetupState casts it to
     * MediaProjectionGrabber whenever it is not a FrameBufferGrabber.
     */
    private volatile ScreenGrabber mScreenGrabber;
    private MediaMixer mLiveMediaMixer;
    /**
     * The apply request for the next start; it is kept across broadcasts when start() passes
     * something that is not an ApplyLive.
     */
    private ApplyLive mLiveInfo;
    private RawAudioRecorder mAudioRecorder;
    private RawVideoRecorder mVideoRecorder;

    /**
     * Set to -1, -2 or -3 by ErrorState for start, stop and push failures; getErrorCode reads it
     * and clears it.
     */
    private volatile int mErrorCode;

    private UninitState mUninitState = new UninitState(); //未初始化状态
    private SetupState mSetupState = new SetupState();//初始化完成状态
    /**
     * Parent of the three start sub-states below; messages they do not handle fall through to it.
     */
    private StartingState mStartingState = new StartingState();
    private RequestPushUrlState mRequestPushUrlState = new RequestPushUrlState();
    private MPPermissionGrantState mMPPermissionGrantState = new MPPermissionGrantState();
    private StartGLES30GrabbingState mStartGLES30GrabbingState = new StartGLES30GrabbingState();
    private StartedState mStartedState = new StartedState(); //直播中状态
    private StoppingState mStoppingState = new StoppingState();
    private StoppedState mStoppedState = new StoppedState();
    private PausedState mPausedState = new PausedState();
    private ErrorState mErrorState = new ErrorState(); //错误状态

    public interface OnLiveStatusChangedListener{
        void onLiveStatusChanged(int statusId);
    }

    private volatile OnLiveStatusChangedListener mStatusListener;

    public void setOnLiveStatusChangedListener(OnLiveStatusChangedListener listener) {
        mStatusListener = listener;
    }

    private volatile ErrorCodeListener errorCodeListener;

    public void setErrorCodeListener(ErrorCodeListener errorCodeListener) {
        this.errorCodeListener = errorCodeListener;
    }

    /**
     * Registers the states, with the push-URL, projection-permission and GLES-grabbing states
     * nested under StartingState, starts in UninitState and launches the machine. Debug logging is
     * on only in non-public builds.
     */
    public LiveStateMachine(Context context) {

        super(TAG);
        mContext = context;
        //是否开启详细日志模式
        setDbg(!LiveSdkConstants.IS_PUBLIC_VERSION);
        //添加所有状态
        addState(mUninitState);
        addState(mSetupState);
        addState(mRequestPushUrlState, mStartingState);//从StartingState中派生
        addState(mMPPermissionGrantState, mStartingState);//从StartingState中派生
        addState(mStartGLES30GrabbingState, mStartingState);//从StartingState中派生
        addState(mStartedState);
        addState(mStoppingState);
        addState(mStoppedState);
        addState(mPausedState);
        addState(mErrorState);

        setInitialState(mUninitState);
        start();
    }

    @Override
    public void onProducePrepared(MediaProducer producer) {
        if (mScreenGrabber instanceof FrameBufferGrabber) {
            RxBus.getInstance().post(new StartLiveEvent("start_live_event", 0, ""));
        }
        sendMessage(MSG_PRODUCE_STATE_CHANGED, ST_PRODUCER_PREPARED, 0, producer);
        LiveLog.v(TAG, "onPrepared:producer=", producer);
    }

    @Override
    public void onProduceStopped(MediaProducer producer) {
        LiveLog.v(TAG, "onStopped:producer=", producer);
        sendMessage(MSG_PRODUCE_STATE_CHANGED, ST_PRODUCER_STOPPED, 0, producer);
    }

    @Override
    public void onStartMixing(MediaMixer mixer) {
        // 开启定时更新直播服务的定时器
        requestRenewLiveInfo(false);
        sendMessage(MSG_LIVE_STARTING_SUCCEED);
        LiveLog.d(TAG, "onStartMixing");
    }

    @Override
    public void onStopMixing(MediaMixer mixer) {
        LiveLog.d(TAG, "onStopMixing");
        sendMessage(MSG_LIVE_STOPPING_SUCCEED);
    }

    @Override
    public void onMixingPushError(int errCode) {
        LiveLog.e(TAG, "onMixingPushError");
        sendMessage(MSG_LIVE_PUSH_ERROR, errCode);
    }

    @Override
    public void onStartMixingError(int errCode) {
        LiveLog.w(TAG, "onStartMixing error:", errCode);
        mLiveMediaMixer.stopMixing();
        sendMessage(MSG_LIVE_STARTING_FAILED, errCode);
    }

    @Override
    public void onStopMixingError(int errCode) {
        LiveLog.w(TAG, "onStopMixing error:", errCode);
        sendMessage(MSG_LIVE_STOPPING_FAILED, errCode);
    }

    /**
     * Resting state before any grabber exists. Entering it again (teardown) frees the grabber,
     * native audio and the mixer/recorder references, so the next SetupState builds new ones.
     */
    class UninitState extends State {
        @Override
        public void enter() {
            super.enter();
            //直接进入UninitState状态的场景：
            //1. 由于LiveStateMachine是异步初始化的，在UI层执行setup与释放环境可能在LiveStateMachine内部初始化还未完成就执行，
            //因此需要确保在退回UninitState状态时释放资源
            if (mScreenGrabber != null) {
                mScreenGrabber.release();
                mScreenGrabber = null;
            }
            if (LiveBroadcastManager.instance().isNativeAudio()) {
                AudioCaptureHelper.nativeRelease();
            }
            mLiveMediaMixer = null;
            mAudioRecorder = null;
            mVideoRecorder = null;
        }

        @Override
        public boolean processMessage(android.os.Message msg) {
            boolean ret = true;
            switch (msg.what) {
                case MSG_GRABBER_SETUP:
                    // tearDown can clear the grabber before this message is handled; in that case
                    // the machine halts instead of going to setup.
                    if (mScreenGrabber != null) {
                        transitionTo(mSetupState);
                    } else {
                        transitionToHaltingState();
                        LiveLog.e(TAG, "ScreenGrabber setup failed!");
                    }
                    break;
                default: ret = super.processMessage(msg);
            }
            return ret;
        }
    }

    /**
     * Prepares the grabber and audio capture for mSizeInfo on each entry; also entered again from
     * ErrorState (reset) and StoppedState (restart).
     */
    class SetupState extends State {
        @Override
        public void enter() {
            super.enter();
            // The GLES grabber was already set up once in setup(); here it is set up again with
            // the current sizes, which can differ after reset.
            if (mScreenGrabber instanceof FrameBufferGrabber) {
                mScreenGrabber.setup(mSizeInfo.srcWidth,mSizeInfo.srcHeight, mSizeInfo.dstWidth, mSizeInfo.dstHeight);
            } else {
                MediaProjectionGrabber projectionGrabber = (MediaProjectionGrabber)mScreenGrabber;
                projectionGrabber.setup(mContext, mSizeInfo.srcWidth, mSizeInfo.srcHeight, mSizeInfo.dstWidth, mSizeInfo.dstHeight, LiveStateMachine.this);
            }
            if (LiveBroadcastManager.instance().isNativeAudio()) {
                AudioCaptureHelper.nativeSetup(LiveBroadcastManager.instance().getCaptureType());
            }
            // On re-entry, when the mixer and both recorders already exist, they are reused and
            // only the video size is updated. Otherwise they are created, and the privacy notice
            // and image defaults are filled in where the caller set none.
            if (mLiveMediaMixer != null && mAudioRecorder != null && mVideoRecorder != null) {
                ((QCloudLiveMediaMixer) mLiveMediaMixer).setVideoSize(mSizeInfo.dstWidth, mSizeInfo.dstHeight);
            } else {
                mLiveMediaMixer = new QCloudLiveMediaMixer(mSizeInfo.dstWidth, mSizeInfo.dstHeight, LiveBroadcastManager.instance().getSampleRateInHz());
                mAudioRecorder = new RawAudioRecorder(mLiveMediaMixer, LiveStateMachine.this);
                if (mPrivacyNotice == null) {
                    mPrivacyNotice = mContext.getResources().getString(R.string.default_privacy_notice);
                }
                if (mPrivacyUri == null) {
                    mPrivacyUri = getDefaultPrivacyUri();
                }
                mVideoRecorder = new RawVideoRecorder(mLiveMediaMixer, LiveStateMachine.this);
                LiveLog.d(TAG, "Create Audio/Video recorder and MediaMixer");
            }
            // Frames are delivered on the video recorder's handler, so onFrameAvailableListener
            // runs on that thread and not on the machine's.
            mScreenGrabber.setOnFrameAvailableListener(onFrameAvailableListener, mVideoRecorder.getHandler());
        }

        @Override
        public boolean processMessage(android.os.Message msg) {
            boolean ret = true;
            switch (msg.what) {
                case MSG_START_LIVE_BROADCAST:
                    // A start message without an ApplyLive reuses the previous request in
                    // mLiveInfo.
                    if (msg.obj instanceof ApplyLive) {
                        mLiveInfo = (ApplyLive)msg.obj;
                    }
                    transitionTo(mRequestPushUrlState);
                    break;
                case MSG_GRABBER_TEARDOWN:
                    transitionTo(mUninitState);
                    break;
                default: ret = super.processMessage(msg);
            }
            return ret;
        }
    }

    class StartingState extends State {
        @Override
        public boolean processMessage(android.os.Message msg) {
            boolean ret = true;
            switch (msg.what) {
                case MSG_START_LIVE_MIXING:
                    // Reached from either child: MPPermissionGrantState or
                    // onProjectionPermissionGrant on the projection path, StartGLES30GrabbingState
                    // on the GLES path.
                    startLiveMixer();
                    break;
                case MSG_LIVE_STARTING_SUCCEED:
                    transitionTo(mStartedState);
                    break;
                // The failure is deferred so ErrorState receives it once entered and does the
                // reporting; the stored live info is cleared first so renewals and the danmaku
                // loader do not pick up a session that never started.
                case MSG_LIVE_STARTING_FAILED:
                    //清除后台server响应的开播信息
                    LiveDataManager.getInstance().setCurrentLiveInfo(null);
                    deferMessage(msg);
                    transitionTo(mErrorState);
                    LiveLog.w(TAG, "handleStartLiveFailed");
                    break;
                case MSG_PRODUCE_STATE_CHANGED:
                    // A producer that stops while starting ends the start in ErrorState, without a
                    // failure message, so nothing is reported to the error listener.
                    if (ST_PRODUCER_STOPPED == msg.arg1) {
                        transitionTo(mErrorState);
                    }
                    break;
                default: ret = super.processMessage(msg);
            }
            return ret;
        }
    }

    /**
     * Sends the apply-live request on entry. The subscriber's callbacks only post messages, so the
     * reply is handled later by processMessage and not inside the callbacks.
     */
    class RequestPushUrlState extends State {
        @Override
        public void enter() {
            super.enter();
            LiveLog.i(TAG, "Request push URL...");
            mLiveInfo.execute().subscribe(new Subscriber<LiveApplyRspInfo>() {
                @Override
                public void onCompleted() {
                    LiveLog.i(TAG, "applyLive, onCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    LiveLog.e(TAG, "applyLive, onError", e);
                    Message msg = obtainMessage(MSG_LIVE_STARTING_FAILED);
                    // Only a WnsException supplies a code and text. Other errors leave arg1 at 0,
                    // which ErrorState reports as code 1.
                    if (e instanceof WnsException) {
                        msg.arg1 = ((WnsException)e).getErrorCode();
                        msg.obj = ((WnsException) e).getErrorMsg();
                    }
                    sendMessage(msg);
                }

                @Override
                public void onNext(LiveApplyRspInfo info) {
                    LiveLog.i(TAG, "applyLive, onNext, response=", info);
                    LiveDataManager.getInstance().setCurrentLiveInfo(info);
                    // The grabber type picks the next sub-state: GLES grabbing starts at once,
                    // while the projection path first goes through MPPermissionGrantState.
                    if (mScreenGrabber instanceof FrameBufferGrabber) {
                        sendMessage(MSG_START_GLES30_GRABBING);
                    } else {
                        sendMessage(MSG_REQUEST_PROJECTION_PERMISSION);
                    }
                }
            });
        }

        @Override
        public boolean processMessage(android.os.Message msg) {
            boolean ret = true;
            switch (msg.what) {
                case MSG_REQUEST_PROJECTION_PERMISSION:
                    transitionTo(mMPPermissionGrantState);
                    break;
                case MSG_START_GLES30_GRABBING:
                    transitionTo(mStartGLES30GrabbingState);
                    break;
                case MSG_LIVE_STARTING_FAILED:
                    deferMessage(msg);
                    transitionTo(mErrorState);
                    break;
                default: ret = super.processMessage(msg);
            }
            return ret;
        }
    }

    class MPPermissionGrantState extends State {
        @Override
        public void enter() {
            super.enter();
            // If startGrabbing returns false, nothing is sent here. MSG_START_LIVE_MIXING can
            // still come from onProjectionPermissionGrant, and a denial sends
            // MSG_LIVE_STARTING_FAILED instead.
            if (mScreenGrabber != null && mScreenGrabber.startGrabbing()) {
                sendMessage(MSG_START_LIVE_MIXING);
            }
        }
    }

    class StartGLES30GrabbingState extends State {
        @Override
        public void enter() {
            super.enter();
            if (mScreenGrabber != null && mScreenGrabber.startGrabbing()) {
                LiveLog.d(TAG, "Start grabbing from FrameBuffer...");
                sendMessage(MSG_START_LIVE_MIXING);
                //GLES 3.0采集
                LiveSdkReportUtils.reportEvent(new ReportFields("14010201"));
            } else {
                // The failure is deferred before the transition so that ErrorState, not this
                // state, reports it.
                deferMessage(obtainMessage(MSG_LIVE_STARTING_FAILED));
                transitionTo(mErrorState);
                //GLES 3.0采集失败
                LiveSdkReportUtils.reportEvent(new ReportFields("14010202"));
                LiveSdkReportUtils.reportErrorMessage(new ErrorFields(ErrorFields.ERROR_TYPE_APP).setErrorCode(ErrorFields.GLES30_GRABBER_ERRORF));
                LiveLog.w(TAG, "GLES grabbing start failed!");
            }
        }
    }

    /**
     * The live state. Entry starts the danmaku loading and monitoring. Exit cancels renewals,
     * stops the grabber and stops the mixer, which later sends the stop callbacks that
     * StoppingState waits for.
     */
    class StartedState extends State {
        /**
         * Counts renew failures in a row and is cleared by a successful renew. It is not reset in
         * enter(), so its value carries over into the next broadcast.
         */
        private int mRetryTimes = 0;
        private static final int MAX_RETRY_TIMES = 3;

        @Override
        public void enter() {
            super.enter();
            if (!(mScreenGrabber instanceof FrameBufferGrabber)) {
                RxBus.getInstance().post(new StartLiveEvent("start_live_event", 0, ""));
            }
            // Reads the session stored by RequestPushUrlState; the same pid is used again in
            // exit() to stop the loader.
            LiveApplyRspInfo info = LiveDataManager.getInstance().getCurrentLiveInfo();
            DanmakuLoader.getInstance(mContext).startLoad(info.pid, 1024L);

            LiveMonitor.getInstance().clearStatString();
            LiveMonitor.getInstance().startMonitor(mContext);
            //开播事件
            LiveSdkReportUtils.reportEvent(new ReportFields("14010203"));
            LiveSdkReportUtils.reportErrorMessage(new ErrorFields().setOperId(ErrorFields.OPER_ID_START_LIVE).setOperResult(ErrorFields.OPER_RESULT_SUCCESS));
        }

        @Override
        public void exit() {
            super.exit();
            //移除定时器
            removeMessages(MSG_RENEW_LIVE_INFO);
            LiveApplyRspInfo info = LiveDataManager.getInstance().getCurrentLiveInfo();
            DanmakuLoader.getInstance(mContext).stopLoad(info.pid, 1024L);

            // Stopping the grabber happens in exit, so every way out of the live state (stop, push
            // error, timeout) stops capture first.
            if (mScreenGrabber != null && mScreenGrabber.stopGrabbing()) {
                LiveLog.i(TAG, "Screen grabbing stopped");
            } else {
                LiveLog.w(TAG, "Stopped failed cause of mScreenGrabber is null!");
            }
            mLiveMediaMixer.stopMixing();
        }

        @Override
        public boolean processMessage(final android.os.Message msg) {
            boolean ret = true;
            switch (msg.what) {
                case MSG_RENEW_LIVE_INFO:
                    // The pid travels with the message, so the reply is matched against the
                    // session it was requested for.
                    final String pid = (String)msg.obj;
                    RenewLive renewLive = new RenewLive(pid, 0);
                    renewLive.execute().subscribe(new Subscriber<LiveRenewRspInfo>() {
                        @Override
                        public void onCompleted() {
                            LiveLog.i(TAG, "renewLive, onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            mRetryTimes ++;
                            // Retries go through requestRenewLiveInfo, so they use the normal
                            // delay, not an immediate resend. After three failures in a row no
                            // further renew is scheduled.
                            if (mRetryTimes <= MAX_RETRY_TIMES) {
                                // 再次尝试发送看看，如果一直失败，可能是后台宕机，此时网络不好无法通知到用户
                                requestRenewLiveInfo(false);
                                LiveLog.e(TAG, e, "renewLive failed, retry...");
                            } else {
                                LiveLog.e(TAG, e, "renewLive retry out of times");
                            }
                        }

                        @Override
                        public void onNext(LiveRenewRspInfo info) {
                            LiveLog.d(TAG, "renewLive, renew live info:", info);
                            mRetryTimes = 0;
                            // 更新推流信息，后面如果要推流，使用这个推流信息
                            LiveDataManager dataManager = LiveDataManager.getInstance();
                            LiveApplyRspInfo curLiveInfo = dataManager.getCurrentLiveInfo();
                            // 当前正在直播的pid号，更新pushUrl，知获取到的pid不一样，则不使用
                            if (curLiveInfo != null && pid.equals(curLiveInfo.pid)) {
                                curLiveInfo.pushUrl = info.pushUrl;
                                curLiveInfo.allotDuration = info.allotDuration;
                                curLiveInfo.expireTime = info.expireTime;
                                dataManager.setCurrentLiveInfo(curLiveInfo);

                                // 通知混流器更新推流信息
                                if (mLiveMediaMixer instanceof QCloudLiveMediaMixer) {
                                    ((QCloudLiveMediaMixer) mLiveMediaMixer).updateLiveInfo(curLiveInfo);
                                }
                            }
                            // Each success schedules the next renew from the new expireTime, which
                            // keeps the renewal cycle going for the whole broadcast.
                            requestRenewLiveInfo(false);
                        }
                    });
                    break;
                case MSG_STOP_LIVE_BROADCAST:
                    transitionTo(mStoppingState);
                    break;
                case MSG_LIVE_PUSH_ERROR:
                    //推流出错，先停止本地录制，然后进入异常状态
                    deferMessage(msg);
                    transitionTo(mStoppingState);
                    break;
                case MSG_PAUSE_LIVE_BORADCAST:
                    LiveLog.d(TAG, "mVideoRecorder pause");
                    // The paused-mode image is built only on the first pause, using the current
                    // privacy notice and URI.
                    if (!mVideoRecorder.isPausedModeInited()) {
                        initVideoRecorderPausedMode();
                    }
                    mVideoRecorder.pause();
                    break;
                case MSG_RESUME_LIVE_BORADCAST:
                    LiveLog.d(TAG, "mVideoRecorder resume");
                    mVideoRecorder.resume();
                    break;
                case MSG_PRIVATE_MODE_TIMEOUT:
                    LiveLog.d(TAG, "private mode timeout");
                    // The timeout is queued by pause() and cancelled by resume(). If it fires,
                    // video is resumed before stopping so the recorder does not stay paused.
                    mVideoRecorder.resume();
                    transitionTo(mStoppingState);
                    break;
                default: ret = super.processMessage(msg);
            }
            return ret;
        }
    }

    class StoppedState extends State {
        @Override
        public boolean processMessage(android.os.Message msg) {
            boolean ret = true;
            switch (msg.what) {
                // A new start is deferred, and the machine goes back through SetupState, which
                // sets up the grabber again and then handles the start with the new ApplyLive.
                case MSG_START_LIVE_BROADCAST://reset live whith new pid.
                    if (msg.obj instanceof ApplyLive) {
                        mLiveInfo = (ApplyLive) msg.obj;
                    }
                    deferMessage(msg);
                    transitionTo(mSetupState);
                    break;
                case MSG_GRABBER_TEARDOWN:
                    transitionTo(mUninitState);
                    break;
                default: ret = super.processMessage(msg);
            }
            return ret;
        }
    }

    class PausedState extends State {

    }

    /**
     * Waits for the mixer's stop result. A push error that arrives in between is kept, so the
     * final target depends on both the stop result and any earlier push error.
     */
    class StoppingState extends State {
        private Message mEnterWithErrorMsg;
        @Override
        public void enter() {
            super.enter();
            // Cleared on each entry so a push error from an earlier stop cannot affect this one.
            mEnterWithErrorMsg = null;
        }

        @Override
        public boolean processMessage(android.os.Message msg) {
            boolean ret = true;
            switch (msg.what) {
                case MSG_LIVE_STOPPING_SUCCEED:
                    leaveState(null);
                    break;
                case MSG_LIVE_STOPPING_FAILED:
                    leaveState(msg);
                    break;
                case MSG_LIVE_PUSH_ERROR:
                    // A copy is taken because the handled message itself is not kept after
                    // processMessage returns; only the copy is deferred later.
                    mEnterWithErrorMsg = Message.obtain(msg);
                    break;
                case MSG_PRODUCE_STATE_CHANGED:
                    // Producer stop notices are expected while stopping and are swallowed so they
                    // do not reach the default handling.
                    break;
                default: ret = super.processMessage(msg);
            }
            return ret;
        }

        private void leaveState(Message deferMsg) {
            // With no push error recorded, the machine goes to StoppedState and carries any
            // stop-failure message along. With a push error recorded, that error is deferred into
            // ErrorState and a stop failure is dropped.
            if (mEnterWithErrorMsg == null) {
                if (deferMsg != null) {
                    deferMessage(deferMsg);
                }
                transitionTo(mStoppedState);
            } else {
                deferMessage(mEnterWithErrorMsg);
                transitionTo(mErrorState);
            }
        }
    }

    /**
     * Reports the failure that was deferred into it and waits for reset or teardown. Each kind of
     * failure sets a different mErrorCode and a different report.
     */
    class ErrorState extends State {
        @Override
        public boolean processMessage(android.os.Message msg) {
            boolean ret = true;
            switch (msg.what) {
                case MSG_LIVE_STARTING_FAILED:
                    // An arg1 of 0 (no code given) is sent as 1 so listeners never receive 0 as an
                    // error code; a missing obj becomes an empty message.
                    RxBus.getInstance().post(new StartLiveEvent("start_live_event", msg.arg1 == 0 ? 1 : msg.arg1, msg.obj == null ? "" : String.valueOf(msg.obj)));
                    mErrorCode = -1;
                    onErrorOccur(msg.arg1 == 0 ? 1 : msg.arg1, msg.obj == null ? "" : String.valueOf(msg.obj));
                    LiveSdkReportUtils.reportEvent(new ReportFields("14010204"));
                    LiveSdkReportUtils.reportErrorMessage(new ErrorFields().setOperId(ErrorFields.OPER_ID_START_LIVE).setOperResult(ErrorFields.OPER_RESULT_FAILED));
                    break;
                case MSG_LIVE_STOPPING_FAILED:
                    RxBus.getInstance().post(new StartLiveEvent("stop_live_event", msg.arg1 == 0 ? 1 : msg.arg1, ""));
                    mErrorCode = -2;
                    onErrorOccur(msg.arg1 == 0 ? 1 : msg.arg1, msg.obj == null ? "" : String.valueOf(msg.obj));
                    LiveSdkReportUtils.reportErrorMessage(new ErrorFields().setOperId(ErrorFields.OPER_ID_STOP_LIVE).setOperResult(ErrorFields.OPER_RESULT_FAILED));
                    break;
                case MSG_RESET:
                    // Both values must be positive for the new size to apply. For example,
                    // reset(0, 0) keeps the old destination size and only sets up again.
                    if (msg.arg1 > 0 && msg.arg2 > 0) {
                        mSizeInfo.dstWidth = msg.arg1;
                        mSizeInfo.dstHeight = msg.arg2;
                    }
                    transitionTo(mSetupState);
                    break;
                case MSG_GRABBER_TEARDOWN:
                    transitionTo(mUninitState);
                    break;
                case MSG_LIVE_PUSH_ERROR:
                    mErrorCode = -3;
                    onErrorOccur(msg.arg1 == 0 ? 1 : msg.arg1, msg.obj == null ? "" : String.valueOf(msg.obj));
                    LiveSdkReportUtils.reportErrorMessage(new ErrorFields(ErrorFields.ERROR_TYPE_TX_CLOUD).setErrorCode(msg.arg1).setErrorMsg(ExceptionUtil.getErrorMsg(msg.arg1, "")));
                    break;
                default: ret = super.processMessage(msg);
            }
            return ret;
        }
    }

    /**
     * Returns 0 when a grabber was created and MSG_GRABBER_SETUP was sent, -1 when no grabber
     * could be prepared, and 1 when a grabber already exists (then nothing is sent). The GLES path
     * needs isGLThread, since its setup runs here on the caller's thread.
     */
    public int setup(Size sizeInfo, int flags, boolean isGLThread) {
        if (sizeInfo == null) {
            throw new IllegalArgumentException("Size info can't be null!");
        }
        mSizeInfo = sizeInfo;
        LiveLog.d(TAG, "Grabbing solution enable flags=", flags, ", is GLThread=", isGLThread);
        int ret = RESULT_SUCCESS;
        if (mScreenGrabber == null) {
            if ((flags & ENABLE_MEDIA_PROJECTION_GRABBING) != 0 && SystemUtil.isSupportMediaProjection(mContext)) {
                LiveLog.d(TAG, "mediaProjection");
                mScreenGrabber = new MediaProjectionGrabber();
            } else if(isGLThread && (flags & ENABLE_GLES30_GRABBING) != 0 && FrameBufferGrabber.isSupported(mContext)) {
                mScreenGrabber = new FrameBufferGrabber();
                //如果Setup失败，释放FrameBufferGrabber
                if (!mScreenGrabber.setup(sizeInfo.srcWidth,sizeInfo.srcHeight, sizeInfo.dstWidth, sizeInfo.dstHeight)) {
                    mScreenGrabber = null;
                    LiveLog.w(TAG, "FrameBufferGrabber setup failed!");
                    ret = -1;
                } else {
                    LiveLog.d(TAG, "FrameBufferGrabber setup success");
                }
            } else {
                ret = -1;
                LiveLog.e(TAG, "Can't setup any screen grabber");
            }
            if (ret == RESULT_SUCCESS) {
                sendMessage(MSG_GRABBER_SETUP);
            }
        } else {
            ret = 1;
        }
        return ret;
    }

    public void start(Activity activity, ApplyLive apply) {
        // When an activity is given, it becomes the context for later resource access, toasts and
        // projection setup.
        if (activity != null) {
            mContext = activity;
        }
        sendMessage(MSG_START_LIVE_BROADCAST, apply);
    }

    public void stop() {
        sendMessage(MSG_STOP_LIVE_BROADCAST);
    }

    public void pause() {
        sendMessage(MSG_PAUSE_LIVE_BORADCAST);
        // Pause and the private-mode timeout are queued together; they are handled only in
        // StartedState.
        sendMessageDelayed(MSG_PRIVATE_MODE_TIMEOUT, PRIVATE_MODE_TIMEOUT);
    }

    public void resume() {
        removeMessages(MSG_PRIVATE_MODE_TIMEOUT);
        sendMessage(MSG_RESUME_LIVE_BORADCAST);
    }

    /**
     * The reset message is sent only when the grabber, mixer and both recorders exist, and only
     * ErrorState acts on it; in other states it is not handled.
     */
    public boolean reset(int width, int height) {
        if (mScreenGrabber != null && mLiveMediaMixer != null && mVideoRecorder != null && mAudioRecorder != null) {
            sendMessage(MSG_RESET, width, height);
            return true;
        }
        return false;
    }

    /**
     * The grabber is released on the caller's thread right away; UninitState.enter also releases
     * it if it is still set when the teardown message arrives.
     */
    public void tearDown(boolean isGLThread) {
        if (mScreenGrabber != null) {
            mScreenGrabber.release();
            mScreenGrabber = null;
        }
        sendMessage(MSG_GRABBER_TEARDOWN);
    }

    /**
     * The projection grabber produces frames by itself, so this call is needed only for the GLES
     * grabber.
     */
    public void frameUpdated() {
        //只有FrameBufferGrabber才需要主动触发采集
        if (mScreenGrabber instanceof FrameBufferGrabber) {
            ((FrameBufferGrabber)mScreenGrabber).captureFrame();
        }
    }

    /**
     * Sends errors to the registered listener. With no listener, a toast is shown only in
     * non-public builds, and public builds drop the error silently.
     */
    public void onErrorOccur(int errorCode, String errorMessage) {
        if(errorCodeListener!=null){
            LiveLog.d(TAG,"onErrorOccur...errorCode=",errorCode,"errorMessage=",errorMessage);
            errorCodeListener.onResult(errorCode,errorMessage);
        }else {
            if (!LiveSdkConstants.IS_PUBLIC_VERSION) {
                //调试版本才提示错误消息
                Toast.makeText(mContext, "Error code(" + errorCode + "):" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

    }

    public int getLiveState() {
        return getStateId(getCurrentState());
    }

    /**
     * Read-and-clear: a second call right after an error returns 0.
     */
    public int getErrorCode() {
        int code = mErrorCode;
        mErrorCode = 0;
        return code;
    }

    /**
     * Called for each state change; the listener gets the public id from getStateId, never the
     * internal state object.
     */
    @Override
    protected void onStateChanged(IState state) {
        super.onStateChanged(state);
        OnLiveStatusChangedListener listener = mStatusListener;
        if (listener != null) {
            LiveLog.d(TAG, "onStateChanged=", getStateId(state));
            listener.onLiveStatusChanged(getStateId(state));
        } else {
            if (!LiveSdkConstants.IS_PUBLIC_VERSION) {
                //调试版本才提示状态变化消息
                Toast.makeText(mContext, "State change to:" + state.getName(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * All three start sub-states and their parent map to STARTING_STATE. Any state not listed,
     * such as the halting state, returns UNKNOWN_STATE and is logged by name.
     */
    private int getStateId(IState state) {
        int stateId = UNKNOWN_STATE;
        if (mUninitState == state) {
            stateId = UNINIT_STATE;
        } else if (state instanceof SetupState) {
            stateId = SETUP_STATE;
        } else if (mStartGLES30GrabbingState == state || mStartingState == state
                || mRequestPushUrlState == state || mMPPermissionGrantState == state) {
            stateId = STARTING_STATE;
        } else if (mStartedState == state) {
            stateId = STARTED_STATE;
        } else if (mPausedState == state) {
            stateId = PAUSED_STATE;
        } else if (mStoppingState == state) {
            stateId = STOPPING_STATE;
        } else if (mStoppedState == state) {
            stateId = STOPED_STATE;
        } else if (mErrorState == state) {
            stateId = ERROR_STATE;
        } else if (state != null) {
            LiveLog.i(TAG, "Can't convert ", state.getName(), " to ID");
        }
        return stateId;
    }

    private ScreenGrabber.OnFrameAvailableListener onFrameAvailableListener = new ScreenGrabber.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(ByteBuffer buffer, ScreenGrabber.FrameFormat format) {
            // Only buffer.limit() bytes are passed, so the producer reads from the buffer's start
            // up to its limit.
            mVideoRecorder.rawDataToProduce(buffer, buffer.limit(), format);
        }
    };

    @Override
    public void onProjectionPermissionGrant() {
        sendMessage(MSG_START_LIVE_MIXING);
        LiveLog.i(TAG, "onProjectionPermissionGrant");
    }

    @Override
    public void onProjectionPermissionDenial() {
        // The failure carries no code, so ErrorState reports it as code 1.
        sendMessage(MSG_LIVE_STARTING_FAILED);
        //MediaProjection权限申请失败
        LiveSdkReportUtils.reportErrorMessage(new ErrorFields(ErrorFields.ERROR_TYPE_CANCEL));
        LiveLog.w(TAG, "onProjectionPermissionDenial!");
    }

    //*************** 私密消息 ********************//
    private String mPrivacyNotice;
    /**
     * A URI with no scheme is read as an assets path; otherwise it is opened through the content
     * resolver. The default is an android.resource URI.
     */
    private Uri mPrivacyUri;

    public void setPrivacyNotice(String notice) {
        mPrivacyNotice = notice;
    }

    public void setPrivacyUri(Uri uri) {
        mPrivacyUri = uri;
    }

    /**
     * Builds the still image shown while paused, at the current destination size.
     */
    private void initVideoRecorderPausedMode() {
        Bitmap bitmap = getPrivacyBitmap();
        mVideoRecorder.initPausedMode(bitmap);
    }

    /**
     * Draws the privacy image stretched to dstWidth x dstHeight on an RGB_565 bitmap, then centers
     * the notice text on it. Any failure (open, decode, close) returns null.
     */
    private Bitmap getPrivacyBitmap() {
        try {
            InputStream is;
            if (mPrivacyUri.getScheme() == null) {
                //本地Assets
                is = mContext.getAssets().open(mPrivacyUri.toString());
            } else {
                is = mContext.getContentResolver().openInputStream(mPrivacyUri);
            }

            Bitmap privacyBitmap = Bitmap.createBitmap(mSizeInfo.dstWidth, mSizeInfo.dstHeight, Bitmap.Config.RGB_565);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            Canvas canvas = new Canvas(privacyBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            //画图片
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(0, 0, mSizeInfo.dstWidth, mSizeInfo.dstHeight);
            canvas.drawBitmap(bitmap, src, dst, paint);
            //画文字
            if (!TextUtils.isEmpty(mPrivacyNotice)) {
                // Text is 36 px at a 720 px reference on the shorter side. For example, 1280x720
                // gives 36 px and 854x480 gives 36 * 480 / 720 = 24 px.
                int refHeight = 720 ;
                int textSize = 36;
                int effectHeight = Math.min(mSizeInfo.dstWidth, mSizeInfo.dstHeight);
                // 按参考高度等比缩放文字大小
                float effectTextSize = textSize/((float) refHeight/effectHeight);

                paint.setTextSize(effectTextSize);
                float textWidth = paint.measureText(mPrivacyNotice);
                paint.setColor(mContext.getResources().getColor(R.color.btn_caption));
                // x centers the measured text width; y is the baseline, placed half a text size
                // above the middle.
                canvas.drawText(mPrivacyNotice, (mSizeInfo.dstWidth-textWidth)/2, (mSizeInfo.dstHeight-effectTextSize)/2, paint);
                LiveLog.d(TAG, "canvas drawText");
            }

            return privacyBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Uri getDefaultPrivacyUri() {
        // A wider-than-tall output picks the landscape image, so for example 1280x720 gets
        // landscape and 720x1280 gets portrait.
        int id = mSizeInfo.dstWidth > mSizeInfo.dstHeight ? R.drawable.bg_privacy_landscape : R.drawable.bg_privacy_portriat;
        StringBuilder sb = new StringBuilder();
        sb.append("android.resource://").append(mContext.getPackageName())
          .append('/').append(id);
        return Uri.parse(sb.toString());
    }

    /**
     * Prepares the mixer, attaches this machine as its listener and starts it. Success or failure
     * shows up later through the mixing callbacks, and only an exception thrown here sends the
     * start failure directly.
     */
    private boolean startLiveMixer() {
        LiveLog.i(TAG, "startLiveMixer()");
        boolean success = true;
        try {
            mLiveMediaMixer.prepare();
            mLiveMediaMixer.setMixingListener(this);
            mLiveMediaMixer.startMixing();
        } catch (Exception e) {
            LiveLog.w(TAG, "LiveBroadcast media mixer start failed!", e);
            sendMessage(MSG_LIVE_STARTING_FAILED);
            success = false;
        }
        return success;
    }

    /**
     * Schedules MSG_RENEW_LIVE_INFO for the current session, or logs and returns when no session
     * is stored.
     */
    private void requestRenewLiveInfo(boolean now) {
        LiveLog.i(TAG, "requestRenewLiveInfo, immediately=", now);
        LiveApplyRspInfo info = LiveDataManager.getInstance().getCurrentLiveInfo();
        LiveLog.d(TAG, "requestRenewLiveInfo, currentLiveInfo=", info);
        if (info == null) {
            LiveLog.e(TAG, "requestRenewLiveInfo, no live info");
            return;
        }

        long delay = 0;
        long cur = ServerTimeUtil.getServerTime();
        // Server time and expireTime are treated as seconds and the delay as milliseconds. For
        // example, 100 s left gives a delay of 100 * 1000 * 0.9 = 90000 ms. When now is true or
        // the session has already expired, the delay stays 0 and the renew runs at once.
        if(!now && cur < info.expireTime) {
            // 在过期前按比例提前刷新直播地址
            long during = info.expireTime - cur;
            if (during > 0) {
                delay = (long)(during*1000*RENEW_LIVE_ADVANCED_FACTOR);
            }

        }
        LiveLog.i(TAG, "requestRenewLiveInfo, current time=", cur, ", expireTime=", info.expireTime, ", delay=", delay);
        String pid = info.pid;
        sendMessageDelayed(MSG_RENEW_LIVE_INFO, pid, delay);
    }
}

/*
 * Public entry point of the live SDK: a lazily created singleton that forwards most calls to a
 * LiveStateMachine. init must run first, because it stores the Context and builds the state
 * machine, and most methods use that machine without checking it; only pause, resume and isLive
 * tolerate a missing one. setup derives the screen size, records orientation and takes the capture
 * mode from the model config for the current game id before handing off to the state machine. The
 * caller then starts the broadcast, signals each new frame through onFrameUpdated and finally
 * tears down. The other fields just hold caller configuration such as game id, capture type bit
 * flags and sample rate.
 */
package com.tencent.qgame.livesdk.live_media;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tencent.component.utils.DeviceInfoUtil;
import com.tencent.qgame.live.data.DanmakuLoader;
import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.data.model.VideoLatestDanmakus;
import com.tencent.qgame.live.domain.interactor.ApplyLive;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.live.util.ReportFields;
import com.tencent.qgame.livesdk.bridge.CommentReceiveListener;
import com.tencent.qgame.livesdk.bridge.ErrorCodeListener;
import com.tencent.qgame.livesdk.bridge.LogListener;
import com.tencent.qgame.livesdk.bridge.ShareListener;
import com.tencent.qgame.livesdk.bridge.UserAccountListener;
import com.tencent.qgame.livesdk.util.LiveSdkReportUtils;
import com.tencent.qgame.livesdk.webview.Account;
import com.tencent.qgame.livesdk.webview.AccountManager;
import com.tencent.qgame.livesdk.webview.LoginListener;
import com.tencent.qgame.livesdk.widget.CameraPreviewWidget;

/**
 * 直播入口类, 提供直播功能所有API, 开放给外部使用
 */
public class LiveBroadcastManager {

    private static final String TAG = "LiveBroadcastManager";

    private static LiveBroadcastManager sInstance = null;
    private Context mContext;
    private LiveStateMachine mStateMachine;
    private ShareListener mShareListener;
    private DanmakuLoader.DanmakuLoadListener mDanmakuLoadListener;
    private LiveLog.LiveLogListener mLogListener;
    private LoginListener mLoginListener;
    /**
     * These are recorded only by the two-argument setup; the other setup overloads leave them
     * unchanged.
     */
    private int captureWidth;
    private int captureHeight;
    private int mCaptureType;
    /**
     * Each capture type is a distinct bit so types can be combined with OR; for example,
     * AUDIO_CAPTURE | VIDEO_CAPTURE = 1 | 8 = 9.
     */
    public static int CAPTURE_TYPE_AUDIO_CAPTURE = 1 << 0;
    public static int CAPTURE_TYPE_AUDIO_APOLLO_VOICE = 1 << 1;
    public static int CAPTURE_TYPE_AUDIO_CUSTOM = 1 << 2;
    public static int CAPTURE_TYPE_VIDEO_CAPTURE = 1 << 3;
    public static int CAPTURE_TYPE_VIDEO_CUSTOM = 1 << 4;
    private boolean mIsLandscape;

    public int getCaptureHeight() {
        return captureHeight;
    }

    public int getCaptureWidht() {
        return captureWidth;
    }

    // 录音时采样率设置
    public static int SAMPLE_RATE_TYPE_44100 = 44100;
    public static int SAMPLE_RATE_TYPE_16000 = 16000;

    /* 游戏ID */
    private String mGameId;
    /* 采样率*/
    private int mSampleRateInHz;

    // 授权请求码
    public static final int REQUEST_MEDIA_PROJECTION = 31;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized LiveBroadcastManager instance() {
        if (sInstance == null) {
            sInstance = new LiveBroadcastManager();
        }

        return sInstance;
    }

    /**
     * 检测当前设备是否支持直播
     * @return true 当机型配置或opengl版本/系统版本支持时
     */
    public boolean isLiveBroadcastSupported() {
        boolean ret = false;
        LiveLog.d(TAG,"opengl version ", DeviceInfoUtil.getOpenGlEsVersion(mContext),"SDK Version ", Build.VERSION.SDK_INT);
        // The config is looked up by mGameId, so setGameID should be called before this for
        // game-specific results.
        ModelConfig modelConfig = LiveDataManager.getInstance().getModelConfigInfo(mGameId);
        LiveLog.d(TAG,"isDefaultValue=",modelConfig.isDefaultValue,"fullCompatible=",modelConfig.fullCompatible);

        // A default config decides by its fullCompatible flag alone; otherwise the device's GLES
        // and API levels decide.
        if(modelConfig.isDefaultValue){
            ret = modelConfig.fullCompatible;
        } else {
            // The device is rejected only when both GLES is below 3 and the API level is 20 or
            // lower; GLES 2 on API 21 passes, while GLES 2 on API 19 fails.
            if (!(DeviceInfoUtil.getOpenGlEsVersion(mContext) < 3 && Build.VERSION.SDK_INT <= 20)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 保存Context并创建直播状态机
     *
     * @param context
     */
    public void init(Context context) {
        mContext = context;
        mStateMachine = new LiveStateMachine(context);
    }

    /**
     * 获取镜头图像
     */
    public void showCamera() {
        CameraPreviewWidget.showWidget();
    }

    /**
     * 关闭镜头图像
     */
    public void hideCamera() {
        CameraPreviewWidget.hideWidget();
    }


    /**
     * 初始化隐私模式参数
     *  允许用户把上层隐私规则URL传递到SDK
     * @param privacy 隐私规则HTML 的URL
     * @param privacyContent 隐私规则内容
     */
    public void initPrivacyMode(String privacy, String privacyContent){
        // mContext and mStateMachine are set together in init, so a null context means init has
        // not run and the call only logs.
        if (mContext != null) {
            Uri privacyUri = Uri.parse(privacy);
            mStateMachine.setPrivacyUri(privacyUri);
            mStateMachine.setPrivacyNotice(privacyContent);
        } else {
            LiveLog.d(TAG, "context is null, please call init");
        }
    }

    /**
     * 在直播前调用
     * 传入采集的宽和高
     * 此方法没有指定屏幕的尺寸,通过系统服务自动获取,适用于大多数场景.
     * @param captureWidth 画面采集的宽度
     * @param captureHeight 画面采集的高度
     * @return 成功返回true
     */
    public boolean setup(int captureWidth, int captureHeight) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        // Only this overload records the capture size returned by getCaptureWidht and
        // getCaptureHeight.
        this.captureHeight = captureHeight;
        this.captureWidth = captureWidth;
        return setup(screenWidth, screenHeight, captureWidth, captureHeight);
    }

    /**
     * 在直播前调用
     * 此方法属于高级方法需要自己传入屏幕的大小,适用于定制化场景
     * 传入采集的宽和高
     * @param screenWidth  屏幕的宽度
     * @param screenHeight 屏幕的高度
     * @param captureWidth 画面采集的宽度
     * @param captureHeight 画面采集的高度
     * @return 成功返回true
     */
    public boolean setup(int screenWidth, int screenHeight, int captureWidth, int captureHeight) {
        return setup(screenWidth, screenHeight, captureWidth, captureHeight,false);
    }

    /**
     * 在直播前调用
     * 此方法属于高级方法需要自己传入屏幕的大小,适用于定制化场景
     * 传入采集的宽和高
     * @param screenWidth  屏幕的宽度
     * @param screenHeight 屏幕的高度
     * @param captureWidth 画面采集的宽度
     * @param captureHeight  画面采集的高度
     * @param inGlThread 是否在GL线程中调用
     * @return 成功返回true
     */
    public boolean setup(int screenWidth, int screenHeight, int captureWidth, int captureHeight,boolean inGlThread) {
        // Landscape means width strictly greater than height; a square screen counts as portrait.
        mIsLandscape = screenWidth>screenHeight;
        LiveStateMachine.Size size = new LiveStateMachine.Size(screenWidth, screenHeight, captureWidth, captureHeight);
        // Reports one of two events depending on the orientation just computed.
        LiveSdkReportUtils.reportEvent(screenWidth>screenHeight ? new ReportFields("14010105") : new ReportFields("14010106"));
        // The capture mode comes from the model config for the current game id; a state machine
        // result of zero or more counts as success and a negative one as failure.
        return mStateMachine.setup(size, LiveDataManager.getInstance().getModelConfigInfo(mGameId).captureMode,inGlThread) >= 0;
    }


    public void tearDown() {
        // Tears down off the GL thread, then detaches the account, log, comment, status, share and
        // error listeners; the login listener is left set.
        tearDown(false);
        removeUserAccountListener();
        removeLogListener();
        removeCommentReceiveListener();
        setLiveStatusChangedListener(null);
        setShareListener(null);
        setErrorCodeListener(null);

    }

    /**
     * Stops only the state machine and leaves every listener registered.
     */
    public void tearDown(boolean inGlThread) {
        mStateMachine.tearDown(inGlThread);
    }

    /**
     * 开始直播过程
     * @param context   android的上下文对象
     * @param title  直播间标题
     * @param desc  直播设置描述
     * @param gameId  游戏ID
     * @param expectDuration 预计直播时长
     */
    public void startLiveBroadcast(Activity context, String title, String desc, String gameId, int expectDuration) {
        LiveLog.i(TAG, "Native startLiveBroadcast");
        ApplyLive applyLive = new ApplyLive(title, desc, gameId, expectDuration);
        mStateMachine.start(context, applyLive);
    }

    /**
     * 停止直播请调用
     */
    public final void stopLiveBroadcast() {
        LiveLog.i(TAG, "Native stopLiveBroadcast");
        mStateMachine.stop();
    }

    /**
     * 暂停直播
     */
    public void pauseLiveBroadcast() {
        // A null check lets pause and resume be called before init without effect.
        if (mStateMachine!=null) {
            mStateMachine.pause();
        }
    }

    /**
     * 唤醒直播
     */
    public void resumeLiveBroadcast() {
        if (mStateMachine!=null) {
            mStateMachine.resume();
        }
    }

    public void onFrameUpdated() {
        mStateMachine.frameUpdated();
    }

    public boolean reset() {
        // Passes a zero width and height to the state machine's reset.
        return this.reset(0, 0);
    }

    public boolean reset(int captureWidth, int captureHeight) {
        return mStateMachine.reset(captureWidth, captureHeight);
    }

    /**
     * 更新用户账户信息
     * @param accountType 账号类型
     * @param appId 第三方应用id
     * @param openId 第三方应用openid
     * @param accessToken 第三方应用token
     */
    public void updateUserAccount(int accountType, String appId, String openId, String accessToken) {
        // The account is stored before the login listener is notified, so the listener sees the
        // new account.
        AccountManager.getInstance().setAccount(new Account(accountType, appId, openId, accessToken));
        if (mLoginListener!=null) {
            mLoginListener.onLoginFinished();
        }
    }

    /**
     * 使用开发者自定义用户账户信息
     */
    public void updateUserAccount() {
        // AccountManager refreshes the account itself; the login listener is then notified the
        // same way as in the overload above.
        AccountManager.getInstance().updateAccount();
        if (mLoginListener!=null) {
            mLoginListener.onLoginFinished();
        }
    }

    /**
     * 获取当前直播状态
     * @return 返回当前直播状态
     */
    public int getLiveBroadcastStatus() {
        return mStateMachine.getLiveState();
    }

    /**
     * 获取当前直播的错误码
     * @return 返回当前直播的错误码
     */
    public int getErrorCode() {
        return mStateMachine.getErrorCode();
    }


    /**
     * 设置直播状态改变监听器
     * @param listener 直播状态改变监听器
     */
    public void setLiveStatusChangedListener(LiveStateMachine.OnLiveStatusChangedListener listener) {
        mStateMachine.setOnLiveStatusChangedListener(listener);
    }

    /**
     * 设置直播错误监听器
     * @param listener 错误监听器
     */
    public void setErrorCodeListener(ErrorCodeListener listener) {
        mStateMachine.setErrorCodeListener(listener);
    }

    /**
     * 设置直播用户账户监听器
     * @param listener 用户账户监听器
     */
    public void setUserAccountListener(UserAccountListener listener) {
        AccountManager.getInstance().setUserAccountListener(listener);
    }


    public void removeUserAccountListener() {
        AccountManager.getInstance().removeUserAccountListener();
    }


    /**
     * 设置直播评论消息监听器
     * @param listener 评论消息监听器
     */
    public void setCommentReceiveListener(final CommentReceiveListener listener) {
        // The wrapper from an earlier call is removed, so only the latest listener hears comments.
        DanmakuLoader.getInstance(mContext).removeDanmakuLoadListener(mDanmakuLoadListener);
        // The wrapper forwards only the comment list from each load, dropping the video id and
        // prev value.
        mDanmakuLoadListener = new DanmakuLoader.DanmakuLoadListener() {
            @Override
            public void onDanmakuLoaded(String vid, long prev, VideoLatestDanmakus videoLatestDanmakus) {
                listener.onCommentReceive(videoLatestDanmakus.videoDanmakus);
            }
        };
        DanmakuLoader.getInstance(mContext).addDanmakuLoadListener(mDanmakuLoadListener);
    }

    public void removeCommentReceiveListener() {
        DanmakuLoader.getInstance(mContext).removeDanmakuLoadListener(mDanmakuLoadListener);
        // Clearing the field means a later setCommentReceiveListener has no old wrapper to remove.
        mDanmakuLoadListener = null;
    }


    /**
     * 设置直播log监听器
     * @param listener log监听器
     */
    public void setLogListener(final LogListener listener) {
        mLogListener = new LiveLog.LiveLogListener() {
            @Override
            public void log(String s) {
                listener.log(s);
            }
        };
        // LiveLog holds a single static listener, so this replaces any previous log listener
        // globally.
        LiveLog.sLiveLogListener = mLogListener;
    }

    public void removeLogListener() {
        // Clears the global LiveLog listener even if a different one was set elsewhere.
        LiveLog.sLiveLogListener = null;
        mLogListener = null;
    }

    /**
     * 获取直播分享的Listener
     * @return 如果设置了直播的分享Listener, 则返回, 否则返回null
     */
    public ShareListener getShareListener() {
        return mShareListener;
    }

    /**
     * 设置直播的分享Listener
     * @param listener
     */
    public void setShareListener(ShareListener listener) {
        mShareListener = listener;
    }


    /**
     * 设置直播的登录Listener
     * @param listener
     */
    public void setLoginListener (LoginListener listener) {
        mLoginListener = listener;
    }

    /**
     * 设置直播的游戏Id
     * @param gameId
     */
    public void setGameID(String gameId) {
        this.mGameId = gameId;
    }

    /**
     * 获取当前直播游戏Id
     * @return 直播游戏Id
     */
    public String getGameID() {
        return mGameId;
    }

    /**
     * 获取当前直播音频配置参数
     * @return 音视频配置参数
     */
    public int getCaptureType() {
        return mCaptureType;
    }

    /**
     * 设置直播音视频配置参数
     * @param captureType 音视频配置参数
     */
    public void setCaptureType(int captureType) {
        this.mCaptureType = captureType;
    }

    /**
     * 获取采样率
     * @return 采样率
     */
    public int getSampleRateInHz() {
        return mSampleRateInHz;
    }

    /**
     * 设置采样率
     * @param sampleRateInHz
     */
    public void setSampleRateInHz(int sampleRateInHz) {
        this.mSampleRateInHz = sampleRateInHz;
    }


    /**
     * 判断当前是否正在直播
     * @return 正在直播的返回true
     */
    public boolean isLive() {
        // False before init and in any state other than STARTED_STATE.
        return mStateMachine != null && mStateMachine.getLiveState() == LiveStateMachine.STARTED_STATE;
    }

    /**
     * 判断用户是否设置了横屏
     * @return 是横屏返回true,否则返回false
     */
    public boolean isLandscape() {
        return mIsLandscape;
    }

    /**
     * 设置是否横屏
     * @param isLandscape 是否横屏
     */
    public void setIsLandscape(boolean isLandscape) {
        // Overrides the orientation derived by setup until the next setup call recomputes it.
        this.mIsLandscape = isLandscape;
    }

    /**
     * @return true 使用内置音频时，返回true
     */
    public boolean isNativeAudio() {
        // True when the APOLLO_VOICE bit (2) or the CUSTOM bit (4) is set; for example, capture
        // type 9 gives false and 10 gives true.
        return (mCaptureType & CAPTURE_TYPE_AUDIO_APOLLO_VOICE) != 0 ||(mCaptureType & CAPTURE_TYPE_AUDIO_CUSTOM) != 0;
    }
}

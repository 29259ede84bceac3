/*
 * Wraps the live-broadcast manager and the browser manager behind one entry point for a host game.
 * The constructor checks its arguments and pushes the game ID, capture type and sample rate into
 * the broadcast manager. setup then registers the required account listener and derives the stream
 * size from the game's model config. The remaining methods forward start/stop, frame, account,
 * listener and camera calls. The environment type is a static setting that is read each time a
 * live-hall page is opened, and lifecycle and back-press calls go only to the browser manager.
 */
package com.tencent.qgame.livesdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.live.util.ReportFields;
import com.tencent.qgame.livesdk.LiveSdkConstants;
import com.tencent.qgame.livesdk.LiveSdkSetting;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;
import com.tencent.qgame.livesdk.util.LiveSdkReportUtils;
import com.tencent.qgame.livesdk.webview.BrowserActivity;
import com.tencent.qgame.livesdk.webview.BrowserManager;

public class QGameBridge {

    private static final String TAG = "QGameBridge";

    /**
     * Kept as given; startLiveBroadcast casts it to Activity, and the Unity3D subclass needs an
     * Activity to add its virtual display.
     */
    protected Context mContext;
    /**
     * Screen size in pixels, checked to be positive by the constructor; setup compares the two
     * values to choose landscape or portrait stream sizing.
     */
    protected int mScreenWidth, mScreenHeight;
    protected LiveBroadcastManager mLiveBroadcastManager;

    /**
     * 采集类型包括视频和音频，video 采集类型，audio 声音采集类型
     */
    protected int mCaptureType;
    /**
     * Taken from BrowserManager.getInstance() in the constructor; the lifecycle and back-press
     * methods null-check it before forwarding.
     */
    protected BrowserManager mBrowserManager;
    // 游戏id标识
    protected String mGameId;

    /**
     * 直播场景初始化,默认打开视频和音频采集
     *
     * @param context 业务Activity提供的上下文
     * @param gameId 游戏号
     */
    public QGameBridge(Context context, String gameId, int width, int height) {
        // Default capture is both video and audio, OR-ed as bit flags into one capType value.
        this(context, gameId, width, height,
                LiveBroadcastManager.CAPTURE_TYPE_VIDEO_CAPTURE
                        | LiveBroadcastManager.CAPTURE_TYPE_AUDIO_CAPTURE);
    }

    /*
     * 直播场景初始化
     *
     * @param context 业务Activity提供的上下文
     * @param gameId 游戏号
     * @param capType 采集类型
     */
    public QGameBridge(Context context, String gameId, int width, int height, int capType) {
        // With the audio bit set, the sample rate comes from the model config for the given game
        // ID; without it, the 16000 constant is passed.
        this(context, gameId, width, height, capType,
                (capType & LiveBroadcastManager.CAPTURE_TYPE_AUDIO_CAPTURE) != 0
                        ? LiveDataManager.getInstance().getModelConfigInfo(gameId).soundSampleRate
                        : LiveBroadcastManager.SAMPLE_RATE_TYPE_16000);
    }

    /*
     * 直播场景初始化
     *
     * @param context 业务Activity提供的上下文
     * @param gameId 游戏号
     * @param capType 采集类型
     * @param sampleRateInHz 声音采样率
     */
    public QGameBridge(Context context, String gameId, int width, int height, int capType, int sampleRateInHz) {
        // Every argument is checked before any field is set or the manager is touched, so a
        // rejected construction configures nothing on the manager; an empty game ID is rejected as
        // well as null, and a zero width or height fails too.
        if (null == context) {
            throw new IllegalArgumentException("Context should not be null!");
        }
        if (TextUtils.isEmpty(gameId)) {
            throw new IllegalArgumentException("Game ID should not be null!");
        }

        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid screen size!");
        }

        LiveLog.d(TAG, "captureType = ", capType,", sampleRateInHz = ", sampleRateInHz);
        mContext = context;
        mGameId = gameId;
        mCaptureType = capType;
        mScreenWidth = width;
        mScreenHeight = height;
        // The manager comes from its static accessor rather than being created here, and the
        // settings below are applied to that instance.
        mLiveBroadcastManager = LiveBroadcastManager.instance();

        mLiveBroadcastManager.init(context);
        mLiveBroadcastManager.setGameID(gameId);
        mLiveBroadcastManager.setCaptureType(mCaptureType);
        mLiveBroadcastManager.setSampleRateInHz(sampleRateInHz);
        mBrowserManager = BrowserManager.getInstance();
    }

    /**
     * 检查设备是否支持SDK直播功能，某些关键特性不支持，则无法使用QGame SDK
     *
     * @return true 支持
     */
    public boolean isLiveBroadcastSupported() {
        LiveLog.d(TAG, "isLiveBroadcastSupported");
        // Asks the manager through its static accessor rather than the field set by the
        // constructor.
        return LiveBroadcastManager.instance().isLiveBroadcastSupported();
    }

    public void initPrivacyMode(String uri, String notice) {
        LiveLog.d(TAG, "initPrivacyMode uri ", uri, ", notice ", notice);
        mLiveBroadcastManager.initPrivacyMode(uri, notice);
    }

    /**
     * 初始化直播功能
     *
     * @param listener setupListener
     * @return true 成功
     */
    public boolean setup(UserAccountListener listener) {
        // Unlike the setXxxListener methods below, a null listener here throws instead of being
        // logged and ignored.
        if (null == listener) {
            throw new IllegalArgumentException("UserAccountListener should not be null!");
        }
        LiveLog.d(TAG, "setup");
        mLiveBroadcastManager.setUserAccountListener(listener);

        // A fixed-ID report event is sent on every setup call, before the stream size is computed.
        LiveSdkReportUtils.reportEvent(new ReportFields("14010101"));
        // The config is looked up by the game ID read back from the manager, which the constructor
        // set to mGameId.
        ModelConfig modelConfig = LiveDataManager.getInstance().getModelConfigInfo(LiveBroadcastManager.instance().getGameID());

        // The config's liveResolution is the short side: in landscape (width > height) the target
        // width is derived from it and the height from that width (960x540); otherwise
        // liveResolution itself is the width and the height is derived from it (540x960).
        int dstLiveResolutionWidth;
        int dstLiveResolutionHeight;
        // Strictly greater: 1920x1080 takes the landscape branch, while 1080x1920 and a square
        // screen such as 1080x1080 both take the else branch.
        if (mScreenWidth > mScreenHeight) {
            dstLiveResolutionWidth = ModelConfig.getWidth(modelConfig.liveResolution);
            dstLiveResolutionHeight = ModelConfig.getHeight(dstLiveResolutionWidth);
        } else {
            dstLiveResolutionWidth = modelConfig.liveResolution;
            dstLiveResolutionHeight = ModelConfig.getWidth(modelConfig.liveResolution);
        }
        // Returns whatever the manager's setup reports; the screen size passes through unchanged
        // beside the derived stream size.
        return mLiveBroadcastManager.setup(mScreenWidth, mScreenHeight,
                dstLiveResolutionWidth, dstLiveResolutionHeight,
                true);
    }

    /**
     * 释放SDK所有资源
     */
    public void tearDown() {
        LiveLog.d(TAG, "tearDown");
        mLiveBroadcastManager.tearDown();
    }

    /**
     * 恢复setup过程
     *
     * @return
     */
    public boolean reset() {
        // Unlike setup, this takes no listener and does not recompute the stream size from the
        // model config.
        return mLiveBroadcastManager.reset(0, 0);
    }

    /**
     * 开始直播
     *
     * @param title     直播题目
     * @param roomName 直播间名称
     * @return true 成功
     */
    public boolean startLiveBroadcast(String title, String roomName) {
        LiveLog.d(TAG, "startLiveBroadcast");
        // The constructor's context is cast to Activity here, so a bridge built with a
        // non-Activity context throws ClassCastException on this call; the game ID comes from the
        // field, not from the manager.
        mLiveBroadcastManager.startLiveBroadcast((Activity) mContext, title, roomName, mGameId, 0);
        // The result does not depend on the manager call; getLiveBroadcastStatus and getErrorCode
        // report the actual state.
        return true;
    }

    /**
     * 停止直播
     *
     * @return true 成功
     */
    public boolean stopLiveBroadcast() {
        LiveLog.d(TAG, "stopLiveBroadcast");
        mLiveBroadcastManager.stopLiveBroadcast();
        return true;
    }

    /**
     * 业务通知SDK数据层刷新一帧数据
     */
    public void frameUpdated() {
        // Unlike most forwarding methods here, this is not logged, so per-frame calls add no log
        // lines.
        mLiveBroadcastManager.onFrameUpdated();
    }

    /**
     * 进入直播大厅
     *
     * @param context 用户需要从当前上下文中启动一个新的Activity
     */
    public void enterLiveHall(Context context) {
        // A null context is only logged; nothing is started and no exception is thrown.
        if (null != context) {
            LiveLog.d(TAG, "enterLiveHall...");
            // The environment is read at call time, so setEnvironmentType must run first to pick
            // the page, and the game ID in the query comes from the manager; any unrecognised
            // value logs and opens nothing.
            if (LiveSdkSetting.environmentType == LiveSdkSetting.ENVIRONMENT_DEBUG) {
                // Starts BrowserActivity from the given context, whereas enterLiveHallInGame hands
                // the page and the Activity to the browser manager.
                BrowserActivity.start(context,
                        String.format("http://test.live-hall.example/sdk/index?egame_id=%s&_pggwv=16", mLiveBroadcastManager.getGameID()));
            } else if (LiveSdkSetting.environmentType == LiveSdkSetting.ENVIRONMENT_RELEASE) {
                BrowserActivity.start(context,
                        String.format("http://live-hall.example/sdk/index?egame_id=%s&_pggwv=16", mLiveBroadcastManager.getGameID()));
            } else {
                LiveLog.d(TAG,"environmentType can't recognize !");
            }
        } else {
            LiveLog.d(TAG, "enterLiveHall must take valid context!");
        }
    }

    /**
     * 在Activity中切入直播大厅
     *
     * @param context 用户需要从当前上下文中启动一个新的Activity
     */
    public void enterLiveHallInGame(Context context) {
        // Requires an Activity because the browser manager is started with one; a null or
        // non-Activity context is logged with the enterLiveHall message and ignored.
        if(null != context && context instanceof Activity) {
            Activity activity = (Activity) context;
            LiveLog.d(TAG, "enterLiveHallInGame...");

            // Same environment-to-page choice as enterLiveHall.
            if (LiveSdkSetting.environmentType == LiveSdkSetting.ENVIRONMENT_DEBUG) {
                mBrowserManager.start(activity,
                        String.format("http://test.live-hall.example/sdk/index?egame_id=%s&_pggwv=16", mLiveBroadcastManager.getGameID()));
            } else if (LiveSdkSetting.environmentType == LiveSdkSetting.ENVIRONMENT_RELEASE) {
                mBrowserManager.start(activity,
                        String.format("http://live-hall.example/sdk/index?egame_id=%s&_pggwv=16", mLiveBroadcastManager.getGameID()));
            } else {
                LiveLog.d(TAG,"environmentType can't recognize !");
            }
        } else {
            LiveLog.d(TAG, "enterLiveHall must take valid context!");
        }
    }

    /**
     * 更新账号信息
     *
     * @param type      登录类型
     * @param appid     openid 对应的appid
     * @param openId    openId, 可以理解为用户账号ID
     * @param token     用户登录身份信息
     */
    public void updateUserAccount(int type, String appid, String openId, String token) {
        // The token is passed on but kept out of the log line.
        LiveLog.d(TAG, "updateUserAccount: loginType ", type, ", appId ", appid
        , ", openId ", openId);
        mLiveBroadcastManager.updateUserAccount(type, appid, openId, token);
    }

    /**
     * 更新账号信息
     */
    public void notifyUserAccountUpdate() {
        LiveLog.d(TAG, "notifyUserAccountUpdate");
        // Calls the manager's no-argument update, supplying no new account values.
        mLiveBroadcastManager.updateUserAccount();
    }

    /**
     * 获取直播状态
     *
     * @return 直播状态
     */
    public int getLiveBroadcastStatus() {
        LiveLog.d(TAG, "getLiveBroadcastStatus");
        return mLiveBroadcastManager.getLiveBroadcastStatus();

    }

    /**
     * 获取错误信息
     *
     * @return 错误码
     */
    public int getErrorCode() {
        LiveLog.d(TAG, "getErrorCode");
        return mLiveBroadcastManager.getErrorCode();
    }

    /**
     * 设置用户账号监听器
     *
     * @param listener 事件监听器
     */
    public void setUserAccountListener(UserAccountListener listener) {
        LiveLog.d(TAG, "setUserAccountListener");
        // A null listener is logged and not passed on, so this cannot clear a listener that is
        // already registered; every setter below follows the same rule.
        if (null == listener) {
            LiveLog.d(TAG, "UserAccountListener is null");
        } else {
            mLiveBroadcastManager.setUserAccountListener(listener);
        }
    }

    /**
     * 设置日志输出监听器
     *
     * @param listener 日志事件监听器
     */
    public void setLogListener(LogListener listener) {
        LiveLog.d(TAG, "setLogListener");
        if (null == listener) {
            LiveLog.d(TAG, "LogListener is null");
        } else {
            mLiveBroadcastManager.setLogListener(listener);
        }
    }

    /**
     * 设置接收弹幕消息回调
     *
     * @param listener 消息监听器
     */
    public void setCommentReceiveListener(CommentReceiveListener listener) {
        LiveLog.d(TAG, "setCommentReceiveListener");
        if (null == listener) {
            LiveLog.d(TAG, "CommentReceiveListener is null");
        } else {
            mLiveBroadcastManager.setCommentReceiveListener(listener);
        }
    }

    /**
     * 设置直播状态变化回调
     *
     * @param listener 直播状态监听器
     */
    public void setLiveStatusChangedListener(LiveStatusChangedListener listener) {
        LiveLog.d(TAG, "setLiveStatusChangedListener");
        if (null == listener) {
            LiveLog.d(TAG, "LiveStatusChangedListener is null");
        } else {
            mLiveBroadcastManager.setLiveStatusChangedListener(listener);
        }
    }

    /**
     * 设置分享事件响应回调
     *
     * @param listener 分享事件监听器
     */
    public void setShareListener(ShareListener listener) {
        LiveLog.d(TAG, "setShareListener");
        if (null == listener) {
            LiveLog.d(TAG, "ShareListener is null");
        } else {
            mLiveBroadcastManager.setShareListener(listener);
        }
    }

    /**
     * 设置错误码回调
     */
    public void setErrorCodeListener(ErrorCodeListener listener) {
        LiveLog.d(TAG, "setErrorCodeListener");
        if (null == listener) {
            LiveLog.d(TAG, "ErrorCodeListener is null");
        } else {
            mLiveBroadcastManager.setErrorCodeListener(listener);
        }
    }
    /**
     * 获取SDK版本名称
     *
     * @return SDK版本名称
     */
    public String getVersionName() {
        LiveLog.d(TAG, "getVersionName");
        // Comes from a compile-time SDK constant, not from the manager.
        return LiveSdkConstants.VERSION;
    }

    /**
     * 显示摄像头的预览小窗
     *
     * Android 5.0 及以上才支持
     */
    public boolean showCamera() {
        boolean result = false;
        // SDK_INT > 20 means API 21 (Lollipop) or newer; older devices get false and the manager
        // is not called.
        if(Build.VERSION.SDK_INT > 20) {
            LiveLog.d(TAG, "showCamera");
            mLiveBroadcastManager.showCamera();
            result = true;
        }
        return result;
    }

    /**
     * 关闭摄像头的预览小窗
     *
     * Android 5.0 及以上才支持
     */
    public void hideCamera() {
        // On older devices this does nothing, without logging.
        if(Build.VERSION.SDK_INT > 20) {
            LiveLog.d(TAG, "hideCamera");
            mLiveBroadcastManager.hideCamera();
        }
    }

    /*
     * 设置直播环境
     *
     * @param environmentType
     *           0:正式环境
     *           1:测试环境
     */
    public void setEnvironmentType(int environmentType) {
        LiveLog.d(TAG, "setEnvironmentType " + environmentType);
        // Writes a static setting, so it affects every bridge instance and is read by the next
        // live-hall call; values other than the debug and release constants make those calls open
        // nothing.
        LiveSdkSetting.environmentType = environmentType;
    }

    /**
     * Lifecycle calls are forwarded only to the browser manager; the broadcast manager is not told
     * about them.
     */
    public void doOnCreate() {
        LiveLog.d(TAG, "doOnCreate");
        // Null-checked because the field comes from getInstance(), whose result the constructor
        // does not check.
        if (mBrowserManager != null) {
            mBrowserManager.doOnCreate();
        }
    }

    public void doOnResume() {
        LiveLog.d(TAG, "doOnResume");
        if (mBrowserManager != null) {
            mBrowserManager.doOnResume();
        }
    }

    public void doOnPause() {
        LiveLog.d(TAG, "doOnPause");
        if (mBrowserManager != null) {
            mBrowserManager.doOnPause();
        }
    }

    public void doOnDestroy() {
        LiveLog.d(TAG, "doOnDestroy");
        if (mBrowserManager != null) {
            mBrowserManager.doOnDestroy();
        }
    }

    public boolean doOnBackPressed() {
        LiveLog.d(TAG, "onBackPressed");
        // Stays false when there is no browser manager; otherwise the browser manager's answer is
        // returned.
        boolean back = false;
        if (mBrowserManager != null) {
            back = mBrowserManager.doOnBackPressed();
        }
        return back;
    }
}

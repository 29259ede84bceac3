/*
 * Holds the data for a live-streaming session in one process-wide instance and fetches it through
 * interactor objects. Each request method builds an interactor, calls execute() and subscribes an
 * RxJava Subscriber to it. onNext stores the server result in a field, and onError only logs it,
 * except in startLive and endLive, which also report an error code to a listener. getDumpYUVEnable
 * and getModelConfigInfo read those stored results and fall back to SharedPreferences. What they
 * return therefore depends on whether getUserConfig or getModelConfig has already delivered.
 */
package com.tencent.qgame.live.presentation;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tencent.component.utils.DeviceInfoUtil;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.data.model.LiveApplyRspInfo;
import com.tencent.qgame.live.data.model.LiveRenewRspInfo;
import com.tencent.qgame.live.data.model.LiveStartRspInfo;
import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.data.model.UserConfigRspInfo;
import com.tencent.qgame.live.data.model.UserProfile;
import com.tencent.qgame.live.data.model.VideoDanmaku;
import com.tencent.qgame.live.data.model.VideoLatestDanmakus;
import com.tencent.qgame.live.domain.interactor.ApplyLive;
import com.tencent.qgame.live.domain.interactor.EndLive;
import com.tencent.qgame.live.domain.interactor.GetLatestDanmaks;
import com.tencent.qgame.live.domain.interactor.GetModelConfig;
import com.tencent.qgame.live.domain.interactor.GetUserConfig;
import com.tencent.qgame.live.domain.interactor.LoginAuth;
import com.tencent.qgame.live.domain.interactor.RenewLive;
import com.tencent.qgame.live.domain.interactor.ReportInfo;
import com.tencent.qgame.live.domain.interactor.StartLive;
import com.tencent.qgame.live.listener.LiveStartingListener;
import com.tencent.qgame.live.listener.LiveStoppingListener;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.wns.WnsManager;
import com.tencent.qgame.wns.exception.WnsBusinessException;
import com.tencent.qgame.wns.exception.WnsException;

import java.util.ArrayList;

import rx.Subscriber;

public class LiveDataManager {
    private static final String TAG = "LiveDataManager";

    /**
     * Written both by applyLive's onNext and by setCurrentLiveInfo, whichever runs last, and read
     * back through getCurrentLiveInfo.
     */
    private LiveApplyRspInfo mCurrentLiveInfo;
    /**
     * These public result fields stay null until the matching request's onNext runs, and each new
     * result replaces the previous one.
     */
    public LiveStartRspInfo liveStartRspInfo;
    public LiveRenewRspInfo liveRenewRspInfo;
    public String mLiveTitle;
    public String mLiveNotify;
    public UserProfile mUserProfile;
    public VideoLatestDanmakus videoLatestDanmakus;
    public UserConfigRspInfo userConfigRspInfo;
    /**
     * Filled either by a getModelConfig response or lazily by getModelConfigInfo from preferences.
     */
    private ModelConfig modelConfig;

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches Holder, and
     * class initialization is serialized, so no explicit locking is needed to build it once.
     */
    private static class Holder {
        private static final LiveDataManager instance = new LiveDataManager();
    }

    public static LiveDataManager getInstance() {
        return Holder.instance;
    }

    /**
     * Nothing is initialized here, so every field starts null and is filled only by the
     * asynchronous callbacks.
     */
    private LiveDataManager() {

    }
    //申请开播
    public void applyLive(String liveType, String title, String gameName, int isolate) {
        // The response is not returned to the caller. It lands in mCurrentLiveInfo once onNext
        // fires, and a failure leaves the old value in place with only a log line.
        ApplyLive live = new ApplyLive(liveType, title, gameName, isolate);
        live.execute().subscribe(new Subscriber<LiveApplyRspInfo>() {
            @Override
            public void onCompleted() {
                LiveLog.d(TAG, "applyLive...onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    LiveLog.d(TAG, "applyLive...error=", e.getMessage());
                }
            }

            @Override
            public void onNext(LiveApplyRspInfo info) {
                LiveLog.d(TAG, "applyLive...onNext");
                mCurrentLiveInfo = info;
            }
        });
    }
    //续播
    public void renewLive(String liveType, int isolate) {
        // Same pattern as applyLive, but the result goes to liveRenewRspInfo and no listener is
        // told of success or failure.
        RenewLive renew = new RenewLive(liveType, isolate);
        renew.execute().subscribe(new Subscriber<LiveRenewRspInfo>() {
            @Override
            public void onCompleted() {
                LiveLog.d(TAG, "renewLive...onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    LiveLog.d(TAG, "renewLive...error=", e.getMessage());
                }
            }

            @Override
            public void onNext(LiveRenewRspInfo info) {
                LiveLog.d(TAG, "renewLive...onNext");
                liveRenewRspInfo = info;
            }
        });
    }
    //真正开播
    public void startLive(String pid, String sid, String pushUrl, String playUrl, String title, String description,
            String gameId, int resolution, int codeRate, int height, int width,
            LiveStartingListener liveStartingListener) {
        StartLive startLive = new StartLive(pid, sid, pushUrl, playUrl, title, description, gameId, resolution,
                codeRate, height, width);
        // Under the Rx contract onNext runs before onCompleted, so liveStartRspInfo is already set
        // when the listener receives code 0.
        startLive.execute().subscribe(new Subscriber<LiveStartRspInfo>() {
            @Override
            public void onCompleted() {
                LiveLog.d(TAG, "StartLive...onCompleted");
                if (liveStartingListener != null) {
                    liveStartingListener.onResult(0, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    LiveLog.d(TAG, "StartLive...error=", e.getMessage());
                }
                if (liveStartingListener != null) {
                    // A WnsException passes its own code and message to the listener. Any other
                    // throwable maps to 300000 with "Unknown Error!".
                    if(e instanceof WnsException) {
                        WnsException wnsException = (WnsException)e;
                        liveStartingListener.onResult(wnsException.getErrorCode(), wnsException.getErrorMsg());
                    }  else {
                        // A null e also lands here, because instanceof is false for null.
                        liveStartingListener.onResult(300000, "Unknown Error!");
                    }
                }
            }

            @Override
            public void onNext(LiveStartRspInfo info) {
                LiveLog.d(TAG, "StartLive...onNext");
                liveStartRspInfo = info;
            }
        });
    }
    //结束直播
    public void endLive(String pid, LiveStoppingListener liveStoppingListener) {
        EndLive endLive = new EndLive(pid);
        // onNext here only logs the server string. Success is reported to the listener from
        // onCompleted with code 0.
        endLive.execute().subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                LiveLog.d(TAG, "endLive...onCompleted");
                if (liveStoppingListener != null) {
                    liveStoppingListener.onResult(0, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    LiveLog.d(TAG, "endLive...error=", e.getMessage());
                }
                if (liveStoppingListener != null) {
                    // Only WnsBusinessException is unwrapped here, unlike startLive, so other
                    // exception types reach the listener as 300000 with "Unknown Error".
                    if (e instanceof WnsBusinessException) {
                        WnsBusinessException wnsException = (WnsBusinessException)e;
                        liveStoppingListener.onResult(wnsException.getErrorCode(), wnsException.getErrorMsg());
                    } else {
                        liveStoppingListener.onResult(300000, "Unknown Error");
                    }
                }
            }

            @Override
            public void onNext(String info) {
                LiveLog.d(TAG, "endLive...result=", info);
            }
        });
    }

    public void loginAuth() {
        LoginAuth auth = new LoginAuth();
        auth.execute().subscribe(new Subscriber<UserProfile>() {
            @Override
            public void onCompleted() {
                LiveLog.d(TAG, "loginAuth...onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    LiveLog.d(TAG, "loginAuth...error=", e.getMessage());
                }
            }

            @Override
            public void onNext(UserProfile info) {
                LiveLog.d(TAG, "loginAuth...onNext");
                // The profile is stored even when it is null or has no positive uid.
                mUserProfile = info;
                // The uid is bound to WNS only when it is positive, for example uid 12345 binds
                // "12345". The wid is read and logged in every case.
                if (info != null && info.uid > 0) {
                    WnsManager.getInstance().bindUid(String.valueOf(info.uid));
                }
                long wid = WnsManager.getInstance().getWid();
                LiveLog.d(TAG, "loginAuth...onNext...wid=", wid);

            }
        });
    }

    public void getModelConfig(String gameId) {
        // The screen metrics of the application context are sent so the server can choose a config
        // for this device.
        Context context = LiveSdkManager.getInstance().getApplication();
        int dpi = DeviceInfoUtil.getDisplayDpi(context);
        int width = DeviceInfoUtil.getDiplayWidth(context);
        int height = DeviceInfoUtil.getDisplayHeight(context);
        // Normalizes to landscape order. For example, a 1080x1920 reading becomes width 1920 and
        // height 1080, while 1920x1080 is left as it is.
        if (width < height) {
            int tempWidth = width;
            width = height;
            height = tempWidth;
        }
        GetModelConfig getModelConfig = new GetModelConfig(dpi, width, height, gameId);
        getModelConfig.execute().subscribe(new Subscriber<ModelConfig>() {
            @Override
            public void onCompleted() {
                LiveLog.d(TAG, "getModelConfig...onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    LiveLog.d(TAG, "getModelConfig...error=", e.getMessage());
                }
            }

            @Override
            public void onNext(ModelConfig info) {
                LiveLog.d(TAG, "getModelConfig...onNext");
                // Replaces any cached config, including one that getModelConfigInfo loaded from
                // preferences, so later getModelConfigInfo calls return this object.
                modelConfig = info;
            }
        });

    }



    public void getLatestDanmakus(String vid, long lastTimestamp) {
        // The scene is always VideoDanmaku.SCENES_GAME_SDK. lastTimestamp is passed through so the
        // request asks for danmaku after that point.
        GetLatestDanmaks danmaks = new GetLatestDanmaks(vid, lastTimestamp, VideoDanmaku.SCENES_GAME_SDK);
        danmaks.execute().subscribe(new Subscriber<VideoLatestDanmakus>() {
            @Override
            public void onCompleted() {
                LiveLog.d(TAG, "getLatestDanmakus...onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    LiveLog.d(TAG, "getLatestDanmakus...error=", e.getMessage());
                }
            }

            @Override
            public void onNext(VideoLatestDanmakus info) {
                LiveLog.d(TAG, "getLatestDanmakus...onNext");
                // Only the latest batch is kept, and each response overwrites the previous one.
                videoLatestDanmakus = info;
            }
        });
    }


    public void getUserConfig(String gameId) {
        GetUserConfig config = new GetUserConfig(gameId);
        config.execute().subscribe(new Subscriber<UserConfigRspInfo>() {
            @Override
            public void onCompleted() {
                LiveLog.d(TAG, "getUserConfig...onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    LiveLog.d(TAG, "getUserConfig...error=", e.getMessage());
                }
            }

            @Override
            public void onNext(UserConfigRspInfo info) {
                // info.logLevel is applied to LiveLog at once, so logging after this callback
                // follows the server's level.
                LiveLog.d(TAG, "onNext:getUserConfig, Log Level=", info.logLevel);
                // Once this is set, getDumpYUVEnable stops reading preferences and uses the server
                // value.
                userConfigRspInfo = info;
                LiveLog.setLogLevel(userConfigRspInfo.logLevel);
            }
        });

    }

    /**
     * The crash lines are sent as one report. The server reply is only logged and nothing is
     * retried on error.
     */
    public void report(ArrayList<String> crashInfo) {
        ReportInfo reportInfo = new ReportInfo(crashInfo);
        reportInfo.execute().subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                LiveLog.d(TAG, "report...onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    LiveLog.d(TAG, "report...error=", e.getMessage());
                }
            }

            @Override
            public void onNext(String info) {
                LiveLog.d(TAG, "report...onNext:", info);
            }
        });
    }

    /**
     * Lets a caller set the live info directly, overriding what applyLive stored.
     */
    public synchronized void setCurrentLiveInfo(LiveApplyRspInfo currentLiveInfo) {
        mCurrentLiveInfo = currentLiveInfo;
    }

    public LiveApplyRspInfo getCurrentLiveInfo() {
        return mCurrentLiveInfo;
    }

    public boolean getDumpYUVEnable(String gameId) {
        boolean dumpYuvEnable = false;
        // Server config, once received, takes priority. Otherwise the per-gameId preferences
        // file "sdk_user_config" + gameId is read, defaulting to false. A nonzero server value
        // means enabled.
        if(userConfigRspInfo != null) {
            dumpYuvEnable = userConfigRspInfo.dumpYUVEnabled != 0;
        } else {
            // The file name is "sdk_user_config" followed by the gameId, for example gameId "42"
            // reads file "sdk_user_config42".
            SharedPreferences sp = LiveSdkManager.getInstance().getApplication().getApplicationContext()
                .getSharedPreferences("sdk_user_config" + gameId, Context.MODE_PRIVATE);
            dumpYuvEnable = sp.getBoolean("dump_yuv_enable", false);
        }
        return dumpYuvEnable;
    }

    public ModelConfig getModelConfigInfo(String gameId) {
        ModelConfig config;
        // The first result is cached in modelConfig whatever gameId is passed. Later calls with
        // another gameId get the same object until getModelConfig overwrites it.
        if (modelConfig != null) {
            LiveLog.d(TAG, "return cache config");
            config = modelConfig;
        } else {
            // The file name is "sdk_model_config" followed by the gameId, read in private mode.
            SharedPreferences sp = LiveSdkManager.getInstance().getApplication().getApplicationContext()
                .getSharedPreferences("sdk_model_config" + gameId, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // A missing key yields "", and Gson returns null for empty input, which sends control
            // to the fallback branch below.
            modelConfig = gson.fromJson(sp.getString("key_configure", ""), ModelConfig.class);
            if (modelConfig == null) {
                LiveLog.d(TAG, "can't get local config");
                // The result is never null: with no stored JSON, a freshly built ModelConfig is
                // cached and returned.
                modelConfig = new ModelConfig();
                // The flag is false for this freshly built object and true for one loaded from
                // preferences. getModelConfig responses leave it as Gson or the server set it.
                modelConfig.isDefaultValue = false;
            } else {
                LiveLog.d(TAG, "get sp config");
                modelConfig.isDefaultValue = true;
            }
            config = modelConfig;
        }
        return config;
    }
}

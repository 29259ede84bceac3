/*
 * Polls the latest danmaku separately for each programId and scenes pair. startLoad marks the pair
 * as loading, records a fresh loop token and sends the first request. When a request succeeds, the
 * result is posted to a main-thread handler that passes it to every listener. The next request is
 * then scheduled playPeroid seconds later, or at once when that is zero. When a request fails, it
 * is retried after 5 s if the network is unavailable, otherwise at once. stopLoad clears the flag
 * and destroy clears both maps, so a running loop ends at its next check.
 */
package com.tencent.qgame.live.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.component.utils.NetworkUtils;
import com.tencent.qgame.live.data.model.VideoLatestDanmakus;
import com.tencent.qgame.live.domain.interactor.GetLatestDanmaks;
import com.tencent.qgame.live.util.LiveLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 弹幕拉取对象
 */
public class DanmakuLoader implements Handler.Callback {

    private static final String TAG = "DanmakuLoader";

    /**
     * Delay in seconds, used only when a failure happens while NetworkUtils reports no network.
     */
    private static final int NET_UNAVAILABLE_RETRY_DELAY = 5; // 5s

    /**
     * 拉取弹幕回调
     */
    public interface DanmakuLoadListener {
        /**
         * 拉取弹幕成功
         *
         * @param programId
         * @param scenes    弹幕所属场景
         * @param detail    拉取的弹幕数据
         */
        void onDanmakuLoaded(String programId, long scenes, VideoLatestDanmakus detail);
    }

    private Context mContext;
    protected static DanmakuLoader sInstance;
    /**
     * Built on the main looper with this as its callback, so listeners run on the main thread
     * whatever thread the request completes on.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper(), this);
    private List<DanmakuLoadListener> mListeners = new ArrayList<DanmakuLoadListener>();
    /**
     * True while a key is polling and false after stopLoad. A missing key counts as not loading.
     */
    private HashMap<String, Boolean> mLoadStatus = new HashMap<>();
    /**
     * Key from buildStatusKey to the loop that startLoad started last for it. A step of an older
     * loop ends at its next check, so a stop and a start leave one loop polling.
     */
    private HashMap<String, Object> mLoadLoops = new HashMap<>();
    private static final String KEY_PROGRAM_ID = "key_program_id";
    private static final String KEY_SCENES = "key_scenes";
    private static final int MSG_NOTIFY_LATEST_DANMAKUS = 1;

    /**
     * 创建弹幕加载器
     *
     * @param context
     */
    protected DanmakuLoader(Context context) {
        mContext = context;
    }

    /**
     * 单例
     *
     * @param context
     */
    public synchronized static DanmakuLoader getInstance(Context context) {
        // The context from the first call is kept. Later calls return the same loader and ignore
        // their context until destroy resets sInstance.
        if (sInstance == null) {
            sInstance = new DanmakuLoader(context);
        }
        return sInstance;
    }

    /**
     * 添加弹幕加载回调
     *
     * @param listener
     */
    public void addDanmakuLoadListener(DanmakuLoadListener listener) {
        // Null listeners and listeners already in the list are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * 移除弹幕加载回调
     *
     * @param listener
     */
    public void removeDanmakuLoadListener(DanmakuLoadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 开始加载弹幕
     *
     * @param programId 节目id
     * @param scenes    弹幕所属场景，每个场景可以单独启用或停止弹幕加载
     * @return 是否开始加载
     */
    public synchronized boolean startLoad(String programId, long scenes) {
        boolean result = false;
        LiveLog.i(TAG, "startLoad, pid=", programId, ", scenes=", scenes);
        if (TextUtils.isEmpty(programId)) {
            LiveLog.e(TAG, "startLoad, pid null");
        } else {
            // Only a key marked true is rejected. A stopped key can be started again, and doing so
            // replaces its loop token.
            boolean isLoading = isLoading(programId, scenes);
            if (isLoading) {
                LiveLog.w(TAG, String.format("startLoad, danmaku for pid(%s) is loading, call stopLoad first", programId));
            } else {
                mLoadStatus.put(buildStatusKey(programId, scenes), true);
                // An identity token compared with ==, so each start gets a token distinct from
                // every earlier loop's token.
                Object loop = new Object();
                mLoadLoops.put(buildStatusKey(programId, scenes), loop);
                // A null lastDetail makes the first request use lastTime 0.
                getLatestDanmakus(null, programId, scenes, loop);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NOTIFY_LATEST_DANMAKUS:
                VideoLatestDanmakus detail = (VideoLatestDanmakus) msg.obj;
                Bundle data = msg.getData();
                String programId = data.getString(KEY_PROGRAM_ID);
                long scenes = data.getLong(KEY_SCENES);
                LiveLog.d(TAG, "handleMessage, MSG_NOTIFY_LATEST_DANMAKUS, pid=", programId, ", scenes=", scenes, ", detail=", detail);
                // Returning false afterwards lets the plain Handler's own handleMessage run too,
                // which adds nothing here.
                if (detail != null && !TextUtils.isEmpty(programId)) {
                    for (DanmakuLoadListener listener : mListeners) {
                        listener.onDanmakuLoaded(programId, scenes, detail);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * This is one step of a polling loop. Each call sends one request, and its success or failure
     * handler schedules the next call. The loop ends at the first isLoading check that finds the
     * key stopped or restarted.
     */
    private void getLatestDanmakus(VideoLatestDanmakus lastDetail, String pid, long scenes, Object loop) {
        LiveLog.d(TAG, "getLatestDanmakus, pid=", pid, ", lastDetail=", lastDetail, ", scenes=", scenes);
        if (TextUtils.isEmpty(pid)) {
            LiveLog.w(TAG, "getLatestDanmakus, pid is null");
        } else {
            // This check runs before sending, so a step scheduled by a timer after stopLoad sends
            // no request.
            boolean isLoading = isLoading(pid, scenes, loop);
            if (!isLoading) {
                LiveLog.w(TAG, "getLatestDanmakus, already stop load for pid:", pid, ", scenes=", scenes);
            } else {
                long lastTime = 0;
                if (lastDetail != null) {
                    // The previous result's lastTime goes into the next request, so each poll
                    // starts from where the last one ended.
                    lastTime = lastDetail.lastTime;
                }
                LiveLog.d(TAG, "getLatestDanmakus, lastTime=", lastTime);
                final long startTime = System.currentTimeMillis();
                GetLatestDanmaks getLatestDanmaks = createGetLatestDanmakus(pid, lastTime, scenes);
                getLatestDanmaks.execute().subscribe(new Action1<VideoLatestDanmakus>() {
                    @Override
                    public void call(VideoLatestDanmakus detail) {
                        long duration = System.currentTimeMillis() - startTime;
                        LiveLog.i(TAG, "get danmaku success, duration", duration);
                        handleGetDanmakuSuccess(pid, scenes, detail, loop);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        long duration = System.currentTimeMillis() - startTime;
                        LiveLog.e(TAG, "get danmaku failed, duration", duration);
                        LiveLog.e(TAG, "get danmaku failed, exception", throwable);
                        handleGetDanmakuFailed(pid, scenes, lastDetail, loop);
                    }
                });
            }
        }
    }

    /**
     * A protected factory, so a subclass can supply a different request object.
     */
    protected GetLatestDanmaks createGetLatestDanmakus(String pid, long lastTime, long scenes) {
        return new GetLatestDanmaks(pid, lastTime, scenes);
    }

    private void handleGetDanmakuSuccess(String pid, long scenes, VideoLatestDanmakus detail, Object loop) {
        LiveLog.d(TAG, "handleGetDanmakuSuccess, pid=", pid, ", scenes=", scenes, ", detail=", detail);
        if (TextUtils.isEmpty(pid)) {
            LiveLog.e(TAG, "handleGetDanmakuSuccess, pid is null");
        } else {
            if (detail != null) {
                // The result is posted before the loading check. If stopLoad ran during the
                // request, listeners still get this last result, but no further request follows.
                Message msg = mMainHandler.obtainMessage(MSG_NOTIFY_LATEST_DANMAKUS);
                msg.obj = detail;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_PROGRAM_ID, pid);
                bundle.putLong(KEY_SCENES, scenes);
                msg.setData(bundle);
                mMainHandler.sendMessage(msg);
            }
            boolean isLoading = isLoading(pid, scenes, loop);
            if (!isLoading) {
                LiveLog.w(TAG, "handleGetDanmakuSuccess, already stop load for pid:", pid, ", scenes=", scenes);
            } else {
                long playPeriod = 0;
                if (detail != null) {
                    // Read as seconds by the timer. For example, 3 means the next step runs 3 s
                    // later on the main thread. A zero value or null detail makes it run at once
                    // on the calling thread.
                    playPeriod = detail.playPeroid;
                }
                if (playPeriod != 0) {
                    Observable.timer(playPeriod, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            getLatestDanmakus(detail, pid, scenes, loop);
                        }
                    });
                } else {
                    getLatestDanmakus(detail, pid, scenes, loop);
                }
            }
        }
    }

    private void handleGetDanmakuFailed(final String pid, final long scenes, final VideoLatestDanmakus lastDetail, final Object loop) {
        LiveLog.i(TAG, "handleGetDanmakuFailed, pid=", pid, "scenes=", scenes, ", lastDetail=", lastDetail);
        if (TextUtils.isEmpty(pid)) {
            LiveLog.e(TAG, "handleGetDanmakuFailed, pid is null");
        } else {
            boolean isLoading = isLoading(pid, scenes, loop);
            if (!isLoading) {
                LiveLog.w(TAG, "handleGetDanmakuFailed, already stop load for pid:", pid, ", scenes=", scenes);
            } else {
                // 如果是因为网络不通造成的
                if (mContext != null && !NetworkUtils.isNetworkAvailable(mContext)) {
                    LiveLog.d(TAG, "handleGetDanmakuFailed, network unavailable, delay load for pid:", pid);
                    Observable.timer(NET_UNAVAILABLE_RETRY_DELAY, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // The old lastDetail is reused, so the retry asks again from the same
                            // lastTime.
                            getLatestDanmakus(lastDetail, pid, scenes, loop);
                        }
                    });
                } else {
                    getLatestDanmakus(lastDetail, pid, scenes, loop);
                }
            }
        }
    }

    private boolean isLoading(String pid, long scenes) {
        boolean isLoading = false;
        String key = buildStatusKey(pid, scenes);
        // Checking containsKey first avoids unboxing a null Boolean for a key that was never
        // started.
        if (mLoadStatus.containsKey(key)) {
            isLoading = mLoadStatus.get(key);
        }
        return isLoading;
    }

    /**
     * Whether the key is loading and this step belongs to the loop started last for it.
     */
    private synchronized boolean isLoading(String pid, long scenes, Object loop) {
        // Example: start, stop, start on one key. The status is true again, but the map now holds
        // the newer token, so the first loop's pending step gets false and ends.
        return isLoading(pid, scenes) && mLoadLoops.get(buildStatusKey(pid, scenes)) == loop;
    }

    private String buildStatusKey(String pid, long scenes) {
        // For example, pid "abc" and scenes 2 give "pid_abc_scenes_2". This one key indexes both
        // maps.
        return String.format("pid_%s_scenes_%d", pid, scenes);
    }

    /**
     * 停止弹幕加载
     *
     * @param programId
     * @param scenes    场景
     */
    public synchronized void stopLoad(String programId, long scenes) {
        LiveLog.d(TAG, "stopLoad, pid=", programId, ", scenes=", scenes);
        // The key is marked false rather than removed, so a later startLoad is accepted. Every
        // token for the key then fails the three-argument isLoading check until a restart.
        mLoadStatus.put(buildStatusKey(programId, scenes), false);
    }

    /**
     * Clearing mLoadStatus makes isLoading false for every key, so pending steps of this loader
     * end at their next check. With sInstance reset, the next getInstance builds a new loader.
     */
    public void destroy() {
        mListeners.clear();
        mLoadStatus.clear();
        mContext = null;
        sInstance = null;
    }
}

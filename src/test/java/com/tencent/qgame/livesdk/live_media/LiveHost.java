package com.tencent.qgame.livesdk.live_media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.livesdk.webview.Account;
import com.tencent.qgame.livesdk.webview.AccountManager;
import com.tencent.qgame.livesdk.wns.GetLiveSdkDataListener;
import com.tencent.qgame.shadows.ShadowAudioCaptureHelper;
import com.tencent.qgame.shadows.ShadowGLESGpu;
import com.tencent.qgame.shadows.ShadowTXRtmpApi;
import com.tencent.wns.client.server.LiveBackend;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The game's side in the pipeline tests (a test rule): a GLES 3 device with the SDK started against
 * the live backend stand-in, and LiveBroadcastManager set up as QGameBridge does; afterwards no live
 * is left running. Waiting pumps the main looper and renders a frame (onFrameUpdated) each round,
 * as the game's GL thread would.
 */
public class LiveHost extends ExternalResource {

    public static final String GAME_ID = "1104466820";
    static final int CAPTURE_TYPE = LiveBroadcastManager.CAPTURE_TYPE_VIDEO_CAPTURE | LiveBroadcastManager.CAPTURE_TYPE_AUDIO_CUSTOM;

    LiveBroadcastManager manager;
    final List<Integer> states = new CopyOnWriteArrayList<>();
    Activity activity;

    /**
     * A GLES 3 device, fresh native stand-ins and live backend, nobody logged in and the SDK started.
     *
     * @return a new game activity
     */
    public static Activity startSdk() {
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        // Robolectric calls the @Resetter of our own shadows only through a generated shadow
        // provider, which this build has not: without these an earlier test's last frame, publish
        // state and screen colour would still be there
        ShadowTXRtmpApi.reset();
        ShadowGLESGpu.reset();
        ShadowAudioCaptureHelper.reset();
        LiveBackend.reset();
        AccountManager.getInstance().setTestAccount(null);
        AccountManager.getInstance().removeUserAccountListener();
        LiveDataManager.getInstance().mUserProfile = null;
        LiveDataManager.getInstance().userConfigRspInfo = null;
        LiveDataManager.getInstance().setCurrentLiveInfo(null);
        LiveSdkManager.getInstance().initLiveSDK(app, new GetLiveSdkDataListener());
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Pumps the main looper, running eachRound (e.g. the game rendering a frame), until done, for at most 20 s. */
    public static void await(BooleanSupplier done, Runnable eachRound) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            eachRound.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    protected void before() {
        activity = startSdk();
        manager = LiveBroadcastManager.instance();
        manager.init(activity);
        manager.setGameID(GAME_ID);
        manager.setCaptureType(CAPTURE_TYPE);
        manager.setSampleRateInHz(LiveBroadcastManager.SAMPLE_RATE_TYPE_44100);
        manager.setLiveStatusChangedListener(states::add);
        // the machine starts on its own thread; a game sets up long after
        awaitState(LiveStateMachine.UNINIT_STATE);
    }

    /** The game hands over its signed-in user; waits for the profile and user config. */
    void login(String openId) {
        manager.setUserAccountListener(() -> new Account(1, "appid", openId, "token"));
        await(() -> LiveDataManager.getInstance().mUserProfile != null
                && LiveDataManager.getInstance().userConfigRspInfo != null);
    }

    void setup() {
        assertTrue(manager.setup(640, 360, 640, 360, true));
        awaitState(LiveStateMachine.SETUP_STATE);
    }

    void start() {
        manager.startLiveBroadcast(activity, "title", "desc", GAME_ID, 60);
        awaitState(LiveStateMachine.STARTED_STATE);
    }

    void awaitState(int state) {
        await(() -> manager.getLiveBroadcastStatus() == state);
    }

    void await(BooleanSupplier done) {
        await(done, manager::onFrameUpdated);
    }

    /** Leaves no live running and the backend as it was for the next test. */
    @Override
    protected void after() {
        if (manager.isLive()) {
            manager.stopLiveBroadcast();
            awaitState(LiveStateMachine.STOPED_STATE);
        }
        manager.tearDown();
        awaitState(LiveStateMachine.UNINIT_STATE);
        LiveBackend.reset();
    }
}

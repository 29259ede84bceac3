/*
 * Plays one live through GameActivity, then checks the order of its printed lines. Every wait goes
 * through play, which renders frames and advances the main looper until its condition holds or 60
 * s pass. The steps run in a fixed order: SETUP with a user profile, start, STARTED, two comments,
 * stop, STOPPED, destroy, UNINIT_STATE.
 */
package com.tencent.qgame.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.livesdk.live_media.LiveStateMachine;
import com.tencent.wns.client.server.LiveBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric on a GLES 3 device, against the live backend stand-in:
 * the game starts a live while rendering, two viewers comment, the game stops the live and closes.
 * Run with: mvn -B -Pexample test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void runsALive() {
        ConfigurationInfo gles3 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x30000 >> 16 gives 3 in
        // DeviceInfoUtil.getOpenGlEsVersion; it is set before the activity is built so onCreate
        // already sees it.
        gles3.reqGlEsVersion = 0x30000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        // setup() takes the activity through create, start and resume, so the bridge exists when
        // this returns.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();

        // The player presses "start" once signed in.
        play(game, () -> game.printed.contains("SETUP") && LiveDataManager.getInstance().mUserProfile != null);
        game.startLive();
        play(game, () -> game.printed.contains("STARTED"));

        String pid = LiveBackend.getLastLive().pid;
        assertTrue(LiveBackend.postComment(pid, 1001, "viewer-1", "hello"));
        assertTrue(LiveBackend.postComment(pid, 1002, "viewer-2", "nice play"));
        // Only the second comment is awaited; if the first never printed, its indexOf is -1 and
        // the order check below fails.
        play(game, () -> game.printed.contains("viewer-2: nice play"));

        game.stopLive();
        play(game, () -> game.printed.contains("STOPPED"));
        // Destroying the activity calls bridge.tearDown, and play keeps running until the status
        // falls back to UNINIT_STATE.
        controller.pause().stop().destroy();
        play(game, () -> game.bridge.getLiveBroadcastStatus() == LiveStateMachine.UNINIT_STATE);

        // For example, printed [SETUP, STARTING, STARTED, viewer-1: hello, viewer-2: nice play,
        // STOPPING, STOPPED] gives 2 < 3 < 4 < 6 and passes.
        int started = game.printed.indexOf("STARTED");
        int first = game.printed.indexOf("viewer-1: hello");
        assertTrue(game.printed.toString(), started < first && first < game.printed.indexOf("viewer-2: nice play")
                && game.printed.indexOf("viewer-2: nice play") < game.printed.indexOf("STOPPED"));
        assertEquals(-1, game.printed.indexOf("ERROR"));
    }

    /** Renders frames and runs the main looper until done (at most 60 s). */
    private static void play(GameActivity game, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; printed " + game.printed, System.currentTimeMillis() < end);
            game.renderFrame();
            // idleFor moves the paused main looper's clock 16 ms, about one 60 fps frame, and runs
            // the tasks due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

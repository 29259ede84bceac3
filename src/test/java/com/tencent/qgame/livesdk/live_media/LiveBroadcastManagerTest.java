package com.tencent.qgame.livesdk.live_media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Looper;

import com.tencent.qgame.livesdk.util.LiveMonitor;
import com.tencent.qgame.shadows.ShadowTXRtmpApi;
import com.tencent.wns.client.server.LiveBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastManagerTest {

    @Rule
    public final LiveHost host = new LiveHost();

    @Test
    public void setupReportsSetupAndTearDownUninit() {
        host.setup();
        // The status listener appends to states, so the last entry is the newest state.
        assertEquals(LiveStateMachine.SETUP_STATE, (int) host.states.get(host.states.size() - 1));
        // tearDown detaches every listener as it sends the teardown, so UNINIT is read from the status
        host.manager.tearDown();
        host.awaitState(LiveStateMachine.UNINIT_STATE);
    }

    @Test
    public void setupFailsWithoutGles3OrScreenCapture() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 reports GLES 2; with it, setup returns false, and reset fails too since nothing
        // was set up.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        assertFalse(host.manager.setup(640, 360, 640, 360, true));
        assertFalse(host.manager.reset());
    }

    @Test
    public void startPushesTheScreenAsI420AndThePcm() throws Exception {
        // The dump setting is switched on so pushed frames are also written to output.yuv, which
        // the assertions then read.
        LiveBackend.settings().dumpYuvEnabled = 1;
        host.login("anchor-start");
        host.setup();
        GLES20.glClearColor(1f, 0f, 0f, 1f);
        host.start();

        LiveBackend.Live live = LiveBackend.getLastLive();
        assertTrue(live.started);
        assertEquals(live.pushUrl, ShadowTXRtmpApi.getPublishUrl());
        File dump = new File(Environment.getExternalStorageDirectory(), "output.yuv");
        // The wait lasts until a frame is pushed, PCM has been sent and the dump holds at least
        // one whole frame.
        host.await(() -> ShadowTXRtmpApi.getLastYuvFrame() != null && ShadowTXRtmpApi.getPcmBytes() > 0
                && dump.length() >= RED.length);
        assertArrayEquals(RED, ShadowTXRtmpApi.getLastYuvFrame());
        // Only the first frame of the dump is compared, since more frames may have been appended
        // after it.
        assertArrayEquals(RED, Arrays.copyOf(Files.readAllBytes(dump.toPath()), RED.length));
    }

    @Test
    public void aStartedLiveOutlastsThePushStartTimeout() {
        host.login("anchor-timeout");
        host.setup();
        host.start();
        // Forty-one seconds of main looper time pass the push start timeout, and a live that has
        // started must keep running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        host.await(() -> ShadowTXRtmpApi.getPcmBytes() > 0);

        assertTrue(host.manager.isLive());
        assertFalse(LiveBackend.getLastLive().ended);
    }

    @Test
    public void stopEndsTheLiveWithTheMonitorStats() {
        host.login("anchor-stop");
        host.setup();
        host.start();
        assertTrue(LiveMonitor.getInstance().isMonitoring());
        host.manager.stopLiveBroadcast();
        host.awaitState(LiveStateMachine.STOPED_STATE);

        assertTrue(LiveBackend.getLastLive().ended);
        assertNull(ShadowTXRtmpApi.getPublishUrl());
        // the monitor's summary went out with live_end
        assertTrue(LiveBackend.getLastLive().endStat.contains("\"duration\""));
        // Stopping also ends monitoring and clears its stat string.
        assertFalse(LiveMonitor.getInstance().isMonitoring());
        assertNull(LiveMonitor.getInstance().getStatString());
    }

    @Test
    public void aStoppedLiveStartsAgainAsANewProgram() {
        host.login("anchor-restart");
        host.setup();
        host.start();
        String first = LiveBackend.getLastLive().pid;
        host.manager.stopLiveBroadcast();
        host.awaitState(LiveStateMachine.STOPED_STATE);

        host.start();
        LiveBackend.Live second = LiveBackend.getLastLive();
        // A different pid shows the restart opened a new program rather than resuming the old one.
        assertNotEquals(first, second.pid);
        assertTrue(second.started);
        assertEquals(second.pushUrl, ShadowTXRtmpApi.getPublishUrl());
    }

    @Test
    public void startWithoutAccountEndsInErrorAndResetReturnsToSetup() {
        // The account listener returns no account, so starting has no openid to use.
        host.manager.setUserAccountListener(() -> null);
        List<String> errors = new ArrayList<>();
        host.manager.setErrorCodeListener((code, text) -> errors.add(code + ":" + text));
        host.setup();
        host.manager.startLiveBroadcast(host.activity, "title", "desc", LiveHost.GAME_ID, 60);
        host.awaitState(LiveStateMachine.ERROR_STATE);

        host.await(() -> !errors.isEmpty());
        assertEquals(LiveBackend.ERR_INVALID_UID + ":not logged in: no openid in the session", errors.get(0));
        // The first read gives -1 and a second read gives 0, so reading the code clears it.
        assertEquals(-1, host.manager.getErrorCode());
        assertEquals(0, host.manager.getErrorCode());
        // reset takes the machine from ERROR back to SETUP.
        assertTrue(host.manager.reset());
        host.awaitState(LiveStateMachine.SETUP_STATE);
    }

    @Test
    public void pushErrorEndsTheLiveInError() {
        host.login("anchor-push-error");
        host.setup();
        host.start();
        // The push shadow raises error -1301, which the manager reports as error code -3 and
        // answers by ending the live.
        ShadowTXRtmpApi.raisePushEvent(-1301, "connect failed");
        host.awaitState(LiveStateMachine.ERROR_STATE);

        assertEquals(-3, host.manager.getErrorCode());
        assertTrue(LiveBackend.getLastLive().ended);
    }

    /** A 640x360 I420 frame of BT.601 red: Y 82, U 90, V 240. */
    private static final byte[] RED = new byte[640 * 360 * 3 / 2];

    static {
        // Y is 640*360 = 230400 bytes of 82, U runs to 288000 with 90, and V runs to 345600 with
        // 240.
        Arrays.fill(RED, 0, 640 * 360, (byte) 82);
        Arrays.fill(RED, 640 * 360, 640 * 360 * 5 / 4, (byte) 90);
        Arrays.fill(RED, 640 * 360 * 5 / 4, RED.length, (byte) 240);
    }
}

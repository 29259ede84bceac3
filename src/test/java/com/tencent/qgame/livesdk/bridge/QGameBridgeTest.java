package com.tencent.qgame.livesdk.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.opengl.GLES20;
import android.view.Display;

import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.livesdk.LiveSdkSetting;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;
import com.tencent.qgame.livesdk.live_media.LiveStateMachine;
import com.tencent.qgame.livesdk.webview.AccountManager;
import com.tencent.qgame.livesdk.webview.HallHost;
import com.tencent.qgame.shadows.ShadowTXRtmpApi;
import com.tencent.wns.client.server.LiveBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * QGameBridge / Unity3D: what the game calls reaches LiveBroadcastManager.
 */
@RunWith(RobolectricTestRunner.class)
public class QGameBridgeTest {

    @Rule
    public final HallHost host = new HallHost();

    @Test
    public void constructingRejectsBadArguments() {
        // A null context, an empty or null game id, a non-positive width or height, and a null
        // setup argument must each throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new QGameBridge(null, HallHost.GAME_ID, 1280, 720));
        assertThrows(IllegalArgumentException.class, () -> new QGameBridge(host.game, "", 1280, 720));
        assertThrows(IllegalArgumentException.class, () -> new QGameBridge(host.game, null, 1280, 720));
        assertThrows(IllegalArgumentException.class, () -> new QGameBridge(host.game, HallHost.GAME_ID, 0, 720));
        assertThrows(IllegalArgumentException.class, () -> new QGameBridge(host.game, HallHost.GAME_ID, 1280, -1));
        assertThrows(IllegalArgumentException.class, () -> new QGameBridge(host.game, HallHost.GAME_ID, 1280, 720).setup(null));
    }

    @Test
    public void callsReachLiveBroadcastManager() {
        QGameBridge bridge = new QGameBridge(host.game, HallHost.GAME_ID, 1280, 720,
                LiveBroadcastManager.CAPTURE_TYPE_VIDEO_CAPTURE, LiveBroadcastManager.SAMPLE_RATE_TYPE_44100);
        // The manager is a singleton, so the values the constructor passed on are read back from
        // instance().
        LiveBroadcastManager manager = LiveBroadcastManager.instance();
        assertEquals(HallHost.GAME_ID, manager.getGameID());
        assertEquals(LiveBroadcastManager.CAPTURE_TYPE_VIDEO_CAPTURE, manager.getCaptureType());
        assertEquals(LiveBroadcastManager.SAMPLE_RATE_TYPE_44100, manager.getSampleRateInHz());

        ShareListener share = content -> { };
        bridge.setShareListener(share);
        // Passing null is expected to leave the earlier listener in place, which the next
        // assertion checks.
        bridge.setShareListener(null);
        assertSame(share, manager.getShareListener());
        List<String> lines = new CopyOnWriteArrayList<>();
        bridge.setLogListener(lines::add);
        LiveLog.e("QGameBridgeTest", "a line for the game");
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("a line for the game")));
        // The manager outlives the test, so the listener is removed to stop it collecting lines in
        // later tests.
        manager.removeLogListener();

        bridge.updateUserAccount(1, "appid", "openid-bridge", "token");
        assertEquals("openid-bridge", AccountManager.getInstance().getOpenId());
        bridge.setEnvironmentType(1);
        assertEquals(1, LiveSdkSetting.environmentType);
        assertEquals("0.0.1-alpha", bridge.getVersionName());
    }

    @Test
    public void anAudioBridgeTakesTheSampleRateOfItsOwnGame() throws Exception {
        // The manager still holds another game, and no model config has been read yet.
        LiveBroadcastManager.instance().setGameID("another-game");
        // The preferences file is named after the game id, and its key_configure JSON asks for
        // 16000 Hz.
        host.game.getSharedPreferences("sdk_model_config" + HallHost.GAME_ID, Context.MODE_PRIVATE).edit()
                .putString("key_configure", "{\"soundSampleRate\":16000}").commit();
        // The cached model config is cleared by reflection so the value is read from the
        // preferences just written; the finally block clears it again so later tests don't see
        // this config.
        Field cached = LiveDataManager.class.getDeclaredField("modelConfig");
        cached.setAccessible(true);
        cached.set(LiveDataManager.getInstance(), null);
        try {
            new QGameBridge(host.game, HallHost.GAME_ID, 1280, 720,
                    LiveBroadcastManager.CAPTURE_TYPE_VIDEO_CAPTURE | LiveBroadcastManager.CAPTURE_TYPE_AUDIO_CAPTURE);
            assertEquals(16000, LiveBroadcastManager.instance().getSampleRateInHz());
        } finally {
            cached.set(LiveDataManager.getInstance(), null);
        }
    }

    @Test
    public void aPortraitGameGoesLiveAt540x960() {
        // A 720 wide by 1280 high game is portrait, and the expected pushed frame is 540x960.
        QGameBridge bridge = new QGameBridge(host.game, HallHost.GAME_ID, 720, 1280);
        HallHost.setupLive(bridge, "anchor-portrait");
        // Clearing to blue makes every rendered frame solid blue.
        GLES20.glClearColor(0f, 0f, 1f, 1f);
        assertTrue(bridge.startLiveBroadcast("Portrait live", "room"));
        HallHost.await(() -> bridge.getLiveBroadcastStatus() == LiveStateMachine.STARTED_STATE
                && ShadowTXRtmpApi.getLastYuvFrame() != null, bridge::frameUpdated);

        // a 540x960 I420 frame of BT.601 blue: Y 41, U 240, V 110
        byte[] blue = new byte[540 * 960 * 3 / 2];
        // Y plane is 540*960 = 518400 bytes, U runs to 5/4 of that (648000), and V runs to 3/2
        // (777600).
        Arrays.fill(blue, 0, 540 * 960, (byte) 41);
        Arrays.fill(blue, 540 * 960, 540 * 960 * 5 / 4, (byte) 240);
        Arrays.fill(blue, 540 * 960 * 5 / 4, blue.length, (byte) 110);
        assertArrayEquals(blue, ShadowTXRtmpApi.getLastYuvFrame());
    }

    private boolean hasUnityDisplay() {
        // Unity3D is detected by a display named "Unity3D" among those DisplayManager lists.
        DisplayManager dm = (DisplayManager) host.game.getSystemService(Context.DISPLAY_SERVICE);
        return Arrays.stream(dm.getDisplays()).map(Display::getName).anyMatch("Unity3D"::equals);
    }

    @Test
    public void unity3dRunsALiveWithItsVirtualDisplay() {
        Unity3D bridge = new Unity3D(host.game, HallHost.GAME_ID, 1280, 720);
        List<Integer> states = new CopyOnWriteArrayList<>();
        bridge.setLiveStatusChangedListener(states::add);
        // The virtual display exists only between setup and tearDown.
        assertFalse(hasUnityDisplay());
        HallHost.setupLive(bridge, "anchor-unity");
        assertTrue(hasUnityDisplay());

        assertTrue(bridge.startLiveBroadcast("Unity live", "room"));
        HallHost.await(() -> bridge.getLiveBroadcastStatus() == LiveStateMachine.STARTED_STATE, bridge::frameUpdated);
        assertTrue(LiveBackend.getLastLive().started);
        assertTrue(bridge.stopLiveBroadcast());
        HallHost.await(() -> bridge.getLiveBroadcastStatus() == LiveStateMachine.STOPED_STATE, bridge::frameUpdated);
        assertTrue(LiveBackend.getLastLive().ended);
        bridge.tearDown();
        // No per-round action here, since after tearDown there is no frame to render.
        HallHost.await(() -> bridge.getLiveBroadcastStatus() == LiveStateMachine.UNINIT_STATE);
        assertFalse(hasUnityDisplay());
        // The status listener heard the live (tearDown lets it go at once, so UNINIT may not reach it).
        assertTrue(states.toString(), states.containsAll(Arrays.asList(LiveStateMachine.SETUP_STATE,
                LiveStateMachine.STARTING_STATE, LiveStateMachine.STARTED_STATE, LiveStateMachine.STOPED_STATE)));
        // UNKNOWN must never be reported during a normal live.
        assertFalse(states.toString(), states.contains(LiveStateMachine.UNKNOWN_STATE));
    }
}

package com.tencent.qgame.livesdk.live_media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLES20;
import android.os.Looper;

import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.shadows.ShadowTXRtmpApi;
import com.tencent.qgame.livesdk.webview.AccountManager;
import com.tencent.wns.client.server.LiveBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What happens around a running live: account, pause, comments, logs and renewal.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {

    @Rule
    public final LiveHost host = new LiveHost();

    @Test
    public void accountsLogInAtTheBackend() {
        host.login("anchor-one");
        long first = LiveDataManager.getInstance().mUserProfile.uid;
        // A positive uid shows the backend issued a profile for this login.
        assertTrue(first > 0);
        // the backend's model config doesn't call the device fully compatible
        host.await(() -> LiveDataManager.getInstance().getModelConfigInfo(LiveHost.GAME_ID).isDefaultValue);
        assertFalse(host.manager.isLiveBroadcastSupported());

        // With the listener removed, the account given to updateUserAccount is the only one the
        // manager has.
        host.manager.removeUserAccountListener();
        host.manager.updateUserAccount(1, "appid", "anchor-two", "token");
        host.await(() -> LiveDataManager.getInstance().mUserProfile.uid != first);
        assertEquals("anchor-two", AccountManager.getInstance().getOpenId());

        // A newer config version marking the device fully compatible; the second login fetches it.
        LiveBackend.settings().modelConfVersion = 2;
        LiveBackend.settings().modelConf = "{\"fullCompatible\":true,\"captureMode\":3}";
        host.login("anchor-two");
        host.await(() -> host.manager.isLiveBroadcastSupported());
    }

    @Test
    public void pausePushesThePrivacyImageUntilResumeOrTimeout() {
        host.login("anchor-pause");
        host.setup();
        GLES20.glClearColor(0f, 0f, 1f, 1f);
        host.start();
        host.await(() -> ShadowTXRtmpApi.getLastYuvFrame() != null);
        byte[] live = ShadowTXRtmpApi.getLastYuvFrame();

        host.manager.pauseLiveBroadcast();
        // The privacy image differs from the blue live frame but has the same length, so the frame
        // size is kept.
        host.await(() -> !Arrays.equals(live, ShadowTXRtmpApi.getLastYuvFrame()));
        byte[] privacy = ShadowTXRtmpApi.getLastYuvFrame();
        assertEquals(live.length, privacy.length);
        host.manager.resumeLiveBroadcast();
        host.await(() -> Arrays.equals(live, ShadowTXRtmpApi.getLastYuvFrame()));

        host.manager.pauseLiveBroadcast();
        // A second pause pushes the same privacy frame again.
        host.await(() -> Arrays.equals(privacy, ShadowTXRtmpApi.getLastYuvFrame()));
        // Sixty-one seconds of looper time while paused pass the pause limit, so the live stops on
        // its own and is ended at the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.awaitState(LiveStateMachine.STOPED_STATE);
        assertTrue(LiveBackend.getLastLive().ended);
    }

    @Test
    public void commentsAndLogLinesReachTheGame() {
        List<String> comments = new CopyOnWriteArrayList<>();
        List<String> logs = new CopyOnWriteArrayList<>();
        host.manager.setCommentReceiveListener(list -> list.forEach(d -> comments.add(d.nick + ": " + d.msgContent)));
        host.manager.setLogListener(logs::add);
        host.login("anchor-comments");
        host.setup();
        host.start();
        assertFalse(logs.isEmpty());

        // The comment is posted against the running live's pid.
        assertTrue(LiveBackend.postComment(LiveBackend.getLastLive().pid, 4242, "viewer", "hello"));
        host.await(() -> comments.contains("viewer: hello"));
    }

    @Test
    public void thePushUrlIsRenewedBeforeItExpires() {
        // A short allotment makes the push URL expire soon enough for renewal to happen within the
        // wait.
        LiveBackend.settings().allotDuration = 2;
        host.login("anchor-renew");
        host.setup();
        host.start();
        long expire = LiveBackend.getLastLive().expireTs;

        // The backend must have issued a later expiry, and the SDK's current live info must carry
        // that same value.
        host.await(() -> LiveBackend.getLastLive().expireTs > expire
                && LiveDataManager.getInstance().getCurrentLiveInfo().expireTime == LiveBackend.getLastLive().expireTs);
        assertTrue(host.manager.isLive());
    }
}

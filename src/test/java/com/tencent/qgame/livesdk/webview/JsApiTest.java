package com.tencent.qgame.livesdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import com.tencent.component.utils.RxBus;
import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.qgame.livesdk.bridge.QGameBridge;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;
import com.tencent.qgame.livesdk.live_media.LiveStateMachine;
import com.tencent.wns.client.server.LiveBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The JS APIs a hall page calls (data, device, ui), from the in-game overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {

    @Rule
    public final HallHost host = new HallHost();
    /**
     * Both are set in setUp: the bridge comes from HallHost, and the page is the web view found in
     * the game's window once the overlay is open.
     */
    private QGameBridge bridge;
    private CustomWebView page;

    @Before
    public void setUp() {
        bridge = host.bridge;
        bridge.enterLiveHallInGame(host.game);
        // Runs pending main-looper work before the web view is looked up in the window.
        HallHost.idle();
        page = HallHost.findWebView(host.game.getWindow().getDecorView());
    }

    /** The page calls an API and takes the answer its callback "cb" gets. */
    private JSONObject ask(String business, String method) throws Exception {
        // Every asked call sends only {"callback":"cb"}, so its answer always arrives through cb.
        HallHost.callApi(page, business, method, "{\"callback\":\"cb\"}");
        HallHost.idle();
        return answer();
    }

    private JSONObject answer() throws Exception {
        String js = HallHost.lastLoaded(page);
        // The URL itself is the failure message, so a failing check shows what the page actually
        // ran.
        assertTrue(js, js.startsWith("javascript:cb(") && js.endsWith(")"));
        // Strips the "javascript:cb(" prefix and the final ")"; for example
        // javascript:cb({"result":true}) parses to {"result":true}.
        return new JSONObject(js.substring("javascript:cb(".length(), js.length() - 1));
    }

    @Test
    public void setShareInfoReachesTheShareListener() {
        List<ShareContent> shared = new ArrayList<>();
        bridge.setShareListener(shared::add);
        // The desc value contains "&", which checks that the JSON survives Uri.encode and arrives
        // intact as the description.
        HallHost.callApi(page, "data", "setShareInfo",
                "{\"title\":\"My live\",\"desc\":\"Come & see\",\"share_url\":\"http://live-hall.example/p?id=1\",\"image_url\":\"http://img.example/1.png\"}");
        assertEquals(1, shared.size());
        assertEquals("My live", shared.get(0).title);
        assertEquals("Come & see", shared.get(0).description);
        assertEquals("http://live-hall.example/p?id=1", shared.get(0).targetUrl);
        assertEquals("http://img.example/1.png", shared.get(0).imageUrl);
        // Without an image there is nothing to share.
        HallHost.callApi(page, "data", "setShareInfo", "{\"title\":\"t\",\"desc\":\"d\",\"share_url\":\"http://x.example\"}");
        assertEquals(1, shared.size());
    }

    @Test
    public void queriesCallBackWithTheirAnswers() throws Exception {
        // A share listener is set first; isSupportShare must then answer true.
        bridge.setShareListener(content -> { });
        assertEquals(true, ask("data", "isSupportShare").get("result"));
        // isSupportLive must mirror the manager's own answer rather than a fixed value.
        assertEquals(LiveBroadcastManager.instance().isLiveBroadcastSupported(), ask("data", "isSupportLive").get("result"));
        JSONObject model = ask("data", "getModelConfig").getJSONObject("result");
        assertEquals(Build.VERSION.SDK_INT, model.getInt("osVersion"));
        // The GLES version comes back as the string "3", not a number.
        assertEquals("3", model.getString("openGLES_version"));
        ConnectivityManager cm = (ConnectivityManager) page.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active before getNetworkType is asked, and the answer
        // must be 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, ask("device", "getNetworkType").getInt("result"));
        // listenKeyboard answers each keyboard height.
        HallHost.callApi(page, "ui", "listenKeyboard", "{\"callback\":\"cb\"}");
        // Heights are posted on the RxBus singleton. Each post must call cb again, so the last
        // loaded URL carries 640 and then 0.
        RxBus.getInstance().post(new KeyboardEvent(640));
        HallHost.idle();
        assertEquals(640, answer().getInt("result"));
        RxBus.getInstance().post(new KeyboardEvent(0));
        HallHost.idle();
        assertEquals(0, answer().getInt("result"));
    }

    @Test
    public void openUrlAndPopBackMoveTheOverlaysStack() {
        View overlay = (View) page.getParent();
        // Two openUrl calls push room pages 1 and 2 above the hall, giving a stack of three pages.
        HallHost.callApi(page, "ui", "openUrl", "{\"url\":\"http://live-hall.example/sdk/room?pid=1\"}");
        HallHost.callApi(page, "ui", "openUrl", "{\"url\":\"http://live-hall.example/sdk/room?pid=2\"}");
        HallHost.idle();
        assertEquals("http://live-hall.example/sdk/room?pid=2", HallHost.lastLoaded(page));
        // Each popBack drops the top page and shows the one below it; the third pop, from the hall
        // itself, hides the overlay.
        HallHost.callApi(page, "ui", "popBack", null);
        HallHost.idle();
        assertEquals("http://live-hall.example/sdk/room?pid=1", HallHost.lastLoaded(page));
        HallHost.callApi(page, "ui", "popBack", null);
        HallHost.idle();
        assertEquals(HallHost.RELEASE_HALL, HallHost.lastLoaded(page));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        HallHost.callApi(page, "ui", "popBack", null);
        HallHost.idle();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void startLiveAndStopLiveRunALive() throws Exception {
        // Signs in as anchor-js and waits for the backend's profile and user config and for
        // SETUP_STATE before the page asks for a live.
        HallHost.setupLive(bridge, "anchor-js");
        HallHost.callApi(page, "ui", "startLive", "{\"title\":\"From the page\",\"description\":\"d\",\"callback\":\"cb\"}");
        // Each round runs bridge::frameUpdated, as the game rendering a frame, while the live
        // starts.
        HallHost.await(() -> HallHost.lastLoaded(page).startsWith("javascript:cb("), bridge::frameUpdated);
        // A result of 0 in cb is success; STARTED_STATE is awaited on its own after the callback.
        assertEquals(0, answer().getInt("result"));
        HallHost.await(() -> bridge.getLiveBroadcastStatus() == LiveStateMachine.STARTED_STATE, bridge::frameUpdated);
        assertTrue(LiveBackend.getLastLive().started);

        // Stop names another callback, stopped, so its answer cannot be mistaken for the earlier
        // cb URL that is still the last one loaded.
        HallHost.callApi(page, "ui", "stopLive", "{\"callback\":\"stopped\"}");
        HallHost.await(() -> HallHost.lastLoaded(page).startsWith("javascript:stopped("), bridge::frameUpdated);
        assertTrue(HallHost.lastLoaded(page), HallHost.lastLoaded(page).startsWith("javascript:stopped({\"result\":0"));
        // The fake backend must record the live as ended.
        assertTrue(LiveBackend.getLastLive().ended);
    }

    @Test
    public void startLiveFailureCallsBackWithTheServersError() throws Exception {
        // Nobody is signed in: the backend refuses the live.
        assertTrue(bridge.setup(() -> null));
        HallHost.await(() -> bridge.getLiveBroadcastStatus() == LiveStateMachine.SETUP_STATE);
        HallHost.callApi(page, "ui", "startLive", "{\"title\":\"t\",\"description\":\"d\",\"callback\":\"cb\"}");
        HallHost.await(() -> HallHost.lastLoaded(page).startsWith("javascript:cb("), bridge::frameUpdated);
        JSONObject answer = answer();
        // A failure is a non-zero result with a non-empty msg; the answer's JSON text is the
        // assertion message.
        assertTrue(answer.toString(), answer.getInt("result") != 0 && !answer.getString("msg").isEmpty());
        // The refused start leaves the bridge in ERROR_STATE.
        assertEquals(LiveStateMachine.ERROR_STATE, bridge.getLiveBroadcastStatus());
    }
}

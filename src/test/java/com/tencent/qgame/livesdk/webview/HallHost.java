package com.tencent.qgame.livesdk.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.livesdk.LiveSdkSetting;
import com.tencent.qgame.livesdk.bridge.QGameBridge;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;
import com.tencent.qgame.livesdk.live_media.LiveHost;
import com.tencent.qgame.livesdk.live_media.LiveStateMachine;
import com.tencent.qgame.livesdk.wns.GetErrorEventListener;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import rx.subscriptions.CompositeSubscription;

/**
 * The game's side in the live hall tests (a test rule): the device and SDK of the pipeline tests
 * (LiveHost.startSdk), started as BrowserActivity starts it, a game activity with a QGameBridge, and
 * a fresh in-game overlay; afterwards no live is left running. Pages are reached through their web
 * view: a JS API call is the page navigating to its jsbridge:// URL, and the page's last answer is
 * the last javascript: URL the web view ran.
 */
public class HallHost extends ExternalResource {

    public static final String GAME_ID = LiveHost.GAME_ID;
    public static final String RELEASE_HALL = "http://live-hall.example/sdk/index?egame_id=" + GAME_ID + "&_pggwv=16";
    public static final String TEST_HALL = "http://test.live-hall.example/sdk/index?egame_id=" + GAME_ID + "&_pggwv=16";

    public Activity game;
    public QGameBridge bridge;

    @Override
    protected void before() {
        game = LiveHost.startSdk();
        LiveSdkSetting.environmentType = 0;
        LiveSdkManager.getInstance().setErrorEventListener(new GetErrorEventListener());
        LiveSdkManager.getInstance().isInit = true;
        resetBrowserManager();
        bridge = new QGameBridge(game, GAME_ID, 1280, 720);
    }

    /** Leaves no live running for the next test. */
    @Override
    protected void after() {
        if (LiveBroadcastManager.instance().isLive()) {
            bridge.stopLiveBroadcast();
            await(() -> bridge.getLiveBroadcastStatus() == LiveStateMachine.STOPED_STATE, bridge::frameUpdated);
        }
        bridge.tearDown();
        await(() -> bridge.getLiveBroadcastStatus() == LiveStateMachine.UNINIT_STATE);
    }

    /**
     * BrowserManager is process-wide: each test starts with a new one, the old one's bus
     * subscriptions dropped.
     */
    private static void resetBrowserManager() {
        try {
            Field instance = BrowserManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            Object old = instance.get(null);
            if (old != null) {
                for (String name : new String[]{"mOpenUrlSubscriber", "mPopBackSubscriber"}) {
                    Field f = BrowserManager.class.getDeclaredField(name);
                    f.setAccessible(true);
                    ((CompositeSubscription) f.get(old)).clear();
                }
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps the main looper until done, for at most 20 s. */
    public static void await(BooleanSupplier done) {
        LiveHost.await(done, () -> { });
    }

    /** Pumps the main looper, running eachRound (e.g. the game rendering a frame), until done. */
    public static void await(BooleanSupplier done, Runnable eachRound) {
        LiveHost.await(done, eachRound);
    }

    /**
     * Sets the bridge up for a signed-in player and waits until the backend knows them and the
     * live is set up.
     */
    public static void setupLive(QGameBridge bridge, String openId) {
        assertTrue(bridge.setup(() -> new Account(1, "appid", openId, "token")));
        await(() -> LiveDataManager.getInstance().mUserProfile != null
                && LiveDataManager.getInstance().userConfigRspInfo != null
                && bridge.getLiveBroadcastStatus() == LiveStateMachine.SETUP_STATE);
    }

    public static CustomWebView findWebView(View view) {
        return find(view, CustomWebView.class);
    }

    /** The first view of the given class in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The system web view the X5 stand-in hands on to. */
    public static android.webkit.WebView systemView(CustomWebView webView) {
        return (android.webkit.WebView) webView.getChildAt(0);
    }

    /** The page calls business.method with one JSON argument. */
    public static void callApi(CustomWebView webView, String business, String method, String json) {
        android.webkit.WebView sys = systemView(webView);
        shadowOf(sys).getWebViewClient().shouldOverrideUrlLoading(sys,
                "jsbridge://" + business + "/" + method + (json == null ? "" : "?p=" + Uri.encode(json)));
    }

    /** The URL the page last loaded (a javascript: URL for an answer). */
    public static String lastLoaded(CustomWebView webView) {
        return shadowOf(systemView(webView)).getLastLoadedUrl();
    }
}

/*
 * Walks the in-game hall overlay through a whole session on one shared BrowserManager. Entering
 * from the game shows an overlay holding a CustomWebView on the release hall, the bridge's pause
 * and resume reach the web view, and a tap gives one click. Back presses pop loaded pages until
 * the overlay hides and the press falls to the game. Entering again reuses the overlay, start
 * pushes a page, destroy blanks the web view, and a new activity gets its own overlay. Unity
 * messages are read from the UnityPlayer log tag, and HallHost.idle runs pending main-looper work
 * after each step.
 */
package com.tencent.qgame.livesdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.qgame.livesdk.bridge.QGameBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * enterLiveHallInGame(activity): the hall as an overlay over the game, with its own page stack.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserManagerTest {

    @Rule
    public final HallHost host = new HallHost();

    /** The last message Unity heard about the web view. */
    static String unityHeard() {
        // Reads Robolectric's captured log for the UnityPlayer tag; the newest entry is last in
        // the list, and null means nothing was logged.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void overlayOpensOverTheGameAndBackWalksItsPages() {
        QGameBridge bridge = host.bridge;
        bridge.enterLiveHallInGame(host.game);
        HallHost.idle();
        CustomWebView webView = HallHost.findWebView(host.game.getWindow().getDecorView());
        // The overlay is the web view's direct parent, and its visibility shows whether the hall
        // is open.
        View overlay = (View) webView.getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(HallHost.RELEASE_HALL, HallHost.lastLoaded(webView));
        // Status 0 is logged on opening and status 1 on closing, as the later checks show.
        assertEquals("QGameKitAndroidBridge.WebViewStatusChanged(0)", unityHeard());

        bridge.doOnPause();
        HallHost.idle();
        assertFalse(webView.isResume());
        bridge.doOnResume();
        HallHost.idle();
        assertTrue(webView.isResume());
        // A tap reaches the web view once.
        int[] clicks = {0};
        webView.setOnClickListener(v -> clicks[0]++);
        // The web view must accept focus before the synthetic touches are sent.
        assertTrue(webView.requestFocus());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at (1,1), both at time 0, go through the touch listener the web view
            // holds and must add up to exactly one click.
            shadowOf(webView).getOnTouchListener().onTouch(webView, MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        HallHost.idle();
        assertEquals(1, clicks[0]);

        // loadUrl puts a second page above the hall, so the first back press returns to the hall
        // while the overlay stays; the second press hides it.
        BrowserManager.getInstance().loadUrl("http://live-hall.example/sdk/detail");
        assertTrue(bridge.doOnBackPressed());
        HallHost.idle();
        assertEquals(HallHost.RELEASE_HALL, HallHost.lastLoaded(webView));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(bridge.doOnBackPressed());
        HallHost.idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("QGameKitAndroidBridge.WebViewStatusChanged(1)", unityHeard());
        // Back to the game: the press is the game's again.
        assertFalse(bridge.doOnBackPressed());

        // Entering again shows the same overlay.
        bridge.enterLiveHallInGame(host.game);
        HallHost.idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("QGameKitAndroidBridge.WebViewStatusChanged(0)", unityHeard());
        // Starting again with another page loads it on top.
        BrowserManager.getInstance().start(host.game, "http://live-hall.example/sdk/detail");
        HallHost.idle();
        assertEquals("http://live-hall.example/sdk/detail", HallHost.lastLoaded(webView));
        assertTrue(bridge.doOnBackPressed());
        HallHost.idle();
        assertEquals(HallHost.RELEASE_HALL, HallHost.lastLoaded(webView));

        // Destroy must leave the web view on about:blank.
        bridge.doOnDestroy();
        HallHost.idle();
        assertEquals("about:blank", HallHost.lastLoaded(webView));

        // A recreated game gets an overlay of its own.
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        bridge.enterLiveHallInGame(recreated);
        HallHost.idle();
        // The web view is looked up in the new activity's window, so its hall load proves a fresh
        // overlay was built there.
        CustomWebView newWebView = HallHost.findWebView(recreated.getWindow().getDecorView());
        assertEquals(HallHost.RELEASE_HALL, HallHost.lastLoaded(newWebView));
        // This overlay holds only the hall page, so one back press hides it.
        assertTrue(bridge.doOnBackPressed());
        HallHost.idle();
        assertEquals(View.GONE, ((View) newWebView.getParent()).getVisibility());
    }
}

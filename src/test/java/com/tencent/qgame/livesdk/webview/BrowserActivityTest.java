/*
 * Checks how the live hall opens as BrowserActivity, using HallHost's game activity and bridge.
 * enterLiveHall is called with environment type 1 and then 0, and the started intents must carry
 * the test and release hall URLs. The release intent is then built into a real activity, whose
 * title bar, share button, loading view, loaded URL and web view resume state are checked across
 * pause, resume and destroy. Further tests open the activity on URLs whose _pggwv value combines
 * flags, and check that a null context starts nothing.
 */
package com.tencent.qgame.livesdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.qgame.livesdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * enterLiveHall(context): the hall opens in BrowserActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Rule
    public final HallHost host = new HallHost();

    /**
     * Builds BrowserActivity on an explicit intent carrying the URL under the "url" extra, and
     * runs it through setup.
     */
    private ActivityController<BrowserActivity> open(String url) {
        Intent intent = new Intent(host.game, BrowserActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    @Test
    public void enterLiveHallOpensTheHallPage() {
        host.bridge.setEnvironmentType(1);
        host.bridge.enterLiveHall(host.game);
        // getNextStartedActivity removes the intent it returns, so the second call below sees only
        // the release-environment start.
        Intent started = shadowOf(host.game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(HallHost.TEST_HALL, started.getStringExtra("url"));
        host.bridge.setEnvironmentType(0);
        host.bridge.enterLiveHall(host.game);
        started = shadowOf(host.game).getNextStartedActivity();
        assertEquals(HallHost.RELEASE_HALL, started.getStringExtra("url"));

        // The page is built from the intent enterLiveHall started, so it loads exactly that URL.
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, started).setup();
        BrowserActivity page = controller.get();
        assertEquals("Game", page.getLeftBtn().getText().toString());
        assertEquals(View.VISIBLE, page.getRightImg().getVisibility());
        // The share icon is identified by the resource it was created from.
        assertEquals(R.drawable.video_player_share, shadowOf(page.getRightImg().getDrawable()).getCreatedFromResId());
        // The loading view covers the page until it has loaded.
        AnimatedPathView loading = HallHost.find(page.getWindow().getDecorView(), AnimatedPathView.class);
        // Visibility is read from the loading view's parent.
        assertEquals(View.VISIBLE, ((View) loading.getParent()).getVisibility());
        CustomWebView webView = HallHost.findWebView(page.getWindow().getDecorView());
        assertEquals(HallHost.RELEASE_HALL, HallHost.lastLoaded(webView));
        // _pggwv=16 hides the head.
        assertEquals(View.GONE, page.findViewById(R.id.common_title).getVisibility());

        // The activity's lifecycle reaches the page.
        assertTrue(webView.isResume());
        controller.pause();
        assertFalse(webView.isResume());
        controller.resume();
        assertTrue(webView.isResume());
        controller.pause().stop().destroy();
        // After destroy, the web view's last load must be about:blank.
        assertEquals("about:blank", HallHost.lastLoaded(webView));
    }

    @Test
    public void pggwvRulesShapeThePage() {
        // 1 hides back, 32 forces landscape; the head stays.
        BrowserActivity page = open("http://live-hall.example/sdk/index?_pggwv=33").get();
        assertEquals(View.GONE, page.getLeftBtn().getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.common_title).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // 0x400 wins over 32; 4 tints the status bar.
        page = open("http://live-hall.example/sdk/index?_pggwv=" + (0x400 | 32 | 4)).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(View.VISIBLE, page.getLeftBtn().getVisibility());
        // The status bar colour must be exactly 0xFFFFFF.
        assertEquals(0xFFFFFF, page.getWindow().getStatusBarColor());
    }

    @Test
    public void enterLiveHallWithoutContextOnlyLogs() {
        host.bridge.enterLiveHall(null);
        // Neither the game activity nor its application may have started anything.
        assertNull(shadowOf(host.game).getNextStartedActivity());
        assertNull(shadowOf(host.game.getApplication()).getNextStartedActivity());
    }
}

/*
 * Checks that an account set on the bridge reaches the hall URL as pgg_ cookies in the shared
 * CookieManager. It checks once when BrowserActivity first loads the page, and again after a later
 * account change while the page is open.
 */
package com.tencent.qgame.livesdk.webview;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.CookieManager;

import com.tencent.qgame.livesdk.bridge.QGameBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's login reaches hall pages as WebViewAuthor's cookies.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewAuthorTest {

    /**
     * Pads the cookie header with a leading space and a trailing semicolon, so each "name=value"
     * must match a whole entry: "pgg_type=1" matches in "a=b; pgg_type=1" but not in "a=b;
     * pgg_type=12".
     */
    private static void assertCookies(String cookies, String... expected) {
        for (String cookie : expected) {
            assertTrue(cookies, (" " + cookies + ";").contains(" " + cookie + ";"));
        }
    }

    @Rule
    public final HallHost host = new HallHost();

    @Test
    public void loginCookiesAreWrittenWhenThePageLoadsAndAfterALogin() {
        QGameBridge bridge = host.bridge;
        CookieManager cookies = CookieManager.getInstance();
        // CookieManager is a process-wide singleton, so cookies left by earlier tests are cleared
        // before the check.
        cookies.removeAllCookies(null);
        bridge.updateUserAccount(1, "app-1", "openid-1", "token-1");

        Intent intent = new Intent(host.game, BrowserActivity.class).putExtra("url", HallHost.RELEASE_HALL);
        Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        assertCookies(cookies.getCookie(HallHost.RELEASE_HALL), "pgg_openid=openid-1", "pgg_access_token=token-1",
                "pgg_type=1", "pgg_appid=app-1", "pgg_uid=0", "pgg_user_type=0");

        // This account change happens after the page has loaded; idle() lets it reach the cookies
        // before they are read.
        bridge.updateUserAccount(2, "app-2", "openid-2", "token-2");
        HallHost.idle();
        assertCookies(cookies.getCookie(HallHost.RELEASE_HALL), "pgg_openid=openid-2", "pgg_access_token=token-2",
                "pgg_type=2", "pgg_appid=app-2");
    }
}

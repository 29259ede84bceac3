package com.tencent.component.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.component.webview.build.WebViewBaseBuilder;
import com.tencent.component.webview.build.WebViewPluginClient;
import com.tencent.component.webview.interfaces.AppSettingInterface;
import com.tencent.component.webview.parser.DefaultJsApiParserFactory;
import com.tencent.component.webview.parser.JsBridgeParserResult;
import com.tencent.component.webview.parser.ParserResult;
import com.tencent.component.webview.plugin.WebUiPlugin;
import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.component.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.component.webview.webviewplugin.WebViewPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page's JS bridge through the web view framework, built as the live hall builds its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * URL the builder loads in setUp; the negative test expects it still to be the last loaded
     * URL, which shows no javascript: answer was loaded.
     */
    private static final String PAGE = "http://hall.example/sdk/index";

    /** Answers "echo" requests: calls back args[0] with args[1]. */
    static class EchoPlugin extends WebUiPlugin {
        /**
         * Last request this plugin handled; it stays null until doHandleJsRequest runs, and the
         * negative test checks that with assertNull.
         */
        JsBridgeParserResult last;

        @Override
        public String getBusinessName() {
            return "echo";
        }

        @Override
        protected boolean canHandleJsRequest(CustomWebView webView, ParserResult result) {
            // Accepts only bridge parse results whose business is echo, so a result for another
            // business, such as nobody, gets false here.
            return result instanceof JsBridgeParserResult && "echo".equals(((JsBridgeParserResult) result).businessName);
        }

        @Override
        protected void doHandleJsRequest(CustomWebView webView, ParserResult result) {
            // Assumes args has at least two items: args[0] is the page's callback name and args[1]
            // the text sent back.
            last = (JsBridgeParserResult) result;
            // For p=cb&p=hello the page receives javascript:cb({"result":"hello"}); the text is
            // inserted as it stands, quotes included.
            webView.callJs(last.args[0], "{\"result\":\"" + last.args[1] + "\"}");
        }
    }

    /**
     * An instance field, so JUnit's new test instance per test gives each test a fresh plugin; the
     * factory below hands this same object to the builder so tests can read last.
     */
    private final EchoPlugin echo = new EchoPlugin();
    private WebViewBaseBuilder builder;
    /**
     * Platform WebView wrapped by the CustomWebView; its Robolectric shadow exposes the web view
     * client, the download listener and the last loaded URL.
     */
    private android.webkit.WebView sysWebView;

    @Before
    public void setUp() {
        // The manager outlives each test, so a known setting is installed before anything is
        // built.
        WebViewManager.getInstance().setAppSetting(new TestAppSetting());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes the activity's intent and then sets PAGE as the URL; each time the plugin factory
        // is asked, it returns a new list holding the single echo plugin.
        builder = new WebViewBaseBuilder(activity, activity.getIntent(), new DefaultJsApiParserFactory(),
                new WebAccelerateHelper.CommonJsPluginFactory() {
                    @Override
                    public List<WebViewPlugin> getCommonJsPlugin() {
                        return new ArrayList<WebViewPlugin>(Arrays.asList(echo));
                    }
                }).setUrl(PAGE).build();
        // Assumes child 0 of the CustomWebView is the system WebView; the cast throws otherwise.
        sysWebView = (android.webkit.WebView) builder.getWebView().getChildAt(0);
    }

    @Test
    public void jsBridgeUrlReachesPluginWithDecodedArgsAndCallJsAnswersThePage() throws Exception {
        // URLEncoder turns the space into + and escapes &, =, / and quotes, so the whole text
        // stays one query value; the plugin must see it decoded back, + as a space.
        String url = "jsbridge://echo/say?p=cb&p=" + URLEncoder.encode("a b&c=d/{\"x\"}", "UTF-8");

        // A true result means the client takes the URL itself, so the web view does not navigate
        // to it.
        assertTrue(shadowOf(sysWebView).getWebViewClient().shouldOverrideUrlLoading(sysWebView, url));

        assertEquals("say", echo.last.methodName);
        // The parse result keeps the raw, still-encoded URL, while args hold the decoded values.
        assertEquals(url, echo.last.url);
        assertArrayEquals(new String[]{"cb", "a b&c=d/{\"x\"}"}, echo.last.args);
        assertEquals("javascript:cb({\"result\":\"a b&c=d/{\"x\"}\"})", shadowOf(sysWebView).getLastLoadedUrl());

        // An answer from a worker thread reaches the web view on the main thread.
        Thread worker = new Thread(() -> builder.getWebView().callJs("later", "{}"));
        // join waits at most 5 s for the worker to finish its callJs call.
        worker.start();
        worker.join(5000);
        // Idling the main looper runs what callJs posted there, so the load is seen only after
        // this step.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:later({})", shadowOf(sysWebView).getLastLoadedUrl());
    }

    @Test
    public void otherSchemesUnknownBusinessesMissingMethodsAndBadArgsAreNotHandled() {
        CustomWebView webView = builder.getWebView();
        // A scheme that only begins with jsbridge is refused, so the scheme must match in full.
        assertFalse(webView.getPluginEngine().canHandleJsRequest(webView, "jsbridgex://echo/say?p=cb&p=1"));
        assertFalse(webView.getPluginEngine().canHandleJsRequest(webView, "jsbridge://nobody/say?p=cb&p=1"));
        // An empty method path is refused.
        assertFalse(webView.getPluginEngine().canHandleJsRequest(webView, "jsbridge://echo/?p=cb&p=1"));
        // %zz is no valid percent escape, so this request is refused instead of reaching the
        // plugin with undecoded text.
        assertFalse(webView.getPluginEngine().canHandleJsRequest(webView, "jsbridge://echo/say?p=cb&p=%zz"));
        // None of the four requests reached the plugin.
        assertNull(echo.last);
        assertEquals(PAGE, shadowOf(sysWebView).getLastLoadedUrl());
    }

    @Test
    public void aBuilderUsesTheClientSetAndLoadsNothingWithoutAnIntent() {
        // Addresses received by the custom download handler, in order.
        List<String> downloads = new ArrayList<>();
        WebViewPluginClient custom = new WebViewPluginClient();
        // The client's download hook; this lambda only records the address.
        custom.mDownload = (webView, url, userAgent, disposition, mimetype, length) -> downloads.add(url);
        // setClient returns the manager, so setAppSetting chains; both are set before the builder
        // below runs.
        WebViewManager.getInstance().setClient(custom).setAppSetting(new TestAppSetting());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Two-argument constructor with a null intent: no URL is set, so the build loads
            // nothing.
            WebViewBaseBuilder noIntent = new WebViewBaseBuilder(activity, null).build();
            android.webkit.WebView sys = (android.webkit.WebView) noIntent.getWebView().getChildAt(0);
            assertNull(shadowOf(sys).getLastLoadedUrl());
            // A download the page starts goes to the client's handler with the file's address.
            noIntent.getWebView().loadUrl(PAGE);
            // Simulates the page starting a download; only the address is checked.
            shadowOf(sys).getDownloadListener().onDownloadStart(PAGE + "/game.apk", "ua", "", "application/octet-stream", 10);
            assertEquals(Arrays.asList(PAGE + "/game.apk"), downloads);
        } finally {
            // Installs a fresh default client so the recording handler does not reach other tests
            // through the singleton.
            WebViewManager.getInstance().setClient(new WebViewPluginClient()).setAppSetting(new TestAppSetting());
        }
    }

    /**
     * Fixed answers for every AppSettingInterface query; setUp and the download test install it on
     * the manager.
     */
    static class TestAppSetting implements AppSettingInterface {
        @Override
        public boolean isDebugVersion() {
            return false;
        }

        @Override
        public String getProcessName() {
            return "test";
        }

        @Override
        public String getSubVersion() {
            return "1.0";
        }

        @Override
        public String getVersionCode() {
            return "1";
        }

        @Override
        public String getAppName() {
            return "test";
        }

        @Override
        public String getExtraUA() {
            return "";
        }

        @Override
        public String getNetWorkTypeString() {
            return " NetType/WIFI";
        }

        @Override
        public String getChannelName() {
            return "test";
        }
    }
}

/*
 * Builds the live SDK's web view screen for an Activity. createBuilder configures the shared
 * WebViewManager with app setting, author and log objects, then returns a builder wired to the
 * default JS API parser and LiveJsPluginFactory. buildLayout creates a full-screen container
 * holding a loading overlay with a centred animated path, and composeView places the transparent
 * web view beneath that overlay. Page callbacks hide the overlay on the first finished load and
 * report each finish. getRuleFromUrl reads the Intent url's _pggwv query value as a long of rule
 * bits.
 */
package com.tencent.qgame.livesdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.component.utils.DensityUtil;
import com.tencent.component.utils.GLog;
import com.tencent.component.webview.WebViewManager;
import com.tencent.component.webview.build.WebViewBaseBuilder;
import com.tencent.component.webview.parser.DefaultJsApiParserFactory;
import com.tencent.component.webview.parser.JsApiParserFactory;
import com.tencent.component.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.component.webview.webviewplugin.WebUiUtils;
import com.tencent.qgame.live.util.ReportFields;
import com.tencent.qgame.livesdk.util.LiveSdkReportUtils;
import com.tencent.smtt.sdk.WebView;

public class LiveWebViewBuilder extends WebViewBaseBuilder implements WebUiUtils.WebProgressInterface, LoginListener {


    /**
     * Stays null when mInActivity is null, yet composeView adds the web view to it without a null
     * check, so buildLayout must create it first.
     */
    public RelativeLayout mContentLayout;
    protected RelativeLayout mLoadingView;

    protected AnimatedPathView mAnimatedPathView;

    /**
     * Becomes true on the first onPageFinished, so the overlay is hidden only once.
     */
    private boolean mLoadPageSuccess = false;

    /**
     * Rule bits parsed from the url's _pggwv query value; stays 0 when that value is absent or not
     * a base-10 long.
     */
    private long mRulesFromUrl = 0;

    /**
     * Only turned on by parseWVParam when bit 8 of mRulesFromUrl is set.
     */
    private boolean mNeedShowErrorContent = false;

    /**
     * Configures the shared WebViewManager before constructing, so each call replaces the app
     * setting, author and log objects on that shared manager.
     */
    public static LiveWebViewBuilder createBuilder(Activity inActivity, Intent intent) {
        WebViewManager.getInstance().setAppSetting(new WebviewAppSetting())
                .setAuthor(new WebViewAuthor())
                .setLog(new WebViewLogger());
        return new LiveWebViewBuilder(inActivity, intent, new DefaultJsApiParserFactory(), new LiveJsPluginFactory());
    }

    public LiveWebViewBuilder(Activity inActivity, Intent intent, JsApiParserFactory jsApiParserFactory, WebAccelerateHelper.CommonJsPluginFactory commonJsPluginFactory) {
        super(inActivity, intent, jsApiParserFactory, commonJsPluginFactory);
    }

    @Override
    public void buildLayout() {
        if (mInActivity != null) {
            mContentLayout = new RelativeLayout(mInActivity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContentLayout.setLayoutParams(params);

            mLoadingView = new RelativeLayout(mInActivity);
            ViewGroup.LayoutParams loadingParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mAnimatedPathView = new AnimatedPathView(mInActivity, 3);
            // A 46 dp square converted to pixels with the application context, centred in the
            // overlay.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) DensityUtil.dp2px(mInActivity.getApplicationContext(), 46), (int) DensityUtil.dp2px(mInActivity.getApplicationContext(), 46));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The animation starts at once because the overlay starts out visible.
            mAnimatedPathView.animatePath();
            mLoadingView.addView(mAnimatedPathView, lp);

            // The overlay is added first; composeView later inserts the web view at index 0, so
            // the overlay is drawn on top of it.
            mContentLayout.addView(mLoadingView, loadingParams);

            // The webview_show_loading extra defaults to true; passing false hides the overlay at
            // once and resets its animation.
            boolean isShowLoading = mInActivity.getIntent().getBooleanExtra("webview_show_loading", true);
            if (!isShowLoading) {
                hideLoading();
            }
        }


    }


    @Override
    public void initWebView() {
        super.initWebView();
    }


    @Override
    public void composeView() {
        super.composeView();
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);//设置成透明色
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContentLayout.addView(webView, 0, lp);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        //先隐藏loading再加载内容

        if (!mLoadPageSuccess) {
            // The path view is created together with mLoadingView, so it is non-null whenever this
            // check passes.
            if (mLoadingView != null) {
                mAnimatedPathView.resetPath();
                mLoadingView.setVisibility(View.GONE);
            }
        }
        // Set unconditionally, so later finishes skip the overlay step but still send the report
        // below.
        mLoadPageSuccess = true;
        //加载web成功页面上报
        LiveSdkReportUtils.reportEvent(new ReportFields("14010102"));
        super.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Blanks the title when the hosting Activity shows one, so a failed page does not keep the
        // previous title.
        if (mInActivity instanceof WebUiUtils.WebTitleBarInterface) {
            ((WebUiUtils.WebTitleBarInterface) mInActivity).setWebTitle("");
        }
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void showLoading() {
        // mLoadingView is null until buildLayout runs with an Activity, so showLoading and
        // hideLoading do nothing before then.
        if (mLoadingView != null) {
            mAnimatedPathView.animatePath();
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingView != null) {
            mAnimatedPathView.resetPath();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFinishTips(boolean isSuc, String msg) {

    }

    /**
     * Returns 0 without an Activity. Otherwise it parses the url extra's _pggwv value in base 10;
     * a missing or malformed value leaves mRulesFromUrl unchanged. parseWVParam runs even when
     * nothing was parsed.
     */
    public long getRuleFromUrl() {
        if (mInActivity == null) {
            return 0;
        }
        String url = mInActivity.getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Uri.getQueryParameter throws on opaque URIs such as mailto:, so only hierarchical
            // ones are read.
            if (uri.isHierarchical()) {
                String ruleStr = uri.getQueryParameter("_pggwv");
                if (ruleStr != null) {
                    try {
                        mRulesFromUrl = Long.parseLong(ruleStr, 10);
                    } catch (NumberFormatException e) {
                        GLog.i("WebViewBaseBuilder", "get ruleStr is exception:" + e.getMessage());
                    }
                }
            }
        }
        parseWVParam();
        return mRulesFromUrl;
    }

    // bit 8 of the url rules turns on showing the error content
    private void parseWVParam() {
        // 1L << 8 is 256, so _pggwv=256 or 257 sets the flag and 255 does not; nothing here ever
        // turns it back off.
        if ((mRulesFromUrl & (1L << 8)) != 0) {
            setNeedShowErrorContent(true);
        }
    }


    private void setNeedShowErrorContent(boolean needShowErrorContent) {
        this.mNeedShowErrorContent = needShowErrorContent;
    }


    //登录回调
    @Override
    public void onLoginFinished() {
        // Passes the builder's own webView field and 0 to the base class's onLoginFinished.
        super.onLoginFinished(webView, 0);
    }

    @Override
    public void onLogout() {

    }

    @Override
    public boolean isReduceToLowerVersion() {
        return true;
    }


}

/*
 * Builds a CustomWebView for an Activity in stages and relays the activity's lifecycle, back key,
 * activity results and login events to the web view and its plugin engine. The caller sets a URL
 * and then calls build, which hands this builder to a WebViewDirector. The director calls the
 * IWebViewBuilder methods in step order, and loadUrl reads the "url" extra that setUrl stored on
 * the same intent. That intent also collects timing extras written here and by the director.
 */
package com.tencent.component.webview.build;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.component.webview.cookie.ILogin;
import com.tencent.component.webview.parser.JsApiParserFactory;
import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.component.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.component.webview.webviewplugin.WebUiUtils;
import com.tencent.component.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewBaseBuilder extends AbsWebView implements IWebViewBuilder, ILogin,
		WebUiUtils.WebUiMethodInterface {
	public static final String TAG = "WebViewBaseBuilder";

	protected Context mContext;
	protected Activity mInActivity;
	protected Intent mIntent;
	protected JsApiParserFactory mParserFactory;
	protected WebAccelerateHelper.CommonJsPluginFactory factory;
	protected WebViewDirector mDirector;

	/**
	 * Uses the activity's own intent, so URL and timing extras land on it. A null activity throws
	 * NullPointerException at once.
	 */
	public static WebViewBaseBuilder createBuilder(Activity activity) {
		if (activity == null) {
			throw new NullPointerException(
					"create WebViewBaseBuilder Error, activity Context is null");
		}
		return new WebViewBaseBuilder(activity,
				activity.getIntent());
	}

	public static WebViewBaseBuilder createBuilder(Activity activity,
			JsApiParserFactory parserFactory, WebAccelerateHelper.CommonJsPluginFactory factory) {
		if (activity == null) {
			throw new NullPointerException(
					"create WebViewBaseBuilder Error, activity Context is null");
		}
		return new WebViewBaseBuilder(activity,
				activity.getIntent(), parserFactory, factory);
	}

	public WebViewBaseBuilder setUrl(String loadUrl) {
		if(mIntent != null && !TextUtils.isEmpty(loadUrl)) {
			mIntent.putExtra("url", loadUrl);
		}
		return this;
	}
	
	/**
	 * The director is made once and keeps its progress, so build(2) followed by build(5) runs each
	 * stage only once.
	 */
	public WebViewBaseBuilder build(int step) {
		if (mDirector == null) {
			mDirector = new WebViewDirector(this);
		}
		mDirector.construct(mIntent, step);
		return this;
	}
	
	public WebViewBaseBuilder build() {
		if (mDirector == null) {
			mDirector = new WebViewDirector(this);
		}
		mDirector.construct(mIntent, IWebViewBuilder.STEP_LOAD_URL);
		return this;
	}

	/**
	 * Stamps the intent with its creation time in both uptime and wall-clock milliseconds. With a
	 * null intent this is skipped, and loadUrl later finds no URL.
	 */
	public WebViewBaseBuilder(Activity activity, Intent intent) {
		super(activity);
		mContext = activity.getApplicationContext();
		mInActivity = activity;
		mIntent = intent;
		if (intent != null) {
			// 记录 webview 的创建时间点
			intent.putExtra("createBuilderTime", SystemClock.uptimeMillis());
			intent.putExtra("webCreateBuilderTime", System.currentTimeMillis());
		}
	}

	public WebViewBaseBuilder(Activity activity, Intent intent,
			JsApiParserFactory parserFactory, WebAccelerateHelper.CommonJsPluginFactory factory) {
		super(activity);
		mContext = activity.getApplicationContext();
		mInActivity = activity;
		mIntent = intent;
		mParserFactory = parserFactory;
		this.factory = factory;
		if (intent != null) {
			// 记录 webview 的创建时间点
			intent.putExtra("createBuilderTime", SystemClock.uptimeMillis());
			intent.putExtra("webCreateBuilderTime", System.currentTimeMillis());
		}
	}

	@Override
	public final void preInitWebViewPlugin() {
		// Final, so subclasses cannot change the pre-init that the director runs when the intent
		// asks for it.
		super.preInitPluginEngine(mParserFactory, factory);
	}

	@Override
	public void initWebView() {
		client.mLog.d(TAG, "initWebView");
		// Sets the inherited webView field. loadUrl and onBackKey dereference it without a null
		// check, so they need this step to have run.
		this.webView = new CustomWebView(mInActivity);
	}

	@Override
	public void buildLayout() {
		client.mLog.d(TAG, "initLayout");
	}

	@Override
	public void composeView() {
		client.mLog.d(TAG, "composeView");
	}

	@Override
	public void buildWebView() {
		super.buildBaseWebView(mParserFactory, factory);
	}

	@Override
	public void loadUrl() {
		client.mLog.d(TAG, "onWebViewReady");
		// Reads the URL from the builder's intent but writes the start-load times to the
		// activity's current intent, which may be a different object. An empty or missing URL
		// leaves the page unloaded.
		String url = mIntent != null ? mIntent.getStringExtra("url") : null;
		if (mInActivity != null) {
			mInActivity.getIntent().putExtra("startLoadUrlTime",
					SystemClock.uptimeMillis());
			mInActivity.getIntent().putExtra("webStartLoadUrlTime",
					System.currentTimeMillis());
		}
		if (!TextUtils.isEmpty(url)) {
			setWebUrl(url);
			webView.loadUrl(url);
		}
	}

	public boolean handleMessageImp(Message msg) {
		return false;
	}

	public void onCreate() {
		client.mLog.d(TAG, "onCreate");
		super.doOnCreate(mIntent);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onResume() {
		client.mLog.d(TAG, "onResume");
		super.doOnResume();
	};

	public void onPause() {
		super.doOnPause();
	};

	public void onDestroy() {
		super.doOnDestroy();
	};

	public void onBackPressed() {
		super.doOnBackPressed();
	};

	public boolean onBackKey() {
		// Passes a one-entry map to the web view's back handling and returns its boolean result
		// unchanged.
		Map<String, Object> map = new HashMap<String, Object>(1);
		map.put("target", 3);
		return (webView.handleBackEvent(map));
	};

	public void onSaveInstanceState(Bundle outState) {

	};

	public void onStop() {

	};

	public void finish() {

	};

	public void onNewIntent(Intent intent) {

	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards only when both a web view and its plugin engine exist, so results arriving
		// earlier are dropped.
		if (webView != null) {
			WebViewPluginEngine engine = webView.getPluginEngine();
			if (engine != null) {
				engine.onActivityResult(webView, requestCode, resultCode, data);
			}
		}
	};

	public void onWindowFocusChanged(boolean hasFocus) {

	};

	@Override
	public void setBottomBarVisible(boolean visible) {

	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void pullInput(int inputId, String feed_id, int ugc_right,
			String anchorName, String anchorType) {

	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Only activities that implement WebTitleBarInterface receive the page title; others
		// ignore it.
		if (mInActivity instanceof WebUiUtils.WebTitleBarInterface) {
			((WebUiUtils.WebTitleBarInterface) mInActivity).setWebTitle(title);
		}
	}

	@Override
	public void onLoginFinished(CustomWebView webview, int result) {
		WebViewPluginEngine engine = webview.getPluginEngine();
		if (engine != null) {
			// Sends the login result to the plugin engine as event 14 with a "result" entry,
			// addressed to the page's current URL. Logout below sends event 15 with no data.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("result", result);
			engine.handleEvent(webview, webview.getUrl(),
					14, map);
		}
	}

	@Override
	public void onLogout(CustomWebView webview) {
		WebViewPluginEngine engine = webview.getPluginEngine();
		if (engine != null) {
			engine.handleEvent(webview, webview.getUrl(),
					15, null);
		}
	}

}

/*
 * Drives an IWebViewBuilder through its stages in a fixed order and remembers how far it got, so a
 * build can be split over several construct calls. Every stage except pre-init and URL loading is
 * timed in uptime milliseconds. Each time is kept in a public field and written to the intent as
 * an extra of the same name.
 */
package com.tencent.component.webview.build;

import android.content.Intent;
import android.os.SystemClock;

import com.tencent.component.webview.WebViewManager;
import com.tencent.component.webview.webviewplugin.WebAccelerateHelper;

public class WebViewDirector {
	private static final String TAG = "WebViewDirector";
	public long buildWebViewTime = 0;
	public long buildLayoutTime = 0;
	public long composeViewTime = 0;
	public long initWebViewTime = 0;
	private IWebViewBuilder mWebViewBaseBuilder;
	/**
	 * Next stage to run. After URL loading it becomes 6, past every stage.
	 */
	private int curStep = 0;

	WebViewDirector(IWebViewBuilder builder) {
		this.mWebViewBaseBuilder = builder;
		this.curStep = IWebViewBuilder.STEP_PRE_INIT;
	}

	public static WebViewDirector createDirector(IWebViewBuilder builder) {
		return new WebViewDirector(builder);
	}

	public void construct(Intent intent, int constructStep) {
		// Each block runs only when curStep has reached its stage and the requested step is not
		// below it; otherwise the method returns. From a new director, construct(i, 2) runs
		// pre-init, layout and web view init and leaves curStep at 3. A later construct(i, 5) then
		// runs compose, buildWebView and loadUrl.
		if (curStep <= IWebViewBuilder.STEP_PRE_INIT) {
			if(curStep > constructStep) {
				return;
			}
			// Pre-init only advances the step unless the intent carries a true
			// "pre_init_webview_plugin" or "pre_get_key" extra.
			if (intent != null
					&& intent.getBooleanExtra(
							"pre_init_webview_plugin", false)) {
				this.mWebViewBaseBuilder.preInitWebViewPlugin();
			}
			if (intent != null
					&& intent.getBooleanExtra("pre_get_key", false)) {
				WebAccelerateHelper.getInstance().preGetKey(intent);
			}
			curStep = IWebViewBuilder.STEP_BUILD_LAYOUT;
		}

		if (curStep <= IWebViewBuilder.STEP_BUILD_LAYOUT) {
			if(curStep > constructStep) {
				return;
			}
			long startUpTime = SystemClock.uptimeMillis();
			this.mWebViewBaseBuilder.buildLayout();
			buildLayoutTime = SystemClock.uptimeMillis() - startUpTime;
			if (intent != null) {
				intent.putExtra("buildLayoutTime", buildLayoutTime);
			}
			curStep = IWebViewBuilder.STEP_INIT_WEBVIEW;
		}

		if (curStep <= IWebViewBuilder.STEP_INIT_WEBVIEW) {
			if(curStep > constructStep) {
				return;
			}
			long startUpTime = SystemClock.uptimeMillis();
			this.mWebViewBaseBuilder.initWebView();
			initWebViewTime = SystemClock.uptimeMillis() - startUpTime;
			if (intent != null) {
				intent.putExtra("initWebViewTime", initWebViewTime);
			}
			curStep = IWebViewBuilder.STEP_COMPOSE_VIEW;
		}

		if (curStep <= IWebViewBuilder.STEP_COMPOSE_VIEW) {
			if(curStep > constructStep) {
				return;
			}
			long startUpTime = SystemClock.uptimeMillis();
			this.mWebViewBaseBuilder.composeView();
			composeViewTime = SystemClock.uptimeMillis() - startUpTime;
			if (intent != null) {
				intent.putExtra("composeViewTime", composeViewTime);
			}
			curStep = IWebViewBuilder.STEP_BUILD_WEBVIEW;
		}

		if (curStep <= IWebViewBuilder.STEP_BUILD_WEBVIEW) {
			if(curStep > constructStep) {
				return;
			}
			long startUpTime = SystemClock.uptimeMillis();
			this.mWebViewBaseBuilder.buildWebView();
			buildWebViewTime = SystemClock.uptimeMillis() - startUpTime;
			if (intent != null) {
				intent.putExtra("buildWebViewTime", buildWebViewTime);
			}
			curStep = IWebViewBuilder.STEP_LOAD_URL;
		}

		if (curStep <= IWebViewBuilder.STEP_LOAD_URL) {
			if(curStep > constructStep) {
				return;
			}
			this.mWebViewBaseBuilder.loadUrl();
			curStep = IWebViewBuilder.STEP_LOAD_URL + 1;
		}

		// Reached only when no block returned early, so the summary is logged once the build is
		// complete, and again on any later call.
		String cost = "buildLayoutTime : "
				+ buildLayoutTime + ", "
				+ "initWebViewTime " + initWebViewTime + ", "
				+ "composeViewTime " + composeViewTime + ", "
				+ "buildWebViewTime " + buildWebViewTime;
		WebViewManager.getInstance().getClient().mLog.i(TAG, cost);
	}
}

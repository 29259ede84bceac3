/*
 * Declares the stages of building a web view, with step numbers 0 to 5 in run order.
 * WebViewDirector runs the matching methods up to a requested step.
 */
package com.tencent.component.webview.build;

public interface IWebViewBuilder {
	public static final int STEP_PRE_INIT = 0;
	public static final int STEP_BUILD_LAYOUT = 1;
	public static final int STEP_INIT_WEBVIEW = 2;
	public static final int STEP_COMPOSE_VIEW = 3;
	public static final int STEP_BUILD_WEBVIEW = 4;
	public static final int STEP_LOAD_URL = 5;

	public void initWebView();
	public void buildLayout();
	public void composeView();
	public void buildWebView();
	public void loadUrl();
	public void preInitWebViewPlugin();
}

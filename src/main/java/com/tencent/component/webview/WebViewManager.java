/*
 * Holds one process-wide WebViewPluginClient that other code reads through
 * getInstance().getClient(). Chained setters fill its app-setting, author, log, report, thread and
 * download slots, and each one ignores a null argument so an earlier value stays. preInit,
 * createWebViewPluginEngine, initEngine and removeSession only forward to WebAccelerateHelper.
 * Setters return this so configuration can be written as one chain.
 */
package com.tencent.component.webview;

import android.content.Context;

import com.tencent.component.webview.build.WebViewPluginClient;
import com.tencent.component.webview.interfaces.AppSettingInterface;
import com.tencent.component.webview.interfaces.AuthorInterface;
import com.tencent.component.webview.interfaces.DownloadInterface;
import com.tencent.component.webview.interfaces.LogInterface;
import com.tencent.component.webview.interfaces.ReportInterface;
import com.tencent.component.webview.interfaces.ThreadInterface;
import com.tencent.component.webview.parser.JsApiParserFactory;
import com.tencent.component.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.component.webview.webviewplugin.WebViewPlugin;
import com.tencent.smtt.sdk.QbSdk;

import java.util.List;

public class WebViewManager {
	
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built manager to
	 * other threads.
	 */
	private static volatile WebViewManager mInstance;
	
	private WebViewPluginClient mClient;
	
	/**
	 * Package-private: outside the package the single instance comes from getInstance, and init
	 * makes sure a client exists from the start.
	 */
	WebViewManager() {
		init();
	}

	private void init() {
		if(mClient == null)
			mClient = new WebViewPluginClient();
	}
	
	/**
	 * Replaces the client with a copy of the given one. A null argument keeps the current client.
	 */
	public WebViewManager setClient(WebViewPluginClient client) {
		// Replaces the client when a new one is given, or when none exists yet. With a non-null
		// current client and a null argument, nothing changes.
		if(mClient == null || client != null) {
			if(client != null) {
				mClient = new WebViewPluginClient(client);				
			} else {
				mClient = new WebViewPluginClient();
			}
		}
			
		return this;
	}
	
	public WebViewPluginClient getClient() {
		// The fallback is a fresh client that is not stored, so fields set on it are lost.
		return mClient != null ? mClient : new WebViewPluginClient();
	}
	
	public static WebViewManager getInstance() {
		if(mInstance == null) {
			synchronized (WebViewManager.class) {
				if(mInstance == null) {
					mInstance = new WebViewManager();
				}
			}
		}
		return mInstance;
	}
	
	public WebViewManager setAppSetting(AppSettingInterface appSetting) {
		if(appSetting != null)
			mClient.mAppSetting = appSetting;
		return this;
	}
	
	public WebViewManager preInit(Context context, QbSdk.PreInitCallback callback) {
		WebAccelerateHelper.getInstance().preInit(context, callback);
		return this;
	}
	
	public WebViewManager preInit(Context context) {
		// Supplies a callback whose two methods do nothing, for callers that don't need to hear
		// when initialisation finishes.
		WebAccelerateHelper.getInstance().preInit(context, new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean isFinish) {
				
			}

			@Override
			public void onCoreInitFinished() {
				
			}
			
		});
		return this;
	}
	
	public WebViewManager createWebViewPluginEngine(WebAccelerateHelper.CommonJsPluginFactory pluginFactory, List<WebViewPlugin> needInitJsPlugins, JsApiParserFactory parserFactory) {
		WebAccelerateHelper.getInstance().createWebViewPluginEngine(pluginFactory, needInitJsPlugins, parserFactory);
		return this;
	}
	
	public WebViewManager initEngine() {
		WebAccelerateHelper.getInstance().initEngine();
		return this;
	}
	
	public WebViewManager setAuthor(AuthorInterface author) {
		if(author != null)
			mClient.mAuthor = author;
		return this;
	}
	
	public WebViewManager setLog(LogInterface log) {
		if(log != null)
			mClient.mLog = log;
		return this;
	}
	
	public WebViewManager setReport(ReportInterface report) {
		if(report != null)
			mClient.mReport = report;
		return this;
	}
	
	public WebViewManager setThread(ThreadInterface thread) {
		if(thread != null)
			mClient.mThread = thread;
		return this;
	}
	
	public WebViewManager setDownloadListener(DownloadInterface downloadListener) {
		if(downloadListener != null)
			mClient.mDownload = downloadListener;
		return this;
	}
	
	public DownloadInterface getDownloadListener() {
		return (mClient != null ? mClient.mDownload : null);
	}
	
	public void removeSession(Context context) {
		WebAccelerateHelper.removeSession(context);
	}

}

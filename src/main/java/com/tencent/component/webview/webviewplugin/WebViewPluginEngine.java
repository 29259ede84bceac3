/*
 * Keeps WebView plugins in a map keyed by business name and JS API parsers in a map keyed by URL
 * scheme; the constructor fills both. Requests, events, errors and before-load checks are offered
 * to each plugin in the map's iteration order, which follows hashing rather than insertion, and
 * the first plugin that reports handling ends the dispatch. Lifecycle callbacks (runtime ready,
 * WebView created, activity result, destroy) instead reach every plugin. Each dispatch times the
 * plugin and logs it when it passes a threshold. canHandleJsRequest picks a parser by the text
 * before "://", and each parser is handed this engine through initParser.
 */
package com.tencent.component.webview.webviewplugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.component.webview.WebViewManager;
import com.tencent.component.webview.interfaces.LogInterface;
import com.tencent.component.webview.parser.DefaultJsApiParserFactory;
import com.tencent.component.webview.parser.JsApiParser;
import com.tencent.component.webview.parser.JsApiParserFactory;
import com.tencent.component.webview.parser.ParserResult;
import com.tencent.component.webview.ui.CustomWebView;
import com.tencent.component.webview.utils.VersionUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebViewPluginEngine {
	static final String TAG = WebViewPluginEngine.class.getSimpleName();

	/**
	 * Keyed by getBusinessName(), so a later plugin with the same business name replaces the
	 * earlier one. It is created in initPluginList, which the constructor runs before any other
	 * use.
	 */
	private ConcurrentHashMap<String, WebViewPlugin> pluginHashMap;

	/**
	 * Map schema->pluginJsParser
	 */
	private ConcurrentHashMap<String, JsApiParser> parserHashMap = new ConcurrentHashMap<String, JsApiParser>();

	/**
	 * Set only by the first onPluginRuntimeReady call; createPlugin reads it to show debug toasts.
	 */
	Activity activity;

	LogInterface mLog;

	/**
	 * The log is fetched first because both init methods log. Plugins are built before parsers.
	 */
	public WebViewPluginEngine(WebAccelerateHelper.CommonJsPluginFactory commonJsPluginFactory, List<WebViewPlugin> plugins, JsApiParserFactory factory) {
		mLog = WebViewManager.getInstance().getClient().mLog;
		initPluginList(commonJsPluginFactory, plugins);
		initPluginParserMap(factory);
	}

	/**
	 * Lists the simple class name of each plugin, one per line, or returns "no plugins" when the
	 * map is null or empty.
	 */
	public String dumpPluginList() {
		String result;
		if (pluginHashMap == null || pluginHashMap.size() == 0) {
			mLog.d(TAG, "-->plugin list is empty.");
			result = "no plugins";
		} else {
			StringBuilder stringBuilder = new StringBuilder(1024);
			stringBuilder.append("plugin list:\n");
			for (WebViewPlugin webViewPlugin : pluginHashMap.values()) {
				stringBuilder.append(webViewPlugin.getClass().getSimpleName() + "\n");
			}
			result = stringBuilder.toString();
		}
		return result;
	}


	/**
	 * Default parsers are registered first and the factory's parsers second, so a factory parser
	 * with the same scheme replaces the default one. The map created at the field declaration is
	 * replaced here.
	 */
	private void initPluginParserMap(JsApiParserFactory jsApiFactory) {
		parserHashMap = new ConcurrentHashMap<String, JsApiParser>();

		// get plugin parsers set
		DefaultJsApiParserFactory defaultApiFactory = new DefaultJsApiParserFactory();
		List<JsApiParser> defaultJsParserlist = defaultApiFactory.generatePluginParsers();
		if (defaultJsParserlist != null && defaultJsParserlist.size() > 0) {
			for (JsApiParser parser : defaultJsParserlist) {
				// Each parser receives this engine before it is registered under its scheme.
				parser.initParser(this);
				parserHashMap.put(parser.getScheme(), parser);
			}
		} else {
			mLog.e(TAG, "generate defaultPluginParser error");
		}

		if (jsApiFactory == null) {
			mLog.i(TAG, "not extra parserFactory");
		} else {
			// get plugin parsers set from argument
			List<JsApiParser> jsParserlist = jsApiFactory.generatePluginParsers();
			if (jsParserlist != null && jsParserlist.size() > 0) {
				for (JsApiParser parser : jsParserlist) {
					parser.initParser(this);
					parserHashMap.put(parser.getScheme(), parser);
				}
			}
		}
	}

	/**
	 * A null plugin is ignored. Only onCreate runs here, not onAppRuntimeReady as in
	 * initPluginList, and any plugin with the same business name is replaced.
	 */
	public void insertPlugin(WebViewPlugin webViewPlugin) {
		if (webViewPlugin != null) {
			initPlugin(webViewPlugin);
			pluginHashMap.put(webViewPlugin.getBusinessName(), webViewPlugin);
		}
	}

	/**
	 * preload Plugins
	 */
	private void appendPlugins(List<WebViewPlugin> preloadPlugins) {
		if (preloadPlugins == null || preloadPlugins.size() == 0) {
			return;
		}

		// Here onCreate runs before onAppRuntimeReady, the reverse of the order used in
		// initPluginList.
		for (WebViewPlugin plugin : preloadPlugins) {
			initPlugin(plugin);
			plugin.onAppRuntimeReady();
			pluginHashMap.put(plugin.getBusinessName(), plugin);
		}

	}

	/**
	 * create Plugin via reflect pluginInfo maybe null if some exception occurs
	 */
	public WebViewPlugin createPlugin(WebViewPluginConfig.PluginInfo pluginInfo) {
		Class<?> pluginClass = pluginInfo.classType;
		WebViewPlugin webViewPlugin;
		try {
			long start = System.currentTimeMillis();
			// An empty parameter list selects the no-argument constructor. Any exception,
			// including NoSuchMethodException, lands in the catch and yields null. The returned
			// plugin is not added to the map.
			webViewPlugin = (WebViewPlugin) getDeclaredConstructor(pluginClass).newInstance();
			initPlugin(webViewPlugin);
			if (WebViewManager.getInstance().getClient().mAppSetting.isDebugVersion()) {
				long duration = System.currentTimeMillis() - start;
				// Only in debug builds: creation slower than 50 ms, for example 80 ms, shows a
				// toast with the class name and duration.
				final int longDuration = 50;
				if (duration > longDuration) {
					String message = "Plugin [" + pluginClass.getSimpleName() + "] create takes too long: " + duration + "ms";
					Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			webViewPlugin = null;
			mLog.e(TAG, "cannot create plugin " + pluginClass.getSimpleName() + " : " + e.toString());
			if (WebViewManager.getInstance().getClient().mAppSetting.isDebugVersion()) {
				mLog.d(TAG, e.getMessage());
				Toast.makeText(activity.getApplicationContext(), String.format("create [%1$s] plugin error: %2$s", pluginClass.getSimpleName(), e.getMessage()), Toast.LENGTH_LONG)
						.show();
			}
		}
		return webViewPlugin;
	}

	/**
	 * Only runs onCreate; onAppRuntimeReady is called separately by the callers that need it.
	 */
	private void initPlugin(WebViewPlugin plugin) {
		plugin.onCreate();
	}

	/**
	 * Finds a constructor with the given parameter types; below Honeycomb the declared
	 * constructors are scanned, otherwise the public constructor is looked up.
	 */
	private static Constructor<?> getDeclaredConstructor(Class<?> clazz, Class... types) throws NoSuchMethodException {
		// Below Honeycomb every declared constructor, including non-public ones, is scanned for an
		// exact parameter match; otherwise getConstructor finds only public constructors.
		if (!VersionUtils.isHoneycomb()) {
			for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
				if (isParameterTypesMatch(types, constructor.getParameterTypes())) {
					return constructor;
				}
			}
			throw new NoSuchMethodException();
		}
		return clazz.getConstructor(types);
	}

	/**
	 * Compares parameter types by identity, with no subtype match. With [] and [], the loop never
	 * runs, so loop == len == 0 and the result is true. With [String] and [Object], it stops at
	 * index 0 and the result is false.
	 */
	private static boolean isParameterTypesMatch(Class<?>[] params1, Class<?>[] params2) {
		boolean match = false;
		if (params1.length == params2.length) {
			int loop = 0;
			int len = params1.length;
			for (; loop < len; loop++) {
				if (params1[loop] != params2[loop]) {
					break;
				}
			}
			match = loop == len;
		}
		return match;
	}

	public boolean handleRequest(CustomWebView webView, String url) {
		if (TextUtils.isEmpty(url) || webView == null) {
			return false;
		}

		int colonIndex = url.indexOf(":");
		final String scheme;
		if (colonIndex > 0) {
			scheme = url.substring(0, colonIndex);
		} else {
			scheme = "";
		}

		for (WebViewPlugin webViewPlugin : pluginHashMap.values()) {
			long startTime = System.currentTimeMillis();
			if (webViewPlugin != null && webViewPlugin.handleSchemaRequest(webView, url, scheme)) {
				long duration = System.currentTimeMillis() - startTime;

				final int longDuration = 500;
				if (duration > longDuration) {
					mLog.d(TAG, "plugin [" + webViewPlugin.getClass().getSimpleName() + "] handleRequest too long: " + duration + "ms");
				}
				return true;
			} else {
				long duration = System.currentTimeMillis() - startTime;
				// 如果某个plugin统计超过50ms，则额外记下来
				final int longDuration = 50;
				if (duration > longDuration) {
					mLog.d(TAG, "plugin [" + (webViewPlugin == null ? "" : webViewPlugin.getClass().getSimpleName()) + "] ignore handleRequest too long: " + duration + "ms");
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when the map is null. Null entries are skipped, and the first plugin returning
	 * true stops the loop.
	 */
	public boolean handleEvent(CustomWebView webView, String url, int event, Map<String, Object> data) {
		boolean handled = false;
		if (pluginHashMap == null) {
			return false;
		}
		for (WebViewPlugin p : pluginHashMap.values()) {
			if (p != null) {
				long start = System.currentTimeMillis();
				boolean result = p.handleEvent(webView, url, event, data);
				if (result) {
					handled = result;
					long duration = System.currentTimeMillis() - start;

					final int longDuration = 500;
					if (duration > longDuration) {
						mLog.d(TAG, "plugin [" + p.getClass().getSimpleName() + "] handleEvent too long: " + duration + "ms");
					}
					break;
				} else {
					long duration = System.currentTimeMillis() - start;

					final int longDuration = 50;
					if (duration > longDuration) {
						mLog.d(TAG, "plugin [" + p.getClass().getSimpleName() + "] ignore handleEvent too long: " + duration + "ms");
					}
				}
			}
		}
		return handled;
	}

	/**
	 * Returns the first non-null result a plugin gives, or null when every plugin returns null.
	 */
	public Object handleEvent(CustomWebView webView, String url, int event) {
		Object result = null;
		for (WebViewPlugin p : pluginHashMap.values()) {
			if (p == null)
				continue;
			long start = System.currentTimeMillis();
			result = p.handleEvent(webView, url, event);
			if (result != null) {
				long duration = System.currentTimeMillis() - start;

				final int longDuration = 500;
				if (duration > longDuration) {
					mLog.d(TAG, "plugin [" + p.getClass().getSimpleName() + "] handleEvent too long: " + duration + "ms");
				}
				break;
			} else {
				long duration = System.currentTimeMillis() - start;

				final int longDuration = 50;
				if (duration > longDuration) {
					mLog.d(TAG, "plugin [" + p.getClass().getSimpleName() + "] ignore handleEvent too long: " + duration + "ms");
				}
			}
		}
		return result;
	}

	/**
	 * 处理webview发生错误时的事件分发
	 *
	 * @param errorCode 错误代码
	 */
	public boolean handleError(CustomWebView webView, String url, int event, int errorCode) {
		// The error code goes into a fresh map under "errorCode", so errorCode 7 becomes
		// {"errorCode": 7}. The first plugin returning true wins. If all decline, the last result,
		// false, is returned.
		boolean result = false;
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("errorCode", errorCode);
		for (WebViewPlugin plugin : pluginHashMap.values()) {
			if (plugin == null) {
				continue;
			}
			long startTime = System.currentTimeMillis();
			result = plugin.handleEvent(webView, url, event, data);
			if (result) {
				long duration = System.currentTimeMillis() - startTime;

				final int longDuration = 500;
				if (duration > longDuration) {
					mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleError too long: " + duration + "ms");
				}
				return result;
			} else {
				long duration = System.currentTimeMillis() - startTime;

				final int longDuration = 50;
				if (duration > longDuration) {
					mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleError too long: " + duration + "ms");
				}
			}
		}
		return result;
	}

	/**
	 * Reads the URL from extras under "url". Plugins are offered it only when that value is a
	 * String, so a missing or non-String url makes the method return false.
	 */
	public boolean handleBeforeLoad(CustomWebView webView, Map<String, Object> extras) {
		if (pluginHashMap == null) {
			return false;
		}
		for (WebViewPlugin p : pluginHashMap.values()) {
			Object urlObject = null;
			if (p != null) {
				urlObject = extras.get("url");
			}
			if (urlObject instanceof String) {
				long startTime = System.currentTimeMillis();
				// Uses the fixed event code 11 and passes the whole extras map as the event data.
				// Handled and declined attempts share the 500 ms log threshold.
				if (p.handleEvent(webView, (String) urlObject, 11, extras)) {
					long duration = System.currentTimeMillis() - startTime;

					final int longDuration = 500;
					if (duration > longDuration) {
						mLog.d(TAG, "plugin [" + p.getClass().getSimpleName() + "] handleBeforeLoad too long: " + duration + "ms");
					}
					return true;
				} else {
					long duration = System.currentTimeMillis() - startTime;

					final int longDuration = 500;

					if (duration > longDuration) {
						mLog.d(TAG, "plugin [" + p.getClass().getSimpleName() + "] handleBeforeLoad too long: " + duration + "ms");
					}
				}
			}
		}
		return false;
	}

	/**
	 * Matches the exact runtime class, not subclasses, and returns null when no plugin matches.
	 */
	public WebViewPlugin getPluginByClass(Class c) {
		for (WebViewPlugin p : pluginHashMap.values()) {
			if (p.getClass() == c) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Direct map lookup; returns null for an unknown name.
	 */
	public WebViewPlugin getPluginByBusinessName(String name) {
		return pluginHashMap.get(name);
	}

	/**
	 * Returns the engine's own map, so changes made through it change what later dispatches reach.
	 */
	public ConcurrentHashMap<String, WebViewPlugin> getPluginMap() {
		return pluginHashMap;
	}

	public void onPluginRuntimeReady(Activity activity, List<WebViewPlugin> appendPlugins) {
	}

	/**
	 * Only the first non-null activity is kept; later calls still notify every plugin through
	 * onActivityReady.
	 */
	public void onPluginRuntimeReady(Activity activity) {
		if (this.activity == null) {
			this.activity = activity;
		}
		for (WebViewPlugin plugin : pluginHashMap.values()) {
			plugin.onActivityReady();
		}
	}

	/**
	 * Each plugin's onDestroy runs in its own try, so one failure does not stop the rest. Calls
	 * over 1000 ms are logged. The map is not cleared.
	 */
	public void onDestroy(CustomWebView webView) {
		if (pluginHashMap != null) {
			for (WebViewPlugin webViewPlugin : pluginHashMap.values()) {
				long startTime = System.currentTimeMillis();
				try {
					webViewPlugin.onDestroy(webView);
				} catch (Exception e) {
					mLog.e(TAG, e.getMessage());
				}
				long duration = System.currentTimeMillis() - startTime;

				final int longDuration = 1000;
				if (duration > longDuration) {
					mLog.d(TAG, "plugin [" + webViewPlugin.getClass().getSimpleName() + "] onDestroy too long: " + duration + "ms");
				}
			}
		}
	}

	/**
	 * Passes data before the codes, an argument order that differs from this method's signature.
	 */
	public void onActivityResult(CustomWebView webView, int requestCode, int resultCode, Intent data) {
		if (pluginHashMap != null) {
			for (WebViewPlugin p : pluginHashMap.values()) {
				p.onActivityResult(webView, data, requestCode, resultCode);
			}
		}
	}


	/**
	 * The caller chooses the plugin. An exception from it is logged and reported as false, the
	 * same as a decline.
	 */
	public boolean handleJsRequest(final CustomWebView webView, WebViewPlugin plugin, ParserResult parserResult) {
		try {
			long startTime = System.currentTimeMillis();
			boolean result = plugin.handleJsRequest(webView, parserResult);
			if (result) {
				long duration = System.currentTimeMillis() - startTime;

				final int longDuration = 500;
				if (duration > longDuration) {
					mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] handleJs too long: " + duration + "ms");
				}
				return true;
			} else {
				long duration = System.currentTimeMillis() - startTime;

				final int longDuration = 50;
				if (duration > longDuration) {
					mLog.d(TAG, "plugin [" + plugin.getClass().getSimpleName() + "] ignore handleJs too long: " + duration + "ms");
				}
			}
		} catch (Exception e) {
			mLog.e(TAG, "Exception in " + plugin.getClass().getSimpleName() + " : " + e.getMessage());
		}
		return false;
	}

	public boolean canHandleJsRequest(CustomWebView webView, String url) {
		boolean result = false;
		if (webView == null || TextUtils.isEmpty(url)) {
			mLog.e(TAG, "canHandleJsRequest error, webview or url null");
		} else {
			String scheme = parseScheme(url);
			JsApiParser parser = parserHashMap.get(scheme);
			if (parser == null) {
				mLog.d(TAG, "canHandleJsRequest wrong scheme");
			} else {
				result = parser.parse(webView, url);
			}
		}
		return result;
	}

	/**
	 * Returns early for a null WebView or an empty map; otherwise every plugin is told about the
	 * new WebView.
	 */
	public void onWebViewCreate(CustomWebView webView) {
		if (webView == null || pluginHashMap == null || pluginHashMap.size() <= 0) {
			return;
		}

		for (WebViewPlugin plugin : pluginHashMap.values()) {
			plugin.onWebViewCreated(webView);
		}
	}

	/**
	 * Common plugins go in first and preload plugins second, so a preload plugin with a matching
	 * business name replaces the common one. A null factory is replaced by a default instance.
	 */
	private void initPluginList(WebAccelerateHelper.CommonJsPluginFactory commonJsPluginFactory, List<WebViewPlugin> preloadPlugins) {
		if (pluginHashMap == null) {
			pluginHashMap = new ConcurrentHashMap<String, WebViewPlugin>();
		}

		if (commonJsPluginFactory == null) {
			commonJsPluginFactory = new WebAccelerateHelper.CommonJsPluginFactory();
		}

		List<WebViewPlugin> commonJsPlugins = commonJsPluginFactory.getCommonJsPlugin();
		if (commonJsPlugins != null && commonJsPlugins.size() > 0) {
			for (WebViewPlugin plugin : commonJsPlugins) {
				// 添加base CommonJS到plugin列表中
				pluginHashMap.put(plugin.getBusinessName(), plugin);
			}
		}

		if (preloadPlugins != null && preloadPlugins.size() > 0) {
			for (WebViewPlugin plugin : preloadPlugins) {
				// 添加预加载Plugin到plugin列表中
				pluginHashMap.put(plugin.getBusinessName(), plugin);
			}
		}

		// Each plugin left in the map gets onAppRuntimeReady and then onCreate exactly once;
		// replaced plugins get neither.
		for (WebViewPlugin plugin : pluginHashMap.values()) {
			plugin.onAppRuntimeReady();
			plugin.onCreate();
		}
	}

	public static String parseScheme(String url) {
		String scheme = "";
		if (!TextUtils.isEmpty(url)) {
			int pos = url.indexOf("://");
			if (pos > 0 && pos < url.length()) {
				scheme = url.substring(0, pos);
			}
		}
		return scheme;
	}
}

/*
 * Holds one lazily created manager that starts the live SDK by reading WNS_APP_ID and WNS_CMD from
 * the application's meta-data, checking both and then configuring the WnsManager singleton. Call
 * initLiveSDK before getApplication or getWnsCmd: until then they return null and the empty
 * string. initLiveSDK sets up WNS by passing the app id, the app-data listener and a new
 * WnsEventListener to WnsManager. setErrorEventListener reaches the same WnsManager instance.
 */
package com.tencent.qgame.live;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.component.utils.PackageUtils;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.live.wns.WnsEventListener;
import com.tencent.qgame.wns.WnsManager;
import com.tencent.qgame.wns.listener.IAppData;
import com.tencent.qgame.wns.listener.IErrorEvent;

/**
 * 描述: 直播SDK管理单例，负责直播SDK初始化
 */
public class LiveSdkManager {
	
	private static final String TAG = LiveSdkManager.class.getSimpleName();

    public volatile boolean isInit = false;
    /**
     * Stays empty until initLiveSDK reads WNS_CMD. initLiveSDK throws if it is still empty after
     * that read.
     */
    private String wnsCmd = "";
    private Application application;

    public Application getApplication() {
        return application;
    }

    private LiveSdkManager() {
        
    }
    
    public String getWnsCmd() {
        return wnsCmd;
    }

	/**
	 * LiveSdkManager单例
	 */
	private static class Holder {
		/**
		 * The JVM creates this field when getInstance first touches Holder, and class
		 * initialization runs once. That gives a single lazy instance without explicit locking.
		 */
		private static final LiveSdkManager instance = new LiveSdkManager();
	}

    /**
     * 获取LiveSDK管理单例
     */
	public static LiveSdkManager getInstance() {
		return Holder.instance;
	}

	 /**
     * 初始化直播模块
     * @param application  : Application上下文
     * @param getAppDataListener : 获取App数据的监听器
     */
    public void initLiveSDK(Application application, IAppData getAppDataListener) {
    	// -1 means not found. It covers both a null meta-data bundle and a missing key, and either
    	// case leads to the RuntimeException below.
    	int appId = -1;
    	Bundle data = PackageUtils.getApplicationMetaInfo(application);
        if (data != null) {
        	appId = data.getInt("WNS_APP_ID", -1);
        	wnsCmd = data.getString("WNS_CMD", "");
        }
        // Both checks run before the application is stored and before initWns, so a missing key
        // throws without configuring WNS.
        if (-1 == appId) {
        	throw new RuntimeException("Can't get meta data named WNS_APP_ID from AndroidManifest.xml!");
        }
        if (TextUtils.isEmpty(wnsCmd)) {
        	throw new NullPointerException("Get wns cmd is empty from AndroidManifest.xml!");
        }
        this.application = application;
        
        // 初始化Wns
        initWns(application, appId, getAppDataListener);
        
        LiveLog.d(TAG, "initLiveSDK begin with appid=" + appId);
        LiveLog.d(TAG, "wns cmd=" + wnsCmd);
        LiveLog.d(TAG, "initLiveSDK end");
        
    }
    
    /**
     * 初始化Wns
     * @param application
     * @param appid
     * @param getAppDataListener
     */
    public void initWns(Application application, int appid, IAppData getAppDataListener) {
    	// 初始化wns sdk
        WnsManager.getInstance().initWns(application, appid);
        // 设置获取App数据的listener
        WnsManager.getInstance().setAppDataListener(getAppDataListener);
        // 设置wns事件监听器
        WnsManager.getInstance().setWnsEventListener(new WnsEventListener());
    }
    
    /**
     * 设置Error事件监听器
     * @param errorEventListener
     */
    public void setErrorEventListener(IErrorEvent errorEventListener) {
        // Delegates to the WnsManager singleton, the same instance that initWns configures.
        WnsManager.getInstance().setErrorEventListener(errorEventListener);
    }

}

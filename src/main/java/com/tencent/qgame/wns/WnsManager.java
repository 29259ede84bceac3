/*
 * Process-wide holder for WNS setup and shared state. initWns starts the WNS service with the app
 * id, version and channel. The four public listener fields are set through their setters and read
 * by WnsClient on each request. A server clock is kept by pairing the last server time with the
 * local elapsed-realtime at which it was set. Bind, unbind and push-dispatcher calls are forwarded
 * to the WNS service or to PushManager.
 */
package com.tencent.qgame.wns;

import android.app.Application;
import android.os.SystemClock;

import com.tencent.component.utils.DeviceInfoUtil;
import com.tencent.qgame.wns.listener.IAppData;
import com.tencent.qgame.wns.listener.IErrorEvent;
import com.tencent.qgame.wns.listener.IWnsEvent;
import com.tencent.qgame.wns.listener.IWnsReportEvent;
import com.tencent.qgame.wns.push.IPushDispatcher;
import com.tencent.qgame.wns.push.PushCommand;
import com.tencent.qgame.wns.push.PushManager;
import com.tencent.qgame.wns.push.PushMsg;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;

public class WnsManager {

    /**
     * Public so WnsClient can read them directly. All start null; WnsClient skips a null report or
     * error listener, but a null appDataListener makes sendWnsRequest fail.
     */
    public IWnsEvent wnsEventListener;
    public IWnsReportEvent reportEventListener;
    public IAppData appDataListener;
    public IErrorEvent errorEventListener;

    private WnsManager(){

    }

    private static class Holder{
        private static final WnsManager instance = new WnsManager();
    }

    public static WnsManager getInstance(){
        return Holder.instance;
    }

    public void initWns(Application application, int appID){
        // The channel id is the application's InstallChannel meta value, read through
        // DeviceInfoUtil.
        final WnsAppInfo appInfo = new WnsAppInfo()
                .setAppId(appID)
                .setAppVersion(DeviceInfoUtil.getAppVersion(application))
                .setChannelId(DeviceInfoUtil.getAppMetaValue(application, "InstallChannel"))
                .setWhichDns(1);
        final WnsService wns = WnsClientFactory.getThirdPartyWnsService();
        wns.initAndStartWns(application, appInfo);
    }

    /**
     * 服务器走过的秒
     */
    private long mLastServerTime = 0;
    /**
     * 设置服务器时间的本地的时间
     */
    private long mLastSetTime = 0;

    public void setServerTime(long serverTime) {
        // The local time comes from elapsedRealtime, which keeps counting through sleep and
        // ignores changes to the device clock. Because of this, getServerTime can advance the
        // server time without being thrown off by wall-clock edits.
        mLastSetTime = SystemClock.elapsedRealtime();
        mLastServerTime = serverTime;
    }

    /**
     * 获取服务器时间(秒)
     */
    public long getServerTime() {
        // Adds the whole seconds elapsed since setServerTime: after setServerTime(1000) and 2,500
        // ms, delaySecond is 2 and 1002 is returned. Until a positive server time is set, the
        // device's wall clock in seconds is used instead.
        if (mLastServerTime > 0) {
            long delaySecond = (SystemClock.elapsedRealtime() - mLastSetTime) / 1000;
            return mLastServerTime + delaySecond;
        } else {
            return System.currentTimeMillis() / 1000;
        }
    }

    public void decodeRespMsgTime(Object timeObj) {
        // Only a boxed Long updates the clock; null, an Integer or any other type is ignored.
        if (Long.class.isInstance(timeObj)) {
            long currTime = (Long) timeObj;
            WnsManager.getInstance().setServerTime(currTime);
        }
    }

    public long getWid() {
        final WnsService wnsService = WnsClientFactory.getThirdPartyWnsService();
        return wnsService.getWid();
    }

    public void bindUid(String uid) {
        WnsService wns = WnsClientFactory.getThirdPartyWnsService();
        wns.bind(uid, new IWnsCallback.WnsBindCallback() {
            @Override
            public void onBindFinished(IWnsResult.IWnsBindResult result) {
            }
        });
    }

    public void unBindUid(String uid) {
        WnsService wns = WnsClientFactory.getThirdPartyWnsService();
        wns.unbind(uid, new IWnsCallback.WnsUnbindCallback() {
            @Override
            public void onUnbindFinished(IWnsResult.IWnsUnbindResult result) {
            }
        });
    }

    public void setWnsEventListener(IWnsEvent listener) {
        wnsEventListener = listener;
    }

    public void setWnsReportEventListener(IWnsReportEvent listener) {
        reportEventListener = listener;
    }

    public void setAppDataListener(IAppData listener) {
        appDataListener = listener;
    }

    public void setErrorEventListener(IErrorEvent listener) {
        errorEventListener = listener;
    }

    /**
     * Each dispatcher method forwards to the PushManager singleton and returns this, so calls can
     * be chained.
     */
    public WnsManager addCommandDispatcher(IPushDispatcher<PushCommand> pushDispatcher){
        PushManager.getInstance().addCommandDispatcher(pushDispatcher);
        return this;
    }

    public WnsManager addMessageDispatcher(IPushDispatcher<PushMsg> pushDispatcher){
        PushManager.getInstance().addMessageDispatcher(pushDispatcher);
        return this;
    }

    public WnsManager removeCommandDispatcher(IPushDispatcher<PushCommand> pushDispatcher){
        PushManager.getInstance().removeCommandDispatcher(pushDispatcher);
        return this;
    }

    public WnsManager removeMessageDispatcher(IPushDispatcher<PushMsg> pushDispatcher){
        PushManager.getInstance().removeMessageDispatcher(pushDispatcher);
        return this;
    }
}

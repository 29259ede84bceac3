/*
 * Supplies the identity data that WnsClient attaches to encoded request packets when this is the
 * IAppData listener. getAppInfo builds an SAppInfo describing the app, device and current game.
 * getUidSession builds an SUidSession describing the account. getAppInfo reads heap sizes fresh on
 * each call and, for the live-end command only, moves any pending LiveMonitor statistics into
 * ext_info. getUidSession calls AccountManager.updateAccount before reading the account fields
 * from it. getWnsCmd forwards the transport command name from LiveSdkManager.
 */
package com.tencent.qgame.livesdk.wns;

import android.text.TextUtils;

import com.tencent.component.utils.DeviceInfoUtil;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.protocol.QGameSession.SAppInfo;
import com.tencent.qgame.live.protocol.QGameSession.SUidSession;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;
import com.tencent.qgame.livesdk.util.LiveMonitor;
import com.tencent.qgame.livesdk.webview.AccountManager;
import com.tencent.qgame.wns.listener.IAppData;

import java.util.HashMap;

public class GetLiveSdkDataListener implements IAppData {

    public GetLiveSdkDataListener(){

    }

    @Override
    public Object getAppInfo(String cmd) {
        SAppInfo appInfo = new SAppInfo();
        appInfo.version_code = 1;
        appInfo.version_name = "0.0.1-alpha";
        appInfo.platform = 1;
        appInfo.imei = DeviceInfoUtil.getIMEI(LiveSdkManager.getInstance().getApplication());
        appInfo.terminal_type = 1;
        appInfo.egame_id = LiveBroadcastManager.instance().getGameID();
        // ext_info is a new map on each call, and max_heap and free_heap are byte counts read from
        // the current Runtime, so each packet carries memory figures from the moment it is
        // encoded.
        appInfo.ext_info = new HashMap<>();
        appInfo.ext_info.put("max_heap", String.valueOf(Runtime.getRuntime().maxMemory()));
        appInfo.ext_info.put("free_heap", String.valueOf(Runtime.getRuntime().freeMemory()));
        //统计代理层结束直播
        if (!TextUtils.isEmpty(cmd) && cmd.equals("pgg_live_utility_mt_svr.live_end")) {
            String liveEndStatStr = LiveMonitor.getInstance().getStatString();
            if (liveEndStatStr != null) {
                LiveLog.d("live extInfo=", liveEndStatStr);
                appInfo.ext_info.put("end_stat", liveEndStatStr);
                // Cleared only when a string was found and copied in, so a null stat string leaves
                // the monitor untouched.
                LiveMonitor.getInstance().clearStatString();
            }
        }
        return appInfo;
    }

    @Override
    public Object getUidSession() {
        AccountManager.getInstance().updateAccount();
        SUidSession uidSession = new SUidSession();
        // uid falls back to 0 when no user profile is loaded, while the account fields below are
        // still filled from AccountManager.
        uidSession.uid = LiveDataManager.getInstance().mUserProfile != null ? LiveDataManager.getInstance().mUserProfile.uid : 0;
        uidSession.openid = AccountManager.getInstance().getOpenId();
        uidSession.access_token = AccountManager.getInstance().getAccessToken();
        uidSession.login_type = AccountManager.getInstance().getLoginType();
        uidSession.appid = AccountManager.getInstance().getAppId();
        uidSession.user_type = 4;
        return uidSession;
    }

    @Override
    public String getWnsCmd() {
        return LiveSdkManager.getInstance().getWnsCmd();
    }
}

/*
 * Static helpers that fill shared fields into report objects before passing them to ReportUtil.
 * Events get a fixed app version, the login type and the game id. Errors also get session ids, the
 * push URL, the user id, the open id and a fixed flag type.
 */
package com.tencent.qgame.livesdk.util;

import android.text.TextUtils;

import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.util.ErrorFields;
import com.tencent.qgame.live.util.ReportFields;
import com.tencent.qgame.live.util.ReportUtil;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;
import com.tencent.qgame.livesdk.webview.AccountManager;

public class LiveSdkReportUtils {

    public static void reportEvent(ReportFields reportFields){
        // A null argument is dropped without being reported.
        if (null != reportFields){
            reportFields.setAppVersion("0.0.1-alpha");
            reportFields.setLoginType(AccountManager.getInstance().getLoginType());
            reportFields.gameId = LiveBroadcastManager.instance().getGameID();
            ReportUtil.reportEvent(reportFields);
        }
    }

    public static void reportErrorMessage(ErrorFields errorFields){
        if (null != errorFields){
            errorFields.appVersion = "0.0.1-alpha";
            errorFields.gameId = LiveBroadcastManager.instance().getGameID();
            // Each of these fields becomes an empty string when there is no current live info or
            // user profile, so the report never carries null for them.
            errorFields.pid = LiveDataManager.getInstance().getCurrentLiveInfo()==null?"":LiveDataManager.getInstance().getCurrentLiveInfo().pid;
            errorFields.sid = LiveDataManager.getInstance().getCurrentLiveInfo()==null?"":LiveDataManager.getInstance().getCurrentLiveInfo().sid;
            errorFields.push_url = LiveDataManager.getInstance().getCurrentLiveInfo()==null?"":LiveDataManager.getInstance().getCurrentLiveInfo().pushUrl;
            errorFields.uid = LiveDataManager.getInstance().mUserProfile == null?"":String.valueOf(LiveDataManager.getInstance().mUserProfile.uid);
            errorFields.loginType = AccountManager.getInstance().getLoginType();
            errorFields.openId =  AccountManager.getInstance().getOpenId();
            errorFields.flagType = "2";
            // A null or empty error message is sent as an empty string.
            errorFields.errorMsg = TextUtils.isEmpty(errorFields.errorMsg) ? "" : errorFields.errorMsg;
            ReportUtil.reportErrorMessage(errorFields);
        }
    }
}

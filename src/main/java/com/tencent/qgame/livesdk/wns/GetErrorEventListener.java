/*
 * Turns WNS request and failure callbacks into error reports sent through LiveSdkReportUtils. Each
 * callback builds an ErrorFields of its own type: unknown for a plain request, WNS for a transport
 * failure and server for a business failure. It fills in the fields it has and reports them. Calls
 * with an empty cmd, or with the report cmd itself, are dropped in all three.
 */
package com.tencent.qgame.livesdk.wns;

import android.text.TextUtils;

import com.tencent.qgame.live.util.ErrorFields;
import com.tencent.qgame.live.util.ExceptionUtil;
import com.tencent.qgame.livesdk.util.LiveSdkReportUtils;
import com.tencent.qgame.wns.listener.IErrorEvent;

public class GetErrorEventListener implements IErrorEvent {

    @Override
    public void onServerRequest(String cmd) {
        if(!TextUtils.isEmpty(cmd) && !"pgg_live_utility_mt_svr.report".equals(cmd)){
            ErrorFields fields = new ErrorFields(ErrorFields.ERROR_TYPE_UNKNOWN);
            // A plain request carries no error code or cmd, only the server-request operation id,
            // so each request that is not excluded yields one report.
            fields.setOperId(ErrorFields.OPER_ID_SERVER_REQUEST);
            LiveSdkReportUtils.reportErrorMessage(fields);
        }
    }

    @Override
    public void onWnsError(int error, String cmd) {
        if(!TextUtils.isEmpty(cmd) && !"pgg_live_utility_mt_svr.report".equals(cmd)){
            ErrorFields fields = new ErrorFields(ErrorFields.ERROR_TYPE_WNS);
            fields.setErrorCode(error).setErrorMsg("wns error").setRequestCmd(cmd);
            LiveSdkReportUtils.reportErrorMessage(fields);
        }
    }

    @Override
    public void onServerError(int error, String cmd) {
        if(!TextUtils.isEmpty(cmd) && !"pgg_live_utility_mt_svr.report".equals(cmd)){
            ErrorFields fields = new ErrorFields(ErrorFields.ERROR_TYPE_SERVER);
            // ExceptionUtil maps the code to a message, and "server error" is passed to it
            // alongside the code.
            fields.setErrorCode(error).setErrorMsg(ExceptionUtil.getErrorMsg(error,"server error")).setRequestCmd(cmd);
            LiveSdkReportUtils.reportErrorMessage(fields);
        }
    }
}

/*
 * Buffers analytics and error records as JSON objects and sends them in batches. Both reportEvent
 * and reportErrorMessage start each record from the shared device columns built once in the static
 * block. Each then adds its own fields, appends the record to sReportList, and calls
 * sendReportRequest once the list holds MAX_COUNT records. flushReportData sends whatever is
 * queued without waiting for a full batch. sendReportRequest turns the queued records into
 * strings, clears the list under its lock, and hands the strings to LiveDataManager.report.
 */
package com.tencent.qgame.live.util;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.component.utils.DeviceInfoUtil;
import com.tencent.component.utils.NetworkUtils;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.presentation.LiveDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class ReportUtil {
    private static final String TAG = "ReportUtil";

    /**
     * Batch size: with 3, the first two records only queue and the third triggers one send of all
     * three.
     */
    private final static int MAX_COUNT = 3;
    /**
     * A Vector, so add and size from the report methods share one monitor with the locked
     * copy-and-clear in sendReportRequest.
     */
    private static volatile Vector<JSONObject> sReportList = new Vector<>(MAX_COUNT);
    /**
     * Built once per process and used as the starting content of every record; if the static block
     * throws partway, records carry only the columns put before the failure.
     */
    private static HashMap<String, Object> sCommonColumns;
    public final static String BUSINESS_TYPE = "1";
    public final static String QUALITY_TYPE = "2";
    public final static String PERFORMANCE_TYPE = "3";
    public final static int USER_ROLE_ANCHOR = 1020;

    static {
        // Runs on first use of the class, so LiveSdkManager must already hold the Application by
        // then; any exception is only logged.
        try {
            sCommonColumns = new HashMap<>();
            sCommonColumns.put("ui", DeviceInfoUtil.getIMEI(LiveSdkManager.getInstance().getApplication()));
            sCommonColumns.put("domain", "1");
            sCommonColumns.put("md", Build.MODEL);
            // Width and height joined by "*", e.g. a 1080 by 1920 display gives "1080*1920".
            sCommonColumns.put("sr", DeviceInfoUtil.getDiplayWidth(LiveSdkManager.getInstance().getApplication()) + "*"
                    + DeviceInfoUtil.getDisplayHeight(LiveSdkManager.getInstance().getApplication()));
            sCommonColumns.put("cn", NetworkUtils.getNetWorkName(LiveSdkManager.getInstance().getApplication()));
        } catch (Exception e) {
            LiveLog.d(TAG, "sCommonColumns put error", e);
        }
    }

    /**
     * Records a user-action event; a null argument is ignored. Profile-based columns are read from
     * LiveDataManager at call time, so with no profile login_id and open_id are "" and aid is "0".
     * An exception from any step is logged and that record is dropped rather than queued.
     */
    public static void reportEvent(ReportFields fields) {
        if (null != fields) {
            // Each record gets its own JSONObject built from the common columns, so the per-record
            // puts below go into this object.
            JSONObject object = new JSONObject(sCommonColumns);
            try {
                object.put("av", fields.appVersion);
                object.put("login_type", fields.loginType);
                object.put("ch", "");
                object.put("report_source", "1");
                object.put("login_id", LiveDataManager.getInstance().mUserProfile != null ? String.valueOf(LiveDataManager.getInstance().mUserProfile.uid) : "");
                object.put("open_id", LiveDataManager.getInstance().mUserProfile != null ? String.valueOf(LiveDataManager.getInstance().mUserProfile.uin) : "");
                // "0" only for ORIENTATION_LANDSCAPE; portrait and any other value give "1".
                object.put("screen_type", DeviceInfoUtil.getCurrentScreenOrien(LiveSdkManager.getInstance().getApplication()) == Configuration.ORIENTATION_LANDSCAPE ? "0" : "1");
                // aid stays "0" unless a profile exists and its role equals USER_ROLE_ANCHOR. For
                // example, role 1020 with uid 42 gives "42", and any other role gives "0".
                String aid = "0";
                if (null != LiveDataManager.getInstance().mUserProfile) {
                    if (USER_ROLE_ANCHOR == LiveDataManager.getInstance().mUserProfile.role) {
                        aid = String.valueOf(LiveDataManager.getInstance().mUserProfile.uid);
                    }
                }
                object.put("aid", aid);
                object.put("page_id", fields.pageId);
                object.put("oper_module", fields.operModule);
                object.put("oper_type", fields.operType);
                object.put("oper_id", fields.operId);
                object.put("game_id", fields.gameId);
                object.put("flag_info", fields.flagInfo);
                object.put("flag_type", "1");
                object.put("room_id", fields.roomId);
                object.put("room_text", fields.roomText);
                object.put("fail_flag", fields.failFlag);
                // Element i becomes key "ext"+i, so a two-element array adds ext0 and ext1; a null
                // extras array throws here, and the catch below drops the record.
                int length = fields.extras.length;
                for (int i = 0; i < length; i++) {
                    object.put("ext" + i, fields.extras[i]);
                }
                sReportList.add(object);

                LiveLog.d(TAG, "reportEvent, report list size=", sReportList.size());
                // Checked after every add, so the record that brings the count to MAX_COUNT is
                // sent together with the ones already waiting.
                if (sReportList.size() >= MAX_COUNT) {
                    LiveLog.d(TAG, "reportEvent, real report");
                    sendReportRequest();
                } else {
                    LiveLog.d(TAG, "reportEvent, just add to list");
                }
            } catch (Exception e) {
                LiveLog.d(TAG, "reportEvent error", e);
            }
        }
    }

    /**
     * Records an error report with the same batching as reportEvent. Every string field that is
     * null or empty is written as "", so its key is always present. Login and open ids come from
     * the fields rather than the user profile.
     */
    public static void reportErrorMessage(ErrorFields fields) {
        if (null != fields) {
            JSONObject object = new JSONObject(sCommonColumns);
            try {
                object.put("av", TextUtils.isEmpty(fields.appVersion) ? "" : fields.appVersion);
                object.put("gameid", TextUtils.isEmpty(fields.gameId) ? "" : fields.gameId);
                object.put("pid", TextUtils.isEmpty(fields.pid) ? "" : fields.pid);
                object.put("sid", TextUtils.isEmpty(fields.sid) ? "" : fields.sid);
                object.put("push_url", TextUtils.isEmpty(fields.push_url) ? "" : fields.push_url);
                object.put("uid", TextUtils.isEmpty(fields.uid) ? "" : fields.uid);
                object.put("login_type", fields.loginType);
                object.put("open_id", TextUtils.isEmpty(fields.openId) ? "" : fields.openId);
                object.put("flag_type", fields.flagType);
                object.put("error_type", fields.errorType);
                object.put("error_code", fields.errorCode);
                object.put("error_msg", TextUtils.isEmpty(fields.errorMsg) ? "" : fields.errorMsg);
                object.put("request_cmd", TextUtils.isEmpty(fields.requestCmd) ? "" : fields.requestCmd);
                object.put("oper_id", fields.operId);
                object.put("oper_result", fields.operResult);
                int length = fields.extras.length;
                for (int i = 0; i < length; i++) {
                    // Same ext0, ext1, ... keying as in reportEvent, with null or empty elements
                    // written as "".
                    object.put("ext" + i, TextUtils.isEmpty(fields.extras[i]) ? "" : fields.extras[i]);
                }
                sReportList.add(object);

                LiveLog.d(TAG, "reportErrorMessage, report list size=", sReportList.size());
                if (sReportList.size() >= MAX_COUNT) {
                    LiveLog.d(TAG, "reportErrorMessage, real report");
                    sendReportRequest();
                } else {
                    LiveLog.d(TAG, "reportErrorMessage, just add to list");
                }
            } catch (Exception e) {
                LiveLog.d(TAG, "reportErrorMessage error", e);
            }
        }
    }


    /**
     * Sends whatever is queued without waiting for MAX_COUNT records; with an empty list nothing
     * is sent.
     */
    public static void flushReportData() {
        LiveLog.d(TAG, "flushReportData, size=", sReportList.size());
        if (sReportList.size() > 0) {
            sendReportRequest();
        }
    }

    /**
     * Shared by both report methods and flushReportData; returns early when nothing is queued.
     */
    private static void sendReportRequest() {
        LiveLog.d(TAG, "sendReportRequest, size=", sReportList.size());
        if (sReportList.size() == 0){
            return;
        }

        // Each record is converted to a string before the list is cleared, so the report call gets
        // a snapshot that later adds cannot change. Copy and clear hold the list's lock, so a
        // record added from another thread meanwhile is neither lost nor read past the end.
        ArrayList<String> events = new ArrayList<>();
        synchronized (sReportList) {
            int size = sReportList.size();
            for (int i = 0; i < size; i++) {
                events.add(sReportList.get(i).toString());
            }
            sReportList.clear();
        }
        // Called after the lock is released, so other threads can keep queuing records while the
        // report runs.
        LiveDataManager.getInstance().report(events);
    }
}

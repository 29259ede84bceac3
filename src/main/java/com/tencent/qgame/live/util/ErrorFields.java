/*
 * Mutable holder for one error or operation report: a type from the ERROR_TYPE_* constants, a code
 * and message, the request command, an operation id and result, and context strings such as uid,
 * pid, sid and gameId. The error and operation setters return this, so a report can be built in
 * one chained expression. The context fields and extras are assigned directly.
 */
package com.tencent.qgame.live.util;

/**
 * 错误统计回调上来的字段.
 */

public class ErrorFields {
    public static final int ERROR_TYPE_UNKNOWN = 0;
    public static final int ERROR_TYPE_WNS = 1;
    public static final int ERROR_TYPE_SERVER = 3;
    public static final int ERROR_TYPE_TX_CLOUD = 4;
    public static final int ERROR_TYPE_APP = 5;
    public static final int ERROR_TYPE_CANCEL = 6;
    public static final int OPER_ID_START_LIVE = 1;
    public static final int OPER_ID_STOP_LIVE = 2;
    public static final int OPER_ID_SERVER_REQUEST = 3;
    public static final int OPER_RESULT_SUCCESS = 1;
    public static final int OPER_RESULT_FAILED = 2;
    // 腾讯云推流开始事件没有回调上来，需要app主动上报
    public static final int PUSH_EVT_PUSH_BEGIN_NOT_RECEIVE = -1000;
    public static final int OPER_ID_LONG_INTERVAL_FRAME_DETECT_REPORT = 2000;
    public static final int OPER_ID_LIVE_END_STAT = 2001;
    public static final int GLES30_GRABBER_ERRORF = 2002;

    public int errorType; //错误类型，见 ERROR_TYPE_* 常量
    public int errorCode;  //错误码 wns错误码，或者游戏服务器错误码，腾讯云错误码
    public String errorMsg;

    public String requestCmd;
    /**
     * Both default to 0, which is neither an OPER_ID_* nor an OPER_RESULT_* value, so 0 means the
     * field was not set.
     */
    public int operId = 0; // 操作类型
    public int operResult = 0; // 操作结果

    public String appVersion;
    public int loginType;
    public String openId;
    public String uid;
    public String pid;
    public String sid;
    public String push_url;
    public String gameId;
    public String flagType;

    /**
     * Ten slots, all null until filled; an index outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String[] extras = new String[10]; // 额外的一些字段

    public ErrorFields() {
    }

    public ErrorFields(int errorType) {
        this.errorType = errorType;
    }

    /**
     * Example chain: new
     * ErrorFields(ERROR_TYPE_SERVER).setErrorCode(361002).setOperId(OPER_ID_START_LIVE).setOperResult(OPER_RESULT_FAILED).
     */
    public ErrorFields setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public ErrorFields setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public ErrorFields setRequestCmd(String cmd) {
        this.requestCmd = cmd;
        return this;
    }

    public ErrorFields setOperId(int operId) {
        this.operId = operId;
        return this;
    }

    public ErrorFields setOperResult(int operResult) {
        this.operResult = operResult;
        return this;
    }
}

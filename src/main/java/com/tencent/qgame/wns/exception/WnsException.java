package com.tencent.qgame.wns.exception;

import android.content.Intent;

/**
 * wns异常类.
 */
public class WnsException extends Exception {

    /**
     * 第三方登陆取得openid,在服务端重复登陆
     */
    public static final int ECODE_OPENID_UID_NONMATCH = 301602;
    /**
     * 第三方登陆取得openid,第三方access_token问题
     */
    public static final int ECODE_WX_ACCESS_TOKEN_ERROR = 301604;
    /**
     * 第三方登陆取得openid,第三方access_token问题
     */
    public static final int ECODE_REFRESH_TOKEN_TIMEOUT = 301605;
    /**
     * 第三方登陆取得openid,第三方access_token问题
     */
    public static final int ECODE_QQ_ACCESS_TOKEN_ERROR = 301603;
    /**
     * 无效的第三方登陆类型
     */
    public static final int ECODE_INVALID_LOGIN_TYPE = 301601;

    public static final int ECODE_PGG_USER_PROFILE_NICK_EXISTED = 300614;//昵称已存在

    /** 异常错误码 **/
    public static final int ERR_CODE_ENCODE_REQUEST_NULL = 1000;    // 编码错误，请求包为null
    public static final int ERR_RSPONSE_PACKAGE = 1001; // 返回包错误

    /**
     * 安全中心，非法用户异常
     */
    public static final int ECODE_SECURE_CENTER_ILLEAGLE_ERROR = 320001;

    /**
     * 异常信息
     */
    public Intent extraIntent;
    /**
     * These four fields are set only by the four-argument constructor. The other constructors
     * leave errorCode at 0 and the rest null.
     */
    private String errMsg;
    private int errorCode;
    private Object resultData;
    private String cmd;

    /**
     * Constructs a new {@code WnsException} that includes the current stack trace.
     */
    public WnsException() {

    }

    /**
     * Constructs a new {@code WnsException} with the current stack trace and the
     * specified detail message.
     * 
     * @param detailMessage
     * the detail message for this exception.
     */
    public WnsException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     * @param cmd 通信的协议CMD
     * @param data 回包数据
     */
    public WnsException(int errorCode, String errorMsg, String cmd, Object data) {
        // The message packs cmd, code and text together so getMessage() carries all three; a null
        // cmd or errorMsg shows up as "null".
        super("WnsException cmd=" + cmd + ",errCode=" + errorCode + ",errMsg=" + errorMsg);
        this.errorCode = errorCode;
        this.errMsg = errorMsg;
        this.cmd = cmd;
        this.resultData = data;
    }

    /**
     * 获取新协议的错误码
     * 
     * @return 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }
    
    public String getErrorMsg(){
    	return errMsg;
    }

    /**
     * 获取当前的Wns Cmd
     * 
     * @return Cmd
     */
    public String getServiceCmd() {
        return cmd;
    }

    /**
     * 获取回包的数据
     * 
     * @return 回包数据
     */
    public Object getResultData() {
        return resultData;
    }

    /**
     * This prints only cmd, code and errMsg. The detail message from WnsException(String) never
     * appears, so such an instance shows "cmd=null, errorCode=0, errorMsg=null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("cmd=").append(cmd).append(", ");
        sb.append("errorCode=").append(errorCode).append(", ");
        sb.append("errorMsg=").append(errMsg);
        return sb.toString();
    }
}

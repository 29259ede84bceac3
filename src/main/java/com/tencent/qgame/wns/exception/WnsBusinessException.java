package com.tencent.qgame.wns.exception;

/**
 * 后台返回的业务错误(回包result code非0).
 */
public class WnsBusinessException extends WnsException {

    /**
     * @param errorCode 后台错误码
     * @param errorMsg  后台错误信息
     * @param cmd       通信的协议CMD
     * @param data      回包数据
     */
    public WnsBusinessException(int errorCode, String errorMsg, String cmd, Object data) {
        super(errorCode, errorMsg, cmd, data);
    }
}

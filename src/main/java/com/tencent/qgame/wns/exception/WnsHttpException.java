package com.tencent.qgame.wns.exception;

/**
 * 通过wns发送的http请求失败, cmd即请求的url.
 */
public class WnsHttpException extends WnsException {

    /**
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     * @param url       请求的url
     */
    public WnsHttpException(int errorCode, String errorMsg, String url) {
        super(errorCode, errorMsg, url, null);
    }
}

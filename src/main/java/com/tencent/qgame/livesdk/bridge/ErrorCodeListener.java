package com.tencent.qgame.livesdk.bridge;

/**
 * Passed through QGameBridge.setErrorCodeListener, where a null listener is only logged and
 * ignored.
 */
public interface ErrorCodeListener {

    /**
     * 错误信息回调
     * @param errorCode
     * @param errorMessage
     */
    void onResult(int  errorCode, String errorMessage);
}

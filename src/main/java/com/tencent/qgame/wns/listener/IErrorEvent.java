package com.tencent.qgame.wns.listener;

/**
 * Wns请求和错误事件监听
 */
public interface IErrorEvent {
    /**
     * 发起请求
     *
     * @param cmd 请求命令
     */
    public void onServerRequest(String cmd);

    /**
     * wns传输错误
     *
     * @param error wns错误码
     * @param cmd   请求命令
     */
    public void onWnsError(int error, String cmd);

    /**
     * 后台业务错误
     *
     * @param error 后台错误码
     * @param cmd   请求命令
     */
    public void onServerError(int error, String cmd);
}

package com.tencent.qgame.wns.listener;

/**
 * Wns事件监听
 */
public interface IWnsEvent {
    /**
     * 解包耗时
     * @param packageInfo 解包信息
     */
    public void decodeRespMsgTime(Object packageInfo);
}

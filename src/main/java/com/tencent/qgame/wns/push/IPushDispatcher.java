package com.tencent.qgame.wns.push;

/**
 * 推送消息的接收者, 在工作线程上被调用
 *
 * @param <T> PushMsg 或 PushCommand
 */
public interface IPushDispatcher<T extends IPushMessage> {
    public void dispatch(T message);
}

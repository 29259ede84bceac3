package com.tencent.qgame.wns.push;

/**
 * 解析后的推送消息: PushMsg(type 0) 或 PushCommand(type 1)
 */
public interface IPushMessage {
}

/*
 * Plain holder of a type 0 push message: its type and the raw JSON string.
 */
package com.tencent.qgame.wns.push;

/**
 * type 0 推送消息, 保留原始json
 */
public class PushMsg implements IPushMessage {
    public int type;
    public String pushStr;
}

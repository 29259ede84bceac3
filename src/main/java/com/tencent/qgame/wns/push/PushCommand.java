/*
 * Plain holder of a type 1 push command, with public fields set directly.
 */
package com.tencent.qgame.wns.push;

/**
 * type 1 推送命令
 */
public class PushCommand implements IPushMessage {
    public String msgId;
    public String pushCmd;
    public String content;
    public long uid;
}

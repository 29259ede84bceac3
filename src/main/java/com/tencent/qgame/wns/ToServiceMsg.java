/*
 * Describes one request to the backend: its command, its timeout, its request packet and an extra
 * Intent. Builder sets only the command and the timeout, which is 30000 ms when setTimeout is not
 * called. The packet is attached after build with setRequestPacket.
 */
package com.tencent.qgame.wns;

import android.content.Intent;

/**
 * 发往后台的业务请求: cmd, 超时和请求包(JceStruct), 由WnsClient编码发送.
 *
 * @param <T> 请求包类型
 */
public class ToServiceMsg<T> {

    /**
     * 默认超时(毫秒)
     */
    public static final int DEFAULT_TIMEOUT = 30 * 1000;

    private String serviceCmd;
    private int timeout = DEFAULT_TIMEOUT;
    private T requestPacket;
    private Intent reqExtraIntent;

    /**
     * Private, so requests are made only through Builder.
     */
    private ToServiceMsg() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    public int getTimeout() {
        return timeout;
    }

    public T getRequestPacket() {
        return requestPacket;
    }

    public void setRequestPacket(T requestPacket) {
        this.requestPacket = requestPacket;
    }

    /**
     * 随请求带上的附加信息, 回包时放进FromServiceMsg
     */
    public Intent getReqExtraIntent() {
        return reqExtraIntent;
    }

    public static class Builder {
        private String cmd;
        private int timeout = DEFAULT_TIMEOUT;

        public Builder setCmd(String cmd) {
            this.cmd = cmd;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * T is picked by the caller's target type; the built message has no request packet and no
         * extra Intent yet.
         */
        public <T> ToServiceMsg<T> build() {
            ToServiceMsg<T> msg = new ToServiceMsg<>();
            msg.serviceCmd = cmd;
            msg.timeout = timeout;
            return msg;
        }
    }
}

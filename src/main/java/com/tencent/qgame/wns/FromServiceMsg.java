/*
 * Holds one reply from the backend: the command it answers, the raw reply bytes, the elapsed time,
 * an extra Intent and the decoded body. Builder fills the transport fields, and build creates the
 * message with data still null; the decoded body is added afterwards through setData.
 */
package com.tencent.qgame.wns;

import android.content.Intent;

/**
 * 后台回包: cmd, 回包字节, 耗时和解码后的业务数据.
 *
 * @param <T> 回包body类型
 */
public class FromServiceMsg<T> {

    private String serviceCmd;
    private byte[] responseBuffer;
    private long responseTime;
    private Intent extraIntent;
    private T data;

    /**
     * Private, so messages are made only through Builder.
     */
    private FromServiceMsg() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    /**
     * wns返回的回包字节
     */
    public byte[] getResponseBuffer() {
        return responseBuffer;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public static class Builder {
        private String cmd;
        private byte[] buffer;
        private long responseTime;
        private Intent extraIntent;

        public Builder setCmd(String cmd) {
            this.cmd = cmd;
            return this;
        }

        public Builder setResponseBuffer(byte[] buffer) {
            this.buffer = buffer;
            return this;
        }

        public Builder setResponseTime(long responseTime) {
            this.responseTime = responseTime;
            return this;
        }

        public Builder setExtraIntent(Intent extraIntent) {
            this.extraIntent = extraIntent;
            return this;
        }

        /**
         * T is chosen at the call site, so one builder can produce a message for any body type;
         * build copies the builder's fields, which stay set if the builder is used again.
         */
        public <T> FromServiceMsg<T> build() {
            FromServiceMsg<T> msg = new FromServiceMsg<>();
            msg.serviceCmd = cmd;
            msg.responseBuffer = buffer;
            msg.responseTime = responseTime;
            msg.extraIntent = extraIntent;
            return msg;
        }
    }
}

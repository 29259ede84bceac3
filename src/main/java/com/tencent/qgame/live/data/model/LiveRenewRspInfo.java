package com.tencent.qgame.live.data.model;

/**
 * Function: 续播rsp Info, the new push address of a live and its new expiry.
 */
public class LiveRenewRspInfo {
    public String pushUrl;
    public int allotDuration;
    public long expireTime;

    @Override
    public String toString() {
        return "LiveRenewRspInfo{" +
                "pushUrl='" + pushUrl + '\'' +
                ", allotDuration=" + allotDuration +
                ", expireTime=" + expireTime +
                '}';
    }
}

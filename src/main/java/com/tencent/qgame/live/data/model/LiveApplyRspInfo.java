package com.tencent.qgame.live.data.model;

/**
 * Function: 申请开播rsp Info, the live that the backend allotted: ids, push/play addresses and
 * how long the push address is valid.
 */
public class LiveApplyRspInfo {
    public String pid;
    public String sid;
    public String pushUrl;
    public String playUrl;
    //分配的直播时长
    public int allotDuration;
    //推流地址过期时间（服务器时间）
    public long expireTime;

    @Override
    public String toString() {
        return "LiveApplyRspInfo{" +
                "pid='" + pid + '\'' +
                ", sid='" + sid + '\'' +
                ", pushUrl='" + pushUrl + '\'' +
                ", playUrl='" + playUrl + '\'' +
                ", allotDuration=" + allotDuration +
                ", expireTime=" + expireTime +
                '}';
    }
}

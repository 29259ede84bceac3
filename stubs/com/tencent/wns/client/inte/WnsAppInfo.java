// Stand-in for the WNS client SDK's application info: the values WnsService is started with.
package com.tencent.wns.client.inte;

public class WnsAppInfo {
    private int appId;
    private String appVersion;
    private String channelId;
    private int whichDns;

    public WnsAppInfo setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public WnsAppInfo setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public WnsAppInfo setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public WnsAppInfo setWhichDns(int whichDns) {
        this.whichDns = whichDns;
        return this;
    }

    public int getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "WnsAppInfo{appId=" + appId + ", appVersion=" + appVersion + ", channelId=" + channelId
                + ", whichDns=" + whichDns + "}";
    }
}

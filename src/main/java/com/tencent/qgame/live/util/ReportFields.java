/*
 * Mutable holder for one operation report, with an operId fixed at construction, context strings,
 * a login type and 31 extra slots. Three setters return this for chaining, and the other fields
 * are assigned directly.
 */
package com.tencent.qgame.live.util;

public class ReportFields {

    public String appVersion;

    public int loginType;

    public String operType;

    public String operModule;

    public String operId;

    public String flagType;

    public String failFlag;

    public String flagInfo;

    public String gameId;

    public String roomId;

    public String pageId;

    public String roomText;

    /**
     * All 31 slots start null, and valid indexes are 0 to 30.
     */
    public String[] extras = new String[31];

    public ReportFields(String operId) {
        this.operId = operId;
    }

    public ReportFields setAppVersion(String version) {
        this.appVersion = version;
        return this;
    }

    public ReportFields setLoginType(int type) {
        this.loginType = type;
        return this;
    }

    public ReportFields setFlagInfo(String info) {
        this.flagInfo = info;
        return this;
    }

}

// Stand-in for the MSDK sign-in service: keeps the one login record its own login call makes.
package com.tencent.msdk.api;

public class WGPlatform {
    private static LoginRet sRecord;

    /**
     * Signs the user in with the given open id and keeps the record.
     */
    public static synchronized void WGLogin(String openId) {
        sRecord = new LoginRet();
        sRecord.flag = 0;
        sRecord.open_id = openId;
    }

    /**
     * Copies the held login record into ret; leaves ret as it is when there is none.
     */
    public static synchronized void WGGetLoginRecord(LoginRet ret) {
        if (sRecord != null) {
            ret.flag = sRecord.flag;
            ret.open_id = sRecord.open_id;
        }
    }
}

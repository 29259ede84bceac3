package com.tencent.qgame.livesdk.webview;

/**
 * The user's account with the game's login service. The uid is the live backend's id of the user,
 * filled in once the profile is known.
 */
public class Account {

    public int loginType;
    public String appId;
    public String openId;
    public String accessToken;
    public int userType;
    private long uid;

    public Account(int loginType, String appId, String openId, String accessToken) {
        this.loginType = loginType;
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}

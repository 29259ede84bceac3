package com.tencent.qgame.live.data.model;

/**
 * Function: 登录用户资料, the profile of the logged-in user.
 */
public class UserProfile {
    public long uid;
    public long uin;
    public String nickName;
    //头像地址
    public String headerUrl;
    //用户角色
    public int role;
    public String channelId;
}

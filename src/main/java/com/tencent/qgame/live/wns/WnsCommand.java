/*
 * String command names for requests to the live utility and barrage services, one constant per
 * operation. They cover login, live start, renew, end and apply, quality reporting, config and
 * barrage fetches, and room admin and silence actions. The class holds constants only.
 */
package com.tencent.qgame.live.wns;

public class WnsCommand {
    //登录直播
    public static final String CMD_LOGIN_AUTH = "pgg_live_utility_mt_svr.get_user_info";
    // 直播开始
    public static final String CMD_START_LIVE = "pgg_live_utility_mt_svr.live_start";
    // 直播续延
    public static final String CMD_RENEW_LIVE = "pgg_live_utility_mt_svr.live_renew";
    // 直播结束
    public static final String CMD_END_LIVE = "pgg_live_utility_mt_svr.live_end";
    // 直播申请
    public static final String CMD_APPLY_LIVE = "pgg_live_utility_mt_svr.live_apply";
    // 上报直播质量指标数据
    public static final String CMD_REPORT = "pgg_live_utility_mt_svr.report";
    // 获取全局配置
    public static final String CMD_GET_MODEL_CONFIG = "pgg_live_utility_mt_svr.get_model_conf";
    // 获取弹幕设置
    public static final String CMD_GET_USER_CONFIG = "pgg_live_utility_mt_svr.get_user_conf";
    // 获取弹幕
    public static final String CMD_QGAME_GET_LIVE_DANMAKU = "pgg_live_barrage_svr.get_barrage";

    // 设置管理员
    public static final String CMD_LIVE_ADD_ADMIN = "pgg_live_utility_mt_svr.add_admin";
    // 取消管理员
    public static final String CMD_LIVE_CANCEL_ADMIN = "pgg_live_utility_mt_svr.cancel_admin";
    // 禁言
    public static final String CMD_LIVE_SILENCE_USER = "pgg_live_utility_mt_svr.banned_user";

}

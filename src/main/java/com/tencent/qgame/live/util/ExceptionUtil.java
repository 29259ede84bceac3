/*
 * Defines the request error codes (361001 to 361019, with the timeout stored as -361014) and the
 * push callback codes (-1301 to -1307). A message for each code is put into a static SparseArray
 * when the class loads. getErrorMsg resolves a message from that table but prefers a non-empty
 * message passed in by the caller.
 */
package com.tencent.qgame.live.util;

import android.text.TextUtils;
import android.util.SparseArray;

/**
 * 返回Exception的错误信息
 */

public class ExceptionUtil {
    // 以下是请求错误码定义
    public static final int ECODE_PGG_LIVE_UTILITY_INTERNAL_ERROR = 361001; // 内部请求错误
    /**
     * The request codes run one after another from 361001, one per failure kind; only the timeout
     * breaks the pattern by being negative.
     */
    public static final int ECODE_PGG_LIVE_UTILITY_LIVE_APPLY_FAILED = 361002; // 申请直播失败
    public static final int ECODE_PGG_LIVE_UTILITY_LIVE_RENEW_FAILED = 361003; // 直播续期失败
    public static final int ECODE_PGG_LIVE_UTILITY_LIVE_START_FAILED = 361004; // 开始直播失败
    public static final int ECODE_PGG_LIVE_UTILITY_LIVE_END_FAILED = 361005; // 结束直播失败
    public static final int ECODE_PGG_LIVE_UTILITY_INVALID_UID = 361006; // 传入的uid非法
    public static final int ECODE_PGG_LIVE_UTILITY_INVALID_APPID = 361007; // 没有对应的appid
    public static final int ECODE_PGG_LIVE_UTILITY_GET_PROGRAM_INFO_FAILED = 361008; // 获取当前直播信息失败
    public static final int ECODE_PGG_LIVE_UTILITY_INVALID_PROGRAM_STATUS = 361009; // 该节目id不是待直播状态
    public static final int ECODE_PGG_LIVE_UTILITY_PROGRAM_NOT_LIVE = 361010; // 该节目id不是正在直播
    public static final int ECODE_PGG_LIVE_UTILITY_GET_USER_ROLE_FAILED = 361011; // 查询用户角色错误
    public static final int ECODE_PGG_LIVE_UTILITY_INVALID_GAME_ID = 361012; // game_id不合法
    public static final int ECODE_PGG_LIVE_UTILITY_CU_LIMIT = 361013; // 平台同时在线数达到上限阈值, 暂时不能新开播
    /**
     * Negative, unlike its neighbours, so a lookup with 361014 finds nothing because the table key
     * is -361014.
     */
    public static final int ECODE_PGG_LIVE_UTILITY_TIME_OUT = -361014; // 请求超时
    public static final int ECODE_PGG_LIVE_UTILITY_INVALID_PARAM = 361015; // 参数非法
    public static final int ECODE_PGG_LIVE_UTILITY_GET_CONFIGURE_FAILED = 361016; // 获取配置失败
    public static final int ECODE_PGG_LIVE_UTILITY_INVALID_LOGIN_TYPE = 361017; // 无效的登录态类型(非手Q)
    public static final int ECODE_PGG_LIVE_UTILITY_PERMISSION_DENIED = 361018; // 用户权限不足(被封禁)
    public static final int ECODE_PGG_LIVE_UTILITY_NOT_IN_WHITELIST = 361019; // 不在白名单
    // 以下是推流回调错误码定义
    public static final int PUSH_ERR_OPEN_CAMERA_FAIL = -1301; // 打开摄像头失败
    /**
     * Push callback codes are negative and far from the request range, so both groups share one
     * table without colliding.
     */
    public static final int PUSH_ERR_OPEN_MIC_FAIL = -1302; // 打开麦克风失败
    public static final int PUSH_ERR_VIDEO_ENCODE_FAIL = -1303; // 视频编码失败
    public static final int PUSH_ERR_AUDIO_ENCODE_FAIL = -1304; // 音频编码失败
    public static final int PUSH_ERR_UNSUPPORTED_RESOLUTION = -1305; // 不支持的视频分辨率
    public static final int PUSH_ERR_UNSUPPORTED_SAMPLERATE = -1306; // 不支持的音频采样率
    public static final int PUSH_ERR_NET_DISCONNECT = -1307; // 网络断连,且经三次抢救无效,可以放弃治疗

    /**
     * Holds 26 entries, 19 request codes plus 7 push codes, so the initial capacity of 32 covers
     * them without growing. SparseArray keeps int keys unboxed, and put replaces any earlier value
     * for the same key, so each code must appear only once.
     */
    private static final SparseArray<String> sparseArray = new SparseArray<>(32);


    static {
        // The table is filled once in the static initializer, which runs before any call to
        // getErrorMsg, and it is never modified afterwards.
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_INTERNAL_ERROR, "系统内部错误");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_LIVE_APPLY_FAILED, "推流地址申请失败");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_LIVE_RENEW_FAILED, "推流地址续期失败");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_LIVE_START_FAILED, "节目开播失败");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_LIVE_END_FAILED, "节目结束失败");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_INVALID_UID, "uid不合法");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_INVALID_APPID, "appid不合法");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_GET_PROGRAM_INFO_FAILED, "获取当前节目信息失败");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_INVALID_PROGRAM_STATUS, "该节目id不是待直播状态");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_PROGRAM_NOT_LIVE, "该节目id不是正在直播状态");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_GET_USER_ROLE_FAILED, "查询用户角色失败");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_INVALID_GAME_ID, "game_id不合法");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_CU_LIMIT, "平台同时在线数达到上限阈值, 暂时不能新开播");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_TIME_OUT, "请求超时");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_INVALID_PARAM, "参数无效");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_GET_CONFIGURE_FAILED, "拉取配置失败");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_INVALID_LOGIN_TYPE, "无效的登录态类型(非手Q)");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_PERMISSION_DENIED, "用户权限不足(被封禁)");
        sparseArray.put(ECODE_PGG_LIVE_UTILITY_NOT_IN_WHITELIST, "不在白名单");

        // Push codes go into the same table, so getErrorMsg serves both groups with a single
        // lookup.
        sparseArray.put(PUSH_ERR_OPEN_CAMERA_FAIL, "打开摄像头失败");
        sparseArray.put(PUSH_ERR_OPEN_MIC_FAIL, "打开麦克风失败");
        sparseArray.put(PUSH_ERR_VIDEO_ENCODE_FAIL, "视频编码失败");
        sparseArray.put(PUSH_ERR_AUDIO_ENCODE_FAIL, "音频编码失败");
        sparseArray.put(PUSH_ERR_UNSUPPORTED_RESOLUTION, "不支持的视频分辨率");
        sparseArray.put(PUSH_ERR_UNSUPPORTED_SAMPLERATE, "不支持的音频采样率");
        sparseArray.put(PUSH_ERR_NET_DISCONNECT, "网络断连,且经三次抢救无效,可以放弃治疗");
    }


    // 服务端返回的错误信息优先，否则使用本地错误码对应的信息
    public static String getErrorMsg(int code, String msg) {
        // SparseArray.get returns null for a code that was never registered, so errorMsg may start
        // out null.
        String errorMsg = sparseArray.get(code);
        // TextUtils.isEmpty treats null and "" alike, so only a message with at least one
        // character overrides the table. For example, getErrorMsg(361019, null) gives the
        // registered text, getErrorMsg(361019, "x") gives "x", and getErrorMsg(42, "") gives null.
        if (!TextUtils.isEmpty(msg)) {
            errorMsg = msg;
        }
        return errorMsg;
    }


}

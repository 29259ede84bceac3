/*
 * Fixed SDK values: the app name and version, web page URL templates for the release and test
 * hosts, and the Unity bridge object and method names.
 */
package com.tencent.qgame.livesdk;

public class LiveSdkConstants {
    /***************常量配置类**************/
    public final static boolean IS_PUBLIC_VERSION = (LiveSdkSetting.environmentType == LiveSdkSetting.ENVIRONMENT_RELEASE);
    public final static String APP_NAME = "com.tencent.qgamekit";
    public final static String VERSION = "0.0.1-alpha";
    public final static int VERSION_CODE = 1;
    /**
     * Hall templates have one %s for egame_id; the stopped-page templates have two, egame_id then
     * pid, so they need two arguments.
     */
    public final static String LIVE_HALL_URL = "http://live.example/sdk/index?egame_id=%s&_pggwv=16";
    public final static String LIVE_STOPPED_URL = "http://live.example/sdk/livestatus?egame_id=%s&pid=%s&_pggwv=16";

    public final static String DEBUG_LIVE_STOPPED_URL =
            "http://test.live.example/sdk/livestatus?egame_id=%s&pid=%s&_pggwv=16";
    public final static String DEBUG_LIVE_HALL_URL =
            "http://test.live.example/sdk/index?egame_id=%s&_pggwv=16";


    public static final String PROCESS = " qgame";
    /***************Unity 接口常量*************/
    public final static String UNITY_GAME_OBJECT = "QGameKitAndroidBridge";
    public final static String UNITY_RECEIVE_MESSAGE_METHOD = "JavaMessage";

}

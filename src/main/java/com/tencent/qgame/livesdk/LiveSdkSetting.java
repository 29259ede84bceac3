/*
 * Holds a mutable environment switch that defaults to release; LiveSdkConstants reads it once when
 * that class loads.
 */
package com.tencent.qgame.livesdk;

public class LiveSdkSetting {


    /**
     *  环境配置
     */
    public final static int ENVIRONMENT_RELEASE = 0;
    public final static int ENVIRONMENT_DEBUG = 1;
    public static int environmentType = ENVIRONMENT_RELEASE;
}

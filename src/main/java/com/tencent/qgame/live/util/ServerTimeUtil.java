/*
 * Static pass-throughs to the WnsManager singleton's server clock: one stores a value there and
 * the other reads it back.
 */
package com.tencent.qgame.live.util;

import com.tencent.qgame.wns.WnsManager;

/**
 * 服务器时间(秒), 即WnsManager按回包时间维护的时钟
 */
public class ServerTimeUtil {

    public static void setServerTime(long serverTime) {
        WnsManager.getInstance().setServerTime(serverTime);
    }

    public static long getServerTime() {
        return WnsManager.getInstance().getServerTime();
    }
}

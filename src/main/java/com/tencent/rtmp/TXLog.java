package com.tencent.rtmp;

import android.util.Log;

/**
 * Log of the RTMP SDK, written to the system log.
 */
public class TXLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Sends GSDK debug and error messages to Android's log under one shared tag.
 */
package com.tencent.gsdk.utils;

import android.util.Log;

/**
 * GSDK 日志，写入系统日志
 */
public class Logger {
    private static final String TAG = "GSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

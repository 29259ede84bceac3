/*
 * Passes info and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.tencent.component.utils;

import android.util.Log;

/**
 * Log facade over android.util.Log.
 */
public class GLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

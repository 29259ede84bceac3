/*
 * Reports whether the running Android version is Honeycomb or newer.
 */
package com.tencent.component.webview.utils;

import android.os.Build;

public class VersionUtils {
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}

package com.tencent.component.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Facts about the device and the app that are reported to the backend and used to pick a
 * capture solution.
 */
public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    /**
     * @return the major OpenGL ES version that the device configuration declares, e.g. 3 for
     *         GLES 3.0; 0 when it is unknown
     */
    public static int getOpenGlEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        return info == null ? 0 : info.reqGlEsVersion >> 16;
    }

    /**
     * @return the device id, or "" when it can't be read (e.g. without READ_PHONE_STATE)
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            GLog.i(TAG, "getIMEI failed: " + e);
            return "";
        }
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /**
     * @return the full display width in pixels in the current orientation
     */
    public static int getDiplayWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * @return the full display height in pixels in the current orientation
     */
    public static int getDisplayHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    public static int getDisplayDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * @return Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT
     */
    public static int getCurrentScreenOrien(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * @return the total memory in kB, from MemTotal of /proc/meminfo; 0 when it can't be read
     */
    public static long getSystemTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D+", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            GLog.i(TAG, "getSystemTotalMemory failed: " + e);
        }
        return 0;
    }

    public static int getCpuNumber() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * @return the app's versionName, or "" when unknown
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return the application meta-data value for name as text (numbers included), or "" when
     *         it is missing
     */
    public static String getAppMetaValue(Context context, String name) {
        Bundle data = PackageUtils.getApplicationMetaInfo(context);
        Object value = data == null ? null : data.get(name);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * @param key the meta-data name the install channel is kept under
     */
    public static String getChannelName(Context context, String key) {
        return getAppMetaValue(context, key);
    }
}

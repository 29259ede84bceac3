/*
 * Device and storage queries, each a static call. APP_ROOT, which init() repoints to the app's
 * files directory, is the path getSystemAvailableSize measures. Free-space results are in KB and
 * fall back to 0 on any exception. System properties are read by running getprop in a child
 * process, and isMIUI caches the result of checkMIUI in two static flags. The other checks look
 * for a Build method by reflection and for an activity that handles the screen-capture intent.
 */
package com.tencent.qgame.livesdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.qgame.live.util.LiveLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class SystemUtil {

    public static String TAG = "SystemUtil";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * Default path used until init() is called with a context. It keeps a trailing slash.
     */
    public static String APP_ROOT = "/data/data/com.tencent.mobileqq/files/";

    /**
     * isCheckMiui records that the property check has already run, so later isMIUI calls return
     * the cached isMiui.
     */
    static boolean isCheckMiui = false;
    static boolean isMiui = false;

    /**
     * Reinit the value
     */
    public static void init(Context context) {
        if (context != null) {
            // Uses the application context's files directory and appends "/" to match the default
            // format.
            APP_ROOT = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
        }
    }


    public static boolean isExistSDCard() {
        boolean result = false;
        try {
            // Only MEDIA_MOUNTED counts. A read-only mount or any other state gives false.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }


    @SuppressWarnings("deprecation")
    public static long getSDCardAvailableSize() {
        long result = 0;

        try {
            File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            // Free blocks times block size, converted to KB. Example: 1,000 blocks of 4,096 bytes
            // give 4,000.
            result = availableBlocks * blockSize / 1024;
        } catch (Exception ex) {
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    public static long getSystemAvailableSize() {
        long result = 0;
        try {
            // Measures whichever filesystem holds APP_ROOT, so the result depends on whether
            // init() ran first.
            StatFs statFs = new StatFs(APP_ROOT);
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            result = availableBlocks * blockSize / 1024;
        } catch (Exception ex) {
        }

        return result;
    }

    public static boolean isMIUI() {
        if (isCheckMiui) {
            return isMiui;
        } else {
            checkMIUI();
            return isMiui;
        }
    }

    /**
     * Sets the cached flag to true if any of the three properties reads back non-empty.
     * TextUtils.isEmpty treats both null and "" as absent.
     */
    public static void checkMIUI() {
        isCheckMiui = true;
        isMiui = !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_CODE))
                || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME))
                || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_INTERNAL_STORAGE));
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Returns only the first line of the command output. readLine gives null when there is
            // no output, and an IOException also returns null.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            LiveLog.e(TAG, "getSystemProperty ", ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LiveLog.e(TAG, "getSystemProperty Exception while closing InputStream", e);
                }
            }
            if (p != null) {
                // Destroys the child process after each read so that no getprop process is left
                // running.
                p.destroy();
            }
        }
        return line;
    }

    public static boolean isFlyme() {
        try {
            // getMethod throws NoSuchMethodException when Build has no public hasSmartBar, so
            // reaching the return means the method exists.
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }

    public static boolean isSupportMediaProjection(Context context) {
        boolean isSupport = false;
        // SDK_INT above 20 means API 21 or later, where MediaProjectionManager is available. Older
        // devices return false.
        if (Build.VERSION.SDK_INT > 20) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.
                    getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mediaProjectionManager != null) {
                Intent intent = mediaProjectionManager.createScreenCaptureIntent();
                PackageManager packageManager = context.getPackageManager();
                if (intent != null && packageManager != null) {
                    // resolveActivity returns null when no activity handles the screen-capture
                    // intent, so support means some activity can answer it.
                    ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER);
                    if (resolveInfo != null) {
                        isSupport = true;
                    } else {
                        isSupport = false;
                    }
                }
            }
        }

        return isSupport;
    }


}

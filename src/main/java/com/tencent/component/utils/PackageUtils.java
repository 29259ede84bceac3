package com.tencent.component.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's own package information.
 */
public class PackageUtils {
    /**
     * @return the application's meta-data from the manifest, or null when it has none
     */
    public static Bundle getApplicationMetaInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

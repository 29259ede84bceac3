package com.tencent.component.utils;

import android.content.Context;

/**
 * Holds the application context that the storage classes read. The host hands it in once, with
 * {@link #setAppContext(Context)}, before the first storage is used.
 */
public class Configuration {
    private static final Configuration sInstance = new Configuration();

    private volatile Context mAppContext;

    public static Configuration getInstance() {
        return sInstance;
    }

    /**
     * Keeps the application context of the given context.
     */
    public static void setAppContext(Context context) {
        sInstance.mAppContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return mAppContext;
    }
}

/*
 * Holds one process-wide GSDK instance, made when the class loads, which keeps the application
 * context passed through init.
 */
package com.tencent.gsdk.api;

import android.content.Context;

/**
 * GSDK 全局状态：游戏启动时调用 {@link #init(Context)} 传入 context，内部保存其 ApplicationContext
 */
public class GSDKSystem {
    private static final GSDKSystem sInstance = new GSDKSystem();

    private Context mApplicationContext;

    public static GSDKSystem getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    /**
     * Returns null until init has run.
     */
    public Context getApplicationContext() {
        return mApplicationContext;
    }
}

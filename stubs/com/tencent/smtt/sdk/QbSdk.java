// Stand-in for the X5 web SDK: QbSdk, its set-up entry. No X5 core is ever loaded; pages use the system core.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);

        void onCoreInitFinished();
    }

    /**
     * Version of the loaded X5 core: 0, none is loaded.
     */
    public static int getTbsVersion(Context context) {
        return 0;
    }

    /**
     * Prepares the web core: there is nothing to load, so the callback hears at once that the
     * core is ready and that views use the system core (false).
     */
    public static void preInit(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}

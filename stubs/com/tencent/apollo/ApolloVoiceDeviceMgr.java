// Stand-in for the Apollo voice engine's device manager: logs the initialisation.
package com.tencent.apollo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class ApolloVoiceDeviceMgr {
    private static final String TAG = "ApolloVoice";

    public static void ApolloVoiceDeviceInit(Context context, Activity activity) {
        Log.i(TAG, "ApolloVoiceDeviceInit " + context + " " + activity);
    }
}

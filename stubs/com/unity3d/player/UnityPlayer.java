// Stand-in for the Unity engine's player: the SDK only sends messages to the game's scripts.
package com.unity3d.player;

import android.util.Log;

/**
 * Logs each message the SDK sends to a Unity game object instead of delivering it to a script.
 */
public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}

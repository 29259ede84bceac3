/*
 * Unity player activity that initializes the Apollo voice device manager with the application and
 * itself. It does this right after the base onCreate, so voice setup runs once the Unity player
 * has been created.
 */
package com.tencent.qgame.livesdk.activity;

import android.os.Bundle;

import com.tencent.apollo.ApolloVoiceDeviceMgr;
import com.unity3d.player.UnityPlayerActivity;

public class ApolloUnityPlayerActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloVoiceDeviceMgr.ApolloVoiceDeviceInit(getApplication(), this);
    }
}

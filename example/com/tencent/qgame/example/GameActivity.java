package com.tencent.qgame.example;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.data.model.VideoDanmaku;
import com.tencent.qgame.livesdk.bridge.Unity3D;
import com.tencent.qgame.livesdk.webview.Account;
import com.tencent.qgame.livesdk.wns.GetErrorEventListener;
import com.tencent.qgame.livesdk.wns.GetLiveSdkDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's side of the SDK: starts the SDK, creates the Unity3D bridge with the player's account
 * and the game's listeners, and prints the live statuses and viewers' comments it hears.
 */
public class GameActivity extends Activity {

    static final String GAME_ID = "1104466820";
    private static final String[] STATUS = {"UNKNOWN", "UNINIT", "SETUP", "STARTING", "STARTED", "PAUSED",
            "STOPPING", "STOPPED", "ERROR"};

    Unity3D bridge;
    /** Every line the game printed, in order. */
    final List<String> printed = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started as BrowserActivity starts it, for a game that opens no hall page first.
        if (!LiveSdkManager.getInstance().isInit) {
            LiveSdkManager.getInstance().initLiveSDK(getApplication(), new GetLiveSdkDataListener());
            LiveSdkManager.getInstance().setErrorEventListener(new GetErrorEventListener());
            LiveSdkManager.getInstance().isInit = true;
        }
        bridge = new Unity3D(this, GAME_ID, 1280, 720);
        bridge.setLiveStatusChangedListener(status -> print(STATUS[status]));
        bridge.setCommentReceiveListener(comments -> {
            for (VideoDanmaku comment : comments) {
                print(comment.nick + ": " + comment.msgContent);
            }
        });
        bridge.setErrorCodeListener((code, message) -> print("error " + code + " " + message));
        bridge.setup(() -> new Account(1, "example-app", "example-player", "example-token"));
    }

    /** One frame of the game's render loop. */
    void renderFrame() {
        bridge.frameUpdated();
    }

    void startLive() {
        bridge.startLiveBroadcast("Example live", "Example room");
    }

    void stopLive() {
        bridge.stopLiveBroadcast();
    }

    @Override
    protected void onDestroy() {
        bridge.tearDown();
        super.onDestroy();
    }

    private void print(String line) {
        System.out.println(line);
        printed.add(line);
    }
}

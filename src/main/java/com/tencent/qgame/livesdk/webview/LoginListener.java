package com.tencent.qgame.livesdk.webview;

/**
 * Told when the game has updated the user's account.
 */
public interface LoginListener {

    void onLoginFinished();

    void onLogout();
}

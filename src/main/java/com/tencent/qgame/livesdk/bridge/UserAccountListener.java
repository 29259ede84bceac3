package com.tencent.qgame.livesdk.bridge;

import com.tencent.qgame.livesdk.webview.Account;

/**
 * Supplied by the game: hands the SDK the account the player is logged in with, or null when
 * nobody is logged in.
 */
public interface UserAccountListener {

    Account getUserAccount();
}

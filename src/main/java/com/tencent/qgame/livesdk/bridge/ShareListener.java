package com.tencent.qgame.livesdk.bridge;

import com.tencent.qgame.livesdk.webview.ShareContent;

/**
 * Implemented by the game to share what a live hall page asks to share.
 */
public interface ShareListener {

    void share(ShareContent content);
}

/*
 * A plain holder of share fields; DataPlugin fills it from a setShareInfo call and passes it to
 * the ShareListener.
 */
package com.tencent.qgame.livesdk.webview;

public class ShareContent {

    public String fopenId;

    /**
     * 定制分享文案
     */
    public String title;

    /**
     * 定制分享文案
     */
    public String description;

    /**
     * 定制跳转url
     */
    public String targetUrl;

    public String imageUrl;
}

package com.tencent.qgame.live.data.model;

/**
 * Function: 开播rsp Info, the share texts of a started live.
 */
public class LiveStartRspInfo {
    public String shareTitle;
    public String shareSubtitle;
    public String targetUrl;
}

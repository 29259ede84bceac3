/*
 * Plain holder for the reply to an HTTP request sent through wns: the HTTP status, wns codes and
 * message, headers and body text.
 */
package com.tencent.qgame.wns;

import java.util.List;
import java.util.Map;

/**
 * 通过wns发送的http请求的回包
 */
public class HttpResponseMsg {
    public int httpCode;
    public int wnsCode;
    public int wnsSubCode;
    public String wnsMsg;
    public long contentLen;
    public Map<String, List<String>> headerFields;
    public String content;

    @Override
    public String toString() {
        // Leaves out headerFields and content, so logging it does not print the body.
        return "HttpResponseMsg{httpCode=" + httpCode + ", wnsCode=" + wnsCode + ", wnsSubCode=" + wnsSubCode
                + ", wnsMsg=" + wnsMsg + ", contentLen=" + contentLen + "}";
    }
}

/*
 * Plain holder for an HTTP request sent through wns; a new one is a GET with a 30000 ms timeout,
 * no headers and UTF-8 reply text.
 */
package com.tencent.qgame.wns;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过wns发送的http请求
 */
public class HttpRequestMsg {
    /**
     * "GET" 或 "POST"
     */
    public String method = "GET";
    public String url;
    /**
     * 超时(毫秒)
     */
    public int timeout = 30 * 1000;
    /**
     * 请求头
     */
    public Map<String, String> requestPropertys = new HashMap<>();
    /**
     * 回包内容的字符集
     */
    public String contentCharset = "UTF-8";
}

// Stand-in for the WNS client SDK's HTTP response: what WnsAsyncHttpRequest read from the server.
package com.tencent.wns.client.inte;

import java.util.List;
import java.util.Map;

public class WnsAsyncHttpResponse {
    int httpResponseCode;
    int wnsCode;
    String wnsMessage;
    Map<String, List<String>> headerFields;
    byte[] content;

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    /**
     * 0 when the server answered, else the request failed before an answer (wnsMessage tells why).
     */
    public int getWnsCode() {
        return wnsCode;
    }

    public int getWnsSubCode() {
        return 0;
    }

    public String getWnsMessage() {
        return wnsMessage;
    }

    public long getContentLength() {
        return content == null ? 0 : content.length;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public byte[] getContent() {
        return content;
    }
}

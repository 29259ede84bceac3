// Stand-in for the WNS client SDK's HTTP request: runs the request with HttpURLConnection on a
// worker thread and hands the answer to the listener there.
package com.tencent.wns.client.inte;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class WnsAsyncHttpRequest {

    /**
     * wnsCode of a request that got no answer (connection or read failure, timeout).
     */
    public static final int ERR_NETWORK = 2;

    public interface Listener {
        void onResponse(WnsAsyncHttpResponse response);
    }

    private final String method;
    private final URL url;
    private int timeout = 30 * 1000;
    private final Map<String, String> properties = new LinkedHashMap<>();

    WnsAsyncHttpRequest(String method, URL url) {
        this.method = method;
        this.url = url;
    }

    public void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    public void addRequestProperty(String key, String value) {
        properties.put(key, value);
    }

    public void execute(final Listener listener) {
        WnsService.WORKER.execute(() -> listener.onResponse(run()));
    }

    private WnsAsyncHttpResponse run() {
        WnsAsyncHttpResponse response = new WnsAsyncHttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for (Map.Entry<String, String> e : properties.entrySet()) {
                conn.addRequestProperty(e.getKey(), e.getValue());
            }
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.getOutputStream().close();
            }
            response.httpResponseCode = conn.getResponseCode();
            response.headerFields = conn.getHeaderFields();
            InputStream in = response.httpResponseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                try (InputStream is = in) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = is.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    response.content = out.toByteArray();
                }
            }
        } catch (IOException e) {
            response.wnsCode = ERR_NETWORK;
            response.wnsMessage = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}

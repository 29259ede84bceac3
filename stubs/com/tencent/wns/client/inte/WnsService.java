// Stand-in for the WNS client SDK's service: requests go to the in-process live backend stand-in
// (com.tencent.wns.client.server.LiveBackend) on a worker thread; HTTP goes out for real.
package com.tencent.wns.client.inte;

import android.app.Application;

import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.wns.client.server.LiveBackend;

import java.io.IOException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WnsService {
    private static final String TAG = "WnsService";

    /**
     * wnsCode of a call made before initAndStartWns.
     */
    public static final int ERR_NOT_STARTED = 1;

    static final ExecutorService WORKER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "wns-worker");
        t.setDaemon(true);
        return t;
    });

    private volatile WnsAppInfo appInfo;
    private volatile long wid;
    private volatile String boundUid;

    WnsService() {
    }

    public void initAndStartWns(Application application, WnsAppInfo info) {
        appInfo = info;
        if (wid == 0) {
            wid = 1 + (new Random().nextLong() >>> 1) % 1_000_000_000L;
        }
        WnsClientLog.i(TAG, "started " + info + ", wid=" + wid);
    }

    /**
     * The app info WNS was started with, or null before initAndStartWns.
     */
    public WnsAppInfo getAppInfo() {
        return appInfo;
    }

    public long getWid() {
        return wid;
    }

    /**
     * The cmd and timeout arguments are ignored here: the backend takes the command from the
     * encoded packet, and a reply is never cut off by the timeout as it would be in the real
     * service.
     */
    public void sendRequest(String cmd, int timeout, final byte[] data, final IWnsCallback.WnsTransferCallback callback) {
        final boolean started = appInfo != null;
        WORKER.execute(() -> {
            final int code = started ? 0 : ERR_NOT_STARTED;
            final byte[] reply = started ? LiveBackend.handle(data) : null;
            callback.onTransferFinished(new IWnsResult.IWnsTransferResult() {
                @Override
                public int getWnsCode() {
                    return code;
                }

                @Override
                public byte[] getBusiBuffer() {
                    return reply;
                }
            });
        });
    }

    /**
     * @param method 1 = POST, 0 = GET
     */
    public WnsAsyncHttpRequest createWnsAsyncHttpRequest(int method, String url) throws IOException {
        return new WnsAsyncHttpRequest(method == 1 ? "POST" : "GET", new URL(url));
    }

    public void bind(String uid, final IWnsCallback.WnsBindCallback callback) {
        final int code = appInfo != null ? 0 : ERR_NOT_STARTED;
        if (code == 0) {
            boundUid = uid;
        }
        WORKER.execute(() -> callback.onBindFinished(() -> code));
    }

    public void unbind(String uid, final IWnsCallback.WnsUnbindCallback callback) {
        final int code = appInfo != null && uid != null && uid.equals(boundUid) ? 0 : ERR_NOT_STARTED;
        if (code == 0) {
            boundUid = null;
        }
        WORKER.execute(() -> callback.onUnbindFinished(() -> code));
    }
}

package com.tencent.qgame.wns;

import android.app.Application;

import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.livesdk.webview.Account;
import com.tencent.qgame.livesdk.webview.AccountManager;
import com.tencent.qgame.livesdk.wns.GetLiveSdkDataListener;
import com.tencent.wns.client.server.LiveBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/**
 * Shared by the tests that talk to the live backend stand-in: starts the SDK as the host does and
 * waits for a request's answer while pumping the main looper.
 */
public final class WnsTestSupport {

    private WnsTestSupport() {
    }

    /**
     * Resets the backend, starts the SDK from the manifest's meta-data and logs in a player with
     * the given openid (an empty one means nobody is logged in).
     */
    public static Application startSdk(String openId) {
        LiveBackend.reset();
        Application app = RuntimeEnvironment.getApplication();
        LiveSdkManager.getInstance().initLiveSDK(app, new GetLiveSdkDataListener());
        AccountManager.getInstance().setTestAccount(new Account(1, "test_app", openId, "token"));
        return app;
    }

    /** The single item of the observable, or what it failed with; waits at most 10 s. */
    public static <T> T await(Observable<T> observable) throws Throwable {
        final AtomicReference<T> item = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        observable.subscribe(item::set, e -> {
            error.set(e);
            done.countDown();
        }, done::countDown);
        waitFor(done);
        if (error.get() != null) {
            throw error.get();
        }
        return item.get();
    }

    /** Waits at most 10 s for the latch, pumping the main looper meanwhile. */
    public static void waitFor(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }
}

package com.tencent.qgame.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.qgame.livesdk.webview.Account;
import com.tencent.qgame.livesdk.webview.AccountManager;
import com.tencent.qgame.livesdk.wns.GetLiveSdkDataListener;
import com.tencent.wns.client.server.LiveBackend;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.Observable;

/**
 * Starts the SDK as a game does, against a fresh live backend stand-in and with a signed-in
 * account, and waits for results while pumping the main looper.
 */
public abstract class LiveBackendTestBase {

    protected static final String GAME_ID = "1104466820";

    @Before
    public void startSdk() {
        LiveSdkManager.getInstance()
                .initLiveSDK(RuntimeEnvironment.getApplication(), new GetLiveSdkDataListener());
        LiveBackend.reset();
        AccountManager.getInstance().setTestAccount(new Account(1, "app", "openid-data-test", "token"));
        AccountManager.getInstance().updateAccount();
    }

    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Subscribes and returns the first item, which must come on the main thread; an error is
     * rethrown.
     */
    protected static <T> T first(Observable<T> observable) throws Throwable {
        AtomicReference<Object> result = new AtomicReference<>();
        observable.subscribe(item -> result.set(onMain(item)), error -> result.set(onMain(error)));
        await(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw (Throwable) result.get();
        }
        @SuppressWarnings("unchecked")
        T value = (T) result.get();
        return value;
    }

    private static Object onMain(Object result) {
        return Looper.myLooper() == Looper.getMainLooper()
                ? result : new AssertionError("result off the main thread");
    }
}

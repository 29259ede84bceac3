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
import rx.functions.Action1;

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
    }

    /** Pumps the main looper until done, for at most 15 s. */
    public static void await(BooleanSupplier done) {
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

    /** Subscribes and returns the first item, on whatever thread it comes; an error is rethrown. */
    public static <T> T await(Observable<T> observable) throws Throwable {
        return result(observable, false);
    }

    /** As {@link #await(Observable)}, and the item or error must come on the main thread. */
    protected static <T> T first(Observable<T> observable) throws Throwable {
        return result(observable, true);
    }

    private static <T> T result(Observable<T> observable, boolean onMain) throws Throwable {
        AtomicReference<Object> result = new AtomicReference<>();
        Action1<Object> keep = item -> result.set(!onMain || Looper.myLooper() == Looper.getMainLooper()
                ? item : new AssertionError("result off the main thread"));
        observable.subscribe(keep, keep::call);
        await(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw (Throwable) result.get();
        }
        @SuppressWarnings("unchecked")
        T value = (T) result.get();
        return value;
    }
}

package com.tencent.component.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that hands its messages to a callback held only weakly, so a queued message does not
 * keep the callback's owner alive. Messages that arrive after the callback is collected are dropped.
 */
public class WeakReferenceHandler extends Handler {
    private final WeakReference<Handler.Callback> mCallback;

    public WeakReferenceHandler(Looper looper, Handler.Callback callback) {
        super(looper);
        mCallback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mCallback.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}

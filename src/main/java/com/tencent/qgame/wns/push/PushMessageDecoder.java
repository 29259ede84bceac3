/*
 * Keeps the PushMsg dispatchers and hands each message to every registered one in registration
 * order; the copy-on-write list tolerates changes during a dispatch.
 */
package com.tencent.qgame.wns.push;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把PushMsg分发给注册的dispatcher
 */
public class PushMessageDecoder {
    private final CopyOnWriteArrayList<IPushDispatcher<PushMsg>> mDispatchers = new CopyOnWriteArrayList<>();

    public void addDispatcher(IPushDispatcher<PushMsg> dispatcher) {
        // A dispatcher that is already registered is not added again, so it never receives a
        // message twice.
        mDispatchers.addIfAbsent(dispatcher);
    }

    public void removeDispatcher(IPushDispatcher<PushMsg> dispatcher) {
        mDispatchers.remove(dispatcher);
    }

    public void dispatchDecodeMsg(PushMsg msg) {
        for (IPushDispatcher<PushMsg> dispatcher : mDispatchers) {
            dispatcher.dispatch(msg);
        }
    }
}

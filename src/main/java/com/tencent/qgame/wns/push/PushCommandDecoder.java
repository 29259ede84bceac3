/*
 * Keeps the PushCommand dispatchers and hands each command to every registered one in registration
 * order; the copy-on-write list lets dispatchers be added or removed during a dispatch.
 */
package com.tencent.qgame.wns.push;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把PushCommand分发给注册的dispatcher
 */
public class PushCommandDecoder {
    private final CopyOnWriteArrayList<IPushDispatcher<PushCommand>> mDispatchers = new CopyOnWriteArrayList<>();

    public void addDispatcher(IPushDispatcher<PushCommand> dispatcher) {
        // Registering the same dispatcher twice keeps one entry, so it is called once per command.
        mDispatchers.addIfAbsent(dispatcher);
    }

    public void removeDispatcher(IPushDispatcher<PushCommand> dispatcher) {
        mDispatchers.remove(dispatcher);
    }

    public void dispatchDecodeCommand(PushCommand command) {
        for (IPushDispatcher<PushCommand> dispatcher : mDispatchers) {
            dispatcher.dispatch(command);
        }
    }
}

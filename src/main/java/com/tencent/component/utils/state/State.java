package com.tencent.component.utils.state;

import android.os.Message;

/**
 * Base of the states: enters and exits without doing anything, handles no message and is named
 * after its class.
 */
public class State implements IState {
    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}

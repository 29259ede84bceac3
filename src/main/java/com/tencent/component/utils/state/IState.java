package com.tencent.component.utils.state;

import android.os.Message;

/**
 * The interface for a state that the StateMachine handles
 */
public interface IState {
    /**
     * Returned from processMessage if the state machine has handled
     * the message and the message should not be propagated to the
     * parent state.
     */
    static final boolean HANDLED = true;

    /**
     * Returned from processMessage if the state machine has not handled
     * the message and the message should be propagated to the
     * parent state.
     */
    static final boolean NOT_HANDLED = false;

    /**
     * Enter this state.
     */
    void enter();

    /**
     * Exit this state.
     */
    void exit();

    /**
     * Process the message. If the message is handled, StateMachine will not
     * continue any further the processing.
     * 
     * @param msg to process
     * @return HANDLED if processing has completed and this message
     *         should not go to the parent state, NOT_HANDLED otherwise
     */
    boolean processMessage(Message msg);

    /**
     * @return name of state.
     */
    String getName();
}

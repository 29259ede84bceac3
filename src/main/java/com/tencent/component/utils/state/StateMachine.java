package com.tencent.component.utils.state;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * A hierarchical state machine that handles its messages on its own HandlerThread.
 * <p>
 * States are added with an optional parent. {@link #start()} enters the initial state and its
 * ancestors, root first. A message goes to the current state, then to each parent while they
 * return {@link IState#NOT_HANDLED}. {@link #transitionTo(IState)} takes effect once the current
 * message (or enter) is done: the states up to the common ancestor exit, innermost first, the
 * states down to the target enter, the deferred messages go back to the front of the queue and
 * {@link #onStateChanged(IState)} is called. After {@link #transitionToHaltingState()} every state
 * exits and no further message is handled.
 */
public class StateMachine {
    /** Parent link and active flag of an added state. */
    private static class StateInfo {
        final IState state;
        final StateInfo parent;
        boolean active;

        StateInfo(IState state, StateInfo parent) {
            this.state = state;
            this.parent = parent;
        }
    }

    /** Current state once the machine halted. */
    private static class HaltingState extends State {
    }

    private final String mName;
    private final Handler mHandler;
    private final HashMap<IState, StateInfo> mStates = new HashMap<>();
    private final ArrayList<Message> mDeferred = new ArrayList<>();
    private final HaltingState mHaltingState = new HaltingState();
    private IState mInitialState;
    private StateInfo mCurrent;
    private volatile IState mCurrentState;
    private IState mDestState;
    private boolean mDbg;

    protected StateMachine(String name) {
        mName = name;
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMsg(msg);
            }
        };
    }

    protected final void addState(IState state) {
        addState(state, null);
    }

    /**
     * Adds a state below parent (a root state when null); the parent is added first if needed.
     */
    protected final void addState(IState state, IState parent) {
        StateInfo parentInfo = null;
        if (parent != null) {
            parentInfo = mStates.get(parent);
            if (parentInfo == null) {
                addState(parent, null);
                parentInfo = mStates.get(parent);
            }
        }
        mStates.put(state, new StateInfo(state, parentInfo));
    }

    protected final void setInitialState(IState initialState) {
        mInitialState = initialState;
    }

    /**
     * Enters the initial state and its ancestors on the machine's thread, before any queued message,
     * and returns once they have been entered.
     */
    public void start() {
        final CountDownLatch entered = new CountDownLatch(1);
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                mDestState = mInitialState;
                performTransitions();
                entered.countDown();
            }
        });
        try {
            entered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public final void setDbg(boolean dbg) {
        mDbg = dbg;
    }

    /**
     * @return the current state; null before start() has entered the initial state
     */
    public final IState getCurrentState() {
        return mCurrentState;
    }

    /**
     * Called on the machine's thread after each change of state, with the new state.
     */
    protected void onStateChanged(IState state) {
        if (mDbg) {
            Log.d(mName, "state changed to " + state.getName());
        }
    }

    /**
     * Moves to destState once the current message or enter() is done.
     */
    protected final void transitionTo(IState destState) {
        mDestState = destState;
    }

    /**
     * After the current message every state exits and the machine handles no further message.
     */
    protected final void transitionToHaltingState() {
        mDestState = mHaltingState;
    }

    /**
     * Keeps a copy of msg and puts it back at the front of the queue at the next change of state.
     */
    protected final void deferMessage(Message msg) {
        mDeferred.add(Message.obtain(msg));
    }

    public final Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }

    public final void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public final void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    public final void sendMessage(int what, int arg1) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, 0));
    }

    public final void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    public final void sendMessage(int what, int arg1, int arg2) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
    }

    public final void sendMessage(int what, int arg1, int arg2, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
    }

    public final void sendMessageDelayed(int what, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
    }

    public final void sendMessageDelayed(int what, Object obj, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), delayMillis);
    }

    public final void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    private void processMsg(Message msg) {
        if (mCurrent == null) {
            Log.w(mName, "message " + msg.what + " dropped: machine not started or halted");
            return;
        }
        if (mDbg) {
            Log.d(mName, mCurrentState.getName() + " processMessage what=" + msg.what);
        }
        StateInfo info = mCurrent;
        while (info != null && !info.state.processMessage(msg)) {
            info = info.parent;
        }
        if (info == null) {
            Log.w(mName, "unhandled message what=" + msg.what + " in " + mCurrentState.getName());
        }
        performTransitions();
    }

    private void performTransitions() {
        while (mDestState != null) {
            IState dest = mDestState;
            mDestState = null;
            StateInfo destInfo = dest == mHaltingState ? null : mStates.get(dest);
            if (destInfo == null && dest != mHaltingState) {
                throw new IllegalStateException("state " + dest.getName() + " was not added");
            }
            // The states to enter, from the target up to (not including) the first active one.
            ArrayList<StateInfo> toEnter = new ArrayList<>();
            StateInfo common = destInfo;
            while (common != null && !common.active) {
                toEnter.add(common);
                common = common.parent;
            }
            for (StateInfo info = mCurrent; info != null && info != common; info = info.parent) {
                info.state.exit();
                info.active = false;
            }
            for (int i = toEnter.size() - 1; i >= 0; i--) {
                toEnter.get(i).state.enter();
                toEnter.get(i).active = true;
            }
            mCurrent = destInfo;
            mCurrentState = dest;
            if (dest == mHaltingState) {
                mDeferred.clear();
                mDestState = null;
                onStateChanged(dest);
                mHandler.getLooper().quit();
                return;
            }
            for (int i = mDeferred.size() - 1; i >= 0; i--) {
                mHandler.sendMessageAtFrontOfQueue(mDeferred.get(i));
            }
            mDeferred.clear();
            onStateChanged(dest);
        }
    }
}

/*
 * Runs a small state tree under Robolectric and checks message handling and transitions through an
 * ordered log of enter, exit, handle and change entries. Each test discards the start-up log with
 * take, sends messages and then calls sync. sync sends a SYNC message carrying a latch, so every
 * message queued before it has been handled before the log is read. The halting test waits on a
 * latch counted down from onStateChanged instead, because a halted machine no longer answers SYNC.
 */
package com.tencent.component.utils.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules LiveStateMachine relies on: parent fallback, exit/enter order of a transition,
 * deferred, delayed and removed messages, and halting.
 */
@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {
    /**
     * Message codes; arg1 and obj are added to the log entries so that copies of one code can be
     * told apart.
     */
    private static final int TO_PARENT = 1;
    private static final int GO_B = 2;
    private static final int GO_C = 3;
    private static final int DEFER = 4;
    private static final int HALT = 5;
    private static final int PLAIN = 6;
    private static final int SYNC = 99;

    /**
     * Tree: P holds A (initial) and B; Q holds C. A moves on GO_B / GO_C / HALT, defers DEFER and
     * leaves TO_PARENT to P; B moves on GO_C. The states handle and log everything else.
     */
    private static class TestMachine extends StateMachine {
        /**
         * A synchronized list, because states write to it on the machine's thread while the test
         * thread reads it; take also holds its lock so the copy and the clear happen together.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        final LogState p = new LogState("P");
        final LogState a = new LogState("A");
        final LogState b = new LogState("B");
        final LogState q = new LogState("Q");
        final LogState c = new LogState("C");
        final CountDownLatch halted = new CountDownLatch(1);

        TestMachine() {
            super("TestMachine");
            addState(p);
            addState(a, p);
            addState(b, p);
            // Q is added only as C's parent, yet the transition test expects it to be entered
            // before C.
            addState(c, q);
            setInitialState(a);
        }

        @Override
        protected void onStateChanged(IState state) {
            super.onStateChanged(state);
            log.add("changed " + (state instanceof LogState ? ((LogState) state).label : state.getName()));
            // The halting state is not a LogState, so it is recognised by its name.
            if ("HaltingState".equals(state.getName())) {
                halted.countDown();
            }
        }

        /** Waits until every message queued before this call has been handled. */
        void sync() throws InterruptedException {
            CountDownLatch latch = new CountDownLatch(1);
            sendMessage(SYNC, latch);
            assertTrue("machine did not answer", latch.await(5, TimeUnit.SECONDS));
        }

        /** Returns the log since the last call and clears it. */
        List<String> take() {
            synchronized (log) {
                List<String> copy = new ArrayList<>(log);
                log.clear();
                return copy;
            }
        }

        class LogState extends State {
            final String label;

            LogState(String label) {
                this.label = label;
            }

            @Override
            public void enter() {
                log.add("enter " + label);
            }

            @Override
            public void exit() {
                log.add("exit " + label);
            }

            @Override
            public boolean processMessage(Message msg) {
                // SYNC returns before the log line, so sync leaves no entry, and code 99 never
                // appears in an expected log.
                if (msg.what == SYNC) {
                    ((CountDownLatch) msg.obj).countDown();
                    return HANDLED;
                }
                boolean ret = HANDLED;
                if (this == p) {
                    // P reports HANDLED only for TO_PARENT, the one code that A passes up to it.
                    ret = msg.what == TO_PARENT;
                } else if (this == a) {
                    switch (msg.what) {
                        case GO_B: transitionTo(b); break;
                        case GO_C: transitionTo(c); break;
                        // A still logs the deferred message and returns HANDLED; the copy comes
                        // back after the next state change.
                        case DEFER: deferMessage(msg); break;
                        case HALT: transitionToHaltingState(); break;
                        case TO_PARENT: ret = NOT_HANDLED; break;
                        default: break;
                    }
                } else if (this == b && msg.what == GO_C) {
                    transitionTo(c);
                }
                // An entry is the label and code, then /arg1 if it is nonzero and /obj if it is
                // set, for example "A 4/1" for DEFER with arg1 1, or "A 1/renew".
                log.add(label + " " + msg.what + (msg.arg1 != 0 ? "/" + msg.arg1 : "")
                        + (msg.obj != null ? "/" + msg.obj : ""));
                return ret;
            }
        }
    }

    private TestMachine sm;

    @Before
    public void setUp() {
        sm = new TestMachine();
        sm.start();
    }

    @Test
    public void theInitialStateIsCurrentAsSoonAsStartReturns() {
        // An enter that takes a while, as LiveStateMachine's UninitState releasing a grabber.
        final State slow = new State() {
            @Override
            public void enter() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        StateMachine fresh = new StateMachine("Fresh") {
            {
                addState(slow);
                setInitialState(slow);
            }
        };
        fresh.start();
        // This runs right after start with no sync, so it passes only if getCurrentState already
        // reports slow without waiting for its 100 ms enter.
        assertEquals(slow, fresh.getCurrentState());
    }

    @Test
    public void startEntersRootFirstAndUnhandledMessagesGoToTheParent() throws InterruptedException {
        // This first take still holds the start-up entries: the root P is entered before A, then
        // the change is reported.
        assertEquals(Arrays.asList("enter P", "enter A", "changed A"), sm.take());
        assertEquals(sm.a, sm.getCurrentState());

        sm.sendMessage(TO_PARENT);
        sm.sendMessage(PLAIN);
        sm.sync();
        // A answers NOT_HANDLED for TO_PARENT, so P gets it; PLAIN stops at A.
        assertEquals(Arrays.asList("A 1", "P 1", "A 6"), sm.take());
    }

    @Test
    public void transitionRunsAfterTheMessageExitingUpToTheCommonAncestor() throws InterruptedException {
        sm.take();
        sm.sendMessage(GO_B);
        sm.sync();
        // Siblings under P: P stays entered.
        assertEquals(Arrays.asList("A 2", "exit A", "enter B", "changed B"), sm.take());

        // From B to C: P is left too, then Q and C are entered root first.
        sm.sendMessage(GO_C);
        sm.sync();
        assertEquals(Arrays.asList("B 3", "exit B", "exit P", "enter Q", "enter C", "changed C"), sm.take());
        assertEquals(sm.c, sm.getCurrentState());
    }

    @Test
    public void deferredMessagesComeBackFirstAfterTheNextStateChange() throws InterruptedException {
        sm.take();
        sm.sendMessage(DEFER, 1);
        sm.sendMessage(DEFER, 2);
        // Both DEFERs reach A before GO_B and are deferred there. After the switch to B their
        // copies arrive ahead of PLAIN, even though PLAIN was queued earlier.
        sm.sendMessage(GO_B);
        sm.sendMessage(PLAIN);
        sm.sync();
        // The deferred copies keep their arguments and go before PLAIN, in their order.
        assertEquals(Arrays.asList("A 4/1", "A 4/2", "A 2", "exit A", "enter B", "changed B",
                "B 4/1", "B 4/2", "B 6"), sm.take());
    }

    @Test
    public void delayedMessagesWaitForTheirTimeAndRemovedOnesNeverCome() throws InterruptedException {
        sm.take();
        sm.sendMessageDelayed(PLAIN, 1000);
        sm.sendMessageDelayed(TO_PARENT, "renew", 1000);
        // Both messages wait one second and SYNC does not, so the log is still empty when sync
        // returns.
        sm.sync();
        assertEquals(Collections.emptyList(), sm.take());

        // Only PLAIN is removed; TO_PARENT with obj "renew" stays queued and, after the wait, goes
        // from A up to P.
        sm.removeMessages(PLAIN);
        SystemClock.sleep(1000);
        sm.sync();
        assertEquals(Arrays.asList("A 1/renew", "P 1/renew"), sm.take());
    }

    @Test
    public void haltingExitsAllStatesAndStopsHandlingMessages() throws InterruptedException {
        sm.take();
        sm.sendMessage(DEFER, 7);
        sm.sendMessage(HALT);
        assertTrue(sm.halted.await(5, TimeUnit.SECONDS));
        // DEFER 7 is deferred, yet no second "A 4/7" follows the move to the halting state.
        assertEquals(Arrays.asList("A 4/7", "A 5", "exit A", "exit P", "changed HaltingState"), sm.take());
        assertEquals("HaltingState", sm.getCurrentState().getName());

        // After halting, PLAIN gets no log entry; a fixed 200 ms sleep is used because SYNC would
        // no longer be answered.
        sm.sendMessage(PLAIN);
        Thread.sleep(200);
        assertEquals(Collections.emptyList(), sm.take());
    }
}

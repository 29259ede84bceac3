/*
 * Feeds raw push payloads to PushManager and checks what the dispatchers registered on WnsManager
 * receive. Type 0 payloads arrive as PushMsg and type 1 as PushCommand, while text that isn't JSON
 * and other types reach neither. Removed dispatchers hear nothing more. Delivery may happen on
 * another thread, so the test waits on latches counted down by a dispatcher that stays registered.
 */
package com.tencent.qgame.wns.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.qgame.live.LiveBackendTestBase;
import com.tencent.qgame.wns.WnsManager;
import com.tencent.wns.client.data.PushData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private static PushData push(String json) {
        return new PushData(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pushesReachTheRegisteredDispatchersOnly() {
        // Copy-on-write lists because dispatchers may add to them from another thread.
        List<PushMsg> messages = new CopyOnWriteArrayList<>();
        List<PushCommand> commands = new CopyOnWriteArrayList<>();
        IPushDispatcher<PushMsg> messageDispatcher = messages::add;
        IPushDispatcher<PushCommand> commandDispatcher = commands::add;
        // stays registered after the others; hears each type 0 message after them
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(2);
        IPushDispatcher<PushMsg> last = msg -> {
            first.countDown();
            second.countDown();
        };
        WnsManager.getInstance().addMessageDispatcher(messageDispatcher).addCommandDispatcher(commandDispatcher)
                .addMessageDispatcher(last);

        String message = "{\"type\":0,\"text\":\"gift\"}";
        // The batch mixes a command, text that isn't JSON, an unknown type 7 and a message; only
        // the command and the message should be delivered.
        PushManager.getInstance().dispatchPushMessage(new PushData[]{
                push("{\"type\":1,\"msgid\":\"m1\",\"cmd\":\"live_end\",\"content\":\"bye\",\"uid\":42}"),
                push("not json"), push("{\"type\":7}"), push(message)});
        LiveBackendTestBase.await(() -> first.getCount() == 0);

        assertEquals(1, messages.size());
        assertEquals(0, messages.get(0).type);
        // pushStr keeps the original JSON text unchanged.
        assertEquals(message, messages.get(0).pushStr);
        assertEquals(1, commands.size());
        PushCommand command = commands.get(0);
        assertEquals("m1", command.msgId);
        assertEquals("live_end", command.pushCmd);
        assertEquals("bye", command.content);
        assertEquals(42, command.uid);

        // After removal only last is registered, so the second batch must leave both lists at one
        // entry.
        WnsManager.getInstance().removeMessageDispatcher(messageDispatcher).removeCommandDispatcher(commandDispatcher);
        PushManager.getInstance().dispatchPushMessage(new PushData[]{
                push("{\"type\":1,\"msgid\":\"m2\",\"cmd\":\"c\",\"content\":\"x\",\"uid\":1}"), push(message)});
        LiveBackendTestBase.await(() -> second.getCount() == 0);
        assertEquals(1, messages.size());
        assertEquals(1, commands.size());
        // WnsManager is a singleton, so last is removed before the test ends.
        WnsManager.getInstance().removeMessageDispatcher(last);
    }
}

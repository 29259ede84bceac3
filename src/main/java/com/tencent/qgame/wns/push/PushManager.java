/*
 * Turns raw push payloads into typed messages and sends each one to one of two decoders, which
 * hold the registered dispatchers. dispatchPushMessage checks that the array is non-null, then on
 * a background task parses each entry with getMessage and passes PushMsg results to the message
 * decoder and PushCommand results to the command decoder. getInstance lazily builds one shared
 * instance that owns both decoders, so dispatchers added through that instance are the ones the
 * background task reaches.
 */
package com.tencent.qgame.wns.push;

import android.text.TextUtils;

import com.component.thread.ThreadManager;
import com.tencent.component.utils.GLog;
import com.tencent.component.utils.Preconditions;
import com.tencent.wns.client.data.PushData;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    private static final String TAG = "PushMessageManager";
    /**
     * Being volatile, with the locked second check in getInstance, means other threads never see a
     * reference to a partly built instance.
     */
    private static volatile PushManager mInstance;
    private PushCommandDecoder mPushCommandDecoder;
    private PushMessageDecoder mPushMessageDecoder;

    /**
     * The unlocked first check avoids locking once the instance exists. The check inside the lock
     * stops two racing threads from both creating one.
     */
    public static PushManager getInstance() {
        if (mInstance == null) {
            synchronized (PushManager.class) {
                if (mInstance == null) {
                    mInstance = new PushManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Package-private, so code outside this package has to go through getInstance.
     */
    PushManager() {
        this.mPushCommandDecoder = new PushCommandDecoder();
        this.mPushMessageDecoder = new PushMessageDecoder();
    }

    public void dispatchPushMessage(final PushData[] pushDatas) {
        Preconditions.checkNotNull(pushDatas);
        // 立即异步解析并分发推送数据
        ThreadManager.postImmediately(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread, so dispatchers are called off the caller's
                // thread. The array is captured by reference, not copied, so changes made to it
                // after the call are seen here.
                for (PushData pushData : pushDatas) {
                    GLog.i(TAG, "push data = " + pushData);
                    IPushMessage message = getMessage(pushData);
                    // A null result matches neither instanceof check, so empty, unparseable or
                    // unknown-type entries are logged and then dropped.
                    if (message instanceof PushMsg) {
                        mPushMessageDecoder.dispatchDecodeMsg((PushMsg) message);
                    } else if (message instanceof PushCommand) {
                        mPushCommandDecoder.dispatchDecodeCommand((PushCommand) message);
                    }
                }
            }
        }, null, false);
    }

    /**
     * The payload is JSON with an int "type". Type 0 becomes a PushMsg that keeps the whole raw
     * string. Type 1 becomes a PushCommand from "msgid", "cmd", "content" and "uid". Any other
     * type, or a parse failure, gives null.
     */
    public static IPushMessage getMessage(PushData pushData) {
        IPushMessage message = null;
        // The bytes are decoded with the platform default charset.
        String payload = new String(pushData.getData());
        if (TextUtils.isEmpty(payload)) {
            return message;
        }
        try {
            JSONObject json = new JSONObject(payload);
            // If "type" is missing or not numeric, getInt throws JSONException. The catch below
            // turns that into a null result.
            int type = json.getInt("type");
            if (type == 0) {
                PushMsg pushMsg = new PushMsg();
                pushMsg.type = 0;
                // The payload is kept unparsed. For example, {"type":0,"a":1} is stored whole as
                // pushStr.
                pushMsg.pushStr = payload;
                message = pushMsg;
            } else if (type == 1) {
                PushCommand pushCommand = new PushCommand();
                // The message is assigned once all its fields are read. If a field is missing, the
                // catch logs it and null is returned.
                pushCommand.msgId = json.getString("msgid");
                pushCommand.pushCmd = json.getString("cmd");
                pushCommand.content = json.getString("content");
                pushCommand.uid = json.getLong("uid");
                message = pushCommand;
            }
        } catch (JSONException e) {
            GLog.e(TAG, "parse json error:" + e.getMessage());
        }

        return message;
    }

    public void addCommandDispatcher(IPushDispatcher<PushCommand> dispatcher) {
        this.mPushCommandDecoder.addDispatcher(dispatcher);
    }

    public void addMessageDispatcher(IPushDispatcher<PushMsg> dispatcher) {
        this.mPushMessageDecoder.addDispatcher(dispatcher);
    }

    public void removeCommandDispatcher(IPushDispatcher<PushCommand> dispatcher) {
        this.mPushCommandDecoder.removeDispatcher(dispatcher);
    }

    public void removeMessageDispatcher(IPushDispatcher<PushMsg> dispatcher) {
        this.mPushMessageDecoder.removeDispatcher(dispatcher);
    }
}

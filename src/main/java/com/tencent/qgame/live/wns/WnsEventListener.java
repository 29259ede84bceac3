/*
 * Receives the response timestamp decoded by the WNS layer and stores it via
 * ServerTimeUtil.setServerTime when it is a Long; any other type, or null, is ignored.
 */
package com.tencent.qgame.live.wns;

import com.tencent.qgame.live.util.ServerTimeUtil;
import com.tencent.qgame.wns.listener.IWnsEvent;

public class WnsEventListener implements IWnsEvent {

    @Override
    public void decodeRespMsgTime(Object time) {
        if (Long.class.isInstance(time)) {
            ServerTimeUtil.setServerTime((Long) time);
        }
    }
}

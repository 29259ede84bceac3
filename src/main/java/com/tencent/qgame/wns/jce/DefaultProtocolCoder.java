/*
 * Encodes a request into a UniPacket by splitting its cmd at the first dot into servant and
 * function names. It decodes a reply buffer into a TafUniPacket, passes the packet's "time" value
 * to the WNS event listener, and returns the "rsp" body. Runtime errors in either direction are
 * logged and reported as false or null instead of being thrown.
 */
package com.tencent.qgame.wns.jce;

import com.qq.jce.wup.TafUniPacket;
import com.qq.jce.wup.UniPacket;
import com.tencent.component.utils.GLog;
import com.tencent.qgame.wns.FromServiceMsg;
import com.tencent.qgame.wns.ToServiceMsg;
import com.tencent.qgame.wns.WnsManager;
import com.tencent.qgame.wns.listener.IWnsEvent;

/**
 * 默认编解码: servant/func取自cmd("servant.func"), 请求包放在"req"下; 回包body在"rsp"下,
 * 服务器时间(秒)在"time"下.
 */
public class DefaultProtocolCoder implements IProtocolCoder {

    private static final String TAG = "DefaultProtocolCoder";

    @Override
    public String[] getCmdHeaderPrefix() {
        // 兜底coder, 不注册前缀
        return new String[0];
    }

    @Override
    public boolean encodeReqMsg(ToServiceMsg<?> requestMsg, UniPacket packet) {
        String cmd = requestMsg.getServiceCmd();
        Object req = requestMsg.getRequestPacket();
        // For "live.getInfo" the dot is at 4, giving servant "live" and function "getInfo"; a cmd
        // without a dot, or a null request packet, fails before the packet is touched.
        int dot = cmd.indexOf('.');
        if (req == null || dot < 0) {
            return false;
        }
        try {
            packet.setServantName(cmd.substring(0, dot));
            packet.setFuncName(cmd.substring(dot + 1));
            packet.put("req", req);
            return true;
        } catch (RuntimeException e) {
            GLog.e(TAG, "encode " + cmd + " error:" + e);
            return false;
        }
    }

    @Override
    public <T> Object decodeRespMsg(FromServiceMsg<T> responseMsg, TafUniPacket packet, Class<T> responseClass) {
        try {
            packet.decode(responseMsg.getResponseBuffer());
            // The listener is read once into a local, so the null check and the call see the same
            // value.
            IWnsEvent wnsEvent = WnsManager.getInstance().wnsEventListener;
            if (wnsEvent != null) {
                wnsEvent.decodeRespMsgTime(packet.get("time", 0L));
            }
            return packet.get("rsp", responseClass);
        } catch (RuntimeException e) {
            GLog.e(TAG, "decode " + responseMsg.getServiceCmd() + " error:" + e);
            return null;
        }
    }
}

package com.tencent.qgame.wns.jce;

import com.qq.jce.wup.TafUniPacket;
import com.qq.jce.wup.UniPacket;
import com.tencent.qgame.wns.FromServiceMsg;
import com.tencent.qgame.wns.ToServiceMsg;

/**
 * 针对某一类cmd的请求打包/回包解包协议编解码器
 */
public interface IProtocolCoder {

    /**
     * 本coder处理的cmd前缀(cmd中第一个'.'之前的部分)
     */
    public String[] getCmdHeaderPrefix();

    /**
     * 把请求写进packet
     *
     * @return 编码是否成功
     */
    public boolean encodeReqMsg(ToServiceMsg<?> requestMsg, UniPacket packet);

    /**
     * 把回包字节解进packet(结果码和描述随之填好), 返回其中的回包body
     *
     * @return 回包body, 解不出时为null
     */
    public <T> Object decodeRespMsg(FromServiceMsg<T> responseMsg, TafUniPacket packet, Class<T> responseClass);
}

/*
 * Wraps one SUserInfo as tag 0 of a response; a null user_info is not written.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SGetUserInfoRsp extends JceStruct {
    public SUserInfo user_info;

    public SGetUserInfoRsp() {
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.user_info) {
            _os.write(this.user_info, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        // The fresh SUserInfo tells the reader which struct type to decode at tag 0.
        this.user_info = _is.read(new SUserInfo(), 0, false);
    }
}

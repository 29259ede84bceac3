/*
 * Serializes a request that carries one pid string at tag 0. A null pid writes nothing, which
 * leaves the tag absent, and readFrom reads the tag as optional.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SLiveEndReq extends JceStruct {
    public String pid = "";

    public SLiveEndReq() {
    }

    public SLiveEndReq(String pid) {
        this.pid = pid;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.pid) {
            _os.write(this.pid, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.pid = _is.readString(0, false);
    }
}

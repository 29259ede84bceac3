/*
 * Response body with one string at tag 0. It starts as an empty string, is written unless it has
 * been set to null, and is read back as optional.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SLiveEndRsp extends JceStruct {
    public String empty = "";

    public SLiveEndRsp() {
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.empty) {
            _os.write(this.empty, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.empty = _is.readString(0, false);
    }
}

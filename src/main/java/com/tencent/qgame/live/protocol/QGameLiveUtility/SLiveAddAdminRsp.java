/*
 * A one-field response body: an int at tag 0, written even when it is 0 and read back as optional.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SLiveAddAdminRsp extends JceStruct {
    public int empty = 0;

    public SLiveAddAdminRsp() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.empty, 0);
    }

    public void readFrom(JceInputStream _is) {
        this.empty = _is.read(this.empty, 0, false);
    }
}

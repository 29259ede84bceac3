/*
 * Serializes a renew request. The pid is written at tag 0 when non-null and expect_duration is
 * always written at tag 1; both are read back as optional.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SLiveRenewReq extends JceStruct {
    public String pid = "";
    /**
     * Sent exactly as the caller gave it; no unit or bounds are enforced here.
     */
    public int expect_duration = 0;

    public SLiveRenewReq() {
    }

    public SLiveRenewReq(String pid, int expect_duration) {
        this.pid = pid;
        this.expect_duration = expect_duration;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.pid) {
            _os.write(this.pid, 0);
        }
        _os.write(this.expect_duration, 1);
    }

    public void readFrom(JceInputStream _is) {
        this.pid = _is.readString(0, false);
        this.expect_duration = _is.read(this.expect_duration, 1, false);
    }
}

/*
 * Serializes the renew response as push_url at tag 0, allot_duration at tag 1 and expire_ts at tag
 * 2. readFrom reads all three as optional, so on a new instance a missing numeric tag leaves the
 * field at 0.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The new push address and the time allotted; expire_ts is when the push address expires.
 */
public final class SLiveRenewRsp extends JceStruct {
    public String push_url = "";
    public int allot_duration = 0;
    public long expire_ts = 0;

    public SLiveRenewRsp() {
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.push_url) {
            _os.write(this.push_url, 0);
        }
        _os.write(this.allot_duration, 1);
        _os.write(this.expire_ts, 2);
    }

    public void readFrom(JceInputStream _is) {
        // readString takes no default argument, unlike the numeric reads, so push_url takes
        // whatever it returns for an absent tag rather than keeping the empty string.
        this.push_url = _is.readString(0, false);
        this.allot_duration = _is.read(this.allot_duration, 1, false);
        this.expire_ts = _is.read(this.expire_ts, 2, false);
    }
}

/*
 * Carries an anchor_id at tag 0 and a uid at tag 1. Both longs are written unconditionally and
 * read back as optional, so a missing tag keeps the current value.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SLiveCancelAdminReq extends JceStruct {
    public long anchor_id = 0;
    public long uid = 0;

    public SLiveCancelAdminReq() {
    }

    /**
     * Assigns the ids as given, with no validation.
     */
    public SLiveCancelAdminReq(long anchor_id, long uid) {
        this.anchor_id = anchor_id;
        this.uid = uid;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.anchor_id, 0);
        _os.write(this.uid, 1);
    }

    public void readFrom(JceInputStream _is) {
        this.anchor_id = _is.read(this.anchor_id, 0, false);
        this.uid = _is.read(this.uid, 1, false);
    }
}

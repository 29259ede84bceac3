/*
 * Serializes a request holding an anchor id, a silence type, a pid, a user id and a duration as
 * tags 0 to 4. The numbers are always written, and the pid only when it is non-null. readFrom
 * reads every tag as optional and keeps a numeric field's current value when its tag is missing.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SLiveBannedUserReq extends JceStruct {
    public long anchor_id = 0;
    public int silence_type = 0;
    public String pid = "";
    public long uid = 0;
    /**
     * No unit is fixed here; the caller's value goes out unchanged.
     */
    public long duration = 0;

    public SLiveBannedUserReq() {
    }

    /**
     * Stores the arguments as given, with no checks; a null pid simply drops tag 2 from the
     * output.
     */
    public SLiveBannedUserReq(long anchor_id, int silence_type, String pid, long uid, long duration) {
        this.anchor_id = anchor_id;
        this.silence_type = silence_type;
        this.pid = pid;
        this.uid = uid;
        this.duration = duration;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.anchor_id, 0);
        _os.write(this.silence_type, 1);
        if (null != this.pid) {
            _os.write(this.pid, 2);
        }
        _os.write(this.uid, 3);
        _os.write(this.duration, 4);
    }

    public void readFrom(JceInputStream _is) {
        this.anchor_id = _is.read(this.anchor_id, 0, false);
        this.silence_type = _is.read(this.silence_type, 1, false);
        this.pid = _is.readString(2, false);
        this.uid = _is.read(this.uid, 3, false);
        this.duration = _is.read(this.duration, 4, false);
    }
}

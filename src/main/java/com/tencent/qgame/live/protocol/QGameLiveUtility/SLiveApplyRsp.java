/*
 * JCE response body for a live-apply call, carrying pid, sid, the push and play URLs, an allotted
 * duration and an expiry timestamp under tags 0 to 5. Strings are written only when non-null,
 * while the int and the long are always written. readFrom reads every tag as optional.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SLiveApplyRsp extends JceStruct {
    public String pid = "";
    public String sid = "";
    public String push_url = "";
    public String play_url = "";
    public int allot_duration = 0;
    public long expire_ts = 0;

    public SLiveApplyRsp() {
    }

    public SLiveApplyRsp(String pid, String sid, String push_url, String play_url, int allot_duration, long expire_ts) {
        this.pid = pid;
        this.sid = sid;
        this.push_url = push_url;
        this.play_url = play_url;
        this.allot_duration = allot_duration;
        this.expire_ts = expire_ts;
    }

    /**
     * The tag given to each field here must equal the one readFrom uses for it; a mismatch would
     * put a value into the wrong field or leave it at its default.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.pid) {
            _os.write(this.pid, 0);
        }
        if (null != this.sid) {
            _os.write(this.sid, 1);
        }
        if (null != this.push_url) {
            _os.write(this.push_url, 2);
        }
        if (null != this.play_url) {
            _os.write(this.play_url, 3);
        }
        _os.write(this.allot_duration, 4);
        _os.write(this.expire_ts, 5);
    }

    public void readFrom(JceInputStream _is) {
        this.pid = _is.readString(0, false);
        this.sid = _is.readString(1, false);
        this.push_url = _is.readString(2, false);
        this.play_url = _is.readString(3, false);
        this.allot_duration = _is.read(this.allot_duration, 4, false);
        // expire_ts is a long, so this picks the long overload of read; the current value, 0 on a
        // new object, is kept if tag 5 is absent.
        this.expire_ts = _is.read(this.expire_ts, 5, false);
    }
}

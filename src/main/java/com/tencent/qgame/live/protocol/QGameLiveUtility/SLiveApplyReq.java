/*
 * JCE request body for applying to go live, carrying title, description, game_id and the expected
 * duration under tags 0 to 3. writeTo and readFrom must use the same tag for each field, because
 * the tag, not the position, identifies each value on the wire.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SLiveApplyReq extends JceStruct {
    public String title = "";
    public String description = "";
    public String game_id = "";
    public int expect_duration = 0;

    public SLiveApplyReq() {
    }

    public SLiveApplyReq(String title, String description, String game_id, int expect_duration) {
        this.title = title;
        this.description = description;
        this.game_id = game_id;
        this.expect_duration = expect_duration;
    }

    /**
     * Null strings are skipped, which leaves their tag absent; expect_duration is an int, so it is
     * always written.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.title) {
            _os.write(this.title, 0);
        }
        if (null != this.description) {
            _os.write(this.description, 1);
        }
        if (null != this.game_id) {
            _os.write(this.game_id, 2);
        }
        _os.write(this.expect_duration, 3);
    }

    /**
     * All four tags are read as optional, so a sender that left out a null string does not make
     * parsing fail.
     */
    public void readFrom(JceInputStream _is) {
        this.title = _is.readString(0, false);
        this.description = _is.readString(1, false);
        this.game_id = _is.readString(2, false);
        this.expect_duration = _is.read(this.expect_duration, 3, false);
    }
}

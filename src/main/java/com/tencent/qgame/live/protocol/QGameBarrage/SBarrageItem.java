/*
 * Serializes one comment entry as a JCE struct, the element type of
 * SGetLastestBarrageRsp.msg_list. writeTo and readFrom use tags 0 to 7 in field order, and these
 * numbers must match the peer's. writeTo skips null strings and a null ext map, which leaves those
 * tags absent. readFrom reads every tag as optional, so a missing tag does not throw.
 */
package com.tencent.qgame.live.protocol.QGameBarrage;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Map;

public final class SBarrageItem extends JceStruct {
    public long uid = 0;
    public String nick = "";
    public String msgid = "";
    public String content = "";
    public long tm = 0;
    public int type = 0;
    /**
     * Has no initializer, so it stays null and tag 6 is left out of writeTo until a map is set.
     */
    public Map<String, String> ext;
    public long send_scenes = 0;

    public SBarrageItem() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.uid, 0);
        if (null != this.nick) {
            _os.write(this.nick, 1);
        }
        if (null != this.msgid) {
            _os.write(this.msgid, 2);
        }
        if (null != this.content) {
            _os.write(this.content, 3);
        }
        _os.write(this.tm, 4);
        _os.write(this.type, 5);
        if (null != this.ext) {
            _os.write(this.ext, 6);
        }
        _os.write(this.send_scenes, 7);
    }

    public void readFrom(JceInputStream _is) {
        this.uid = _is.read(this.uid, 0, false);
        this.nick = _is.readString(1, false);
        this.msgid = _is.readString(2, false);
        this.content = _is.readString(3, false);
        this.tm = _is.read(this.tm, 4, false);
        this.type = _is.read(this.type, 5, false);
        // The two empty strings only tell the reader to build String keys and values.
        this.ext = _is.readMap("", "", 6, false);
        this.send_scenes = _is.read(this.send_scenes, 7, false);
    }
}

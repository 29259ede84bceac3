/*
 * Serializes the request used to poll for new comments. pid goes out as tag 0, last_tm as tag 1
 * and scenes as tag 2, and all three are read back with the same tags as optional.
 */
package com.tencent.qgame.live.protocol.QGameBarrage;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Asks for the comments of a live program (pid) sent after last_tm, for the given scenes.
 */
public final class SGetLastestBarrageReq extends JceStruct {
    public String pid = "";
    public long last_tm = 0;
    public long scenes = 0;

    public SGetLastestBarrageReq() {
    }

    public SGetLastestBarrageReq(String pid, long last_tm, long scenes) {
        this.pid = pid;
        this.last_tm = last_tm;
        this.scenes = scenes;
    }

    public void writeTo(JceOutputStream _os) {
        // A null pid is skipped, so the request then carries no tag 0 at all.
        if (null != this.pid) {
            _os.write(this.pid, 0);
        }
        _os.write(this.last_tm, 1);
        _os.write(this.scenes, 2);
    }

    public void readFrom(JceInputStream _is) {
        this.pid = _is.readString(0, false);
        this.last_tm = _is.read(this.last_tm, 1, false);
        this.scenes = _is.read(this.scenes, 2, false);
    }
}

/*
 * Serializes the comment poll response. The SBarrageItem list is at tag 0, followed by the time
 * cursor, poll interval, online count and video type at tags 1 to 4. The numbers are always
 * written, and all tags are read as optional.
 */
package com.tencent.qgame.live.protocol.QGameBarrage;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * last_tm is the time to ask from next; play_period is the interval between polls.
 */
public final class SGetLastestBarrageRsp extends JceStruct {
    /**
     * Has no initializer: it stays null until readFrom fills it or the caller sets it, and writeTo
     * omits tag 0 while it is null.
     */
    public ArrayList<SBarrageItem> msg_list;
    public long last_tm = 0;
    public int play_period = 0;
    public long online_count = 0;
    public int video_type = 0;

    public SGetLastestBarrageRsp() {
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.msg_list) {
            _os.write(this.msg_list, 0);
        }
        _os.write(this.last_tm, 1);
        _os.write(this.play_period, 2);
        _os.write(this.online_count, 3);
        _os.write(this.video_type, 4);
    }

    public void readFrom(JceInputStream _is) {
        // The new SBarrageItem is only a prototype that tells the reader the element type.
        this.msg_list = _is.readList(new SBarrageItem(), 0, false);
        this.last_tm = _is.read(this.last_tm, 1, false);
        this.play_period = _is.read(this.play_period, 2, false);
        this.online_count = _is.read(this.online_count, 3, false);
        this.video_type = _is.read(this.video_type, 4, false);
    }
}

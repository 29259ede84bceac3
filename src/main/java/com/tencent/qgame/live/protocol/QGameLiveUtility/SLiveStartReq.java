/*
 * JCE request body for starting a live session. It carries pid, sid, push_url and play_url (the
 * same field names as SLiveApplyRsp) plus title, desciption and game_id as string tags 0 to 6,
 * then resolution, code_rate, terminal_type, height and width as int tags 7 to 11. writeTo and
 * readFrom walk these tags in the same ascending order.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SLiveStartReq extends JceStruct {
    public String pid = "";
    public String sid = "";
    public String push_url = "";
    public String play_url = "";
    public String title = "";
    /**
     * The field and constructor parameter are spelled desciption; on the wire the value is
     * identified only by tag 5, so the spelling never reaches the peer.
     */
    public String desciption = "";
    public String game_id = "";
    public int resolution = 0;
    public int code_rate = 0;
    public int terminal_type = 0;
    public int height = 0;
    public int width = 0;

    public SLiveStartReq() {
    }

    /**
     * Parameters follow tag order 0 to 11, and the int ones share a type, so swapping two of them,
     * such as height and width, compiles silently.
     */
    public SLiveStartReq(String pid, String sid, String push_url, String play_url, String title, String desciption, String game_id, int resolution, int code_rate, int terminal_type, int height, int width) {
        this.pid = pid;
        this.sid = sid;
        this.push_url = push_url;
        this.play_url = play_url;
        this.title = title;
        this.desciption = desciption;
        this.game_id = game_id;
        this.resolution = resolution;
        this.code_rate = code_rate;
        this.terminal_type = terminal_type;
        this.height = height;
        this.width = width;
    }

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
        if (null != this.title) {
            _os.write(this.title, 4);
        }
        if (null != this.desciption) {
            _os.write(this.desciption, 5);
        }
        if (null != this.game_id) {
            _os.write(this.game_id, 6);
        }
        // The five ints are always written, even at 0, so a reader can't tell an unset height from
        // an explicit 0.
        _os.write(this.resolution, 7);
        _os.write(this.code_rate, 8);
        _os.write(this.terminal_type, 9);
        _os.write(this.height, 10);
        _os.write(this.width, 11);
    }

    public void readFrom(JceInputStream _is) {
        this.pid = _is.readString(0, false);
        this.sid = _is.readString(1, false);
        this.push_url = _is.readString(2, false);
        this.play_url = _is.readString(3, false);
        this.title = _is.readString(4, false);
        this.desciption = _is.readString(5, false);
        this.game_id = _is.readString(6, false);
        this.resolution = _is.read(this.resolution, 7, false);
        this.code_rate = _is.read(this.code_rate, 8, false);
        this.terminal_type = _is.read(this.terminal_type, 9, false);
        this.height = _is.read(this.height, 10, false);
        this.width = _is.read(this.width, 11, false);
    }
}

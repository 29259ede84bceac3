/*
 * Serializes a user record: the long ids uid and uin at tags 0 and 1, the nick name and header
 * strings at tags 2 and 3, an int role at tag 4 and a channel id string at tag 5. The numbers are
 * always written and the strings only when non-null; every tag is read back as optional.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SUserInfo extends JceStruct {
    public long uid = 0;
    public long uin = 0;
    public String nick_name = "";
    public String header = "";
    public int role = 0;
    public String channel_id = "";

    public SUserInfo() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.uid, 0);
        _os.write(this.uin, 1);
        if (null != this.nick_name) {
            _os.write(this.nick_name, 2);
        }
        if (null != this.header) {
            _os.write(this.header, 3);
        }
        _os.write(this.role, 4);
        if (null != this.channel_id) {
            _os.write(this.channel_id, 5);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.uid = _is.read(this.uid, 0, false);
        this.uin = _is.read(this.uin, 1, false);
        this.nick_name = _is.readString(2, false);
        this.header = _is.readString(3, false);
        this.role = _is.read(this.role, 4, false);
        this.channel_id = _is.readString(5, false);
    }
}

/*
 * Serializes session credentials: a uid, openid, access token, login type, appid and user type at
 * tags 0 to 5. The numbers are always written and the strings only when non-null; all tags are
 * read back as optional.
 */
package com.tencent.qgame.live.protocol.QGameSession;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SUidSession extends JceStruct {
    public long uid = 0;
    public String openid = "";
    public String access_token = "";
    public int login_type = 0;
    public String appid = "";
    public int user_type = 0;

    public SUidSession() {
    }

    /**
     * JCE's reader scans forward to each tag, so writes must stay in ascending tag order to match
     * readFrom.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.uid, 0);
        if (null != this.openid) {
            _os.write(this.openid, 1);
        }
        if (null != this.access_token) {
            _os.write(this.access_token, 2);
        }
        _os.write(this.login_type, 3);
        if (null != this.appid) {
            _os.write(this.appid, 4);
        }
        _os.write(this.user_type, 5);
    }

    public void readFrom(JceInputStream _is) {
        this.uid = _is.read(this.uid, 0, false);
        this.openid = _is.readString(1, false);
        this.access_token = _is.readString(2, false);
        this.login_type = _is.read(this.login_type, 3, false);
        this.appid = _is.readString(4, false);
        this.user_type = _is.read(this.user_type, 5, false);
    }
}

/*
 * Serializes a response of three strings: a share title, a subtitle and a target URL at tags 0 to
 * 2. Each is written only when non-null and read back as optional.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SLiveStartRsp extends JceStruct {
    public String share_title = "";
    public String share_subtitle = "";
    public String target_url = "";

    public SLiveStartRsp() {
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.share_title) {
            _os.write(this.share_title, 0);
        }
        if (null != this.share_subtitle) {
            _os.write(this.share_subtitle, 1);
        }
        if (null != this.target_url) {
            _os.write(this.target_url, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        // These reads replace the field defaults with whatever readString returns, even when the
        // tag is absent.
        this.share_title = _is.readString(0, false);
        this.share_subtitle = _is.readString(1, false);
        this.target_url = _is.readString(2, false);
    }
}

/*
 * JCE request body for fetching user configuration, carrying one string field under tag 0; writeTo
 * skips the field when it is null, and readFrom reads it back as an optional tag.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SGetUserConfReq extends JceStruct {

    public String empty = "";

    public SGetUserConfReq(){
    }

    public SGetUserConfReq(String empty) {
        this.empty = empty;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.empty) {
            _os.write(this.empty, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.empty = _is.readString(0, false);
    }
}

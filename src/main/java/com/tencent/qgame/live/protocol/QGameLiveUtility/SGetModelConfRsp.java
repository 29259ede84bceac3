package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * configure is the JSON of the model configuration, left empty when the asker's version is current.
 */
public final class SGetModelConfRsp extends JceStruct {
    public String configure = "";
    public int version = 0;

    public SGetModelConfRsp() {
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.configure) {
            _os.write(this.configure, 0);
        }
        _os.write(this.version, 1);
    }

    public void readFrom(JceInputStream _is) {
        this.configure = _is.readString(0, false);
        this.version = _is.read(this.version, 1, false);
    }
}

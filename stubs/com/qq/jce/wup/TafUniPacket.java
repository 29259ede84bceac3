// Stand-in for the JCE codec library: a reply packet that also carries a result code and text.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

/**
 * A UniPacket with the server's result code (0 is success) and its description at tags 4 and 5.
 */
public class TafUniPacket extends UniPacket {
    private int tafResultCode;
    private String tafResultDesc;

    public int getTafResultCode() {
        return tafResultCode;
    }

    public void setTafResultCode(int tafResultCode) {
        this.tafResultCode = tafResultCode;
    }

    public String getTafResultDesc() {
        return tafResultDesc;
    }

    public void setTafResultDesc(String tafResultDesc) {
        this.tafResultDesc = tafResultDesc;
    }

    @Override
    protected void writeTo(JceOutputStream os) {
        super.writeTo(os);
        os.write(tafResultCode, 4);
        os.write(tafResultDesc, 5);
    }

    @Override
    protected void readFrom(JceInputStream is) {
        super.readFrom(is);
        tafResultCode = is.read(tafResultCode, 4, false);
        tafResultDesc = is.readString(5, false);
    }
}

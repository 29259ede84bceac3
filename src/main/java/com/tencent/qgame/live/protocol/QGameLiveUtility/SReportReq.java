/*
 * Serializes the report strings as one list at tag 0; a null list writes nothing.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * The report lines, one entry each.
 */
public final class SReportReq extends JceStruct {
    public ArrayList<String> report_list;

    public SReportReq() {
    }

    public SReportReq(ArrayList<String> report_list) {
        this.report_list = report_list;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.report_list) {
            _os.write(this.report_list, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        // The empty string is only a sample telling the reader to build a list of strings.
        this.report_list = _is.readList("", 0, false);
    }
}

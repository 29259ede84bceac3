/*
 * Serializes app and device details: version code and name, platform, IMEI, terminal type, an
 * egame_id string and an optional string map, at tags 0 to 6 in field order. The ints are always
 * written and the strings and map only when non-null. Every tag is read as optional, so a missing
 * tag never throws.
 */
package com.tencent.qgame.live.protocol.QGameSession;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Map;

public final class SAppInfo extends JceStruct {
    public int version_code = 0;
    public String version_name = "";
    public int platform = 0;
    public String imei = "";
    public int terminal_type = 0;
    public String egame_id = "";
    /**
     * Starts as null, so tag 6 stays absent until a map is set.
     */
    public Map<String, String> ext_info;

    public SAppInfo() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.version_code, 0);
        if (null != this.version_name) {
            _os.write(this.version_name, 1);
        }
        _os.write(this.platform, 2);
        if (null != this.imei) {
            _os.write(this.imei, 3);
        }
        _os.write(this.terminal_type, 4);
        if (null != this.egame_id) {
            _os.write(this.egame_id, 5);
        }
        if (null != this.ext_info) {
            _os.write(this.ext_info, 6);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.version_code = _is.read(this.version_code, 0, false);
        this.version_name = _is.readString(1, false);
        this.platform = _is.read(this.platform, 2, false);
        this.imei = _is.readString(3, false);
        this.terminal_type = _is.read(this.terminal_type, 4, false);
        this.egame_id = _is.readString(5, false);
        // The two empty strings only fix the String key and value types.
        this.ext_info = _is.readMap("", "", 6, false);
    }
}

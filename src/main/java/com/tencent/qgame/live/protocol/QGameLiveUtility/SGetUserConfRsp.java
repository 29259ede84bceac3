/*
 * JCE response body carrying three integer settings under tags 0, 1 and 2; writeTo emits them in
 * tag order and readFrom restores each one from the same tag.
 */
package com.tencent.qgame.live.protocol.QGameLiveUtility;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SGetUserConfRsp extends JceStruct {

    public int dump_flv_enabled = 0;

    public int dump_yuv_enabled = 0;

    public int log_level = 0;

    public SGetUserConfRsp(){
    }

    public SGetUserConfRsp(int dump_flv_enabled, int dump_yuv_enabled, int log_level) {
        this.dump_flv_enabled = dump_flv_enabled;
        this.dump_yuv_enabled = dump_yuv_enabled;
        this.log_level = log_level;
    }

    /**
     * Primitive ints can't be null, so all three tags are always written, with 0 when a value was
     * never set.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.dump_flv_enabled, 0);
        _os.write(this.dump_yuv_enabled, 1);
        _os.write(this.log_level, 2);
    }

    /**
     * Each read passes the field's current value as the fallback, so an absent tag leaves that
     * field unchanged, which is 0 on a fresh object.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        this.dump_flv_enabled = _is.read(this.dump_flv_enabled, 0, false);
        this.dump_yuv_enabled = _is.read(this.dump_yuv_enabled, 1, false);
        this.log_level = _is.read(this.log_level, 2, false);
    }
}

// Stand-in for the WNS client SDK's push payload: the bytes of one pushed message.
package com.tencent.wns.client.data;

import java.nio.charset.StandardCharsets;

public class PushData {
    private final byte[] data;

    public PushData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PushData{" + (data == null ? "null" : new String(data, StandardCharsets.UTF_8)) + "}";
    }
}

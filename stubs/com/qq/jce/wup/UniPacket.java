// Stand-in for the JCE codec library: a request/reply packet of named, encoded values.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.HashMap;

/**
 * Carries a request id, a servant name, a function name and a map from names to values, each
 * value encoded on its own at tag 0. encode() writes these at tags 0 to 3 of one tag/type/value
 * buffer and decode() reads them back.
 */
public class UniPacket {
    private int requestId;
    private String servantName;
    private String funcName;
    private String encodeName = "UTF-8";
    private HashMap<String, byte[]> values = new HashMap<>();

    public UniPacket() {
    }

    /**
     * The codec has one format for requests and replies, so the flag changes nothing.
     */
    public UniPacket(boolean request) {
    }

    /** Charset of the strings in the values put from now on and in the packet itself. */
    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getServantName() {
        return servantName;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    /** Encodes the value (see JceOutputStream.write(Object, int)) and keeps it under the name. */
    public <T> void put(String name, T value) {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(value, 0);
        values.put(name, os.toByteArray());
    }

    /**
     * Decodes the value kept under the name as the prototype's type (a struct of its class, a
     * String, a boxed number...); null when the packet holds no such name.
     */
    public <T> T get(String name, T proto) {
        byte[] data = values.get(name);
        if (data == null) {
            return null;
        }
        JceInputStream is = new JceInputStream(data);
        is.setServerEncoding(encodeName);
        return is.read(proto, 0, true);
    }

    /** As get(name, proto) with a new instance of the class (a struct) as the prototype. */
    public <T> T get(String name, Class<T> clazz) {
        try {
            return get(name, clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + clazz, e);
        }
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        writeTo(os);
        return os.toByteArray();
    }

    public void decode(byte[] buffer) {
        JceInputStream is = new JceInputStream(buffer);
        is.setServerEncoding(encodeName);
        readFrom(is);
    }

    protected void writeTo(JceOutputStream os) {
        os.write(requestId, 0);
        os.write(servantName, 1);
        os.write(funcName, 2);
        os.write(values, 3);
    }

    protected void readFrom(JceInputStream is) {
        requestId = is.read(requestId, 0, false);
        servantName = is.readString(1, false);
        funcName = is.readString(2, false);
        HashMap<String, byte[]> read = is.readMap("", new byte[0], 3, false);
        values = read != null ? read : new HashMap<String, byte[]>();
    }
}

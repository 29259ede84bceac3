// Stand-in for the JCE codec library: writes tag/type/value fields.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Each field is one tag byte, one type byte and the value: INT 4 bytes, LONG 8 bytes, BOOL 1 byte,
 * STRING and BYTES a 4-byte length and the bytes, STRUCT_BEGIN the struct's fields closed by an
 * STRUCT_END head, LIST a 4-byte count and the elements at tag 0, MAP a 4-byte count and each key
 * at tag 0 followed by its value at tag 1. Numbers are big-endian. A null value writes nothing (a null inside a list or map is refused).
 */
public class JceOutputStream {
    static final byte INT = 0, LONG = 1, BOOL = 2, STRING = 3, BYTES = 4, STRUCT_BEGIN = 5, STRUCT_END = 6,
            LIST = 7, MAP = 8;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private String encoding = "UTF-8";

    /** Charset of the strings written from now on. */
    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public void write(int value, int tag) {
        try {
            head(tag, INT);
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(long value, int tag) {
        try {
            head(tag, LONG);
            out.writeLong(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(boolean value, int tag) {
        try {
            head(tag, BOOL);
            out.writeBoolean(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a String, byte[], JceStruct, Collection, Map or boxed Integer, Long or Boolean.
     */
    public void write(Object value, int tag) {
        try {
            if (value == null) {
                return;
            } else if (value instanceof Integer) {
                write(((Integer) value).intValue(), tag);
            } else if (value instanceof Long) {
                write(((Long) value).longValue(), tag);
            } else if (value instanceof Boolean) {
                write(((Boolean) value).booleanValue(), tag);
            } else if (value instanceof String || value instanceof byte[]) {
                byte[] data = value instanceof String ? ((String) value).getBytes(encoding) : (byte[]) value;
                head(tag, value instanceof String ? STRING : BYTES);
                out.writeInt(data.length);
                out.write(data);
            } else if (value instanceof JceStruct) {
                head(tag, STRUCT_BEGIN);
                ((JceStruct) value).writeTo(this);
                head(0, STRUCT_END);
            } else if (value instanceof Collection) {
                head(tag, LIST);
                out.writeInt(((Collection<?>) value).size());
                for (Object element : (Collection<?>) value) {
                    write(Objects.requireNonNull(element, "null list element"), 0);
                }
            } else if (value instanceof Map) {
                head(tag, MAP);
                out.writeInt(((Map<?, ?>) value).size());
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    write(Objects.requireNonNull(entry.getKey(), "null map key"), 0);
                    write(Objects.requireNonNull(entry.getValue(), "null map value"), 1);
                }
            } else {
                throw new IllegalArgumentException("type not supported by the codec: " + value.getClass());
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void head(int tag, byte type) throws IOException {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        out.writeByte(tag);
        out.writeByte(type);
    }
}

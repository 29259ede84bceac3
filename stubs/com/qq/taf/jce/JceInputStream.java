// Stand-in for the JCE codec library: reads the tag/type/value fields JceOutputStream writes.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields are read in ascending tag order, as they were written. Fields of lower tags that the
 * reader does not ask for are skipped. An absent optional field gives back the default passed in
 * (null for strings, byte arrays, structs, lists and maps); an absent required one throws.
 */
public class JceInputStream {
    private final ByteBuffer buf;
    private String encoding = "UTF-8";

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    /** Charset of the strings read from now on. */
    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int read(int value, int tag, boolean isRequire) {
        return find(tag, isRequire) ? (int) readNumber(buf.get()) : value;
    }

    public long read(long value, int tag, boolean isRequire) {
        return find(tag, isRequire) ? readNumber(buf.get()) : value;
    }

    public boolean read(boolean value, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return value;
        }
        expect(buf.get(), JceOutputStream.BOOL);
        return buf.get() != 0;
    }

    public String readString(int tag, boolean isRequire) {
        return read("", tag, isRequire);
    }

    /**
     * Reads a String, byte[], boxed Integer, Long or Boolean, or a struct of the prototype's class
     * (a new instance filled by its readFrom). The prototype only gives the type.
     */
    @SuppressWarnings("unchecked")
    public <T> T read(T proto, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return proto instanceof Integer || proto instanceof Long || proto instanceof Boolean ? proto : null;
        }
        byte type = buf.get();
        if (proto instanceof Integer) {
            return (T) Integer.valueOf((int) readNumber(type));
        } else if (proto instanceof Long) {
            return (T) Long.valueOf(readNumber(type));
        } else if (proto instanceof Boolean) {
            expect(type, JceOutputStream.BOOL);
            return (T) Boolean.valueOf(buf.get() != 0);
        } else if (proto instanceof String) {
            expect(type, JceOutputStream.STRING);
            try {
                return (T) new String(readBytes(), encoding);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (proto instanceof byte[]) {
            expect(type, JceOutputStream.BYTES);
            return (T) readBytes();
        } else if (proto instanceof JceStruct) {
            expect(type, JceOutputStream.STRUCT_BEGIN);
            JceStruct struct;
            try {
                struct = (JceStruct) proto.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + proto.getClass(), e);
            }
            struct.readFrom(this);
            skipToStructEnd();
            return (T) struct;
        }
        throw new IllegalArgumentException("type not supported by the codec: " + proto);
    }

    /** Reads a list whose elements are of the prototype's type (see {@link #read(Object, int, boolean)}). */
    public <T> ArrayList<T> readList(T elementProto, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        expect(buf.get(), JceOutputStream.LIST);
        int size = buf.getInt();
        ArrayList<T> list = new ArrayList<>(Math.min(size, buf.remaining()));
        for (int i = 0; i < size; i++) {
            list.add(read(elementProto, 0, true));
        }
        return list;
    }

    /** Reads a map whose keys and values are of the prototypes' types. */
    public <K, V> HashMap<K, V> readMap(K keyProto, V valueProto, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        expect(buf.get(), JceOutputStream.MAP);
        int size = buf.getInt();
        HashMap<K, V> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            K key = read(keyProto, 0, true);
            map.put(key, read(valueProto, 1, true));
        }
        return map;
    }

    /**
     * Skips fields of lower tags and stops on the head of the wanted tag (left at its type byte),
     * or before a higher tag, a struct end or the end of the data.
     */
    private boolean find(int tag, boolean isRequire) {
        try {
            while (buf.hasRemaining()) {
                int at = buf.position();
                int fieldTag = buf.get() & 0xff;
                byte type = buf.get();
                if (type == JceOutputStream.STRUCT_END || fieldTag > tag) {
                    buf.position(at);
                    break;
                }
                if (fieldTag == tag) {
                    buf.position(at + 1);
                    return true;
                }
                skip(type);
            }
        } catch (BufferUnderflowException e) {
            throw new IllegalStateException("truncated data", e);
        }
        if (isRequire) {
            throw new IllegalStateException("required field missing, tag " + tag);
        }
        return false;
    }

    private long readNumber(byte type) {
        if (type == JceOutputStream.INT) {
            return buf.getInt();
        }
        expect(type, JceOutputStream.LONG);
        return buf.getLong();
    }

    private byte[] readBytes() {
        byte[] data = new byte[buf.getInt()];
        buf.get(data);
        return data;
    }

    private void skipToStructEnd() {
        while (true) {
            buf.get();
            byte type = buf.get();
            if (type == JceOutputStream.STRUCT_END) {
                return;
            }
            skip(type);
        }
    }

    private void skip(byte type) {
        switch (type) {
            case JceOutputStream.INT: buf.position(buf.position() + 4); break;
            case JceOutputStream.LONG: buf.position(buf.position() + 8); break;
            case JceOutputStream.BOOL: buf.get(); break;
            case JceOutputStream.STRING:
            case JceOutputStream.BYTES: readBytes(); break;
            case JceOutputStream.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceOutputStream.LIST:
            case JceOutputStream.MAP:
                int fields = buf.getInt() * (type == JceOutputStream.MAP ? 2 : 1);
                for (int i = 0; i < fields; i++) {
                    buf.get();
                    skip(buf.get());
                }
                break;
            default: throw new IllegalStateException("unknown field type " + type);
        }
    }

    private static void expect(byte type, byte wanted) {
        if (type != wanted) {
            throw new IllegalStateException("field type " + type + " where " + wanted + " was expected");
        }
    }
}

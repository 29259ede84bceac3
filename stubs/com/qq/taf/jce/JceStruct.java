// Stand-in for the JCE codec library: base class of every tag/type/value encoded struct.
package com.qq.taf.jce;

/**
 * A struct writes its fields with {@link JceOutputStream#write} and reads them back by the same
 * tags. Readers create a struct from its class's public no-argument constructor.
 */
public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream _os);

    public abstract void readFrom(JceInputStream _is);
}

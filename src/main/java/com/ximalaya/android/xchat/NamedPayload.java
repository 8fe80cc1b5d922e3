/*
 * Struct that ChatUtils.encodePacket packs with JavaStruct only to compute the packet checksum: a
 * byte count, the message name bytes, then the encoded payload.
 */
package com.ximalaya.android.xchat;

import struct.ArrayLengthMarker;
import struct.StructClass;
import struct.StructField;

import java.nio.CharBuffer;

@StructClass
public class NamedPayload {
    @StructField(order = 0)
    @ArrayLengthMarker(fieldName = "msgName")
    public int nameLength;
    @StructField(order = 1)
    public byte[] msgName;
    @StructField(order = 2)
    public byte[] payload;

    public NamedPayload(String name, byte[] payload) {
        this.payload = payload;

        // name bytes are zero-terminated
        CharBuffer cb = CharBuffer.allocate(name.toCharArray().length + 1);
        char[] chars = cb.put(name.toCharArray()).put('\0').array();
        String newName = new String(chars);
        this.msgName = newName.getBytes();
        // Counts bytes including the trailing zero, so the name "a.B" gives 4; ArrayLengthMarker
        // ties this field to msgName's packed length.
        this.nameLength = this.msgName.length;
    }
}

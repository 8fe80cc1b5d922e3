/*
 * Describes the chat wire frame: a total length, a name length, a null-terminated message name,
 * the content and a trailing checksum, laid out in the order given by the StructField annotations.
 * One constructor builds an outgoing frame from a name and a payload. The other parses a received
 * byte array, reading the name length and extracting only the content.
 */
package com.ximalaya.android.xchat;

import struct.ArrayLengthMarker;
import struct.StructClass;
import struct.StructField;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

@StructClass
public class Packet {

    @StructField(order = 0)
    public int totalLength;

    @ArrayLengthMarker(fieldName = "msgName")
    @StructField(order = 1)
    public int nameLength;

    @StructField(order = 2)
    public byte[] msgName;

    @ArrayLengthMarker(fieldName = "checksum")
    public int checksumLength = 4;

    @ArrayLengthMarker(fieldName = "content")
    public int contentLength;

    @StructField(order = 3)
    public byte[] content;

    @StructField(order = 4)
    public byte[] checksum;

    /**
     * For example, name "Ping" gives a 5-byte msgName including the terminator, and with 10
     * content bytes totalLength = 5 + 10 + 4 + 4 = 23. nameLength counts the bytes from getBytes
     * in the platform charset, which can exceed the character count for non-ASCII names.
     */
    public Packet(String name, byte[] content) {
        this.content = content;

        // The name is written null-terminated.
        CharBuffer charBuffer = CharBuffer.allocate(name.toCharArray().length + 1);
        msgName = new String(charBuffer.put(name.toCharArray()).put('\0').array()).getBytes();
        nameLength = msgName.length;
        totalLength = nameLength + content.length + 4 + 4;
    }

    /**
     * Expects a 4-byte total length, a big-endian 4-byte name length at offsets 4 to 7, then the
     * name and the content, followed by 4 trailing bytes that are not copied.
     */
    public Packet(byte[] fullContent) {

        // Twelve bytes is the smallest possible frame: the two 4-byte length fields plus the 4
        // trailing bytes.
        if (fullContent == null || fullContent.length < 4 + 4 + 4) {
            throw new IllegalArgumentException("packet too short");
        }

        ByteBuffer headerBuffer = ByteBuffer.allocate(4);
        for (int i = 0; i < 4; i++) {
            headerBuffer.put(fullContent[i + 4]);
        }

        int messageNameLength = ByteBuffer.wrap(headerBuffer.array()).getInt();
        // Rejects name lengths that would run past the end of the array, so contentLength below is
        // never negative.
        if (messageNameLength < 0 || messageNameLength > fullContent.length - 4 - 4 - 4) {
            throw new IllegalArgumentException("invalid message name length: " + messageNameLength);
        }
        // For example, a 30-byte frame with name length 6 gives contentLength 30 - 12 - 6 = 12,
        // copied from index 14 through 25.
        this.contentLength = fullContent.length - 4 - 4 - 4 - messageNameLength;

        ByteBuffer contentBuffer = ByteBuffer.allocate(this.contentLength);

        for (int i = 0; i < contentLength; i++) {
            contentBuffer.put(fullContent[8 + messageNameLength + i]);
        }
        this.content = contentBuffer.array();
    }
}

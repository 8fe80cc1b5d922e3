package com.ximalaya.android.xchat;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.Adler32;

/**
 * One frame as ChatUtils.encodePacket writes it and ChatUtils.readFrame reads it:
 * [int length][int nameLength][name + '\0'][Wire payload][4-byte big-endian Adler-32 of the
 * name length, name and payload]. The name is the message's class name.
 */
public class MessagePacket {
    private final byte[] data;

    /**
     * Wraps a whole frame; the first four bytes (the length) are not read.
     */
    public MessagePacket(byte[] data) {
        this.data = data;
    }

    /**
     * The message class name the frame carries, or null when the frame is too short.
     */
    public String getType() {
        if (data == null || data.length < 12) {
            return null;
        }
        int nameLength = ByteBuffer.wrap(data, 4, 4).getInt();
        if (nameLength < 1 || nameLength > data.length - 12) {
            return null;
        }
        // the name length counts the terminating zero
        return new String(data, 8, nameLength - 1);
    }

    private boolean checksumMatches() {
        Adler32 adler32 = new Adler32();
        adler32.update(data, 4, data.length - 8);
        long expected = ByteBuffer.wrap(data, data.length - 4, 4).getInt() & 0xFFFFFFFFL;
        return adler32.getValue() == expected;
    }

    /**
     * Reads the next frame and decodes it with the ADAPTER of the class it names. A frame with an
     * unknown name, a bad checksum or a payload that does not decode throws FrameException, so
     * the reader can go on with the next frame.
     */
    public static Message parse(DataInputStream in) throws IOException, FrameException {
        MessagePacket packet = new MessagePacket(ChatUtils.readFrame(in));
        String type = packet.getType();
        if (type == null || !packet.checksumMatches()) {
            throw new FrameException();
        }
        try {
            ProtoAdapter<?> adapter = (ProtoAdapter<?>) Class.forName(type).getField("ADAPTER").get(null);
            return (Message) adapter.decode(new Packet(packet.data).content);
        } catch (ReflectiveOperationException | ClassCastException | IOException | IllegalStateException e) {
            throw new FrameException();
        }
    }
}

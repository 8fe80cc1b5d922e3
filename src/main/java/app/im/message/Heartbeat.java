/*
 * Holds a protobuf message with an optional echo flag and an optional unsigned 64-bit token. The
 * nested Builder collects values and build() freezes them into an immutable instance. The
 * ProtoAdapter exposed as ADAPTER writes present fields to wire bytes and reads them back through
 * a Builder. Tags this class does not know are kept as unknown fields, and they take part in
 * equality and in re-encoding.
 */
package app.im.message;

import java.io.IOException;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import okio.ByteString;

public final class Heartbeat extends com.squareup.wire.Message<Heartbeat, Heartbeat.Builder> {
    public static final com.squareup.wire.ProtoAdapter<Heartbeat> ADAPTER = new Adapter2();
    /**
     * These defaults are declared, but nothing in this class applies them. A field absent on the
     * wire stays null after decode.
     */
    public static final Boolean DEFAULT_IS_ECHO = false;
    public static final Long DEFAULT_TOKEN = 0L;

    public final Boolean isEcho;

    public final Long token;

    public Heartbeat(Boolean bool, Long l, ByteString byteString) {
        super(ADAPTER, byteString);
        this.isEcho = bool;
        this.token = l;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.isEcho = isEcho;
        builder.token = token;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof Heartbeat)) {
            return false;
        }
        Heartbeat o = (Heartbeat) other;
        // Unknown fields count toward equality. Two messages with equal isEcho and token but
        // different unrecognized tags from the wire are therefore unequal. Internal.equals treats
        // two nulls as equal.
        return unknownFields().equals(o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(this.isEcho, o.isEcho)
                && com.squareup.wire.internal.Internal.equals(this.token, o.token);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with zero meaning not yet computed.
        // A message whose hash really is zero is recomputed on each call, which gives the same
        // answer because fields never change.
        int result = this.hashCode;
        if (result == 0) {
            result = (((unknownFields().hashCode() * 37)
                    + (this.isEcho != null ? this.isEcho.hashCode() : 0))
                    * 37)
                    + (this.token != null ? this.token.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each present field gets a ", " prefix, and the first two characters are later replaced
        // by the label. With isEcho=true and no token, the output is IMHeartbeat{isEcho=true}.
        if (this.isEcho != null) {
            builder.append(", isEcho=").append(this.isEcho);
        }
        if (this.token != null) {
            builder.append(", token=").append(this.token);
        }
        // With no field set the buffer is empty. replace clamps its end index to the length, so
        // the result is IMHeartbeat{}.
        return builder.replace(0, 2, "IMHeartbeat{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Heartbeat, Builder> {
        public Boolean isEcho;

        public Long token;

        public Builder setIsEcho(Boolean isEcho) {
            this.isEcho = isEcho;
            return this;
        }

        public Builder setToken(Long token) {
            this.token = token;
            return this;
        }

        public Heartbeat build() {
            return new Heartbeat(this.isEcho, this.token, super.buildUnknownFields());
        }
    }

    private static final class Adapter2 extends com.squareup.wire.ProtoAdapter<Heartbeat> {
        Adapter2() {
            super(FieldEncoding.LENGTH_DELIMITED, Heartbeat.class);
        }

        @Override
        public int encodedSize(Heartbeat value) {
            // This must match encode byte for byte, with each present field costing its tag byte
            // plus its varint. For example, isEcho=true costs 1+1 bytes and token=300 costs 1+2
            // bytes, 5 bytes plus any unknown bytes. A negative token still goes out as a 10-byte
            // UINT64 varint.
            return (value.isEcho != null ? com.squareup.wire.ProtoAdapter.BOOL.encodedSizeWithTag(1, value.isEcho) : 0)
                    + (value.token != null ? com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.token) : 0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Heartbeat value) throws IOException {
            if (value.isEcho != null) {
                com.squareup.wire.ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.isEcho);
            }
            if (value.token != null) {
                com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.token);
            }
            // Unknown fields kept from decode go after the known ones, so a decoded message
            // re-encodes without losing unrecognized tags.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Heartbeat decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long pos = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                // A repeated tag calls the setter again, so the last occurrence on the wire wins.
                switch (nextTag) {
                    case 1:
                        builder.setIsEcho(com.squareup.wire.ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 2:
                        builder.setToken(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;

                    // Any other tag is read with the raw adapter for its wire type and stored
                    // rather than skipped.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(pos);
            return builder.build();
        }
    }
}

/*
 * Represents a message with no known fields: encode writes only the unknown fields it holds, and
 * decode stores every tag it reads as an unknown field. equals treats any two Heartbeat instances
 * as equal regardless of those unknown fields, and hashCode returns a constant to stay consistent
 * with that.
 */
package app.net.message;

import java.io.IOException;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import okio.ByteString;

/**
 *
心跳包
 */
public final class Heartbeat extends Message<Heartbeat, Heartbeat.HeartbeatBuilder> {
    public static final ProtoAdapter<Heartbeat> ADAPTER = new ProtoAdapter_Heartbeat();

    public Heartbeat() {
        this(ByteString.EMPTY);
    }

    public Heartbeat(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public HeartbeatBuilder newBuilder() {
        HeartbeatBuilder builder = new HeartbeatBuilder();
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        // Unknown fields are not compared, so every pair of Heartbeat instances is equal; null
        // fails the instanceof test.
        return other instanceof Heartbeat;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps the hashes of equal objects equal under the equals rule above.
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The builder is empty, and replace clamps its end index to the length 0, so the result is
        // always "RMHeartbeat{}".
        return builder.replace(0, 2, "RMHeartbeat{").append('}').toString();
    }

    private static final class ProtoAdapter_Heartbeat extends ProtoAdapter<Heartbeat> {
        ProtoAdapter_Heartbeat() {
            super(FieldEncoding.LENGTH_DELIMITED, Heartbeat.class);
        }

        @Override
        public int encodedSize(Heartbeat value) {
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Heartbeat value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Heartbeat decode(ProtoReader reader) throws IOException {
            HeartbeatBuilder builder = new HeartbeatBuilder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                // With no known tags, every field read is kept in raw form as an unknown field.
                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            }
            reader.endMessage(token);
            return builder.build();
        }
    }

    public static final class HeartbeatBuilder extends Message.Builder<Heartbeat, HeartbeatBuilder> {
        @Override
        public Heartbeat build() {
            return new Heartbeat(super.buildUnknownFields());
        }
    }
}

/*
 * Holds a list of node id strings as a Wire protobuf message, sent as repeated field 1, and keeps
 * any fields it does not recognize. Instances cannot be changed. To change one, call newBuilder,
 * which copies the list and the unknown bytes into an ArchInfoBuilder; its build then creates a
 * new message. ArchInfoAdapter writes and parses the wire form, and ADAPTER is the single shared
 * instance handed to the Message base.
 */
package app.message;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class ArchInfo extends com.squareup.wire.Message<ArchInfo, ArchInfo.ArchInfoBuilder> {
    public static final com.squareup.wire.ProtoAdapter<ArchInfo> ADAPTER = new ArchInfoAdapter();

    public final List<String> nodeIds;

    public ArchInfo(List<String> nodeIds, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // The list is copied into an immutable one, so later edits to the caller's or builder's
        // list never reach this message.
        this.nodeIds = com.squareup.wire.internal.Internal.immutableCopyOf("nodeId", nodeIds);
    }

    public ArchInfoBuilder newBuilder() {
        ArchInfoBuilder builder = new ArchInfoBuilder();
        // A mutable copy, so adding ids to the builder leaves this message's own list untouched.
        builder.nodeIds = com.squareup.wire.internal.Internal.copyOf("nodeIds", nodeIds);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ArchInfo)) return false;
        ArchInfo o = (ArchInfo) other;
        return unknownFields().equals(o.unknownFields())
                && this.nodeIds.equals(o.nodeIds);
    }

    public int hashCode() {
        // super.hashCode caches the result and zero means not yet computed, so a hash that happens
        // to be zero is recomputed on every call. The value is unknownFields' hash times 37 plus
        // the list's hash.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + nodeIds.hashCode();
            super.hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!nodeIds.isEmpty()) builder.append(", nodeId=").append(nodeIds);
        // replace swaps the leading ", " for the prefix. With no node ids the builder is empty,
        // replace clamps its end to length 0, and the output is ArchInfo{}.
        return builder.replace(0, 2, "ArchInfo{").append('}').toString();
    }

    private static final class ArchInfoAdapter extends com.squareup.wire.ProtoAdapter<ArchInfo> {
        ArchInfoAdapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, ArchInfo.class);
        }

        @Override
        public int encodedSize(ArchInfo value) {
            // This total must equal the bytes that encode writes, because Wire uses it as the
            // length prefix when this message is nested in another.
            return com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.nodeIds)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(com.squareup.wire.ProtoWriter writer, ArchInfo value) throws IOException {
            com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.nodeIds);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ArchInfo decode(com.squareup.wire.ProtoReader reader) throws IOException {
            ArchInfoBuilder builder = new ArchInfoBuilder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // Each tag-1 field appends one id, so two occurrences "a" then "b" decode to
                    // [a, b], in wire order.
                    case 1: builder.nodeIds.add(com.squareup.wire.ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unknown tags are kept with their wire encoding so that encode writes
                        // them back unchanged after the known field.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }

    public static final class ArchInfoBuilder extends com.squareup.wire.Message.Builder<ArchInfo, ArchInfoBuilder> {
        public List<String> nodeIds;

        public ArchInfoBuilder() {
            nodeIds = com.squareup.wire.internal.Internal.newMutableList();
        }

        @Override
        public ArchInfo build() {
            return new ArchInfo(nodeIds, super.buildUnknownFields());
        }
    }
}

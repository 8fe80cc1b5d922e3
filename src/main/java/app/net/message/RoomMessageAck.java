/*
 * Defines the Wire protobuf acknowledgement for a room message: an immutable message, its builder
 * and a binary adapter over five tagged fields. build() requires only userId and roomId;
 * versionInfo, uniqueId and attachment may be null and are then left out of the encoding. Its tag
 * numbers differ from RoomMessage: uniqueId is tag 4 here and attachment tag 5. Decoding fills a
 * fresh builder tag by tag and ends with build(), so an incoming ack lacking either required field
 * throws.
 */
package app.net.message;

import java.io.IOException;

import chat.protocol.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class RoomMessageAck extends Message<RoomMessageAck, RoomMessageAck.RoomMessageAckBuilder> {
    public static final ProtoAdapter<RoomMessageAck> ADAPTER = new RoomMessageAckAdapter();

    /**
     * These defaults are not applied inside this class; unset optional fields stay null.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;

    public static final Long DEFAULT_USER_ID = 0L;

    public static final Long DEFAULT_ROOM_ID = 0L;

    public static final Long DEFAULT_UNIQUE_ID = 0L;

    public static final Long DEFAULT_ATTACHMENT = 0L;

    public final ProtocolVersion versionInfo;

    public final Long userId;

    public final Long roomId;

    public final Long uniqueId;

    public final Long attachment;

    /**
     * Does not check required fields; RoomMessageAckBuilder.build() does that before calling here.
     */
    public RoomMessageAck(ProtocolVersion versionInfo, Long userId, Long roomId, Long uniqueId, Long attachment, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.roomId = roomId;
        this.uniqueId = uniqueId;
        this.attachment = attachment;
    }

    @Override
    public RoomMessageAckBuilder newBuilder() {
        RoomMessageAckBuilder builder = new RoomMessageAckBuilder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.roomId = roomId;
        builder.uniqueId = uniqueId;
        builder.attachment = attachment;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RoomMessageAck)) return false;
        RoomMessageAck o = (RoomMessageAck) other;
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(versionInfo, o.versionInfo)
            && userId.equals(o.userId)
            && roomId.equals(o.roomId)
            && Internal.equals(uniqueId, o.uniqueId)
            && Internal.equals(attachment, o.attachment);
    }

    @Override
    public int hashCode() {
        // Computed once and cached; 0 means not yet computed.
        int result = hashCode;
        // Folds the unknown-field hash and each field in tag order with multiplier 37, 0 standing
        // for a null optional, and caches the result in the inherited hashCode field.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (versionInfo != null ? versionInfo.hashCode() : 0);
            result = result * 37 + userId.hashCode();
            result = result * 37 + roomId.hashCode();
            result = result * 37 + (uniqueId != null ? uniqueId.hashCode() : 0);
            result = result * 37 + (attachment != null ? attachment.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Every part starts with ", ", and userId is always appended, so replacing the first two
        // characters yields e.g. RMRoomMessageAck{userId=5, roomId=7}.
        StringBuilder builder = new StringBuilder();
        if (versionInfo != null) builder.append(", versionInfo=").append(versionInfo);
        builder.append(", userId=").append(userId);
        builder.append(", roomId=").append(roomId);
        if (uniqueId != null) builder.append(", uniqueId=").append(uniqueId);
        if (attachment != null) builder.append(", attachment=").append(attachment);
        return builder.replace(0, 2, "RMRoomMessageAck{").append('}').toString();
    }

    private static final class RoomMessageAckAdapter extends ProtoAdapter<RoomMessageAck> {
        RoomMessageAckAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, RoomMessageAck.class);
        }

        @Override
        public int encodedSize(RoomMessageAck value) {
            // Must match encode field for field, under the same null checks, for a length prefix
            // to agree with the bytes written; unknown fields add their raw byte count.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId)
                + ProtoAdapter.UINT64.encodedSizeWithTag(3, value.roomId)
                + (value.uniqueId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.uniqueId) : 0)
                + (value.attachment != null ? ProtoAdapter.UINT64.encodedSizeWithTag(5, value.attachment) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RoomMessageAck value) throws IOException {
            // Writes known fields in tag order and then the unknown-field bytes, so fields this
            // schema does not know survive a round trip.
            if (value.versionInfo != null) ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.roomId);
            if (value.uniqueId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.uniqueId);
            if (value.attachment != null) ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.attachment);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RoomMessageAck decode(ProtoReader reader) throws IOException {
            // A field seen twice keeps its last value; any tag other than 1 to 5 is kept raw under
            // its own wire type.
            RoomMessageAckBuilder builder = new RoomMessageAckBuilder();
            long token = reader.beginMessage();
            int tag;
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1: {
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // Unrecognized enum values are kept as unknown fields.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 2: {
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    case 3: {
                        builder.setRoomId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    case 4: {
                        builder.setUniqueId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    case 5: {
                        builder.setAttachment(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws if userId or roomId never arrived; an unrecognized versionInfo only moves
            // into the unknown fields and does not fail.
            return builder.build();
        }
    }

    /**
     * Mutable holder with public fields and chaining setters; nothing is checked until build().
     */
    public static final class RoomMessageAckBuilder extends Message.Builder<RoomMessageAck, RoomMessageAckBuilder> {
        public ProtocolVersion versionInfo;

        public Long userId;

        public Long roomId;

        public Long uniqueId;

        public Long attachment;

        public RoomMessageAckBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public RoomMessageAckBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public RoomMessageAckBuilder setRoomId(Long roomId) {
            this.roomId = roomId;
            return this;
        }

        public RoomMessageAckBuilder setUniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public RoomMessageAckBuilder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        @Override
        public RoomMessageAck build() {
            // Only userId and roomId are required; missingRequiredFields names whichever of them
            // is null.
            if (userId == null
                || roomId == null) {
                throw Internal.missingRequiredFields(userId, "userId", roomId, "roomId");
            }
            return new RoomMessageAck(versionInfo, userId, roomId, uniqueId, attachment, super.buildUnknownFields());
        }
    }
}

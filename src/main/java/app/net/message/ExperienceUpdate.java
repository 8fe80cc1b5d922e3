/*
 * Holds a three-field protobuf message with a room id, a user id and a level, and converts it to
 * and from the wire format. The nested builder collects values, either from a caller's setters or
 * from the adapter's decode loop. Its build() produces an immutable instance only when all three
 * values are set. Tags the decoder does not recognise are kept as unknown fields, written back by
 * encode, and included in equals and hashCode.
 */
package app.net.message;

import java.io.IOException;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

/**
 *
房间内人升级的消息
 */
public final class ExperienceUpdate extends Message<ExperienceUpdate, ExperienceUpdate.ExperienceUpdateBuilder> {
    public static final ProtoAdapter<ExperienceUpdate> ADAPTER = new ProtoAdapter_ExperienceUpdate();

    public static final Long DEFAULT_ROOM_ID = 0L;

    public static final Long DEFAULT_USER_ID = 0L;

    public static final Integer DEFAULT_LEVEL = 0;


    /**
     *
房间id
     */
    public final Long roomId;


    /**
     *
用户id
     */
    public final Long userId;


    /**
     *
用户等级
     */
    public final Integer level;

    /**
     * build() checks all three values for null before calling this; unknownFields holds the raw
     * bytes of unrecognised tags.
     */
    public ExperienceUpdate(Long roomId, Long userId, Integer level, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.roomId = roomId;
        this.userId = userId;
        this.level = level;
    }

    @Override
    public ExperienceUpdateBuilder newBuilder() {
        ExperienceUpdateBuilder builder = new ExperienceUpdateBuilder();
        builder.roomId = roomId;
        builder.userId = userId;
        builder.level = level;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ExperienceUpdate)) return false;
        ExperienceUpdate o = (ExperienceUpdate) other;
        // Unknown fields are compared as raw bytes, so the same room, user and level with
        // different extra tags count as unequal.
        return unknownFields().equals(o.unknownFields())
                && roomId.equals(o.roomId)
                && userId.equals(o.userId)
                && level.equals(o.level);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field, with 0 meaning not yet computed; after the
        // first call the 37-multiply chain over unknown fields, roomId, userId and level is
        // skipped, unless its result was 0.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + roomId.hashCode();
            result = result * 37 + userId.hashCode();
            result = result * 37 + level.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", roomId=").append(roomId);
        builder.append(", userId=").append(userId);
        builder.append(", level=").append(level);
        // Replaces the leading ", " of the first part with the label, giving for example
        // "RMExperienceUpdate{roomId=1, userId=2, level=3}".
        return builder.replace(0, 2, "RMExperienceUpdate{").append('}').toString();
    }

    private static final class ProtoAdapter_ExperienceUpdate extends ProtoAdapter<ExperienceUpdate> {
        ProtoAdapter_ExperienceUpdate() {
            super(FieldEncoding.LENGTH_DELIMITED, ExperienceUpdate.class);
        }

        @Override
        public int encodedSize(ExperienceUpdate value) {
            // Must match encode byte for byte, since an enclosing message uses this sum as the
            // length prefix; roomId and userId are 64-bit varints and level is a 32-bit varint.
            return (ProtoAdapter.UINT64.encodedSizeWithTag(1, value.roomId))
                    + (ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId))
                    + (ProtoAdapter.UINT32.encodedSizeWithTag(3, value.level))
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ExperienceUpdate value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.roomId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
            ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.level);
            // The raw unknown-field bytes are written last, after tags 1 to 3.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ExperienceUpdate decode(ProtoReader reader) throws IOException {
            ExperienceUpdateBuilder builder = new ExperienceUpdateBuilder();
            long token = reader.beginMessage();
            // Reads tags until nextTag reports -1 at the end of this message's bounds; a repeated
            // tag overwrites the earlier value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.setRoomId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 2:
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 3:
                        // UINT32 is decoded into an Integer, so a wire value above
                        // Integer.MAX_VALUE appears negative.
                        builder.setLevel(ProtoAdapter.UINT32.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unrecognised tags are read in their raw encoding and kept, so they are
                        // written back on re-encoding.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                    }
                }
            }
            reader.endMessage(token);
            // Throws when any of the three fields was missing from the input.
            return builder.build();
        }
    }

    public static final class ExperienceUpdateBuilder extends Message.Builder<ExperienceUpdate, ExperienceUpdateBuilder> {
        public Long roomId;

        public Long userId;

        public Integer level;

        /**
         *
房间id
         */
        public ExperienceUpdateBuilder setRoomId(Long roomId) {
            this.roomId = roomId;
            return this;
        }

        /**
         *
用户id
         */
        public ExperienceUpdateBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        /**
         *
用户等级
         */
        public ExperienceUpdateBuilder setLevel(Integer level) {
            this.level = level;
            return this;
        }

        @Override
        public ExperienceUpdate build() {
            // All three fields are required, and the exception lists the ones that are still null.
            if (roomId == null
                    || userId == null
                    || level == null) {
                throw Internal.missingRequiredFields(roomId, "roomId", userId, "userId", level, "level");
            }
            return new ExperienceUpdate(roomId, userId, level, super.buildUnknownFields());
        }
    }
}

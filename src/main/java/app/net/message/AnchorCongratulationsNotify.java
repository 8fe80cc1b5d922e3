/*
 * Holds one protobuf message with a room id, a user id, a nickname, a repeated list of integer
 * tags, a level and a content string, and converts it to and from the wire format. Instances are
 * immutable and are made through the nested builder, whose build() rejects the message unless all
 * five single-valued fields are set; tags may be empty. The nested adapter's decode passes each
 * recognised tag to the builder and keeps unrecognised tags as unknown fields. encode writes those
 * unknown fields back after the known ones, so a decode followed by an encode keeps them. equals,
 * hashCode and toString all read the same six fields plus the unknown fields.
 */
package app.net.message;

import java.io.IOException;
import java.util.List;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

/**
 *
下发主播升级信息
 */
public final class AnchorCongratulationsNotify extends Message<AnchorCongratulationsNotify, AnchorCongratulationsNotify.AnchorCongratulationsNotifyBuilder> {
    /**
     * Codec handed to the superclass in the constructor and used for serialising this type; the
     * encode, decode and size logic lives in the nested adapter class.
     */
    public static final ProtoAdapter<AnchorCongratulationsNotify> ADAPTER = new ProtoAdapter_AnchorCongratulationsNotify();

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
主播id
     */
    public final Long userId;


    /**
     *
主播昵称
     */
    public final String nickname;


    public final List<Integer> tags;


    /**
     *
升级到的等级
     */
    public final Integer level;


    /**
     *
广播内容
     */
    public final String content;

    public AnchorCongratulationsNotify(Long roomId, Long userId, String nickname, List<Integer> tags, Integer level, String content, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.roomId = roomId;
        this.userId = userId;
        this.nickname = nickname;
        // Stores an unmodifiable copy, so later changes to the caller's or the builder's list do
        // not show through this message; element order is kept.
        this.tags = Internal.immutableCopyOf("tags", tags);
        this.level = level;
        this.content = content;
    }

    @Override
    public AnchorCongratulationsNotifyBuilder newBuilder() {
        AnchorCongratulationsNotifyBuilder builder = new AnchorCongratulationsNotifyBuilder();
        builder.roomId = roomId;
        builder.userId = userId;
        builder.nickname = nickname;
        // Gives the builder its own mutable copy, so adding tags to the builder leaves this
        // message's list untouched.
        builder.tags = Internal.copyOf("tags", tags);
        builder.level = level;
        builder.content = content;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof AnchorCongratulationsNotify)) return false;
        AnchorCongratulationsNotify o = (AnchorCongratulationsNotify) other;
        // Unknown fields are compared first, as raw bytes, so two messages with the same known
        // values but different extra tags are not equal; the other fields are non-null for any
        // instance produced by build().
        return unknownFields().equals(o.unknownFields())
                && roomId.equals(o.roomId)
                && userId.equals(o.userId)
                && nickname.equals(o.nickname)
                && tags.equals(o.tags)
                && level.equals(o.level)
                && content.equals(o.content);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
        // message whose hash really comes out as 0 is recomputed on each call; each step
        // multiplies by 37 and adds the next field's hash in declaration order.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + roomId.hashCode();
            result = result * 37 + userId.hashCode();
            result = result * 37 + nickname.hashCode();
            result = result * 37 + tags.hashCode();
            result = result * 37 + level.hashCode();
            result = result * 37 + content.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", roomId=").append(roomId);
        builder.append(", userId=").append(userId);
        builder.append(", nickname=").append(nickname);
        // An empty tags list is left out of the text.
        if (!tags.isEmpty()) builder.append(", tags=").append(tags);
        builder.append(", level=").append(level);
        builder.append(", content=").append(content);
        // Every part was appended with a leading ", ", and replacing the first two characters
        // swaps that separator for the label; roomId 5 and userId 7 give text starting
        // "RMAnchorCongratulationsNotify{roomId=5, userId=7," and ending with "}".
        return builder.replace(0, 2, "RMAnchorCongratulationsNotify{").append('}').toString();
    }

    private static final class ProtoAdapter_AnchorCongratulationsNotify extends ProtoAdapter<AnchorCongratulationsNotify> {
        ProtoAdapter_AnchorCongratulationsNotify() {
            // LENGTH_DELIMITED means that when this message is nested inside another, it is
            // written as a length prefix followed by the bytes encode produces.
            super(FieldEncoding.LENGTH_DELIMITED, AnchorCongratulationsNotify.class);
        }

        @Override
        public int encodedSize(AnchorCongratulationsNotify value) {
            // Must add up exactly the bytes encode writes, with the same tag numbers, because the
            // length prefix for a nested message is taken from this sum; the repeated term counts
            // one tag plus one varint for each element.
            return (ProtoAdapter.UINT64.encodedSizeWithTag(1, value.roomId))
                    + (ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId))
                    + (ProtoAdapter.STRING.encodedSizeWithTag(3, value.nickname))
                    + ProtoAdapter.UINT32.asRepeated().encodedSizeWithTag(4, value.tags)
                    + (ProtoAdapter.UINT32.encodedSizeWithTag(5, value.level))
                    + (ProtoAdapter.STRING.encodedSizeWithTag(6, value.content))
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, AnchorCongratulationsNotify value) throws IOException {
            // Fields go out in tag order 1 to 6, and each element of tags is written as its own
            // tag 4 entry; the raw unknown-field bytes come last.
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.roomId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.nickname);
            ProtoAdapter.UINT32.asRepeated().encodeWithTag(writer, 4, value.tags);
            ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.level);
            ProtoAdapter.STRING.encodeWithTag(writer, 6, value.content);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public AnchorCongratulationsNotify decode(ProtoReader reader) throws IOException {
            AnchorCongratulationsNotifyBuilder builder = new AnchorCongratulationsNotifyBuilder();
            // beginMessage and endMessage bracket the read of one message, and nextTag returns -1
            // once the bounds recorded in the token are reached.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // A tag that appears twice overwrites the earlier value, so the last
                        // occurrence wins; UINT64 values above Long.MAX_VALUE come out negative in
                        // the Long.
                        builder.setRoomId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 2:
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setNickname(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        // Appends instead of setting, so each tag 4 entry adds one element in the
                        // order it arrived.
                        builder.tags.add(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 5:
                        builder.setLevel(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 6:
                        builder.setContent(ProtoAdapter.STRING.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Any other tag number is read in its raw wire form and kept as an unknown
                        // field, so it survives re-encoding.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                    }
                }
            }
            reader.endMessage(token);
            // build() throws if roomId, userId, nickname, level or content was absent from the
            // input, so incomplete bytes fail instead of yielding a partial message.
            return builder.build();
        }
    }

    public static final class AnchorCongratulationsNotifyBuilder extends Message.Builder<AnchorCongratulationsNotify, AnchorCongratulationsNotifyBuilder> {
        public Long roomId;

        public Long userId;

        public String nickname;

        /**
         * Public and mutable; newBuilder assigns it directly, and the constructor starts it as an
         * empty mutable list so decode can append without a null check.
         */
        public List<Integer> tags;

        public Integer level;

        public String content;

        public AnchorCongratulationsNotifyBuilder() {
            tags = Internal.newMutableList();
        }

        /**
         *
房间id
         */
        public AnchorCongratulationsNotifyBuilder setRoomId(Long roomId) {
            this.roomId = roomId;
            return this;
        }

        /**
         *
主播id
         */
        public AnchorCongratulationsNotifyBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        /**
         *
主播昵称
         */
        public AnchorCongratulationsNotifyBuilder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        /**
         *
升级到的等级
         */
        public AnchorCongratulationsNotifyBuilder setLevel(Integer level) {
            this.level = level;
            return this;
        }

        /**
         *
广播内容
         */
        public AnchorCongratulationsNotifyBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        @Override
        public AnchorCongratulationsNotify build() {
            // tags is not checked, because it starts as an empty list and an empty list is a valid
            // value.
            if (roomId == null
                    || userId == null
                    || nickname == null
                    || level == null
                    || content == null) {
                // The exception names each of the listed fields that is still null.
                throw Internal.missingRequiredFields(roomId, "roomId", userId, "userId", nickname, "nickname", level, "level", content, "content");
            }
            return new AnchorCongratulationsNotify(roomId, userId, nickname, tags, level, content, super.buildUnknownFields());
        }
    }
}

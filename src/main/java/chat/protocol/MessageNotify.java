/*
 * Carries one chat message's sender, room and message ids, content, MessageType and ClientType,
 * plus optional display fields and a repeated tags list, as an immutable protobuf message. The
 * nested Builder collects values, and its build() enforces the six required fields. The private
 * adapter encodes fields 1 to 14 in numeric order and decodes them back into a Builder, keeping
 * unknown tags and unknown enum numbers as raw fields. The message holds an unmodifiable tags list
 * while the builder holds a mutable one, and newBuilder() moves data between them.
 */
package chat.protocol;

import java.io.IOException;
import java.util.List;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import okio.ByteString;

public final class MessageNotify extends com.squareup.wire.Message<MessageNotify, MessageNotify.Builder> {
    public static final ProtoAdapter<MessageNotify> ADAPTER = new MessageNotifyAdapter();

    /**
     * build() never fills in these defaults, so an unset optional field stays null rather than
     * taking these values.
     */
    public static final Long DEFAULT_SENDER_ID = 0L;

    public static final Long DEFAULT_ROOM_ID = 0L;

    public static final Long DEFAULT_MSG_ID = 0L;

    public static final Integer DEFAULT_TIME = 0;

    public static final MessageType DEFAULT_MSG_TYPE = MessageType.Message_TYPE_TXT;

    public static final ClientType DEFAULT_CLIENT_TYPE = ClientType.CLIENT_TYPE_ANDROID;

    public static final Integer DEFAULT_AVATAR_TYPE = 0;

    public static final Integer DEFAULT_USER_TYPE = 0;

    public static final Integer DEFAULT_LEVEL = 0;

    public static final Integer DEFAULT_COLOR = 0;

    /**
     * Decoded as uint64 into a signed Long, so a wire value of 2^63 or more reads back as
     * negative; the same holds for roomId and msgId.
     */
    public final Long senderId;

    public final Long roomId;

    public final Long msgId;

    public final String nickname;

    public final String avatar;

    /**
     * Sent as uint32 into an Integer; as with the other Integer fields, wire values above 2^31-1
     * appear negative in Java.
     */
    public final Integer time;

    public final String msgContent;

    public final MessageType msgType;

    public final ClientType clientType;

    public final Integer avatarType;

    public final Integer userType;

    /**
     * Repeated field 12; an empty list means no tags, and that is what a fresh builder supplies.
     */
    public final List<Integer> tags;

    public final Integer level;

    public final Integer color;

    public MessageNotify(Long senderId, Long roomId, Long msgId, String nickname, String avatar, Integer time, String msgContent, MessageType msgType, ClientType clientType, Integer avatarType, Integer userType, List<Integer> tags, Integer level, Integer color, ByteString buildByteString) {
        super(ADAPTER, buildByteString);
        this.senderId = senderId;
        this.roomId = roomId;
        this.msgId = msgId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.time = time;
        this.msgContent = msgContent;
        this.msgType = msgType;
        this.clientType = clientType;
        this.avatarType = avatarType;
        this.userType = userType;
        // The message keeps its own unmodifiable list, so the builder's list can go on changing
        // after build() without affecting it.
        this.tags = com.squareup.wire.internal.Internal.immutableCopyOf("tags", tags);
        this.level = level;
        this.color = color;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.senderId = senderId;
        builder.roomId = roomId;
        builder.msgId = msgId;
        builder.nickname = nickname;
        builder.avatar = avatar;
        builder.time = time;
        builder.msgContent = msgContent;
        builder.msgType = msgType;
        builder.clientType = clientType;
        builder.avatarType = avatarType;
        builder.userType = userType;
        // The builder gets its own mutable copy, so adding tags to it leaves this message's list
        // untouched.
        builder.tags = com.squareup.wire.internal.Internal.copyOf("tags", tags);
        builder.level = level;
        builder.color = color;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MessageNotify)) return false;
        MessageNotify that = (MessageNotify) other;
        // Required fields use plain equals(), relying on build() having rejected nulls; optional
        // fields use the null-safe helper, and tags compares element by element in order.
        return unknownFields().equals(that.unknownFields())
                && senderId.equals(that.senderId)
                && roomId.equals(that.roomId)
                && msgId.equals(that.msgId)
                && com.squareup.wire.internal.Internal.equals(nickname, that.nickname)
                && com.squareup.wire.internal.Internal.equals(avatar, that.avatar)
                && com.squareup.wire.internal.Internal.equals(time, that.time)
                && msgContent.equals(that.msgContent)
                && msgType.equals(that.msgType)
                && clientType.equals(that.clientType)
                && com.squareup.wire.internal.Internal.equals(avatarType, that.avatarType)
                && com.squareup.wire.internal.Internal.equals(userType, that.userType)
                && tags.equals(that.tags)
                && com.squareup.wire.internal.Internal.equals(level, that.level)
                && com.squareup.wire.internal.Internal.equals(color, that.color);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited field; 0 means not computed yet.
        int result = hashCode;
        // A message whose hash works out to exactly 0 is recomputed on every call.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + senderId.hashCode();
            result = result * 37 + roomId.hashCode();
            result = result * 37 + msgId.hashCode();
            // Each optional field adds 0 when null, which matches equals(), since equals() treats
            // two nulls as equal.
            result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
            result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
            result = result * 37 + (time != null ? time.hashCode() : 0);
            result = result * 37 + msgContent.hashCode();
            result = result * 37 + msgType.hashCode();
            result = result * 37 + clientType.hashCode();
            result = result * 37 + (avatarType != null ? avatarType.hashCode() : 0);
            result = result * 37 + (userType != null ? userType.hashCode() : 0);
            result = result * 37 + tags.hashCode();
            result = result * 37 + (level != null ? level.hashCode() : 0);
            result = result * 37 + (color != null ? color.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", senderId=").append(senderId);
        builder.append(", roomId=").append(roomId);
        builder.append(", msgId=").append(msgId);
        if (nickname != null) builder.append(", nickname=").append(nickname);
        if (avatar != null) builder.append(", avatar=").append(avatar);
        if (time != null) builder.append(", time=").append(time);
        builder.append(", msgContent=").append(msgContent);
        builder.append(", msgType=").append(msgType);
        builder.append(", clientType=").append(clientType);
        if (avatarType != null) builder.append(", avatarType=").append(avatarType);
        if (userType != null) builder.append(", userType=").append(userType);
        // An empty tags list is left out of the text, just as null optional fields are.
        if (!tags.isEmpty()) builder.append(", tags=").append(tags);
        if (level != null) builder.append(", level=").append(level);
        if (color != null) builder.append(", color=").append(color);
        // Each piece starts with ", ", so replacing the first two characters turns ", senderId=7,
        // roomId=9" into "MessageNotify{senderId=7, roomId=9}".
        return builder.replace(0, 2, "MessageNotify{").append('}').toString();
    }

    /**
     * Wire codec for MessageNotify: writes fields 1 to 14 in numeric order, then any unknown
     * fields.
     */
    private static final class MessageNotifyAdapter extends ProtoAdapter<MessageNotify> {
        MessageNotifyAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, MessageNotify.class);
        }

        @Override
        public int encodedSize(MessageNotify value) {
            // Must equal the byte count encode() produces; each conditional term mirrors a null
            // check in encode(), so adding a field means changing both methods the same way.
            return UINT64.encodedSizeWithTag(1, value.senderId)
                    + UINT64.encodedSizeWithTag(2, value.roomId)
                    + UINT64.encodedSizeWithTag(3, value.msgId)
                    + (value.nickname != null ? STRING.encodedSizeWithTag(4, value.nickname) : 0)
                    + (value.avatar != null ? STRING.encodedSizeWithTag(5, value.avatar) : 0)
                    + (value.time != null ? UINT32.encodedSizeWithTag(6, value.time) : 0)
                    + STRING.encodedSizeWithTag(7, value.msgContent)
                    + MessageType.ADAPTER.encodedSizeWithTag(8, value.msgType)
                    + ClientType.ADAPTER.encodedSizeWithTag(9, value.clientType)
                    + (value.avatarType != null ? UINT32.encodedSizeWithTag(10, value.avatarType) : 0)
                    + (value.userType != null ? UINT32.encodedSizeWithTag(11, value.userType) : 0)
                    + UINT32.asRepeated().encodedSizeWithTag(12, value.tags)
                    + (value.level != null ? UINT32.encodedSizeWithTag(13, value.level) : 0)
                    + (value.color != null ? UINT32.encodedSizeWithTag(14, value.color) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, MessageNotify value) throws IOException {
            // The required ids are written even when they are 0, because encodeWithTag skips only
            // null values; uint64 writes the Long's bits as an unsigned varint.
            UINT64.encodeWithTag(writer, 1, value.senderId);
            UINT64.encodeWithTag(writer, 2, value.roomId);
            UINT64.encodeWithTag(writer, 3, value.msgId);
            if (value.nickname != null) STRING.encodeWithTag(writer, 4, value.nickname);
            if (value.avatar != null) STRING.encodeWithTag(writer, 5, value.avatar);
            if (value.time != null) UINT32.encodeWithTag(writer, 6, value.time);
            STRING.encodeWithTag(writer, 7, value.msgContent);
            // Enums go through their own adapters, which write getValue() as a varint;
            // Message_TYPE_PIC goes out as 1.
            MessageType.ADAPTER.encodeWithTag(writer, 8, value.msgType);
            ClientType.ADAPTER.encodeWithTag(writer, 9, value.clientType);
            if (value.avatarType != null) UINT32.encodeWithTag(writer, 10, value.avatarType);
            if (value.userType != null) UINT32.encodeWithTag(writer, 11, value.userType);
            // Writes one tag-12 entry per element, so an empty list adds no bytes.
            UINT32.asRepeated().encodeWithTag(writer, 12, value.tags);
            if (value.level != null) UINT32.encodeWithTag(writer, 13, value.level);
            if (value.color != null) UINT32.encodeWithTag(writer, 14, value.color);
            // Unknown fields, including unrecognized enum numbers saved by decode(), are appended
            // last as raw bytes.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public MessageNotify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage() returns a token that endMessage() needs to finish this message
            // correctly.
            long token = reader.beginMessage();
            int tag;
            // nextTag() yields -1 once the message ends; a scalar tag seen twice simply overwrites
            // the earlier value.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.setSenderId(UINT64.decode(reader));
                        break;
                    case 2:
                        builder.setRoomId(UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setMsgId(UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setNickname(STRING.decode(reader));
                        break;
                    case 5:
                        builder.setAvatar(STRING.decode(reader));
                        break;
                    case 6:
                        builder.setTime(UINT32.decode(reader));
                        break;
                    case 7:
                        builder.setMsgContent(STRING.decode(reader));
                        break;
                    case 8:
                        // A number with no MessageType constant, say 9, raises
                        // EnumConstantNotFoundException. The number is kept under tag 8 as an
                        // unknown varint, so re-encoding preserves it. msgType stays unset,
                        // though, so build() fails unless another tag 8 supplied a known value.
                        try {
                            builder.setMsgType(MessageType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // Unknown enum value: keep it as an unknown varint field.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 9:
                        try {
                            // Client types are handled the same way: with only five constants, a
                            // value such as 7 becomes an unknown tag-9 field and leaves clientType
                            // null.
                            builder.setClientType(ClientType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 10:
                        builder.setAvatarType(UINT32.decode(reader));
                        break;
                    case 11:
                        builder.setUserType(UINT32.decode(reader));
                        break;
                    case 12:
                        // Each tag-12 occurrence appends one element to the builder's list, which
                        // the Builder constructor created empty.
                        builder.tags.add(UINT32.decode(reader));
                        break;
                    case 13:
                        builder.setLevel(UINT32.decode(reader));
                        break;
                    case 14:
                        builder.setColor(UINT32.decode(reader));
                        break;
                    default:
                        // Keep unrecognized fields so they survive re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                        break;
                }
            }
            reader.endMessage(token);
            // Throws when any of the six required fields is still missing after the whole message
            // has been read.
            return builder.build();
        }
    }

    /**
     * Mutable collector for MessageNotify values; setters assign and return the builder, so calls
     * chain and later calls win.
     */
    public static final class Builder extends Message.Builder<MessageNotify, Builder> {
        public Long senderId;
        public Long roomId;
        public Long msgId;
        public String nickname;
        public String avatar;
        public Integer time;
        public String msgContent;
        public MessageType msgType;
        public ClientType clientType;
        public Integer avatarType;
        public Integer userType;
        public List<Integer> tags;
        public Integer level;
        public Integer color;

        /**
         * Starts tags as an empty mutable list, so decode() and callers can append without a null
         * check.
         */
        public Builder() {
            tags = com.squareup.wire.internal.Internal.newMutableList();
        }

        public MessageNotify.Builder setSenderId(Long senderId) {
            this.senderId = senderId;
            return this;
        }

        public MessageNotify.Builder setRoomId(Long roomId) {
            this.roomId = roomId;
            return this;
        }

        public MessageNotify.Builder setMsgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        public MessageNotify.Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public MessageNotify.Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public MessageNotify.Builder setTime(Integer time) {
            this.time = time;
            return this;
        }

        public MessageNotify.Builder setMsgContent(String msgContent) {
            this.msgContent = msgContent;
            return this;
        }

        public MessageNotify.Builder setMsgType(MessageType msgType) {
            this.msgType = msgType;
            return this;
        }

        public MessageNotify.Builder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        public MessageNotify.Builder setAvatarType(Integer avatarType) {
            this.avatarType = avatarType;
            return this;
        }

        public MessageNotify.Builder setUserType(Integer userType) {
            this.userType = userType;
            return this;
        }

        public MessageNotify.Builder setLevel(Integer level) {
            this.level = level;
            return this;
        }

        public MessageNotify.Builder setColor(Integer color) {
            this.color = color;
            return this;
        }

        @Override
        public MessageNotify build() {
            // senderId, roomId, msgId, msgContent, msgType and clientType are required; the seven
            // other scalar fields may stay null, and tags may be empty.
            if (senderId == null
                    || roomId == null
                    || msgId == null
                    || msgContent == null
                    || msgType == null
                    || clientType == null) {
                // The helper reports which of the listed required fields were null.
                throw com.squareup.wire.internal.Internal.missingRequiredFields(senderId, "senderId", roomId, "roomId", msgId, "msgId", msgContent, "msgContent", msgType, "msgType", clientType, "clientType");
            }
            return new MessageNotify(senderId, roomId, msgId, nickname, avatar, time, msgContent, msgType, clientType, avatarType, userType, tags, level, color, super.buildUnknownFields());
        }
    }
}

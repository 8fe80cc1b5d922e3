/*
 * Defines an immutable Wire protobuf message for a chat room message with twenty tagged fields,
 * plus a builder and a binary adapter. Instances are made through RoomMessageBuilder, whose
 * build() requires userId, roomId, msgContent, msgType and clientType; every other field may stay
 * null. The static ADAPTER computes sizes, writes fields in tag order 1 to 20 followed by any
 * unknown-field bytes, and decodes by filling a fresh builder tag by tag before calling build().
 * newBuilder() goes the other way, loading a builder from an existing message so a changed copy
 * can be built.
 */
package app.net.message;

import java.io.IOException;
import java.util.List;

import chat.protocol.ClientType;
import chat.protocol.MessageType;
import chat.protocol.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class RoomMessage extends Message<RoomMessage, RoomMessage.RoomMessageBuilder> {
    /**
     * Passed to super by the constructor, so encoding and decoding of every instance go through
     * this one adapter.
     */
    public static final ProtoAdapter<RoomMessage> ADAPTER = new RoomMessageAdapter();

    /**
     * None of these defaults is applied inside this class: an unset optional field stays null in
     * the message and is left out of the encoding rather than taking the value listed here.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;

    public static final Long DEFAULT_USER_ID = 0L;

    public static final Long DEFAULT_ROOM_ID = 0L;

    public static final Long DEFAULT_BUCKET_ID = 0L;

    public static final Long DEFAULT_MSG_ID = 0L;

    public static final Long DEFAULT_UNIQUE_ID = 0L;

    public static final Integer DEFAULT_TIME = 0;

    public static final MessageType DEFAULT_MSG_TYPE = MessageType.Message_TYPE_TXT;

    public static final ClientType DEFAULT_CLIENT_TYPE = ClientType.CLIENT_TYPE_ANDROID;

    public static final Integer DEFAULT_AVATAR_TYPE = 0;

    public static final Long DEFAULT_ATTACHMENT = 0L;

    public static final Integer DEFAULT_USER_TYPE = 0;

    public static final Integer DEFAULT_LEVEL = 0;

    public static final Integer DEFAULT_COLOR = 0;

    public final ProtocolVersion versionInfo;

    public final Long userId;

    public final Long roomId;

    public final Long bucketId;

    public final Long msgId;

    public final Long uniqueId;

    public final String nickname;

    public final String avatar;

    public final Integer time;

    public final String msgContent;

    public final MessageType msgType;

    public final ClientType clientType;

    public final Integer avatarType;

    public final Long attachment;

    public final Integer userType;

    public final String clientIp;

    /**
     * Repeated field 17, taken from the builder's list through Internal.immutableCopyOf; equals,
     * hashCode and toString call methods on it directly, so they rely on it being non-null.
     */
    public final List<Integer> tags;

    public final Integer level;

    public final String deviceId;

    public final Integer color;

    /**
     * Takes every field plus the raw bytes of fields this schema does not know; it does not check
     * the required fields itself, which is left to RoomMessageBuilder.build().
     */
    public RoomMessage(ProtocolVersion versionInfo, Long userId, Long roomId, Long bucketId, Long msgId, Long uniqueId, String nickname, String avatar, Integer time, String msgContent, MessageType msgType, ClientType clientType, Integer avatarType, Long attachment, Integer userType, String clientIp, List<Integer> tags, Integer level, String deviceId, Integer color, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.roomId = roomId;
        this.bucketId = bucketId;
        this.msgId = msgId;
        this.uniqueId = uniqueId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.time = time;
        this.msgContent = msgContent;
        this.msgType = msgType;
        this.clientType = clientType;
        this.avatarType = avatarType;
        this.attachment = attachment;
        this.userType = userType;
        this.clientIp = clientIp;
        this.tags = Internal.immutableCopyOf("tags", tags);
        this.level = level;
        this.deviceId = deviceId;
        this.color = color;
    }

    @Override
    public RoomMessageBuilder newBuilder() {
        RoomMessageBuilder builder = new RoomMessageBuilder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.roomId = roomId;
        builder.bucketId = bucketId;
        builder.msgId = msgId;
        builder.uniqueId = uniqueId;
        builder.nickname = nickname;
        builder.avatar = avatar;
        builder.time = time;
        builder.msgContent = msgContent;
        builder.msgType = msgType;
        builder.clientType = clientType;
        builder.avatarType = avatarType;
        builder.attachment = attachment;
        builder.userType = userType;
        builder.clientIp = clientIp;
        builder.tags = Internal.copyOf("tags", tags);
        builder.level = level;
        builder.deviceId = deviceId;
        builder.color = color;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RoomMessage)) return false;
        RoomMessage o = (RoomMessage) other;
        return unknownFields().equals(o.unknownFields())
            && Internal.equals(versionInfo, o.versionInfo)
            && userId.equals(o.userId)
            && roomId.equals(o.roomId)
            && Internal.equals(bucketId, o.bucketId)
            && Internal.equals(msgId, o.msgId)
            && Internal.equals(uniqueId, o.uniqueId)
            && Internal.equals(nickname, o.nickname)
            && Internal.equals(avatar, o.avatar)
            && Internal.equals(time, o.time)
            && msgContent.equals(o.msgContent)
            && msgType.equals(o.msgType)
            && clientType.equals(o.clientType)
            && Internal.equals(avatarType, o.avatarType)
            && Internal.equals(attachment, o.attachment)
            && Internal.equals(userType, o.userType)
            && Internal.equals(clientIp, o.clientIp)
            && tags.equals(o.tags)
            && Internal.equals(level, o.level)
            && Internal.equals(deviceId, o.deviceId)
            && Internal.equals(color, o.color);
    }

    @Override
    public int hashCode() {
        // Computed once and cached; 0 means not yet computed.
        int result = hashCode;
        // Folds each field in tag order with multiplier 37, using 0 for a null optional: starting
        // from the unknown-field hash h, versionInfo gives h*37+v, then userId gives
        // (h*37+v)*37+u, and so on.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (versionInfo != null ? versionInfo.hashCode() : 0);
            result = result * 37 + userId.hashCode();
            result = result * 37 + roomId.hashCode();
            result = result * 37 + (bucketId != null ? bucketId.hashCode() : 0);
            result = result * 37 + (msgId != null ? msgId.hashCode() : 0);
            result = result * 37 + (uniqueId != null ? uniqueId.hashCode() : 0);
            result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
            result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
            result = result * 37 + (time != null ? time.hashCode() : 0);
            result = result * 37 + msgContent.hashCode();
            result = result * 37 + msgType.hashCode();
            result = result * 37 + clientType.hashCode();
            result = result * 37 + (avatarType != null ? avatarType.hashCode() : 0);
            result = result * 37 + (attachment != null ? attachment.hashCode() : 0);
            result = result * 37 + (userType != null ? userType.hashCode() : 0);
            result = result * 37 + (clientIp != null ? clientIp.hashCode() : 0);
            result = result * 37 + tags.hashCode();
            result = result * 37 + (level != null ? level.hashCode() : 0);
            result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
            result = result * 37 + (color != null ? color.hashCode() : 0);
            // Stored in the inherited hashCode field so later calls skip the loop; all fields are
            // final, so the cached value stays valid.
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Each part starts with ", " and the first two characters are later swapped for the class
        // tag; userId is always appended, so the buffer is never empty when replace runs.
        StringBuilder builder = new StringBuilder();
        if (versionInfo != null) builder.append(", versionInfo=").append(versionInfo);
        builder.append(", userId=").append(userId);
        builder.append(", roomId=").append(roomId);
        if (bucketId != null) builder.append(", bucketId=").append(bucketId);
        if (msgId != null) builder.append(", msgId=").append(msgId);
        if (uniqueId != null) builder.append(", uniqueId=").append(uniqueId);
        if (nickname != null) builder.append(", nickname=").append(nickname);
        if (avatar != null) builder.append(", avatar=").append(avatar);
        if (time != null) builder.append(", time=").append(time);
        builder.append(", msgContent=").append(msgContent);
        builder.append(", msgType=").append(msgType);
        builder.append(", clientType=").append(clientType);
        if (avatarType != null) builder.append(", avatarType=").append(avatarType);
        if (attachment != null) builder.append(", attachment=").append(attachment);
        if (userType != null) builder.append(", userType=").append(userType);
        if (clientIp != null) builder.append(", clientIp=").append(clientIp);
        // An empty tags list is left out here, just as encode writes no bytes for it.
        if (!tags.isEmpty()) builder.append(", tags=").append(tags);
        if (level != null) builder.append(", level=").append(level);
        if (deviceId != null) builder.append(", deviceId=").append(deviceId);
        if (color != null) builder.append(", color=").append(color);
        // With only the required fields set the result reads like RMRoomMessage{userId=5,
        // roomId=7, msgContent=hi, msgType=Message_TYPE_TXT, clientType=CLIENT_TYPE_ANDROID}.
        return builder.replace(0, 2, "RMRoomMessage{").append('}').toString();
    }

    private static final class RoomMessageAdapter extends ProtoAdapter<RoomMessage> {
        RoomMessageAdapter() {
            // LENGTH_DELIMITED is how the whole message is framed when it is written as a field of
            // another message.
            super(FieldEncoding.LENGTH_DELIMITED, RoomMessage.class);
        }

        @Override
        public int encodedSize(RoomMessage value) {
            // Must count exactly the bytes encode writes, under the same null checks, or a length
            // prefix written from it would disagree with the data. Each term is key bytes plus
            // value bytes: userId 5 at tag 2 costs one key byte and one varint byte, 2 in all.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId)
                + ProtoAdapter.UINT64.encodedSizeWithTag(3, value.roomId)
                + (value.bucketId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.bucketId) : 0)
                + (value.msgId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(5, value.msgId) : 0)
                + (value.uniqueId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(6, value.uniqueId) : 0)
                + (value.nickname != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.nickname) : 0)
                + (value.avatar != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.avatar) : 0)
                + (value.time != null ? ProtoAdapter.UINT32.encodedSizeWithTag(9, value.time) : 0)
                + ProtoAdapter.STRING.encodedSizeWithTag(10, value.msgContent)
                + MessageType.ADAPTER.encodedSizeWithTag(11, value.msgType)
                + ClientType.ADAPTER.encodedSizeWithTag(12, value.clientType)
                + (value.avatarType != null ? ProtoAdapter.UINT32.encodedSizeWithTag(13, value.avatarType) : 0)
                + (value.attachment != null ? ProtoAdapter.UINT64.encodedSizeWithTag(14, value.attachment) : 0)
                + (value.userType != null ? ProtoAdapter.UINT32.encodedSizeWithTag(15, value.userType) : 0)
                + (value.clientIp != null ? ProtoAdapter.STRING.encodedSizeWithTag(16, value.clientIp) : 0)
                + ProtoAdapter.UINT32.asRepeated().encodedSizeWithTag(17, value.tags)
                + (value.level != null ? ProtoAdapter.UINT32.encodedSizeWithTag(18, value.level) : 0)
                + (value.deviceId != null ? ProtoAdapter.STRING.encodedSizeWithTag(19, value.deviceId) : 0)
                + (value.color != null ? ProtoAdapter.UINT32.encodedSizeWithTag(20, value.color) : 0)
                + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RoomMessage value) throws IOException {
            // Writes fields in tag order; required fields are written without a null check because
            // build() ensures them, optional fields only when set, and unknown fields are copied
            // out last so fields this schema does not know survive a decode and re-encode.
            if (value.versionInfo != null) ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.roomId);
            if (value.bucketId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.bucketId);
            if (value.msgId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.msgId);
            if (value.uniqueId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.uniqueId);
            if (value.nickname != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.nickname);
            if (value.avatar != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.avatar);
            if (value.time != null) ProtoAdapter.UINT32.encodeWithTag(writer, 9, value.time);
            ProtoAdapter.STRING.encodeWithTag(writer, 10, value.msgContent);
            MessageType.ADAPTER.encodeWithTag(writer, 11, value.msgType);
            ClientType.ADAPTER.encodeWithTag(writer, 12, value.clientType);
            if (value.avatarType != null) ProtoAdapter.UINT32.encodeWithTag(writer, 13, value.avatarType);
            if (value.attachment != null) ProtoAdapter.UINT64.encodeWithTag(writer, 14, value.attachment);
            if (value.userType != null) ProtoAdapter.UINT32.encodeWithTag(writer, 15, value.userType);
            if (value.clientIp != null) ProtoAdapter.STRING.encodeWithTag(writer, 16, value.clientIp);
            // asRepeated writes each element under its own tag 17, so an empty list contributes
            // nothing.
            ProtoAdapter.UINT32.asRepeated().encodeWithTag(writer, 17, value.tags);
            if (value.level != null) ProtoAdapter.UINT32.encodeWithTag(writer, 18, value.level);
            if (value.deviceId != null) ProtoAdapter.STRING.encodeWithTag(writer, 19, value.deviceId);
            if (value.color != null) ProtoAdapter.UINT32.encodeWithTag(writer, 20, value.color);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RoomMessage decode(ProtoReader reader) throws IOException {
            // A single field seen twice keeps its last value because the setter overwrites, while
            // repeated tag 17 appends.
            RoomMessageBuilder builder = new RoomMessageBuilder();
            // The token returned here must be handed back to endMessage after the loop to close
            // this message's bytes.
            long token = reader.beginMessage();
            int tag;
            // nextTag returns -1 once this message's bytes are used up.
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
                        builder.setBucketId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    case 5: {
                        builder.setMsgId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    case 6: {
                        builder.setUniqueId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    case 7: {
                        builder.setNickname(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 8: {
                        builder.setAvatar(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 9: {
                        builder.setTime(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 10: {
                        builder.setMsgContent(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 11: {
                        try {
                            // As in case 1, an unrecognized value is kept as an unknown varint
                            // field; msgType then stays null, so the build() at the end throws as
                            // for a missing required field.
                            builder.setMsgType(MessageType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 12: {
                        try {
                            // Same handling as msgType: an unrecognized value leaves clientType
                            // null, and build() then throws.
                            builder.setClientType(ClientType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 13: {
                        builder.setAvatarType(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 14: {
                        builder.setAttachment(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    case 15: {
                        builder.setUserType(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 16: {
                        builder.setClientIp(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 17: {
                        // Each occurrence of tag 17 carries one value; this adds to the list the
                        // builder constructor created.
                        builder.tags.add(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 18: {
                        builder.setLevel(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 19: {
                        builder.setDeviceId(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 20: {
                        builder.setColor(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    default: {
                        // Reads the field by the wire type found in its key and keeps the raw
                        // value, so encode later writes it back unchanged.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws if a required field never arrived; a message carrying only tags 2 and 3
            // fails, naming msgContent, msgType and clientType.
            return builder.build();
        }
    }

    /**
     * Mutable holder whose public fields may be set directly or through the chaining setters;
     * nothing is checked until build().
     */
    public static final class RoomMessageBuilder extends Message.Builder<RoomMessage, RoomMessageBuilder> {
        public ProtocolVersion versionInfo;

        public Long userId;

        public Long roomId;

        public Long bucketId;

        public Long msgId;

        public Long uniqueId;

        public String nickname;

        public String avatar;

        public Integer time;

        public String msgContent;

        public MessageType msgType;

        public ClientType clientType;

        public Integer avatarType;

        public Long attachment;

        public Integer userType;

        public String clientIp;

        public List<Integer> tags;

        public Integer level;

        public String deviceId;

        public Integer color;

        public RoomMessageBuilder() {
            // Starts tags as an empty mutable list so decode and callers can add to it; no setter
            // exists for tags.
            tags = Internal.newMutableList();
        }

        public RoomMessageBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public RoomMessageBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public RoomMessageBuilder setRoomId(Long roomId) {
            this.roomId = roomId;
            return this;
        }

        public RoomMessageBuilder setBucketId(Long bucketId) {
            this.bucketId = bucketId;
            return this;
        }

        public RoomMessageBuilder setMsgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        public RoomMessageBuilder setUniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public RoomMessageBuilder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public RoomMessageBuilder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public RoomMessageBuilder setTime(Integer time) {
            this.time = time;
            return this;
        }

        public RoomMessageBuilder setMsgContent(String msgContent) {
            this.msgContent = msgContent;
            return this;
        }

        public RoomMessageBuilder setMsgType(MessageType msgType) {
            this.msgType = msgType;
            return this;
        }

        public RoomMessageBuilder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        public RoomMessageBuilder setAvatarType(Integer avatarType) {
            this.avatarType = avatarType;
            return this;
        }

        public RoomMessageBuilder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        public RoomMessageBuilder setUserType(Integer userType) {
            this.userType = userType;
            return this;
        }

        public RoomMessageBuilder setClientIp(String clientIp) {
            this.clientIp = clientIp;
            return this;
        }

        public RoomMessageBuilder setLevel(Integer level) {
            this.level = level;
            return this;
        }

        public RoomMessageBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public RoomMessageBuilder setColor(Integer color) {
            this.color = color;
            return this;
        }

        @Override
        public RoomMessage build() {
            // missingRequiredFields receives each value paired with its name and reports those
            // that are null in the exception it returns.
            if (userId == null
                || roomId == null
                || msgContent == null
                || msgType == null
                || clientType == null) {
                throw Internal.missingRequiredFields(userId, "userId", roomId, "roomId", msgContent, "msgContent", msgType, "msgType", clientType, "clientType");
            }
            // buildUnknownFields collects what was added through addUnknownField and
            // addUnknownFields, which keeps them for re-encoding.
            return new RoomMessage(versionInfo, userId, roomId, bucketId, msgId, uniqueId, nickname, avatar, time, msgContent, msgType, clientType, avatarType, attachment, userType, clientIp, tags, level, deviceId, color, super.buildUnknownFields());
        }
    }
}

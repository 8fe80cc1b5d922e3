/*
 * Holds one group chat message as an immutable Wire protobuf message and converts it to and from
 * the protobuf wire format. Callers fill a Builder and call build(), which rejects the message
 * when any of its seven required fields is null, while newBuilder() turns a message back into a
 * Builder for edits. The nested adapter writes fields in tag order 1 to 11 and then any unknown
 * fields kept from decoding, and encodedSize must count exactly the bytes encode writes. Decoding
 * reads tags into a fresh Builder and finishes with build(), so a stream that lacks a required
 * field fails to decode.
 */
package app.group;

import app.message.ProtocolVersion;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class IMGroupMessage extends Message<IMGroupMessage, IMGroupMessage.Builder> {
    /**
     * The constructor passes this shared adapter to Message, so every instance serializes through
     * the nested class below.
     */
    public static final ProtoAdapter<IMGroupMessage> ADAPTER = new ProtoAdapter_IMMessage();
    /**
     * build() never falls back to these defaults: a null required field throws instead of taking
     * the value here.
     */
    public static final ProtocolVersion DEFAULT_VERSION = ProtocolVersion.VERSION_01;
    public static final Long DEFAULT_USER_ID = Long.valueOf(0);
    public static final Long DEFAULT_GROUP_ID = Long.valueOf(0);
    public static final Integer DEFAULT_MSG_TYPE = Integer.valueOf(0);
    public static final Integer DEFAULT_GROUP_MSG_TYPE = Integer.valueOf(0);
    public static final Long DEFAULT_TOKEN = Long.valueOf(0);
    public static final Long DEFAULT_MSG_ID = Long.valueOf(0);
    public static final Integer DEFAULT_TIME = Integer.valueOf(0);

    /**
     * Required, tag 1, encoded with ProtocolVersion's own adapter rather than a scalar one.
     */
    public final ProtocolVersion versionInfo;

    /**
     * userId and groupId are required and travel as unsigned 64-bit varints at tags 2 and 3.
     */
    public final Long userId;

    public final Long groupId;

    /**
     * Required, tag 4, and the only string field, written as length-delimited bytes.
     */
    public final String msgContent;

    /**
     * msgType and groupmsgtype are required and both use UINT32, at tags 5 and 6.
     */
    public final Integer msgType;

    public final Integer groupmsgtype;

    /**
     * Required, tag 7; not to be confused with the local token in decode, which is the reader's
     * nesting marker.
     */
    public final Long token;

    /**
     * Repeated, tag 8: each element is written as its own tagged entry and decode appends one per
     * occurrence, so the list keeps stream order and an empty list writes nothing.
     */
    public final List<Long> attachment;

    /**
     * Optional, tag 9: may be null, so equals, hashCode, toString, encodedSize and encode each
     * test it before use.
     */
    public final Long msgId;

    /**
     * Optional, tag 10, and signed INT32 unlike the UINT32 type fields; protobuf widens a negative
     * int32 to 64 bits, so a negative time takes ten bytes.
     */
    public final Integer time;

    /**
     * Repeated, tag 11, handled the same way as attachment.
     */
    public final List<Long> groupUsers;

    /**
     * Stores the values with no null checks of its own; the required-field check lives in
     * Builder.build().
     */
    public IMGroupMessage(ProtocolVersion versionInfo, Long userId, Long groupId, String msgContent, Integer msgType, Integer groupmsgtype, Long token, List<Long> attachment, Long msgId, Integer time, List<Long> groupUsers, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.groupId = groupId;
        this.msgContent = msgContent;
        this.msgType = msgType;
        this.groupmsgtype = groupmsgtype;
        this.token = token;
        this.attachment = Internal.immutableCopyOf("attachment", attachment);
        this.msgId = msgId;
        this.time = time;
        this.groupUsers = Internal.immutableCopyOf("groupUsers", groupUsers);
    }

    @Override
    public Builder newBuilder() {
        // Carries every field and the unknown fields over, so calling build() on the result
        // unchanged yields a message equal to this one.
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.groupId = groupId;
        builder.msgContent = msgContent;
        builder.msgType = msgType;
        builder.groupmsgtype = groupmsgtype;
        builder.token = token;
        // Builder lists must accept add(), since decode appends to them directly; copyOf gives the
        // builder such a list.
        builder.attachment = Internal.copyOf("attachment", attachment);
        builder.msgId = msgId;
        builder.time = time;
        builder.groupUsers = Internal.copyOf("groupUsers", groupUsers);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Required fields use plain equals, which relies on build() having rejected nulls; msgId and
     * time are optional, so Internal.equals handles a null on either side.
     */
    public boolean equals(Object other) {
        if(other == this) return true;
        if(!(other instanceof IMGroupMessage)) return false;
        IMGroupMessage o = (IMGroupMessage)other;
        return unknownFields().equals(o.unknownFields()) &&
                versionInfo.equals(o.versionInfo) &&
                userId.equals(o.userId) &&
                groupId.equals(o.groupId) &&
                msgContent.equals(o.msgContent) &&
                msgType.equals(o.msgType) &&
                groupmsgtype.equals(o.groupmsgtype) &&
                token.equals(o.token) &&
                attachment.equals(o.attachment) &&
                Internal.equals(msgId, o.msgId) &&
                Internal.equals(time, o.time) &&
                groupUsers.equals(o.groupUsers);
    }

    @Override
    public int hashCode() {
        // The hash is cached in Message's hashCode field with 0 meaning not yet computed, so a
        // message whose hash works out to 0 recomputes it on every call.
        int result = super.hashCode;
        if(result == 0) {
            result = unknownFields().hashCode();
            // Each step folds in one field as result*37 + hash, e.g. a running 2 and a field hash
            // of 5 give 79; a null optional field adds 0.
            result = result * 37 + versionInfo.hashCode();
            result = result * 37 + userId.hashCode();
            result = result * 37 + groupId.hashCode();
            result = result * 37 + msgContent.hashCode();
            result = result * 37 + msgType.hashCode();
            result = result * 37 + groupmsgtype.hashCode();
            result = result * 37 + token.hashCode();
            result = result * 37 + attachment.hashCode();
            result = result * 37 + (msgId != null ? msgId.hashCode() : 0);
            result = result * 37 + (time != null ? time.hashCode() : 0);
            result = result * 37 + groupUsers.hashCode();
            super.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every piece begins with ", " so the final replace can turn the first two characters into
        // the class prefix.
        builder.append(", versionInfo=").append(versionInfo);
        builder.append(", userId=").append(userId);
        builder.append(", groupId=").append(groupId);
        builder.append(", msgContent=").append(msgContent);
        builder.append(", msgType=").append(msgType);
        builder.append(", groupmsgtype=").append(groupmsgtype);
        builder.append(", token=").append(token);
        // Empty lists and null optional fields are left out of the text.
        if(!attachment.isEmpty()) builder.append(", attachment=").append(attachment);
        if(msgId != null) builder.append(", msgId=").append(msgId);
        if(time != null) builder.append(", time=").append(time);
        if(!groupUsers.isEmpty()) builder.append(", groupUsers=").append(groupUsers);
        // For example ", versionInfo=V, userId=7" becomes "IMGroupMessage{versionInfo=V,
        // userId=7}".
        return builder.replace(0, 2, "IMGroupMessage{").append('}').toString();
    }

    private static final class ProtoAdapter_IMMessage extends ProtoAdapter<IMGroupMessage> {
        ProtoAdapter_IMMessage() {
            // LENGTH_DELIMITED is the framing this message gets when nested inside another
            // message.
            super(FieldEncoding.LENGTH_DELIMITED, IMGroupMessage.class);
        }

        @Override
        public int encodedSize(IMGroupMessage value) {
            // Must equal the byte count encode produces, as Wire uses it for the length prefix
            // when the message is nested; the msgId and time null checks mirror those in encode,
            // and unknown fields add their raw size.
            return ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId) + ProtoAdapter.UINT64
                    .encodedSizeWithTag(3, value.groupId) + ProtoAdapter.STRING.encodedSizeWithTag(4, value.msgContent) + ProtoAdapter.UINT32
                    .encodedSizeWithTag(5, value.msgType) + ProtoAdapter.UINT32.encodedSizeWithTag(6, value.groupmsgtype) + ProtoAdapter.UINT64
                    .encodedSizeWithTag(7, value.token) + ProtoAdapter.UINT64.asRepeated().encodedSizeWithTag(8, value.attachment) + (value.msgId != null ? ProtoAdapter.UINT64
                    .encodedSizeWithTag(9, value.msgId) : 0) + (value.time != null ? ProtoAdapter.INT32
                    .encodedSizeWithTag(10, value.time) : 0) + ProtoAdapter.UINT64.asRepeated()
                    .encodedSizeWithTag(11, value.groupUsers) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, IMGroupMessage value) throws IOException {
            // Fields go out in ascending tag order and unknown fields last, so fields this class
            // does not know survive a decode-then-encode round trip.
            ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.groupId);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.msgContent);
            ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.msgType);
            ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.groupmsgtype);
            ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.token);
            ProtoAdapter.UINT64.asRepeated().encodeWithTag(writer, 8, value.attachment);
            if(value.msgId != null) ProtoAdapter.UINT64.encodeWithTag(writer, 9, value.msgId);
            if(value.time != null) ProtoAdapter.INT32.encodeWithTag(writer, 10, value.time);
            ProtoAdapter.UINT64.asRepeated().encodeWithTag(writer, 11, value.groupUsers);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public IMGroupMessage decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage returns a marker for this nesting level that endMessage must get back
            // once all tags are read.
            long token = reader.beginMessage();

            // The outer loop returns on its first pass, after nextTag reports -1 at the end of
            // this message.
            while(true) {
                int tag;
                FieldEncoding fieldEncoding;
                while((tag = reader.nextTag()) != -1) {
                    try {
                        switch(tag) {
                            case 1:
                                // A scalar tag seen twice goes through its setter again, so the
                                // last occurrence wins.
                                builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                                break;
                            case 2:
                                builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 3:
                                builder.setGroupId(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 4:
                                builder.setMsgContent(ProtoAdapter.STRING.decode(reader));
                                break;
                            case 5:
                                builder.setMsgType(ProtoAdapter.UINT32.decode(reader));
                                break;
                            case 6:
                                builder.setGroupmsgtype(ProtoAdapter.UINT32.decode(reader));
                                break;
                            case 7:
                                builder.setToken(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 8:
                                // Repeated tags append instead of replacing, one element per
                                // occurrence.
                                builder.attachment.add(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 9:
                                builder.setMsgId(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 10:
                                builder.setTime(ProtoAdapter.INT32.decode(reader));
                                break;
                            case 11:
                                builder.groupUsers.add(ProtoAdapter.UINT64.decode(reader));
                                break;
                            default:
                                // An unrecognized tag is read with the raw adapter for its wire
                                // type and stored, so encode writes it back unchanged.
                                fieldEncoding = reader.peekFieldEncoding();
                                builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        }
                    } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                        // keep an unrecognized enum value as an unknown varint field
                        builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf((long)e.value));
                    }
                }

                reader.endMessage(token);
                // If tag 1 held a version value outside ProtocolVersion, the catch leaves
                // versionInfo unset and this build() throws for the missing field.
                return builder.build();
            }
        }

    }

    /**
     * Mutable staging area for a message; fields can be set directly or through chained setters,
     * and the repeated fields have no setter, so callers add to the lists.
     */
    public static final class Builder extends Message.Builder<IMGroupMessage, Builder> {
        public ProtocolVersion versionInfo;
        public Long userId;
        public Long groupId;
        public String msgContent;
        public Integer msgType;
        public Integer groupmsgtype;
        public Long token;
        public Long msgId;
        public Integer time;
        public List<Long> attachment;
        public List<Long> groupUsers;

        /**
         * Both lists start empty rather than null, because decode calls add() on them and the
         * constructor receives them as they are.
         */
        public Builder() {
            this.attachment = Internal.newMutableList();
            this.groupUsers = Internal.newMutableList();
        }

        public IMGroupMessage.Builder setVersionInfo(ProtocolVersion value) {
            this.versionInfo = value;
            return this;
        }

        public IMGroupMessage.Builder setUserId(Long value) {
            this.userId = value;
            return this;
        }

        public IMGroupMessage.Builder setGroupId(Long value) {
            this.groupId = value;
            return this;
        }

        public IMGroupMessage.Builder setMsgContent(String value) {
            this.msgContent = value;
            return this;
        }

        public IMGroupMessage.Builder setMsgType(Integer value) {
            this.msgType = value;
            return this;
        }

        public IMGroupMessage.Builder setGroupmsgtype(Integer value) {
            this.groupmsgtype = value;
            return this;
        }

        public IMGroupMessage.Builder setToken(Long value) {
            this.token = value;
            return this;
        }

        public IMGroupMessage.Builder setMsgId(Long value) {
            this.msgId = value;
            return this;
        }

        public IMGroupMessage.Builder setTime(Integer value) {
            this.time = value;
            return this;
        }

        /**
         * Throws the exception built by missingRequiredFields, which names whichever of the seven
         * fields are null, e.g. a builder with only msgContent unset reports msgContent;
         * attachment and groupUsers may stay empty and msgId and time may stay null.
         */
        public IMGroupMessage build() {
            if (this.versionInfo == null || this.userId == null || this.groupId == null || this.msgContent == null || this.msgType == null || this.groupmsgtype == null || this.token == null) {
                throw Internal.missingRequiredFields(this.versionInfo, "versionInfo",
                        this.userId, "userId",
                        this.groupId, "groupId",
                        this.msgContent, "msgContent",
                        this.msgType, "msgType",
                        this.groupmsgtype, "groupmsgtype",
                        this.token, "token");
            } else {
                return new IMGroupMessage(this.versionInfo, this.userId, this.groupId, this.msgContent, this.msgType, this.groupmsgtype, this.token, this.attachment, this.msgId, this.time, this.groupUsers, super.buildUnknownFields());
            }
        }
    }
}

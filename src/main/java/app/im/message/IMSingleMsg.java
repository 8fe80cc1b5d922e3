/*
 * Holds one message sent from one user to another as an immutable Wire protobuf message, and turns
 * it into bytes and back. The ADAPTER's encodedSize and encode walk fields 1 to 12 in tag order.
 * They always write the six required fields, write optional fields only when non-null, and then
 * append any unknown fields that were kept. decode feeds each tag into an IMSingleMsgBuilder and
 * ends with build(), which rejects input that lacks a required field. To change an instance, call
 * newBuilder(), then a setter, then build().
 */
package app.im.message;

import java.io.IOException;

import app.message.ArchInfo;
import app.message.ClientType;
import app.message.MsgDirection;
import app.message.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

/**
 * The ADAPTER is passed to the Message base class through the constructor so the base class can
 * serialize instances, and the base class supplies unknownFields() and the cached hashCode field
 * used below.
 */
public final class IMSingleMsg extends Message<IMSingleMsg, IMSingleMsg.IMSingleMsgBuilder> {
    /**
     * LENGTH_DELIMITED means that a nested copy of this message is written as a byte-length prefix
     * followed by its fields, so encodedSize must return exactly the number of bytes encode
     * writes.
     */
    public static final ProtoAdapter<IMSingleMsg> ADAPTER = new ProtoAdapter<IMSingleMsg>(FieldEncoding.LENGTH_DELIMITED, IMSingleMsg.class) {
        @Override public int encodedSize(IMSingleMsg value) {
            // Required fields are sized unconditionally, and each optional field adds 0 when null.
            // unknownFields().size() is included because encode also writes those bytes, so a
            // field added or dropped here needs the same change in encode.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                    + UINT64.encodedSizeWithTag(2, value.userId)
                    + UINT64.encodedSizeWithTag(3, value.toUserId)
                    + UINT64.encodedSizeWithTag(4, value.uniqueId)
                    + STRING.encodedSizeWithTag(5, value.msgContent)
                    + MsgDirection.ADAPTER.encodedSizeWithTag(6, value.msgDirect)
                    + ClientType.ADAPTER.encodedSizeWithTag(7, value.clientType)
                    + (value.msgId != null ? UINT64.encodedSizeWithTag(8, value.msgId) : 0)
                    + (value.time != null ? UINT32.encodedSizeWithTag(9, value.time) : 0)
                    + (value.archInfo != null ? ArchInfo.ADAPTER.encodedSizeWithTag(10, value.archInfo) : 0)
                    + (value.attachment != null ? UINT64.encodedSizeWithTag(11, value.attachment) : 0)
                    + (value.isInnerMsg != null ? BOOL.encodedSizeWithTag(12, value.isInnerMsg) : 0)
                    + value.unknownFields().size();
        }

        @Override public void encode(ProtoWriter writer, IMSingleMsg value) throws IOException {
            // Fields go out in ascending tag order, and a null versionInfo is left out entirely
            // rather than sent as its default.
            if (value.versionInfo != null) ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            // Tags 2 to 7 are written without a null check because build() refuses to create an
            // instance in which any of them is null.
            UINT64.encodeWithTag(writer, 2, value.userId);
            UINT64.encodeWithTag(writer, 3, value.toUserId);
            UINT64.encodeWithTag(writer, 4, value.uniqueId);
            STRING.encodeWithTag(writer, 5, value.msgContent);
            MsgDirection.ADAPTER.encodeWithTag(writer, 6, value.msgDirect);
            ClientType.ADAPTER.encodeWithTag(writer, 7, value.clientType);

            // The optional tail fields (tags 8 to 12) are written only when set, which matches the
            // null checks in encodedSize.
            if (value.msgId != null) UINT64.encodeWithTag(writer, 8, value.msgId);
            if (value.time != null) UINT32.encodeWithTag(writer, 9, value.time);
            if (value.archInfo != null) ArchInfo.ADAPTER.encodeWithTag(writer, 10, value.archInfo);
            if (value.attachment != null) UINT64.encodeWithTag(writer, 11, value.attachment);
            if (value.isInnerMsg != null) BOOL.encodeWithTag(writer, 12, value.isInnerMsg);

            // Unknown fields kept from decoding are written back unchanged after the known fields,
            // so data from a newer schema survives a decode and re-encode.
            writer.writeBytes(value.unknownFields());
        }

        @Override public IMSingleMsg decode(ProtoReader reader) throws IOException {
            IMSingleMsg.IMSingleMsgBuilder builder = new IMSingleMsg.IMSingleMsgBuilder();
            // The token from beginMessage must be handed to endMessage after the loop, and nextTag
            // returns -1 once this message's bytes have been consumed.
            long token = reader.beginMessage();
            int tag;
            // If a tag appears twice, its setter overwrites the earlier value, so the last
            // occurrence wins.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        try {
                            // If the varint matches no ProtocolVersion constant, versionInfo stays
                            // null and the raw number is stored under tag 1. For example, a value
                            // of 99 becomes unknown VARINT field 1 = 99 and encode writes it back
                            // out.
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            // unrecognized enum values are kept as unknown fields
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 2:     builder.setUserId(UINT64.decode(reader));     break;
                    case 3:     builder.setToUserId(UINT64.decode(reader));     break;
                    case 4:     builder.setUniqueId(UINT64.decode(reader));     break;
                    case 5:     builder.setMsgContent(STRING.decode(reader));     break;
                    case 6:
                        try {
                            // An unrecognized direction leaves msgDirect null, so the build() at
                            // the end of decode throws for a missing required field even though
                            // the raw value was kept.
                            builder.setMsgDirect(MsgDirection.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 7:
                        try {
                            // This works like the msgDirect case: an unknown client type keeps its
                            // raw value, but the required clientType stays null and build()
                            // throws.
                            builder.setClientType(ClientType.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 8:     builder.setMsgId(UINT64.decode(reader));     break;
                    // UINT32 reads an unsigned varint into a Java int, so a time at or above 2^31
                    // comes back as a negative Integer. UINT64 does the same for the Long fields.
                    case 9:     builder.setTime(UINT32.decode(reader));     break;
                    case 10:     builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));     break;
                    case 11:     builder.setAttachment(UINT64.decode(reader));     break;
                    case 12:     builder.setIsInnerMsg(BOOL.decode(reader));     break;
                    default:
                        // The wire type is peeked first so the raw value can be read with the
                        // matching adapter and later re-emitted exactly as received.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
            reader.endMessage(token);
            // build() throws if any of the six required fields never appeared in the input.
            return builder.build();
        }
    };
    /**
     * These defaults mirror the schema, but no code here reads them: build() leaves an unset field
     * null rather than filling in these values.
     */
    public static final ProtocolVersion DEFAULT_VERSIONINFO = ProtocolVersion.VERSION_02;
    public static final Long DEFAULT_USERID = 0L;
    public static final Long DEFAULT_TOUSERID = 0L;
    public static final Long DEFAULT_UNIQUEID = 0L;
    public static final MsgDirection DEFAULT_MSGDIRECT = MsgDirection.MSG_UP;
    public static final ClientType DEFAULT_CLIENTTYPE = ClientType.CLIENT_TYPE_ANDROID;
    public static final Long DEFAULT_MSGID = 0L;
    public static final Integer DEFAULT_TIME = 0;
    public static final Long DEFAULT_ATTACHMENT = 0L;
    public static final Boolean DEFAULT_ISINNERMSG = false;
    /**
     * 协议版本号.
     */public final ProtocolVersion versionInfo;
    /**
     * 用户ID.
     */public final Long userId;
    /**
     * 接受者的用户id.
     */public final Long toUserId;
    /**
     * 用来标识消息的唯一序列号.
     */public final Long uniqueId;
    /**
     * 消息内容,都直接使用string形式.
     */public final String msgContent;
    /**
     * 消息在服务器端流转的方向.
     */public final MsgDirection msgDirect;
    /**
     * 标识客户端类型.参看ClientType.
     */public final ClientType clientType;
    /**
     * 消息主键.
     */public final Long msgId;
    /**
     * 消息创建的时间戳.
     */public final Integer time;
    /**
     * 消息的对齐字节信息.
     */public final ArchInfo archInfo;
    /**
     * 附加字段.
     */public final Long attachment;
    /**
     * 是否为内部消息。
     */public final Boolean isInnerMsg;

    /**
     * The constructor stores values as given without checks; only build() enforces the required
     * fields. unknownFields goes to the base class, which returns it from unknownFields() for
     * encode, equals and hashCode.
     */
    public IMSingleMsg(ProtocolVersion versionInfo, Long userId, Long toUserId, Long uniqueId, String msgContent, MsgDirection msgDirect, ClientType clientType, Long msgId, Integer time, ArchInfo archInfo, Long attachment, Boolean isInnerMsg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.toUserId = toUserId;
        this.uniqueId = uniqueId;
        this.msgContent = msgContent;
        this.msgDirect = msgDirect;
        this.clientType = clientType;
        this.msgId = msgId;
        this.time = time;
        this.archInfo = archInfo;
        this.attachment = attachment;
        this.isInnerMsg = isInnerMsg;
    }

    /**
     * Copies every field and the unknown fields into a fresh builder, so a message rebuilt after
     * one setter call keeps all its other data, including unrecognized tags.
     */
    @Override public IMSingleMsgBuilder newBuilder() {
        IMSingleMsgBuilder builder = new IMSingleMsgBuilder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.toUserId = toUserId;
        builder.uniqueId = uniqueId;
        builder.msgContent = msgContent;
        builder.msgDirect = msgDirect;
        builder.clientType = clientType;
        builder.msgId = msgId;
        builder.time = time;
        builder.archInfo = archInfo;
        builder.attachment = attachment;
        builder.isInnerMsg = isInnerMsg;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMSingleMsg)) return false;
        IMSingleMsg o = (IMSingleMsg) other;
        // Required fields are compared with equals() directly because build() rejects nulls for
        // them, while optional fields go through Internal.equals, which accepts null on either
        // side. Unknown fields count too, so two messages that differ only in an unrecognized tag
        // are not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(versionInfo, o.versionInfo)
                && userId.equals(o.userId)
                && toUserId.equals(o.toUserId)
                && uniqueId.equals(o.uniqueId)
                && msgContent.equals(o.msgContent)
                && msgDirect.equals(o.msgDirect)
                && clientType.equals(o.clientType)
                && Internal.equals(msgId, o.msgId)
                && Internal.equals(time, o.time)
                && Internal.equals(archInfo, o.archInfo)
                && Internal.equals(attachment, o.attachment)
                && Internal.equals(isInnerMsg, o.isInnerMsg);
    }

    @Override public int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so
        // a message whose hash really is 0 is recomputed on every call.
        int result = hashCode;
        if (result != 0) return result;
        result = unknownFields().hashCode();
        // Each step multiplies the running result by 37 and adds the next field's hash, using 0
        // for a null optional field. For example, a running result of 2 and a field hash of 5 give
        // 2 * 37 + 5 = 79.
        result = result * 37 + (versionInfo != null ? versionInfo.hashCode() : 0);
        result = result * 37 + userId.hashCode();
        result = result * 37 + toUserId.hashCode();
        result = result * 37 + uniqueId.hashCode();
        result = result * 37 + msgContent.hashCode();
        result = result * 37 + msgDirect.hashCode();
        result = result * 37 + clientType.hashCode();
        result = result * 37 + (msgId != null ? msgId.hashCode() : 0);
        result = result * 37 + (time != null ? time.hashCode() : 0);
        result = result * 37 + (archInfo != null ? archInfo.hashCode() : 0);
        result = result * 37 + (attachment != null ? attachment.hashCode() : 0);
        result = result * 37 + (isInnerMsg != null ? isInnerMsg.hashCode() : 0);
        hashCode = result;
        return result;
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every part starts with ", ", and the final replace swaps the first two characters for
        // the class-name prefix. This works even when versionInfo is null because userId is always
        // appended.
        if (versionInfo != null) builder.append(", versionInfo=").append(versionInfo);
        builder.append(", userId=").append(userId);
        builder.append(", toUserId=").append(toUserId);
        builder.append(", uniqueId=").append(uniqueId);
        builder.append(", msgContent=").append(msgContent);
        builder.append(", msgDirect=").append(msgDirect);
        builder.append(", clientType=").append(clientType);
        if (msgId != null) builder.append(", msgId=").append(msgId);
        if (time != null) builder.append(", time=").append(time);
        if (archInfo != null) builder.append(", archInfo=").append(archInfo);
        if (attachment != null) builder.append(", attachment=").append(attachment);
        if (isInnerMsg != null) builder.append(", isInnerMsg=").append(isInnerMsg);
        return builder.replace(0, 2, "IMSingeMsg{").append('}').toString();
    }

    /**
     * The builder's public fields can be set directly or through the chaining setters, and it
     * collects unknown fields through addUnknownField during decode.
     */
    public static final class IMSingleMsgBuilder extends Message.Builder<IMSingleMsg, IMSingleMsgBuilder> {
        public ProtocolVersion versionInfo;
        public Long userId;
        public Long toUserId;
        public Long uniqueId;
        public String msgContent;
        public MsgDirection msgDirect;
        public ClientType clientType;
        public Long msgId;
        public Integer time;
        public ArchInfo archInfo;
        public Long attachment;
        public Boolean isInnerMsg;

        /**
         * 协议版本号.
         */
        public IMSingleMsgBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        /**
         * 用户ID.
         */
        public IMSingleMsgBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 接受者的用户id.
         */
        public IMSingleMsgBuilder setToUserId(Long toUserId) {
            this.toUserId = toUserId;
            return this;
        }

        /**
         * 用来标识消息的唯一序列号.
         */
        public IMSingleMsgBuilder setUniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        /**
         * 消息内容,都直接使用string形式.
         */
        public IMSingleMsgBuilder setMsgContent(String msgContent) {
            this.msgContent = msgContent;
            return this;
        }

        /**
         * 消息在服务器端流转的方向.
         */
        public IMSingleMsgBuilder setMsgDirect(MsgDirection msgDirect) {
            this.msgDirect = msgDirect;
            return this;
        }

        /**
         * 标识客户端类型.参看ClientType.
         */
        public IMSingleMsgBuilder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        /**
         * 消息主键.
         */
        public IMSingleMsgBuilder setMsgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        /**
         * 消息创建的时间戳.
         */
        public IMSingleMsgBuilder setTime(Integer time) {
            this.time = time;
            return this;
        }

        /**
         * 消息的对齐字节信息.
         */
        public IMSingleMsgBuilder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
            return this;
        }

        /**
         * 附加字段.
         */
        public IMSingleMsgBuilder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        /**
         * 是否为内部消息。
         */
        public IMSingleMsgBuilder setIsInnerMsg(Boolean isInnerMsg) {
            this.isInnerMsg = isInnerMsg;
            return this;
        }

        @Override public IMSingleMsg build() {
            // The six required fields are checked before construction, and the optional fields and
            // versionInfo may stay null.
            if (userId == null
                    || toUserId == null
                    || uniqueId == null
                    || msgContent == null
                    || msgDirect == null
                    || clientType == null) {
                // missingRequiredFields receives value and name pairs and builds an exception
                // naming each field that is still null.
                throw Internal.missingRequiredFields(userId, "userId", toUserId, "toUserId", uniqueId, "uniqueId", msgContent, "msgContent", msgDirect, "msgDirect", clientType, "clientType");
            }
            // super.buildUnknownFields() packs every unknown field added to this builder into the
            // ByteString that the instance keeps.
            return new IMSingleMsg(versionInfo, userId, toUserId, uniqueId, msgContent, msgDirect, clientType, msgId, time, archInfo, attachment, isInnerMsg, super.buildUnknownFields());
        }
    }
}

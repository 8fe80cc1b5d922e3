/*
 * Holds the reply to a single message as an immutable Wire protobuf message: the result code, the
 * sender, receiver and message ids, and an optional error text. The ADAPTER always writes the five
 * required fields (tags 2 to 6), writes versionInfo, archInfo, attachment and errMsg only when
 * non-null, and appends any unknown fields that were kept. decode fills an IMSingleMsgAckBuilder
 * tag by tag and finishes with build(), which throws if a required field is missing. newBuilder()
 * copies an instance back so that it can be changed and rebuilt.
 */
package app.im.message;

import java.io.IOException;

import app.message.ArchInfo;
import app.message.ProtocolVersion;
import app.message.ResultCode;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class IMSingleMsgAck extends Message<IMSingleMsgAck, IMSingleMsgAck.IMSingleMsgAckBuilder> {
    /**
     * LENGTH_DELIMITED means that a nested copy is written as a byte-length prefix followed by its
     * fields, so encodedSize must match encode byte for byte.
     */
    public static final ProtoAdapter<IMSingleMsgAck> ADAPTER = new ProtoAdapter<IMSingleMsgAck>(FieldEncoding.LENGTH_DELIMITED, IMSingleMsgAck.class) {
        @Override public int encodedSize(IMSingleMsgAck value) {
            // Optional fields add 0 when null and required ones are always counted. Keep this sum
            // in step with encode whenever a field changes.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                    + ResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode)
                    + UINT64.encodedSizeWithTag(3, value.userId)
                    + UINT64.encodedSizeWithTag(4, value.msgId)
                    + UINT64.encodedSizeWithTag(5, value.toUserId)
                    + UINT64.encodedSizeWithTag(6, value.uniqueId)
                    + (value.archInfo != null ? ArchInfo.ADAPTER.encodedSizeWithTag(7, value.archInfo) : 0)
                    + (value.attachment != null ? UINT64.encodedSizeWithTag(8, value.attachment) : 0)
                    + (value.errMsg != null ? STRING.encodedSizeWithTag(9, value.errMsg) : 0)
                    + value.unknownFields().size();
        }

        @Override public void encode(ProtoWriter writer, IMSingleMsgAck value) throws IOException {
            if (value.versionInfo != null) ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            // resultCode and the four id fields are written with no null check because build()
            // refuses to create an instance without them.
            ResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            UINT64.encodeWithTag(writer, 3, value.userId);
            UINT64.encodeWithTag(writer, 4, value.msgId);
            UINT64.encodeWithTag(writer, 5, value.toUserId);
            UINT64.encodeWithTag(writer, 6, value.uniqueId);
            if (value.archInfo != null) ArchInfo.ADAPTER.encodeWithTag(writer, 7, value.archInfo);
            if (value.attachment != null) UINT64.encodeWithTag(writer, 8, value.attachment);
            if (value.errMsg != null) STRING.encodeWithTag(writer, 9, value.errMsg);
            // Unknown fields from decoding are written last, so tags this schema does not know
            // survive a round trip.
            writer.writeBytes(value.unknownFields());
        }

        @Override public IMSingleMsgAck decode(ProtoReader reader) throws IOException {
            IMSingleMsgAck.IMSingleMsgAckBuilder builder = new IMSingleMsgAck.IMSingleMsgAckBuilder();
            // The token from beginMessage is passed to endMessage after the loop, and nextTag
            // returns -1 at the end of this message's bytes.
            long token = reader.beginMessage();
            int tag;
            // A repeated tag overwrites the earlier value through its setter, so the last one
            // wins.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            // unrecognized enum values are kept as unknown fields
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 2:
                        try {
                            // An unrecognized result code is stored as unknown VARINT field 2, but
                            // resultCode stays null, so the build() at the end of decode throws
                            // for a missing required field.
                            builder.setResultCode(ResultCode.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 3:     builder.setUserId(UINT64.decode(reader));     break;
                    case 4:     builder.setMsgId(UINT64.decode(reader));     break;
                    case 5:     builder.setToUserId(UINT64.decode(reader));     break;
                    case 6:     builder.setUniqueId(UINT64.decode(reader));     break;
                    case 7:     builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));     break;
                    case 8:     builder.setAttachment(UINT64.decode(reader));     break;
                    // errMsg is optional, and an ack without tag 9 decodes with errMsg null.
                    case 9:     builder.setErrMsg(STRING.decode(reader));     break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // The wire type is peeked so the unknown value can be read as raw data and
                        // written back unchanged by encode.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
            reader.endMessage(token);
            // build() throws when resultCode, userId, msgId, toUserId or uniqueId did not appear
            // in the input.
            return builder.build();
        }
    };
    /**
     * No code here reads these defaults; an unset field stays null after build() rather than
     * taking the value listed.
     */
    public static final ProtocolVersion DEFAULT_VERSIONINFO = ProtocolVersion.VERSION_02;
    public static final ResultCode DEFAULT_RESULTCODE = ResultCode.RESULT_CODE_OK;
    public static final Long DEFAULT_USERID = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    public static final Long DEFAULT_TOUSERID = 0L;
    public static final Long DEFAULT_UNIQUEID = 0L;
    public static final Long DEFAULT_ATTACHMENT = 0L;
    /**
     * 协议版本号.
     */public final ProtocolVersion versionInfo;
    /**
     * 服务器存储结果.
     */public final ResultCode resultCode;
    /**
     * 用户Id.
     */public final Long userId;
    /**
     * 消息的id.
     */public final Long msgId;
    /**
     * 本次消息接收方的用户Id.
     */public final Long toUserId;
    /**
     * 用来标识消息的唯一序列号.
     */public final Long uniqueId;
    /**
     * 消息的对齐字节信息.
     */public final ArchInfo archInfo;
    /**
     * 附加字段.
     */public final Long attachment;
    /**
     * 返回的错误的具体信息.
     */public final String errMsg;

    /**
     * The constructor stores the values without checks, so only build() enforces the required
     * fields. unknownFields goes to the base class for encode, equals and hashCode.
     */
    public IMSingleMsgAck(ProtocolVersion versionInfo, ResultCode resultCode, Long userId, Long msgId, Long toUserId, Long uniqueId, ArchInfo archInfo, Long attachment, String errMsg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.userId = userId;
        this.msgId = msgId;
        this.toUserId = toUserId;
        this.uniqueId = uniqueId;
        this.archInfo = archInfo;
        this.attachment = attachment;
        this.errMsg = errMsg;
    }

    /**
     * Copies all fields and the unknown fields, so a message rebuilt after one change keeps
     * everything else, including unrecognized tags.
     */
    @Override public IMSingleMsgAckBuilder newBuilder() {
        IMSingleMsgAckBuilder builder = new IMSingleMsgAckBuilder();
        builder.versionInfo = versionInfo;
        builder.resultCode = resultCode;
        builder.userId = userId;
        builder.msgId = msgId;
        builder.toUserId = toUserId;
        builder.uniqueId = uniqueId;
        builder.archInfo = archInfo;
        builder.attachment = attachment;
        builder.errMsg = errMsg;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMSingleMsgAck)) return false;
        IMSingleMsgAck o = (IMSingleMsgAck) other;
        // Required fields use equals() directly because build() never lets them be null, while
        // optional fields use Internal.equals, which treats two nulls as equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(versionInfo, o.versionInfo)
                && resultCode.equals(o.resultCode)
                && userId.equals(o.userId)
                && msgId.equals(o.msgId)
                && toUserId.equals(o.toUserId)
                && uniqueId.equals(o.uniqueId)
                && Internal.equals(archInfo, o.archInfo)
                && Internal.equals(attachment, o.attachment)
                && Internal.equals(errMsg, o.errMsg);
    }

    @Override public int hashCode() {
        // The result is cached in the inherited hashCode field, and 0 means not yet computed, so a
        // hash that really is 0 is recomputed each time.
        int result = hashCode;
        if (result != 0) return result;
        result = unknownFields().hashCode();
        // Each field folds in as result * 37 + hash, with 0 for a null optional. For example, a
        // running result of 3 and a null versionInfo give 111.
        result = result * 37 + (versionInfo != null ? versionInfo.hashCode() : 0);
        result = result * 37 + resultCode.hashCode();
        result = result * 37 + userId.hashCode();
        result = result * 37 + msgId.hashCode();
        result = result * 37 + toUserId.hashCode();
        result = result * 37 + uniqueId.hashCode();
        result = result * 37 + (archInfo != null ? archInfo.hashCode() : 0);
        result = result * 37 + (attachment != null ? attachment.hashCode() : 0);
        result = result * 37 + (errMsg != null ? errMsg.hashCode() : 0);
        hashCode = result;
        return result;
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each part starts with ", ", and replace(0, 2, ...) turns the leading separator into the
        // class-name prefix. Since resultCode is always appended, there is always a separator to
        // replace.
        if (versionInfo != null) builder.append(", versionInfo=").append(versionInfo);
        builder.append(", resultCode=").append(resultCode);
        builder.append(", userId=").append(userId);
        builder.append(", msgId=").append(msgId);
        builder.append(", toUserId=").append(toUserId);
        builder.append(", uniqueId=").append(uniqueId);
        if (archInfo != null) builder.append(", archInfo=").append(archInfo);
        if (attachment != null) builder.append(", attachment=").append(attachment);
        if (errMsg != null) builder.append(", errMsg=").append(errMsg);
        return builder.replace(0, 2, "IMSingleMsgAck{").append('}').toString();
    }

    /**
     * The builder collects unknown fields during decode and its public fields can also be set
     * directly. Setters return this so calls can be chained.
     */
    public static final class IMSingleMsgAckBuilder extends Message.Builder<IMSingleMsgAck, IMSingleMsgAckBuilder> {
        public ProtocolVersion versionInfo;
        public ResultCode resultCode;
        public Long userId;
        public Long msgId;
        public Long toUserId;
        public Long uniqueId;
        public ArchInfo archInfo;
        public Long attachment;
        public String errMsg;

        /**
         * 协议版本号.
         */
        public IMSingleMsgAckBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        /**
         * 服务器存储结果.
         */
        public IMSingleMsgAckBuilder setResultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        /**
         * 用户Id.
         */
        public IMSingleMsgAckBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 消息的id.
         */
        public IMSingleMsgAckBuilder setMsgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        /**
         * 本次消息接收方的用户Id.
         */
        public IMSingleMsgAckBuilder setToUserId(Long toUserId) {
            this.toUserId = toUserId;
            return this;
        }

        /**
         * 用来标识消息的唯一序列号.
         */
        public IMSingleMsgAckBuilder setUniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        /**
         * 消息的对齐字节信息.
         */
        public IMSingleMsgAckBuilder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
            return this;
        }

        /**
         * 附加字段.
         */
        public IMSingleMsgAckBuilder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        /**
         * 返回的错误的具体信息.
         */
        public IMSingleMsgAckBuilder setErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        @Override public IMSingleMsgAck build() {
            // The five required fields are checked together, and versionInfo, archInfo, attachment
            // and errMsg may stay null.
            if (resultCode == null
                    || userId == null
                    || msgId == null
                    || toUserId == null
                    || uniqueId == null) {
                // missingRequiredFields takes value and name pairs and builds an exception listing
                // every required field that is still null.
                throw Internal.missingRequiredFields(resultCode, "resultCode", userId, "userId", msgId, "msgId", toUserId, "toUserId", uniqueId, "uniqueId");
            }
            // super.buildUnknownFields() packs the unknown fields added to this builder into the
            // ByteString that the new instance keeps.
            return new IMSingleMsgAck(versionInfo, resultCode, userId, msgId, toUserId, uniqueId, archInfo, attachment, errMsg, super.buildUnknownFields());
        }
    }
}

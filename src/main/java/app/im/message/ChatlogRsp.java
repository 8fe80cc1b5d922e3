/*
 * Defines the chat-history response as an immutable Wire protobuf message holding a result code,
 * two user ids, a token, a message id, a repeated list of IMSingleMsg entries and several optional
 * extras. The Builder gathers the fields, and build() requires resultCode, userId, toUserId, token
 * and msgId. The nested adapter encodes fields in tag order 1 to 10 and decodes them back through
 * a Builder, so input passes the same check. Unknown tags and unrecognised enum values are held as
 * unknown fields and written back out on encode.
 */
package app.im.message;

import java.io.IOException;
import java.util.List;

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

/**
 * 聊天记录响应
 */
public final class ChatlogRsp extends Message<ChatlogRsp, ChatlogRsp.Builder> {
    /**
     * Stateless codec shared by every instance and passed to the base class, so all encoding and
     * decoding of this message reaches it.
     */
    public static final ProtoAdapter<ChatlogRsp> ADAPTER = new ChatlogRspAdapter();

    /**
     * Like the other defaults here, never applied by the builder or decoder; a required field left
     * unset makes build() throw instead of taking this value.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;

    public static final ResultCode DEFAULT_RESULT_CODE = ResultCode.RESULT_CODE_OK;

    public static final Long DEFAULT_USER_ID = 0L;

    public static final Long DEFAULT_TO_USER_ID = 0L;

    public static final Long DEFAULT_TOKEN = 0L;

    public static final Long DEFAULT_MSG_ID = 0L;

    public static final Long DEFAULT_ATTACHMENT = 0L;

    public static final Long DEFAULT_SATTACHMENT = 0L;

    /**
     * 版本号
     */
    public final ProtocolVersion versionInfo;

    /**
     * 返回码
     */
    public final ResultCode resultCode;

    /**
     * 用户id
     */
    public final Long userId;

    /**
     * 用户对方id
     */
    public final Long toUserId;

    /**
     * Required and encoded as unsigned 64-bit tag 5; unrelated to the local token variable that
     * decode gets from the reader.
     */
    public final Long token;

    /**
     * 消息ID
     */
    public final Long msgId;

    /**
     * 消息列表
     */
    public final List<IMSingleMsg> msgList;

    /**
     * Optional: null means absent, so encode and encodedSize skip tag 8 and equals compares it
     * null-safely.
     */
    public final Long attachment;

    /**
     * 架构信息
     */
    public final ArchInfo archInfo;

    /**
     * Optional like attachment, written as tag 10 after archInfo when set.
     */
    public final Long sattachment;

    public ChatlogRsp(ProtocolVersion versionInfo, ResultCode resultCode, Long userId, Long toUserId, Long token, Long msgId, List<IMSingleMsg> msgList, Long attachment, ArchInfo archInfo, Long sattachment, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.userId = userId;
        this.toUserId = toUserId;
        this.token = token;
        this.msgId = msgId;
        // The list is copied into an immutable one, so later changes to a builder's list cannot
        // reach a built message.
        this.msgList = Internal.immutableCopyOf("msgList", msgList);
        this.attachment = attachment;
        this.archInfo = archInfo;
        this.sattachment = sattachment;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.resultCode = resultCode;
        builder.userId = userId;
        builder.toUserId = toUserId;
        builder.token = token;
        builder.msgId = msgId;
        // The builder gets its own mutable copy, so adding entries there leaves this message's
        // list untouched.
        builder.msgList = Internal.copyOf("msgList", msgList);
        builder.attachment = attachment;
        builder.archInfo = archInfo;
        builder.sattachment = sattachment;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ChatlogRsp)) return false;
        ChatlogRsp o = (ChatlogRsp) other;
        // msgList compares element by element in order, so the same entries in a different order
        // are unequal; versionInfo and the three trailing optionals use the null-safe
        // Internal.equals.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(versionInfo, o.versionInfo)
                && resultCode.equals(o.resultCode)
                && userId.equals(o.userId)
                && toUserId.equals(o.toUserId)
                && token.equals(o.token)
                && msgId.equals(o.msgId)
                && msgList.equals(o.msgList)
                && Internal.equals(attachment, o.attachment)
                && Internal.equals(archInfo, o.archInfo)
                && Internal.equals(sattachment, o.sattachment);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the base class field with 0 meaning not yet computed; a result
        // that is really 0 is recomputed on every call.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (versionInfo != null ? versionInfo.hashCode() : 0);
            result = result * 37 + resultCode.hashCode();
            result = result * 37 + userId.hashCode();
            result = result * 37 + toUserId.hashCode();
            result = result * 37 + token.hashCode();
            result = result * 37 + msgId.hashCode();
            result = result * 37 + msgList.hashCode();
            result = result * 37 + (attachment != null ? attachment.hashCode() : 0);
            result = result * 37 + (archInfo != null ? archInfo.hashCode() : 0);
            result = result * 37 + (sattachment != null ? sattachment.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (versionInfo != null) builder.append(", versionInfo=").append(versionInfo);
        builder.append(", resultCode=").append(resultCode);
        builder.append(", userId=").append(userId);
        builder.append(", toUserId=").append(toUserId);
        builder.append(", token=").append(token);
        builder.append(", msgId=").append(msgId);
        // An empty list is left out, as are null optionals. resultCode is always appended, so the
        // two-character replace below always strips a leading ", " and the text starts
        // "IMSChatlogRsp{resultCode=".
        if (!msgList.isEmpty()) builder.append(", msgList=").append(msgList);
        if (attachment != null) builder.append(", attachment=").append(attachment);
        if (archInfo != null) builder.append(", archInfo=").append(archInfo);
        if (sattachment != null) builder.append(", sattachment=").append(sattachment);
        return builder.replace(0, 2, "IMSChatlogRsp{").append('}').toString();
    }

    private static final class ChatlogRspAdapter extends ProtoAdapter<ChatlogRsp> {
        ChatlogRspAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, ChatlogRsp.class);
        }

        @Override
        public int encodedSize(ChatlogRsp value) {
            // Must match encode byte for byte, since a parent message uses it as the length
            // prefix. The repeated adapter counts one tag-7 record per entry, so an empty list
            // adds 0, and each null optional adds 0.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                    + ResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(4, value.toUserId)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(5, value.token)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(6, value.msgId)
                    + IMSingleMsg.ADAPTER.asRepeated().encodedSizeWithTag(7, value.msgList)
                    + (value.attachment != null ? ProtoAdapter.UINT64.encodedSizeWithTag(8, value.attachment) : 0)
                    + (value.archInfo != null ? ArchInfo.ADAPTER.encodedSizeWithTag(9, value.archInfo) : 0)
                    + (value.sattachment != null ? ProtoAdapter.UINT64.encodedSizeWithTag(10, value.sattachment) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ChatlogRsp value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            ResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.userId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.toUserId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.token);
            ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.msgId);
            // Each entry is written as its own length-delimited tag-7 record in list order; an
            // empty list writes nothing.
            IMSingleMsg.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.msgList);
            // Optional fields are written only when set; a null one leaves no bytes at all, so a
            // decoder sees it as absent.
            if (value.attachment != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 8, value.attachment);
            }
            if (value.archInfo != null) {
                ArchInfo.ADAPTER.encodeWithTag(writer, 9, value.archInfo);
            }
            if (value.sattachment != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 10, value.sattachment);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ChatlogRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // This long is the reader's nesting handle, not the message's token field; endMessage
            // needs it back after nextTag reports -1.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 2:
                        // An unrecognised result code goes into the unknown fields as a raw varint
                        // and leaves resultCode null; unless a later tag-2 record carries a known
                        // code, build() below then throws.
                        try {
                            builder.setResultCode(ResultCode.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 3:
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setToUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 5:
                        builder.setToken(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 6:
                        builder.setMsgId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 7:
                        // Each tag-7 record appends one entry, so list order follows wire order.
                        // This relies on the Builder constructor having created the list.
                        builder.msgList.add(IMSingleMsg.ADAPTER.decode(reader));
                        break;
                    case 8:
                        builder.setAttachment(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 9:
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    case 10:
                        builder.setSattachment(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default: {
                        // Any other tag is decoded with the raw adapter for its wire type and kept
                        // as an unknown field, so it is written back unchanged on encode.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws if resultCode, userId, toUserId, token or msgId was absent from the input or,
            // for resultCode, held an unknown value.
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<ChatlogRsp, Builder> {
        public ProtocolVersion versionInfo;

        public ResultCode resultCode;

        public Long userId;

        public Long toUserId;

        public Long token;

        public Long msgId;

        public List<IMSingleMsg> msgList;

        public Long attachment;

        public ArchInfo archInfo;

        public Long sattachment;

        /**
         * Starts with an empty mutable list so decode and callers can add entries without a null
         * check. The builder has no setter for msgList, so entries are added through this field.
         */
        public Builder() {
            msgList = Internal.newMutableList();
        }

        /**
         * Each setter returns the builder for chaining and accepts null, which unsets the field.
         */
        public Builder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public Builder setResultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setToUserId(Long toUserId) {
            this.toUserId = toUserId;
            return this;
        }

        public Builder setToken(Long token) {
            this.token = token;
            return this;
        }

        public Builder setMsgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        public Builder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
            return this;
        }

        public Builder setSattachment(Long sattachment) {
            this.sattachment = sattachment;
            return this;
        }

        @Override
        public ChatlogRsp build() {
            // versionInfo, attachment, archInfo, sattachment and an empty msgList are all allowed;
            // only these five fields block the build, and the exception names each one that is
            // missing.
            if (resultCode == null
                    || userId == null
                    || toUserId == null
                    || token == null
                    || msgId == null)
                throw Internal.missingRequiredFields(resultCode, "resultCode", userId, "userId", toUserId, "toUserId", token, "token", msgId, "msgId");
            return new ChatlogRsp(versionInfo, resultCode, userId, toUserId, token, msgId, msgList, attachment, archInfo, sattachment, super.buildUnknownFields());
        }
    }
}

/*
 * Carries the reply to a chat-message delete request as an immutable Wire protobuf message in
 * which protocol version, result code and unique id are required and attachment and sattachment
 * are optional. The nested adapter writes tags 1 to 5 in order and reads them back into a Builder,
 * whose build() enforces the three required fields. Unrecognised tags and unrecognised enum
 * numbers are kept as unknown fields and written back at the end of encode. newBuilder() copies a
 * message into a Builder for edited copies.
 */
package app.im.message;

import java.io.IOException;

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
 * 消息删除响应
 */
public final class ChatMsgDeleteRsp extends Message<ChatMsgDeleteRsp, ChatMsgDeleteRsp.Builder> {
    public static final ProtoAdapter<ChatMsgDeleteRsp> ADAPTER = new ChatMsgDeleteRspAdapter();

    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;

    /**
     * Neither build() nor decode() fills in these defaults, so a reply whose bytes lack a result
     * code fails to build instead of becoming RESULT_CODE_OK.
     */
    public static final ResultCode DEFAULT_RESULT_CODE = ResultCode.RESULT_CODE_OK;

    public static final Long DEFAULT_UNIQUE_ID = 0L;

    public static final Long DEFAULT_ATTACHMENT = 0L;

    public static final Long DEFAULT_SATTACHMENT = 0L;

    public final ProtocolVersion versionInfo;

    public final ResultCode resultCode;

    /**
     * Required uint64 under tag 3, held in a signed Long, so wire values at or above 2^63 appear
     * negative.
     */
    public final Long uniqueId;

    public final Long attachment;

    public final Long sattachment;

    /**
     * No null checks here; equals, hashCode and encode call methods on versionInfo, resultCode and
     * uniqueId directly, so those must be non-null, which build() guarantees.
     */
    public ChatMsgDeleteRsp(ProtocolVersion versionInfo, ResultCode resultCode, Long uniqueId, Long attachment, Long sattachment, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.uniqueId = uniqueId;
        this.attachment = attachment;
        this.sattachment = sattachment;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.resultCode = resultCode;
        builder.uniqueId = uniqueId;
        builder.attachment = attachment;
        builder.sattachment = sattachment;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ChatMsgDeleteRsp)) return false;
        ChatMsgDeleteRsp o = (ChatMsgDeleteRsp) other;
        // Unknown fields take part in equality, so replies that differ only in retained
        // unrecognised tags are not equal; the optional pair is compared with Internal.equals,
        // which accepts null.
        return unknownFields().equals(o.unknownFields())
                && versionInfo.equals(o.versionInfo)
                && resultCode.equals(o.resultCode)
                && uniqueId.equals(o.uniqueId)
                && Internal.equals(attachment, o.attachment)
                && Internal.equals(sattachment, o.sattachment);
    }

    @Override
    public int hashCode() {
        // Cached in the superclass field with 0 meaning not yet computed; fields are folded in
        // declaration order as result * 37 + hash, and a null optional field contributes 0.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + versionInfo.hashCode();
            result = result * 37 + resultCode.hashCode();
            result = result * 37 + uniqueId.hashCode();
            result = result * 37 + (attachment != null ? attachment.hashCode() : 0);
            result = result * 37 + (sattachment != null ? sattachment.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", versionInfo=").append(versionInfo);
        builder.append(", resultCode=").append(resultCode);
        builder.append(", uniqueId=").append(uniqueId);
        if (attachment != null) builder.append(", attachment=").append(attachment);
        if (sattachment != null) builder.append(", sattachment=").append(sattachment);
        // The leading ", " from the first append is replaced by the label, e.g. ", versionInfo=V,
        // resultCode=R, uniqueId=7" becomes "IMSChatMsgDeleteRsp{versionInfo=V, resultCode=R,
        // uniqueId=7}".
        return builder.replace(0, 2, "IMSChatMsgDeleteRsp{").append('}').toString();
    }

    private static final class ChatMsgDeleteRspAdapter extends ProtoAdapter<ChatMsgDeleteRsp> {

        ChatMsgDeleteRspAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, ChatMsgDeleteRsp.class);
        }

        @Override
        public int encodedSize(ChatMsgDeleteRsp value) {
            // Has to match encode() exactly, with the same tags and null checks, because this size
            // serves as the length prefix when the reply is nested in another message.
            return ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo)
                    + ResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode)
                    + UINT64.encodedSizeWithTag(3, value.uniqueId)
                    + (value.attachment != null ? UINT64.encodedSizeWithTag(4, value.attachment) : 0)
                    + (value.sattachment != null ? UINT64.encodedSizeWithTag(5, value.sattachment) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ChatMsgDeleteRsp value) throws IOException {
            ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            // The result code is an enum and goes out as a varint under tag 2.
            ResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            UINT64.encodeWithTag(writer, 3, value.uniqueId);
            if (value.attachment != null) UINT64.encodeWithTag(writer, 4, value.attachment);
            if (value.sattachment != null) UINT64.encodeWithTag(writer, 5, value.sattachment);
            // Retained unknown fields follow the known ones, so a decoded reply re-encodes with
            // tags it did not recognise still present.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ChatMsgDeleteRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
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
                        try {
                            // An unrecognised result number is kept as an unknown varint at tag 2
                            // while resultCode stays null, so build() throws unless a known code
                            // also arrived; the raw number is preserved in the bytes but never
                            // usable as a ResultCode.
                            builder.setResultCode(ResultCode.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 3:
                        builder.setUniqueId(UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setAttachment(UINT64.decode(reader));
                        break;
                    case 5:
                        builder.setSattachment(UINT64.decode(reader));
                        break;
                    default:
                        // Any other tag is read raw with its own wire encoding and retained rather
                        // than skipped.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Throws when tag 1, 2 or 3 was missing or held an unrecognised enum number, so only
            // complete replies come out of decode().
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<ChatMsgDeleteRsp, Builder> {
        public ProtocolVersion versionInfo;

        public ResultCode resultCode;

        public Long uniqueId;

        public Long attachment;

        public Long sattachment;

        public Builder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public Builder setResultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setUniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        public Builder setSattachment(Long sattachment) {
            this.sattachment = sattachment;
            return this;
        }

        @Override
        public ChatMsgDeleteRsp build() {
            // Only these three are required; a builder with versionInfo and uniqueId but no
            // resultCode reports just resultCode as missing.
            if (versionInfo == null
                    || resultCode == null
                    || uniqueId == null) {
                throw Internal.missingRequiredFields(versionInfo, "versionInfo", resultCode, "resultCode", uniqueId, "uniqueId");
            }
            return new ChatMsgDeleteRsp(versionInfo, resultCode, uniqueId, attachment, sattachment, super.buildUnknownFields());
        }
    }
}

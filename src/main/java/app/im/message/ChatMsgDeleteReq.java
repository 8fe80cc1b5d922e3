/*
 * Carries a chat-message delete request as an immutable Wire protobuf message, with a nested
 * adapter that sizes, writes and reads it and a Builder that gathers fields and checks them.
 * Decoding goes through the adapter into a fresh Builder. Its build() rejects the result unless
 * the version, both message-id bounds, both user ids and the unique id are all set, while
 * archInfo, attachment and sattachment may stay null. Encoding writes tags 1 to 9 in order, skips
 * null optional fields, then appends any unknown fields kept from decoding so they survive a
 * decode-encode round trip. newBuilder() turns an existing message back into a Builder so a caller
 * can make an edited copy.
 */
package app.im.message;

import java.io.IOException;

import app.message.ArchInfo;
import app.message.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

/**
 * 消息删除请求
 */
public final class ChatMsgDeleteReq extends Message<ChatMsgDeleteReq, ChatMsgDeleteReq.Builder> {
    /**
     * The single codec for this type; the constructor hands it to the Message superclass, and
     * callers use it to encode instances to bytes or decode bytes into instances.
     */
    public static final ProtoAdapter<ChatMsgDeleteReq> ADAPTER = new ChatMsgDeleteReqAdapter();

    /**
     * These defaults are never applied by build() or decode(): a field absent from the input stays
     * null, so a caller wanting a fallback must read the constant itself.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;

    public static final Long DEFAULT_START_MSG_ID = 0L;

    public static final Long DEFAULT_END_MSG_ID = 0L;

    public static final Long DEFAULT_USER_ID = 0L;

    public static final Long DEFAULT_TO_USER_ID = 0L;

    public static final Long DEFAULT_UNIQUE_ID = 0L;

    public static final Long DEFAULT_ATTACHMENT = 0L;

    public static final Long DEFAULT_SATTACHMENT = 0L;

    public final ProtocolVersion versionInfo;

    /**
     * Sent as uint64 under tag 2 but held in a signed Long, so a wire value at or above 2^63 reads
     * back as a negative number; the same holds for every uint64 field here.
     */
    public final Long startMsgId;

    public final Long endMsgId;

    public final Long userId;

    public final Long toUserId;

    public final Long uniqueId;

    public final ArchInfo archInfo;

    public final Long attachment;

    public final Long sattachment;

    /**
     * Stores the values as given with no null checks; only Builder.build() enforces the required
     * fields, and equals and hashCode call methods on those six fields directly, so they must be
     * non-null.
     */
    public ChatMsgDeleteReq(ProtocolVersion versionInfo, Long startMsgId, Long endMsgId, Long userId, Long toUserId, Long uniqueId, ArchInfo archInfo, Long attachment, Long sattachment, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.startMsgId = startMsgId;
        this.endMsgId = endMsgId;
        this.userId = userId;
        this.toUserId = toUserId;
        this.uniqueId = uniqueId;
        this.archInfo = archInfo;
        this.attachment = attachment;
        this.sattachment = sattachment;
    }

    @Override
    public Builder newBuilder() {
        // Copies every field plus the unknown fields into a new Builder, so changing values on it
        // and calling build() yields a new message while this one stays as it was.
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.startMsgId = startMsgId;
        builder.endMsgId = endMsgId;
        builder.userId = userId;
        builder.toUserId = toUserId;
        builder.uniqueId = uniqueId;
        builder.archInfo = archInfo;
        builder.attachment = attachment;
        builder.sattachment = sattachment;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ChatMsgDeleteReq)) return false;
        ChatMsgDeleteReq o = (ChatMsgDeleteReq) other;
        // Unknown fields count toward equality, so two requests that differ only in retained
        // unrecognised tags are unequal; the three optional fields go through Internal.equals,
        // which accepts null on either side.
        return unknownFields().equals(o.unknownFields())
                && versionInfo.equals(o.versionInfo)
                && startMsgId.equals(o.startMsgId)
                && endMsgId.equals(o.endMsgId)
                && userId.equals(o.userId)
                && toUserId.equals(o.toUserId)
                && uniqueId.equals(o.uniqueId)
                && Internal.equals(archInfo, o.archInfo)
                && Internal.equals(attachment, o.attachment)
                && Internal.equals(sattachment, o.sattachment);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the superclass field, where 0 means not yet computed, so a message
        // whose hash really comes out as 0 is recomputed on every call. Each step multiplies by 37
        // and adds the next field's hash, with a null optional field adding 0.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + versionInfo.hashCode();
            result = result * 37 + startMsgId.hashCode();
            result = result * 37 + endMsgId.hashCode();
            result = result * 37 + userId.hashCode();
            result = result * 37 + toUserId.hashCode();
            result = result * 37 + uniqueId.hashCode();
            result = result * 37 + (archInfo != null ? archInfo.hashCode() : 0);
            result = result * 37 + (attachment != null ? attachment.hashCode() : 0);
            result = result * 37 + (sattachment != null ? sattachment.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every part begins with ", " and the final replace swaps the first two characters for the
        // label, e.g. ", versionInfo=V, startMsgId=5" becomes "IMSChatMsgDeleteReq{versionInfo=V,
        // startMsgId=5}"; null optional fields are left out.
        builder.append(", versionInfo=").append(versionInfo);
        builder.append(", startMsgId=").append(startMsgId);
        builder.append(", endMsgId=").append(endMsgId);
        builder.append(", userId=").append(userId);
        builder.append(", toUserId=").append(toUserId);
        builder.append(", uniqueId=").append(uniqueId);
        if (archInfo != null) builder.append(", archInfo=").append(archInfo);
        if (attachment != null) builder.append(", attachment=").append(attachment);
        if (sattachment != null) builder.append(", sattachment=").append(sattachment);
        return builder.replace(0, 2, "IMSChatMsgDeleteReq{").append('}').toString();
    }

    private static final class ChatMsgDeleteReqAdapter extends ProtoAdapter<ChatMsgDeleteReq> {

        ChatMsgDeleteReqAdapter() {
            // LENGTH_DELIMITED is how this message is framed when it is nested inside another
            // message.
            super(FieldEncoding.LENGTH_DELIMITED, ChatMsgDeleteReq.class);
        }

        @Override
        public int encodedSize(ChatMsgDeleteReq value) {
            // Must add up exactly what encode() writes, with the same tags and the same null
            // checks, because this size becomes the length prefix when the message is nested; a
            // field added to one method must be added to the other.
            return ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo)
                    + UINT64.encodedSizeWithTag(2, value.startMsgId)
                    + UINT64.encodedSizeWithTag(3, value.endMsgId)
                    + UINT64.encodedSizeWithTag(4, value.userId)
                    + UINT64.encodedSizeWithTag(5, value.toUserId)
                    + UINT64.encodedSizeWithTag(6, value.uniqueId)
                    + (value.archInfo != null ? ArchInfo.ADAPTER.encodedSizeWithTag(7, value.archInfo) : 0)
                    + (value.attachment != null ? UINT64.encodedSizeWithTag(8, value.attachment) : 0)
                    + (value.sattachment != null ? UINT64.encodedSizeWithTag(9, value.sattachment) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ChatMsgDeleteReq value) throws IOException {
            // Tags 1 to 9 are the wire contract with the peer; the six required fields are written
            // unconditionally and the optional ones only when non-null.
            ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            UINT64.encodeWithTag(writer, 2, value.startMsgId);
            UINT64.encodeWithTag(writer, 3, value.endMsgId);
            UINT64.encodeWithTag(writer, 4, value.userId);
            UINT64.encodeWithTag(writer, 5, value.toUserId);
            UINT64.encodeWithTag(writer, 6, value.uniqueId);
            if (value.archInfo != null) ArchInfo.ADAPTER.encodeWithTag(writer, 7, value.archInfo);
            if (value.attachment != null) UINT64.encodeWithTag(writer, 8, value.attachment);
            if (value.sattachment != null) UINT64.encodeWithTag(writer, 9, value.sattachment);
            // Unknown fields captured by decode() are written back after the known ones, so tags
            // not handled in decode() survive a round trip.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ChatMsgDeleteReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token pairs with endMessage(token) after the loop; nextTag() returns -1 once
            // this message's bytes are used up.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        try {
                            // A version number with no matching ProtocolVersion constant is not
                            // dropped but kept as an unknown varint under tag 1, leaving
                            // versionInfo null, so build() then fails unless another tag-1 entry
                            // supplied a known value.
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 2:
                        // If a tag appears twice the later value overwrites the earlier one, so
                        // the last occurrence wins.
                        builder.setStartMsgId(UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setEndMsgId(UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setUserId(UINT64.decode(reader));
                        break;
                    case 5:
                        builder.setToUserId(UINT64.decode(reader));
                        break;
                    case 6:
                        builder.setUniqueId(UINT64.decode(reader));
                        break;
                    case 7:
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    case 8:
                        builder.setAttachment(UINT64.decode(reader));
                        break;
                    case 9:
                        builder.setSattachment(UINT64.decode(reader));
                        break;
                    default:
                        // Any other tag is read raw with its own wire encoding and kept as an
                        // unknown field instead of being skipped.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Throws when any of tags 1 to 6 was absent or unusable, so incomplete input fails
            // rather than producing a partial request.
            return builder.build();
        }
    }

    /**
     * Fields are public and mutable; the setters return this for chaining and validate nothing,
     * which leaves every check to build().
     */
    public static final class Builder extends Message.Builder<ChatMsgDeleteReq, Builder> {
        public ProtocolVersion versionInfo;

        public Long startMsgId;

        public Long endMsgId;

        public Long userId;

        public Long toUserId;

        public Long uniqueId;

        public ArchInfo archInfo;

        public Long attachment;

        public Long sattachment;

        public Builder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public Builder setStartMsgId(Long startMsgId) {
            this.startMsgId = startMsgId;
            return this;
        }

        public Builder setEndMsgId(Long endMsgId) {
            this.endMsgId = endMsgId;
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

        public Builder setUniqueId(Long uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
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
        public ChatMsgDeleteReq build() {
            // Only the six required fields are checked, and the error names each one that is null,
            // e.g. a builder with just versionInfo and startMsgId set reports endMsgId, userId,
            // toUserId and uniqueId.
            if (versionInfo == null
                    || startMsgId == null
                    || endMsgId == null
                    || userId == null
                    || toUserId == null
                    || uniqueId == null) {
                throw Internal.missingRequiredFields(versionInfo, "versionInfo", startMsgId, "startMsgId", endMsgId, "endMsgId", userId, "userId", toUserId, "toUserId", uniqueId, "uniqueId");
            }
            return new ChatMsgDeleteReq(versionInfo, startMsgId, endMsgId, userId, toUserId, uniqueId, archInfo, attachment, sattachment, super.buildUnknownFields());
        }
    }
}

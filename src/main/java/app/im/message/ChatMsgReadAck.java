/*
 * Defines the read-receipt message as an immutable protobuf value on the Wire runtime. A Builder
 * collects the fields, and build() rejects it unless msgId, userId, toUserId and uniqueId are all
 * set. The nested adapter turns instances into tag-numbered bytes and back, and it sends decoded
 * fields through a Builder, so incoming data gets the same check. newBuilder copies a message back
 * into a Builder for edits, and tags this class does not know are carried along so they are
 * re-encoded.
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
 * 已读回执
 */
public final class ChatMsgReadAck extends Message<ChatMsgReadAck, ChatMsgReadAck.Builder> {
    /**
     * Shared, stateless codec passed to the base class in the constructor; every encode, size and
     * decode of this message goes through it.
     */
    public static final ProtoAdapter<ChatMsgReadAck> ADAPTER = new ChatMsgReadAckAdapter();

    /**
     * These defaults are never applied by the builder or decoder: an unset field stays null, and
     * for the four required ids build() throws rather than falling back to zero.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;

    public static final Long DEFAULT_MSG_ID = 0L;

    public static final Long DEFAULT_USER_ID = 0L;

    public static final Long DEFAULT_TO_USER_ID = 0L;

    public static final Long DEFAULT_UNIQUE_ID = 0L;

    /**
     * 版本号
     */
    public final ProtocolVersion versionInfo;

    /**
     * 消息ID
     */
    public final Long msgId;

    /**
     * 用户id
     */
    public final Long userId;

    /**
     * 用户对方id
     */
    public final Long toUserId;

    /**
     * Required like the other ids and written as unsigned 64-bit tag 5; build() rejects a null
     * value.
     */
    public final Long uniqueId;

    /**
     * 架构信息
     */
    public final ArchInfo archInfo;

    /**
     * Stores the values as given without checks; only Builder.build() enforces the required ids,
     * and equals and hashCode call methods on those four directly, so direct callers must pass
     * them non-null.
     */
    public ChatMsgReadAck(ProtocolVersion versionInfo, Long msgId, Long userId, Long toUserId, Long uniqueId, ArchInfo archInfo, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.msgId = msgId;
        this.userId = userId;
        this.toUserId = toUserId;
        this.uniqueId = uniqueId;
        this.archInfo = archInfo;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.msgId = msgId;
        builder.userId = userId;
        builder.toUserId = toUserId;
        builder.uniqueId = uniqueId;
        builder.archInfo = archInfo;
        // Unknown fields are copied too, so a message edited through its builder still re-encodes
        // tags this class cannot read.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ChatMsgReadAck)) return false;
        ChatMsgReadAck o = (ChatMsgReadAck) other;
        // Unknown fields count toward equality, so two acks with equal known values but different
        // extra tags are unequal; the optional versionInfo and archInfo use the null-safe
        // Internal.equals.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(versionInfo, o.versionInfo)
                && msgId.equals(o.msgId)
                && userId.equals(o.userId)
                && toUserId.equals(o.toUserId)
                && uniqueId.equals(o.uniqueId)
                && Internal.equals(archInfo, o.archInfo);
    }

    @Override
    public int hashCode() {
        // The base class caches the hash in a field where 0 means not yet computed; since the
        // message is immutable the first result is kept, though a hash that comes out as 0 is
        // recomputed on each call.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (versionInfo != null ? versionInfo.hashCode() : 0);
            result = result * 37 + msgId.hashCode();
            result = result * 37 + userId.hashCode();
            result = result * 37 + toUserId.hashCode();
            result = result * 37 + uniqueId.hashCode();
            result = result * 37 + (archInfo != null ? archInfo.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (versionInfo != null) builder.append(", versionInfo=").append(versionInfo);
        builder.append(", msgId=").append(msgId);
        builder.append(", userId=").append(userId);
        builder.append(", toUserId=").append(toUserId);
        builder.append(", uniqueId=").append(uniqueId);
        if (archInfo != null) builder.append(", archInfo=").append(archInfo);
        // Each part starts with ", ", and replacing the first two characters with the label drops
        // the leading separator: ", msgId=7, userId=1" becomes "IMSChatMsgReadAck{msgId=7,
        // userId=1". msgId is always appended, so there are always characters to replace.
        return builder.replace(0, 2, "IMSChatMsgReadAck{").append('}').toString();
    }

    private static final class ChatMsgReadAckAdapter extends ProtoAdapter<ChatMsgReadAck> {
        ChatMsgReadAckAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, ChatMsgReadAck.class);
        }

        @Override
        public int encodedSize(ChatMsgReadAck value) {
            // Must count exactly the bytes encode writes, because a parent message uses it as the
            // length prefix; a null optional adds 0, and unknown fields add their raw byte length.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.msgId)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(4, value.toUserId)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(5, value.uniqueId)
                    + (value.archInfo != null ? ArchInfo.ADAPTER.encodedSizeWithTag(6, value.archInfo) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ChatMsgReadAck value) throws IOException {
            // Fields go out in ascending tag order with null optionals skipped, the four ids as
            // unsigned varints, and the preserved unknown bytes last.
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.msgId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.userId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.toUserId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.uniqueId);
            if (value.archInfo != null) {
                ArchInfo.ADAPTER.encodeWithTag(writer, 6, value.archInfo);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ChatMsgReadAck decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The long from beginMessage is the reader's handle for this nested message and must
            // be handed back to endMessage once nextTag returns -1.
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
                        builder.setMsgId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setToUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 5:
                        builder.setUniqueId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 6:
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    default: {
                        // Any other tag is read with the raw adapter for its wire type and stored
                        // as unknown, so fields from newer senders are skipped without error and
                        // passed on.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // build() runs the required-field check, so input missing any of tags 2 to 5 makes
            // decode throw.
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<ChatMsgReadAck, Builder> {
        public ProtocolVersion versionInfo;

        public Long msgId;

        public Long userId;

        public Long toUserId;

        public Long uniqueId;

        public ArchInfo archInfo;

        /**
         * Each setter returns the builder for chaining and accepts null, which simply unsets the
         * field.
         */
        public Builder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public Builder setMsgId(Long msgId) {
            this.msgId = msgId;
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

        @Override
        public ChatMsgReadAck build() {
            // versionInfo and archInfo may stay null. The exception names every missing id, for
            // example a builder with only msgId set reports userId, toUserId and uniqueId.
            if (msgId == null
                    || userId == null
                    || toUserId == null
                    || uniqueId == null)
                throw Internal.missingRequiredFields(msgId, "msgId", userId, "userId", toUserId, "toUserId", uniqueId, "uniqueId");
            return new ChatMsgReadAck(versionInfo, msgId, userId, toUserId, uniqueId, archInfo, super.buildUnknownFields());
        }
    }
}

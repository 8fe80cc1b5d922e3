/*
 * Carries a push notification naming a user id and a message id, with an optional protocol
 * version, as an immutable Wire protobuf message. The builder requires both ids. The adapter
 * writes them under tags 2 and 3 after the optional version under tag 1, and its decode fills a
 * builder from those tags before calling build(). Unrecognised tags and version numbers without a
 * matching enum constant are kept as raw bytes and written back on encode.
 */
package app.im.message;

import app.message.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import java.io.IOException;

import okio.ByteString;

public final class PushMessageNotify extends Message<PushMessageNotify, PushMessageNotify.PushMessageNotifyBuilder> {
    /**
     * One adapter shared by every instance, passed to the Message base by the constructor.
     */
    public static final ProtoAdapter<PushMessageNotify> ADAPTER = new PushMessageNotifyAdapter();
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;
    /**
     * These defaults are not applied by the builder or adapter, so an unset id makes build() throw
     * rather than fall back to 0.
     */
    public static final Long DEFAULT_USER_ID = 0L;
    public static final Long DEFAULT_MSG_ID = 0L;
    /**
     版本号标识
     */
    public final ProtocolVersion versionInfo;
    /**
     用户ID
     */
    public final Long userId;
    /**
     消息id
     */
    public final Long msgId;

    /**
     * Stores the values without checks. Direct callers must pass non-null userId and msgId, since
     * equals, hashCode and encode dereference them.
     */
    public PushMessageNotify(ProtocolVersion versionInfo, Long userId, Long msgId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.msgId = msgId;
    }

    @Override
    public PushMessageNotifyBuilder newBuilder() {
        // Copies the three fields and the retained unknown bytes into a new builder.
        PushMessageNotifyBuilder builder = new PushMessageNotifyBuilder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.msgId = msgId;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof PushMessageNotify)) {
            return false;
        } else {
            PushMessageNotify o = (PushMessageNotify)other;
            // Equal only when the unknown bytes, the null-safe version and both ids all match.
            return !unknownFields().equals(o.unknownFields()) || !Internal.equals(this.versionInfo, o.versionInfo) || !this.userId.equals(o.userId) || !this.msgId.equals(o.msgId) ? false : true;
        }
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, where 0 means not yet computed.
        int result = this.hashCode;
        if (result == 0) {
            // With unknown-bytes hash h, no version, userId 7 and msgId 9, this is
            // ((h*37+0)*37+7)*37+9 = 50653*h + 268, wrapping on int overflow.
            result = ((unknownFields().hashCode() * 37 + (this.versionInfo != null ? this.versionInfo.hashCode() : 0)) * 37 + this.userId.hashCode()) * 37 + this.msgId.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.versionInfo != null) {
            builder.append(", versionInfo=").append(this.versionInfo);
        }

        builder.append(", userId=").append(this.userId);
        builder.append(", msgId=").append(this.msgId);
        // Both ids are always appended, so the leading ", " exists for the prefix to replace,
        // giving for example IMPushMessageNotify{userId=7, msgId=9}.
        return builder.replace(0, 2, "IMPushMessageNotify{").append('}').toString();
    }

    private static final class PushMessageNotifyAdapter extends ProtoAdapter<PushMessageNotify> {
        PushMessageNotifyAdapter() {
            // Length-delimited, so a nested copy is written as a length prefix followed by the
            // body.
            super(FieldEncoding.LENGTH_DELIMITED, PushMessageNotify.class);
        }

        @Override
        public int encodedSize(PushMessageNotify value) {
            // Must equal what encode writes. For userId 7, msgId 9, no version and no unknown
            // bytes, each id takes 1 key byte plus 1 value byte, 4 bytes in total.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0) + UINT64.encodedSizeWithTag(2, value.userId) + UINT64.encodedSizeWithTag(3, value.msgId) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PushMessageNotify value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }

            // Both ids are written unconditionally, and the retained unknown bytes follow them.
            UINT64.encodeWithTag(writer, 2, value.userId);
            UINT64.encodeWithTag(writer, 3, value.msgId);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PushMessageNotify decode(ProtoReader reader) throws IOException {
            PushMessageNotify.PushMessageNotifyBuilder builder = new PushMessageNotify.PushMessageNotifyBuilder();
            // This marker identifies the current message to the reader and goes back to endMessage
            // when the loop ends.
            long token = reader.beginMessage();

            while(true) {
                // nextTag returns -1 at the end of this message's bytes, which is the only normal
                // way out of the loop.
                int tag = reader.nextTag();
                switch(tag) {
                    case -1:
                        reader.endMessage(token);
                        return builder.build();
                    case 1:
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // A version number with no enum constant is kept as a raw varint
                            // unknown field, and versionInfo stays null.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
                        }
                        break;
                    case 2:
                        // A repeated tag overwrites the earlier value, so the last occurrence
                        // wins.
                        builder.setUserId(UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setMsgId(UINT64.decode(reader));
                        break;
                    default:
                        // Other tags are read raw by wire type and kept for re-encoding, which
                        // also skips past their bytes.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
        }
    }

    /**
     * Mutable holder with public fields and chaining setters; the ids are checked only in build().
     */
    public static final class PushMessageNotifyBuilder extends Message.Builder<PushMessageNotify, PushMessageNotify.PushMessageNotifyBuilder> {
        public ProtocolVersion versionInfo;
        public Long userId;
        public Long msgId;

        public PushMessageNotifyBuilder() {
        }

        public PushMessageNotify.PushMessageNotifyBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public PushMessageNotify.PushMessageNotifyBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public PushMessageNotify.PushMessageNotifyBuilder setMsgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        @Override
        public PushMessageNotify build() {
            // The value and name pairs let the thrown exception name whichever id is still null.
            if (this.userId == null || this.msgId == null) {
                throw Internal.missingRequiredFields(new Object[]{this.userId, "userId", this.msgId, "msgId"});
            } else {
                return new PushMessageNotify(this.versionInfo, this.userId, this.msgId, super.buildUnknownFields());
            }
        }
    }
}

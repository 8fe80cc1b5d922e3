/*
 * Models a push reply as an immutable Wire protobuf message. It holds a required user id and
 * message id, an optional protocol version, attachment and token, and a list of PushMessage items.
 * The constructor stores the list through Internal.immutableCopyOf, and newBuilder hands a copyOf
 * it to the builder. Decode appends one PushMessage for each tag-4 record, then build() checks the
 * two ids. Each item is length-delimited, so its own encodedSize sets its length prefix here, and
 * bytes under unrecognised tags are kept and re-emitted on encode.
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
import java.util.List;

import okio.ByteString;

public final class PushMessageRsp extends Message<PushMessageRsp, PushMessageRsp.PushMessageRspBuilder> {
    /**
     * One adapter shared by every instance, passed to the Message base by the constructor.
     */
    public static final ProtoAdapter<PushMessageRsp> ADAPTER = new PushMessageRspAdapter();
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;
    public static final Long DEFAULT_USER_ID = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    /**
     * These defaults are not applied by the builder or adapter; an unset attachment or token
     * simply stays null and is left out on encode.
     */
    public static final Long DEFAULT_ATTACHMENT = 0L;
    public static final Long DEFAULT_TOKEN = 0L;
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
    public final Long msgid;
    /**
     消息多条
     */
    public final List<PushMessage> msgList;
    /**
     * Optional unsigned 64-bit value under tag 5. Null means absent and is skipped when encoding,
     * hashing and printing.
     */
    public final Long attachment;
    /**
     令牌
     */
    public final Long token;

    /**
     * Direct callers must pass non-null userId and msgid, because equals, hashCode and encode
     * dereference them; the list is stored through immutableCopyOf.
     */
    public PushMessageRsp(ProtocolVersion versionInfo, Long userId, Long msgid, List<PushMessage> msgList, Long attachment, Long token, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.msgid = msgid;
        this.msgList = Internal.immutableCopyOf("msgList", msgList);
        this.attachment = attachment;
        this.token = token;
    }

    @Override
    public PushMessageRspBuilder newBuilder() {
        PushMessageRspBuilder builder = new PushMessageRspBuilder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.msgid = msgid;
        // Unlike the scalar fields, the list goes to the builder through copyOf rather than being
        // assigned directly.
        builder.msgList = Internal.copyOf("msgList", msgList);
        builder.attachment = attachment;
        builder.token = token;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof PushMessageRsp)) {
            return false;
        } else {
            PushMessageRsp o = (PushMessageRsp)other;
            // userId, msgid and msgList are compared directly, while the optional version,
            // attachment and token use the null-safe Internal.equals. List equality compares the
            // items pairwise in order.
            return !unknownFields().equals(o.unknownFields()) || !Internal.equals(this.versionInfo, o.versionInfo) || !this.userId.equals(o.userId) || !this.msgid.equals(o.msgid) || !this.msgList.equals(o.msgList) || !Internal.equals(this.attachment, o.attachment) || !Internal.equals(this.token, o.token) ? false : true;
        }
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, where 0 means not yet computed.
        int result = this.hashCode;
        if (result == 0) {
            result = (unknownFields().hashCode() * 37 + (this.versionInfo != null ? this.versionInfo.hashCode() : 0)) * 37 + this.userId.hashCode();
            result = result * 37 + this.msgid.hashCode();
            // The list's hash folds in each PushMessage's hash in order, so reordering the items
            // changes the result.
            result = result * 37 + this.msgList.hashCode();
            result = result * 37 + (this.attachment != null ? this.attachment.hashCode() : 0);
            result = result * 37 + (this.token != null ? this.token.hashCode() : 0);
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
        builder.append(", msgid=").append(this.msgid);
        // An empty list is left out just like a null optional. userId is always appended, so the
        // leading ", " that is replaced below always exists.
        if (!this.msgList.isEmpty()) {
            builder.append(", msgList=").append(this.msgList);
        }

        if (this.attachment != null) {
            builder.append(", attachment=").append(this.attachment);
        }

        if (this.token != null) {
            builder.append(", token=").append(this.token);
        }

        return builder.replace(0, 2, "IMPushMessageRsp{").append('}').toString();
    }

    private static final class PushMessageRspAdapter extends ProtoAdapter<PushMessageRsp> {
        PushMessageRspAdapter() {
            // Length-delimited, so a nested copy is written with a length prefix taken from
            // encodedSize.
            super(FieldEncoding.LENGTH_DELIMITED, PushMessageRsp.class);
        }

        @Override
        public int encodedSize(PushMessageRsp value) {
            // asRepeated sizes each item as a separate tag-4 record with its own key and length
            // prefix, so an empty list adds 0 bytes, and one item with a 4-byte body adds 1 + 1 +
            // 4 = 6 bytes. attachment and token count only when set.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0) + UINT64.encodedSizeWithTag(2, value.userId) + UINT64.encodedSizeWithTag(3, value.msgid) + PushMessage.ADAPTER.asRepeated().encodedSizeWithTag(4, value.msgList) + (value.attachment != null ? UINT64.encodedSizeWithTag(5, value.attachment) : 0) + (value.token != null ? UINT64.encodedSizeWithTag(6, value.token) : 0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PushMessageRsp value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }

            UINT64.encodeWithTag(writer, 2, value.userId);
            UINT64.encodeWithTag(writer, 3, value.msgid);
            // Writes one tag-4 record per item in list order; an empty list writes nothing.
            PushMessage.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.msgList);
            if (value.attachment != null) {
                UINT64.encodeWithTag(writer, 5, value.attachment);
            }

            if (value.token != null) {
                UINT64.encodeWithTag(writer, 6, value.token);
            }

            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PushMessageRsp decode(ProtoReader reader) throws IOException {
            PushMessageRsp.PushMessageRspBuilder builder = new PushMessageRsp.PushMessageRspBuilder();
            // This marker identifies the current message to the reader and goes back to endMessage
            // at the end.
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                switch(tag) {
                    case -1:
                        reader.endMessage(token);
                        return builder.build();
                    case 1:
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // A version number with no matching enum constant is kept as a raw
                            // varint unknown field, and versionInfo stays null.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
                        }
                        break;
                    case 2:
                        builder.setUserId(UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setMsgid(UINT64.decode(reader));
                        break;
                    case 4:
                        // Each tag-4 record decodes one PushMessage and appends it, so items keep
                        // their wire order. The nested decode runs PushMessage's build(), so an
                        // item missing a required field makes the whole decode throw.
                        builder.msgList.add(PushMessage.ADAPTER.decode(reader));
                        break;
                    case 5:
                        // A repeated scalar tag overwrites the earlier value, so the last
                        // occurrence wins, as for tag 6.
                        builder.setAttachment(UINT64.decode(reader));
                        break;
                    case 6:
                        builder.setToken(UINT64.decode(reader));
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
     * Mutable holder with public fields and chaining setters. There is no setter for the list, so
     * callers fill it by adding to msgList directly.
     */
    public static final class PushMessageRspBuilder extends Message.Builder<PushMessageRsp, PushMessageRsp.PushMessageRspBuilder> {
        public ProtocolVersion versionInfo;
        public Long userId;
        public Long msgid;
        public Long attachment;
        public Long token;
        /**
         * Starts as an empty mutable list so that decode can append without a null check.
         */
        public List<PushMessage> msgList = Internal.newMutableList();

        public PushMessageRspBuilder() {
        }

        public PushMessageRsp.PushMessageRspBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public PushMessageRsp.PushMessageRspBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public PushMessageRsp.PushMessageRspBuilder setMsgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        public PushMessageRsp.PushMessageRspBuilder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        public PushMessageRsp.PushMessageRspBuilder setToken(Long token) {
            this.token = token;
            return this;
        }

        @Override
        public PushMessageRsp build() {
            // Only userId and msgid are required. The list may be empty, and the version,
            // attachment and token may be null.
            if (this.userId != null && this.msgid != null) {
                return new PushMessageRsp(this.versionInfo, this.userId, this.msgid, this.msgList, this.attachment, this.token, super.buildUnknownFields());
            } else {
                throw Internal.missingRequiredFields(new Object[]{this.userId, "userId", this.msgid, "msgid"});
            }
        }
    }
}

/*
 * Defines a response message that carries a batch of IMKeyMessage records, together with a
 * version, a result code, a user id, a max id, a token and a list of attachment longs, plus its
 * Wire binary codec and builder. The nested adapter writes fields 1 to 7 in tag order and then any
 * retained unknown bytes. Its decode reads tags in any order into the builder, and build()
 * enforces the five required scalars. newBuilder() and build() convert in both directions, so a
 * message can be copied, edited and rebuilt while keeping its unknown fields.
 */
package app.im;

import app.message.ProtocolVersion;
import app.message.ResultCode;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class IMKeyMessageRsp extends Message<IMKeyMessageRsp, IMKeyMessageRsp.IMKeyMessageRspBuilder> {
    /**
     * Single codec instance for this type; the constructor passes it to the base Message, which
     * serializes through IMKeyMessageRspAdapter.
     */
    public static final ProtoAdapter<IMKeyMessageRsp> ADAPTER = new IMKeyMessageRspAdapter();
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;
    public static final ResultCode DEFAULT_RESULT_CODE = ResultCode.RESULT_CODE_OK;
    /**
     * Defaults are published for the scalar fields, but build() does not fall back to them; it
     * requires each required field to be set explicitly.
     */
    public static final Long DEFAULT_USER_ID = Long.valueOf(0);
    public static final Long DEFAULT_MAX_ID = Long.valueOf(0);
    public static final Long DEFAULT_TOKEN = Long.valueOf(0);
    public final ProtocolVersion versionInfo;
    public final ResultCode resultCode;
    public final Long userId;
    public final List<IMKeyMessage> msgList;
    public final Long maxId;
    public final Long token;
    /**
     * Repeated field 7 of uint64 values. Each value is held as a signed Long, so a wire value
     * above Long.MAX_VALUE shows up as a negative number.
     */
    public final List<Long> attachment;

    public IMKeyMessageRsp(ProtocolVersion versionInfo, ResultCode resultCode, Long userId, List<IMKeyMessage> msgList, Long maxId, Long token, List<Long> attachment, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.userId = userId;
        // Both lists are stored as immutable copies, so later edits to the builder's lists do not
        // reach this message.
        this.msgList = Internal.immutableCopyOf("msgList", msgList);
        this.maxId = maxId;
        this.token = token;
        this.attachment = Internal.immutableCopyOf("attachment", attachment);
    }

    public IMKeyMessageRspBuilder newBuilder() {
        IMKeyMessageRspBuilder builder = new IMKeyMessageRspBuilder();
        builder.versionInfo = versionInfo;
        builder.resultCode = resultCode;
        builder.userId = userId;
        // Mutable copies let the new builder add or remove elements without touching this
        // message's lists.
        builder.msgList = Internal.copyOf("msgList", msgList);
        builder.maxId = maxId;
        builder.token = token;
        builder.attachment = Internal.copyOf("attachment", attachment);
        // Unknown fields carry over so that rebuilding an edited message keeps the data from tags
        // this class does not recognize.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        boolean z = true;
        if (other == this) {
            return true;
        }
        if (!(other instanceof IMKeyMessageRsp)) {
            return false;
        }
        IMKeyMessageRsp o = (IMKeyMessageRsp) other;
        // Unknown fields take part in equality, so two messages with the same known fields but
        // different retained unknown bytes are unequal. The scalars are dereferenced directly
        // because build() rejects null for each of them.
        if (!(unknownFields().equals(o.unknownFields()) && this.versionInfo.equals(o.versionInfo) && this.resultCode.equals(o.resultCode) && this.userId.equals(o.userId) && this.msgList.equals(o.msgList) && this.maxId.equals(o.maxId) && this.token.equals(o.token) && this.attachment.equals(o.attachment))) {
            z = false;
        }
        return z;
    }

    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
        // message whose real hash is 0 recomputes it on every call and gets the same value each
        // time.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Each step multiplies the running total by 37 before adding the next field's hash, so
        // field order affects the result. An empty list contributes its List.hashCode() of 1.
        result = (((((((((((((unknownFields().hashCode() * 37) + this.versionInfo.hashCode()) * 37) + this.resultCode.hashCode()) * 37) + this.userId.hashCode()) * 37) + this.msgList.hashCode()) * 37) + this.maxId.hashCode()) * 37) + this.token.hashCode()) * 37) + this.attachment.hashCode();
        this.hashCode = result;
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every part starts with a comma and a space. The final replace swaps those first two
        // characters for the class name and a brace, so ", versionInfo=V" becomes
        // "IMKeyMessageRsp{versionInfo=V".
        builder.append(", versionInfo=").append(this.versionInfo);
        builder.append(", resultCode=").append(this.resultCode);
        builder.append(", userId=").append(this.userId);
        // Empty repeated fields are left out of the text rather than printed as [].
        if (!this.msgList.isEmpty()) {
            builder.append(", msgList=").append(this.msgList);
        }
        builder.append(", maxId=").append(this.maxId);
        builder.append(", token=").append(this.token);
        if (!this.attachment.isEmpty()) {
            builder.append(", attachment=").append(this.attachment);
        }
        return builder.replace(0, 2, "IMKeyMessageRsp{").append('}').toString();
    }

    private static final class IMKeyMessageRspAdapter extends ProtoAdapter<IMKeyMessageRsp> {
        IMKeyMessageRspAdapter() {
            // LENGTH_DELIMITED is the wire type used when this message is embedded as a field of
            // another message.
            super(FieldEncoding.LENGTH_DELIMITED, IMKeyMessageRsp.class);
        }

        @Override
        public int encodedSize(IMKeyMessageRsp value) {
            // Must agree byte for byte with encode(): it uses the same adapters and tags, plus the
            // raw length of the retained unknown fields, which encode() appends verbatim.
            return ((((((ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) + ResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode)) + ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId)) + IMKeyMessage.ADAPTER.asRepeated().encodedSizeWithTag(4, value.msgList)) + ProtoAdapter.UINT64.encodedSizeWithTag(5, value.maxId)) + ProtoAdapter.UINT64.encodedSizeWithTag(6, value.token)) + ProtoAdapter.UINT64.asRepeated().encodedSizeWithTag(7, value.attachment)) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, IMKeyMessageRsp value) throws IOException {
            // Known fields are written in tag order 1 to 7 and unknown fields last. Re-encoding a
            // decoded message can therefore move unknown tags that were interleaved in the input
            // to the end.
            ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            ResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.userId);
            // Each list element becomes its own tag-4 record, and an empty list writes nothing.
            IMKeyMessage.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.msgList);
            ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.maxId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.token);
            ProtoAdapter.UINT64.asRepeated().encodeWithTag(writer, 7, value.attachment);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public IMKeyMessageRsp decode(ProtoReader reader) throws IOException {
            IMKeyMessageRspBuilder builder = new IMKeyMessageRspBuilder();
            // beginMessage returns a token that endMessage must receive after the loop, which
            // closes this nested message's bounds. nextTag returns -1 once those bounds are
            // reached.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        try {
                            // A scalar tag seen more than once keeps its last value, because each
                            // occurrence calls the setter again.
                            builder.setVersionInfo((ProtocolVersion) ProtocolVersion.ADAPTER.decode(reader));
                            break;
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An enum number with no matching constant is kept as a VARINT unknown
                            // field so it survives a re-encode. For example, a result code of 99
                            // with no constant goes into unknownFields and leaves resultCode null,
                            // and build() then throws unless another tag 2 supplied a known value.
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf((long) e.value));
                            break;
                        }
                    case 2:
                        try {
                            builder.setResultCode((ResultCode) ResultCode.ADAPTER.decode(reader));
                            break;
                        } catch (ProtoAdapter.EnumConstantNotFoundException e2) {
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf((long) e2.value));
                            break;
                        }
                    case 3:
                        builder.setUserId((Long) ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 4:
                        // Repeated fields append one element for each occurrence of their tag,
                        // keeping the wire order.
                        builder.msgList.add((IMKeyMessage) IMKeyMessage.ADAPTER.decode(reader));
                        break;
                    case 5:
                        builder.setMaxId((Long) ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 6:
                        builder.setToken((Long) ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 7:
                        builder.attachment.add((Long) ProtoAdapter.UINT64.decode(reader));
                        break;
                    default:
                        // Unrecognized tags are read with the raw adapter for their wire type and
                        // stored, so those bytes round-trip through encode().
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // build() throws when any of the five required fields never appeared in the input.
            return builder.build();
        }
    }

    public static final class IMKeyMessageRspBuilder extends Message.Builder<IMKeyMessageRsp, IMKeyMessageRspBuilder> {
        /**
         * The builder fields are public and can be assigned directly. The lists start as empty
         * mutable lists, so decode() and callers can add elements without a setter.
         */
        public Long maxId;
        public ResultCode resultCode;
        public Long token;
        public ProtocolVersion versionInfo;
        public List<IMKeyMessage> msgList = Internal.newMutableList();
        public List<Long> attachment = Internal.newMutableList();
        public Long userId;

        public IMKeyMessageRspBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public IMKeyMessageRspBuilder setResultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public IMKeyMessageRspBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public IMKeyMessageRspBuilder setMaxId(Long maxId) {
            this.maxId = maxId;
            return this;
        }

        public IMKeyMessageRspBuilder setToken(Long token) {
            this.token = token;
            return this;
        }

        public IMKeyMessageRsp build() {
            // Checks all five required scalars, while the lists may stay empty. The exception from
            // Internal.missingRequiredFields names every field that is still null, for example
            // both maxId and token when neither was set.
            if (this.versionInfo == null || this.resultCode == null || this.userId == null || this.maxId == null || this.token == null) {
                throw Internal.missingRequiredFields(this.versionInfo, "versionInfo", this.resultCode, "resultCode", this.userId, "userId", this.maxId, "maxId", this.token, "token");
            }
            // buildUnknownFields() turns the unknown fields gathered by addUnknownField calls into
            // the ByteString that the message keeps.
            return new IMKeyMessageRsp(this.versionInfo, this.resultCode, this.userId, this.msgList, this.maxId, this.token, this.attachment, super.buildUnknownFields());
        }
    }
}

/*
 * Holds the reply to a group message as an immutable Wire protobuf message, carrying a ResultCode
 * together with sender, group, token, attachments and optional text. A Builder collects the fields
 * and build() rejects a null versionInfo, resultCode, userId, groupId or token, while attachment
 * may be empty and msg may be null. The nested adapter writes tags 1 to 7 and then any unknown
 * fields, and decode fills a Builder from the stream and ends in build(), so a reply missing a
 * required field fails to decode.
 */
package app.group;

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

public final class IMGroupMessageAck  extends Message<IMGroupMessageAck,IMGroupMessageAck.Builder> {
    public static final ProtoAdapter<IMGroupMessageAck> ADAPTER = new ProtoAdapter_IMMessageAck();
    /**
     * Both enum defaults are assigned in the static block below; being final, each must be set
     * there exactly once.
     */
    public static final ProtocolVersion DEFAULT_VERSION;
    public static final ResultCode DEFAULT_RESULT_CODE;
    public static final Long DEFAULT_USER_ID = Long.valueOf(0);
    public static final Long DEFAULT_GROUP_ID = Long.valueOf(0);
    /**
     * build() never substitutes any of these defaults for a null required field.
     */
    public static final Long DEFAULT_TOKEN = Long.valueOf(0);

    public final ProtocolVersion versionInfo;

    /**
     * Required, tag 2, encoded with ResultCode's adapter; an unknown value at this tag is handled
     * by the catch in decode.
     */
    public final ResultCode resultCode;

    public final Long userId;

    public final Long groupId;

    /**
     * Required, tag 5; unrelated to the local token in decode, which is the reader's nesting
     * marker.
     */
    public final Long token;

    /**
     * Repeated, tag 6: one tagged entry per element on encode and one appended element per
     * occurrence on decode.
     */
    public final List<Long> attachment;

    /**
     * Optional, tag 7: the only nullable field, so it is the one compared with Internal.equals and
     * checked before hashing, printing, sizing and writing.
     */
    public final String msg;

    /**
     * Performs no null checks itself; equals and hashCode depend on build() having rejected nulls
     * in the required fields.
     */
    public IMGroupMessageAck(ProtocolVersion versionInfo, ResultCode resultCode, Long userId, Long groupId, Long token, List<Long> attachment, String msg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.userId = userId;
        this.groupId = groupId;
        this.token = token;
        this.attachment = Internal.immutableCopyOf("attachment", attachment);
        this.msg = msg;
    }

    public Builder newBuilder() {
        // Copies every field and the unknown fields into a fresh Builder, with a list that
        // decode-style add() calls can extend.
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.resultCode = resultCode;
        builder.userId = userId;
        builder.groupId = groupId;
        builder.token = token;
        builder.attachment = Internal.copyOf("attachment", attachment);
        builder.msg = msg;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if(other == this) return true;
        if(!(other instanceof IMGroupMessageAck)) return false;
        IMGroupMessageAck o = (IMGroupMessageAck)other;
        // The required fields are compared with plain equals, which is valid only because build()
        // guarantees they are non-null.
        return unknownFields().equals(o.unknownFields()) &&
                versionInfo.equals(o.versionInfo) &&
                resultCode.equals(o.resultCode) &&
                userId.equals(o.userId) &&
                groupId.equals(o.groupId) &&
                token.equals(o.token) &&
                attachment.equals(o.attachment) &&
                Internal.equals(msg, o.msg);
    }

    public int hashCode() {
        // Cached after the first call, with 0 meaning not yet computed; each step is result*37 +
        // hash, e.g. a running 1 and a field hash of 3 give 40.
        int result = super.hashCode;
        if(result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + versionInfo.hashCode();
            result = result * 37 + resultCode.hashCode();
            result = result * 37 + userId.hashCode();
            result = result * 37 + groupId.hashCode();
            result = result * 37 + token.hashCode();
            result = result * 37 + attachment.hashCode();
            result = result * 37 + (msg != null ? msg.hashCode() : 0);
            super.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each part starts with ", " and the final replace swaps those two characters for
        // "IMGroupMessageAck{"; an empty attachment list and a null msg are skipped.
        builder.append(", versionInfo=").append(versionInfo);
        builder.append(", resultCode=").append(resultCode);
        builder.append(", userId=").append(userId);
        builder.append(", groupId=").append(groupId);
        builder.append(", token=").append(token);
        if(!attachment.isEmpty()) builder.append(", attachment=").append(attachment);
        if(msg != null) builder.append(", msg=").append(msg);
        return builder.replace(0, 2, "IMGroupMessageAck{").append('}').toString();
    }

    private static final class ProtoAdapter_IMMessageAck extends ProtoAdapter<IMGroupMessageAck> {
        ProtoAdapter_IMMessageAck() {
            // LENGTH_DELIMITED is the framing used when this reply is nested inside another
            // message.
            super(FieldEncoding.LENGTH_DELIMITED, IMGroupMessageAck.class);
        }

        @Override
        public int encodedSize(IMGroupMessageAck value) {
            // Must count exactly what encode writes, including the msg null check and the raw
            // unknown-field bytes, since Wire uses it for the length prefix of nested messages.
            return ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo)
                    + ResultCode.ADAPTER.encodedSizeWithTag(2,value.resultCode)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(4,value.groupId)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(5,value.token)
                    + ProtoAdapter.UINT64.asRepeated().encodedSizeWithTag(6,value.attachment)
                    + ( value.msg!= null ? ProtoAdapter.STRING.encodedSizeWithTag(7,value.msg) : 0)
                    +value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, IMGroupMessageAck value) throws IOException {
            // Writes tags 1 to 7 in order and appends unknown fields last, so fields this class
            // does not know are passed through on re-encode.
            ProtocolVersion.ADAPTER.encodeWithTag(writer,1,value.versionInfo);
            ResultCode.ADAPTER.encodeWithTag(writer,2,value.resultCode);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3,value.userId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 4,value.groupId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 5,value.token);
            ProtoAdapter.UINT64.asRepeated().encodeWithTag(writer,6,value.attachment);
            if(value.msg != null){
                ProtoAdapter.STRING.encodeWithTag(writer,7,value.msg);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public IMGroupMessageAck decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // Marker for this nesting level, handed back to endMessage once nextTag returns -1.
            long token = reader.beginMessage();

            while(true) {
                int tag;
                FieldEncoding fieldEncoding;
                while((tag = reader.nextTag()) != -1) {
                    try {
                        switch(tag) {
                            case 1:
                                builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                                break;
                            case 2:
                                // An unknown ResultCode or ProtocolVersion value ends up in the
                                // catch below instead, leaving that field null, so the final
                                // build() throws for it.
                                builder.setResultCode(ResultCode.ADAPTER.decode(reader));
                                break;
                            case 3:
                                builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 4:
                                builder.setGroupId(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 5:
                                builder.setToken(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 6:
                                // Appends per occurrence, while the scalar tags overwrite, so the
                                // last value of a repeated scalar tag wins.
                                builder.attachment.add(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 7:
                                builder.setMsg(ProtoAdapter.STRING.decode(reader));
                                break;
                            default:
                                // Unrecognized tags are decoded with the raw adapter for their
                                // wire type and kept for encode to write back.
                                fieldEncoding = reader.peekFieldEncoding();
                                builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        }
                    } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                        // keep an unrecognized enum value as an unknown varint field
                        builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf((long)e.value));
                    }
                }

                reader.endMessage(token);
                return builder.build();
            }
        }
    }

    static {
        // Runs once when the class is initialized, before any code can read the two enum defaults.
        DEFAULT_VERSION = ProtocolVersion.VERSION_01;
        DEFAULT_RESULT_CODE = ResultCode.RESULT_CODE_OK;
    }

    /**
     * Mutable staging area for a reply; set fields directly or through the chained setters, and
     * add attachments to the list since it has no setter.
     */
    public static final class Builder extends Message.Builder<IMGroupMessageAck, Builder> {

        public ProtocolVersion versionInfo;
        public ResultCode resultCode;
        public Long userId;
        public Long groupId;
        public Long token;
        public String msg;
        public List<Long> attachment;

        {
            // This initializer runs before the constructor body, so every Builder starts with an
            // empty list that decode can add to.
            this.attachment = Internal.newMutableList();
        }

        public Builder() {
        }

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

        public Builder setGroupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setToken(Long token) {
            this.token = token;
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * Throws for any null among the five required fields, naming those that are null, e.g. a
         * builder missing only resultCode reports resultCode; msg may stay null and attachment
         * empty.
         */
        public IMGroupMessageAck build() {
            if (versionInfo == null
                    || resultCode == null
                    || userId == null
                    || groupId == null
                    || token == null) {
                throw Internal.missingRequiredFields(versionInfo, "versionInfo",
                        resultCode, "resultCode",
                        userId, "userId",
                        groupId, "groupId",
                        token, "token");
            }
            // The builder's list is handed over as is and the constructor stores it through
            // immutableCopyOf.
            return new IMGroupMessageAck(this.versionInfo, this.resultCode, this.userId, this.groupId, this.token, this.attachment, this.msg, super.buildUnknownFields());
        }
    }
}

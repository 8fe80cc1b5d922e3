/*
 * Holds a group read acknowledgement as an immutable Wire protobuf message, carrying a version,
 * user, group, readMsg value, group message type, token and attachment list. Every field except
 * attachment is required, and Builder.build() throws when any of those six is null. The nested
 * adapter writes tags 1 to 7 and then unknown fields, with encodedSize counting the same bytes,
 * and decode fills a Builder from the stream and ends in build(), so an acknowledgement missing a
 * required field fails to decode.
 */
package app.group;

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

public final class IMGroupReadAck extends Message<IMGroupReadAck, IMGroupReadAck.Builder> {
    /**
     * Passed to Message by the constructor, so every instance serializes through the nested
     * adapter class below.
     */
    public static final ProtoAdapter<IMGroupReadAck> ADAPTER = new ProtoAdapter_IMMessage();
    public static final ProtocolVersion DEFAULT_VERSION = ProtocolVersion.VERSION_01;
    public static final Long DEFAULT_USER_ID = Long.valueOf(0);
    public static final Long DEFAULT_GROUP_ID = Long.valueOf(0);
    /**
     * build() never falls back to these defaults; a null required field throws instead.
     */
    public static final Long DEFAULT_READ_MSG = Long.valueOf(0);
    public static final Integer DEFAULT_GROUP_MSG_TYPE = Integer.valueOf(0);
    public static final Long DEFAULT_TOKEN = Long.valueOf(0);

    public final ProtocolVersion versionInfo;

    public final Long userId;

    public final Long groupId;

    /**
     * Required, tag 4, an unsigned 64-bit varint like userId and groupId at tags 2 and 3.
     */
    public final Long readMsg;

    /**
     * Required, tag 5, encoded as UINT32.
     */
    public final Integer groupmsgtype;

    /**
     * Required, tag 6; distinct from the local token in decode, which is the reader's nesting
     * marker.
     */
    public final Long token;

    /**
     * Repeated, tag 7, and the only field that may be empty: one tagged entry per element,
     * appended per occurrence on decode.
     */
    public final List<Long> attachment;

    /**
     * Stores the values without checking them; the null checks happen in Builder.build().
     */
    public IMGroupReadAck(ProtocolVersion versionInfo, Long userId, Long groupId, Long readMsg, Integer groupmsgtype, Long token, List<Long> attachment, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.groupId = groupId;
        this.readMsg = readMsg;
        this.groupmsgtype = groupmsgtype;
        this.token = token;
        this.attachment = Internal.immutableCopyOf("attachment", attachment);
    }

    public Builder newBuilder() {
        // Copies all fields and unknown fields into a fresh Builder, whose attachment list must
        // accept add() for decode-style use.
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.groupId = groupId;
        builder.readMsg = readMsg;
        builder.groupmsgtype = groupmsgtype;
        builder.token = token;
        builder.attachment = Internal.copyOf("attachment", attachment);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if(other == this) return true;
        if(!(other instanceof IMGroupReadAck)) return false;
        IMGroupReadAck o = (IMGroupReadAck)other;
        // With no optional fields, every comparison is a plain equals, which relies on build()
        // having rejected nulls.
        return unknownFields().equals(o.unknownFields()) &&
                versionInfo.equals(o.versionInfo) &&
                userId.equals(o.userId) &&
                groupId.equals(o.groupId) &&
                readMsg.equals(o.readMsg) &&
                groupmsgtype.equals(o.groupmsgtype) &&
                token.equals(o.token) &&
                attachment.equals(o.attachment);
    }

    public int hashCode() {
        // Cached after the first call, with 0 meaning not yet computed, so a hash that works out
        // to 0 is recomputed each time; each step is result*37 + hash.
        int result = super.hashCode;
        if(result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + versionInfo.hashCode();
            result = result * 37 + userId.hashCode();
            result = result * 37 + groupId.hashCode();
            result = result * 37 + readMsg.hashCode();
            result = result * 37 + groupmsgtype.hashCode();
            result = result * 37 + token.hashCode();
            result = result * 37 + attachment.hashCode();
            super.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each part begins with ", " so the final replace can swap those two characters for
        // "IMGroupReadAck{"; only an empty attachment list is omitted.
        builder.append(", versionInfo=").append(versionInfo);
        builder.append(", userId=").append(userId);
        builder.append(", groupId=").append(groupId);
        builder.append(", readMsg=").append(readMsg);
        builder.append(", groupmsgtype=").append(groupmsgtype);
        builder.append(", token=").append(token);
        if(!attachment.isEmpty()) builder.append(", attachment=").append(attachment);
        return builder.replace(0, 2, "IMGroupReadAck{").append('}').toString();
    }

    private static final class ProtoAdapter_IMMessage extends ProtoAdapter<IMGroupReadAck> {
        ProtoAdapter_IMMessage() {
            // LENGTH_DELIMITED is the framing used when this acknowledgement is nested in another
            // message.
            super(FieldEncoding.LENGTH_DELIMITED, IMGroupReadAck.class);
        }

        @Override
        public int encodedSize(IMGroupReadAck value) {
            // Needs no null checks because every scalar field is required, but it must still add
            // up to exactly the bytes encode writes, unknown fields included.
            return ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId) + ProtoAdapter.UINT64
                    .encodedSizeWithTag(3, value.groupId) + ProtoAdapter.UINT64.encodedSizeWithTag(4, value.readMsg) + ProtoAdapter.UINT32
                    .encodedSizeWithTag(5, value.groupmsgtype) + ProtoAdapter.UINT64.encodedSizeWithTag(6, value.token) + ProtoAdapter.UINT64
                    .asRepeated().encodedSizeWithTag(7, value.attachment) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, IMGroupReadAck value) throws IOException {
            // Writes tags 1 to 7 in order, then unknown fields, so fields this class does not know
            // pass through a decode-then-encode round trip.
            ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.groupId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.readMsg);
            ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.groupmsgtype);
            ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.token);
            ProtoAdapter.UINT64.asRepeated().encodeWithTag(writer, 7, value.attachment);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public IMGroupReadAck decode(ProtoReader reader) throws IOException {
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
                                builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 3:
                                builder.setGroupId(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 4:
                                // A scalar tag seen twice goes through its setter again, so the
                                // last occurrence wins.
                                builder.setReadMsg(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 5:
                                builder.setGroupmsgtype(ProtoAdapter.UINT32.decode(reader));
                                break;
                            case 6:
                                builder.setToken(ProtoAdapter.UINT64.decode(reader));
                                break;
                            case 7:
                                // Attachment tags append instead of replacing, keeping stream
                                // order.
                                builder.attachment.add(ProtoAdapter.UINT64.decode(reader));
                                break;
                            default:
                                fieldEncoding = reader.peekFieldEncoding();
                                // Unrecognized tags are decoded with the raw adapter for their
                                // wire type and stored, so encode writes them back.
                                builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        }
                    } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                        // keep an unrecognized enum value as an unknown varint field
                        builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf((long)e.value));
                    }
                }

                reader.endMessage(token);
                // If tag 1 held an unknown version value, the catch leaves versionInfo null and
                // build() throws here for the missing field.
                return builder.build();
            }
        }
    }

    /**
     * Mutable staging area for an acknowledgement; fields can be set directly or through the
     * chained setters, and attachments are added to the list, which has no setter.
     */
    public static final class Builder extends Message.Builder<IMGroupReadAck, Builder> {
        public ProtocolVersion versionInfo;
        public Long userId;
        public Long groupId;
        public Long readMsg;
        public Integer groupmsgtype;
        public Long token;
        public List<Long> attachment;

        /**
         * The list starts empty rather than null, because decode calls add() on it and the
         * constructor receives it as is.
         */
        public Builder() {
            this.attachment = Internal.newMutableList();
        }

        public IMGroupReadAck.Builder setVersionInfo(ProtocolVersion value) {
            this.versionInfo = value;
            return this;
        }

        public IMGroupReadAck.Builder setUserId(Long value) {
            this.userId = value;
            return this;
        }

        public IMGroupReadAck.Builder setGroupId(Long value) {
            this.groupId = value;
            return this;
        }

        public IMGroupReadAck.Builder setReadMsg(Long value) {
            this.readMsg = value;
            return this;
        }

        public IMGroupReadAck.Builder setGroupmsgtype(Integer value) {
            this.groupmsgtype = value;
            return this;
        }

        public IMGroupReadAck.Builder setToken(Long value) {
            this.token = value;
            return this;
        }

        /**
         * Throws for any null among the six required fields, naming just those, e.g. a builder
         * with readMsg and token unset reports both; an empty attachment list is accepted.
         */
        public IMGroupReadAck build() {
            if (this.versionInfo == null || this.userId == null || this.groupId == null || this.readMsg == null || this.groupmsgtype == null || this.token == null) {
                throw Internal.missingRequiredFields(this.versionInfo, "versionInfo",
                        this.userId, "userId",
                        this.groupId, "groupId",
                        this.readMsg, "readMsg",
                        this.groupmsgtype, "groupmsgtype",
                        this.token, "token");
            } else {
                return new IMGroupReadAck(this.versionInfo, this.userId, this.groupId, this.readMsg, this.groupmsgtype, this.token, this.attachment, super.buildUnknownFields());
            }
        }
    }
}

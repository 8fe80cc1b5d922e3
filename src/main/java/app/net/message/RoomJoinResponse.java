/*
 * Defines an immutable reply to a room join as a Wire protobuf message, with its adapter and
 * builder. Decode reads tags 1 to 7 into a RoomJoinResponseBuilder: version, result code, user id,
 * room id, repeated RoomMessage entries, a forbidden flag and an optional attachment. build then
 * requires resultCode, userId, roomId and forbidden before constructing the message. encodedSize
 * and encode walk the same fields in the same order and must stay in step. Unrecognized tags are
 * held as unknown fields, so they survive a round trip.
 */
package app.net.message;

import java.io.IOException;
import java.util.List;

import chat.protocol.LoginResultCode;
import chat.protocol.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class RoomJoinResponse extends Message<RoomJoinResponse, RoomJoinResponse.RoomJoinResponseBuilder> {

    /**
     * One adapter instance shared by all instances; the constructor hands it to the Message base
     * class.
     */
    public static final ProtoAdapter<RoomJoinResponse> ADAPTER = new RoomJoinResponseAdapter();
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;
    public static final LoginResultCode DEFAULT_RESULT_CODE = LoginResultCode.RESULT_CODE_OK;
    public static final Long DEFAULT_USER_ID = 0L;
    public static final Long DEFAULT_ROOM_ID = 0L;
    public static final Boolean DEFAULT_FORBIDDEN = false;
    public static final Long DEFAULT_ATTACHMENT = 0L;

    /**
     * versionInfo and attachment may be null. The other scalar fields are non-null whenever the
     * message comes from build.
     */
    public final Long roomId;
    public final Long attachment;
    public final Long userId;
    public final LoginResultCode resultCode;
    /**
     * Holds one entry per tag-5 occurrence, in the order they were read, and is empty when none
     * were present.
     */
    public final List<RoomMessage> msglist;
    /**
     * Required, and encode always writes it, even when it is false.
     */
    public final Boolean forbidden;
    public final ProtocolVersion versionInfo;

    public RoomJoinResponse(final ProtocolVersion versionInfo, final LoginResultCode resultCode, final Long userId, final Long roomId, final List<RoomMessage> msglist,
                            final Boolean forbidden, final Long attachment, final ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.userId = userId;
        this.roomId = roomId;
        // Stores an unmodifiable copy, so later edits to the builder's or the caller's list do not
        // reach this message.
        this.msglist = Internal.immutableCopyOf("msglist", msglist);
        this.forbidden = forbidden;
        this.attachment = attachment;
    }

    /**
     * Rebuilds a builder from every field. msglist becomes a mutable copy, so additions through
     * the builder leave this message unchanged, and unknown fields are carried over.
     */
    public RoomJoinResponseBuilder newBuilder() {
        RoomJoinResponseBuilder builder = new RoomJoinResponseBuilder();
        builder.roomId = roomId;
        builder.attachment = attachment;
        builder.userId = userId;
        builder.resultCode = resultCode;
        builder.msglist = Internal.copyOf("msglist", msglist);
        builder.forbidden = forbidden;
        builder.versionInfo = versionInfo;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Equal only when the unknown bytes and all seven fields match. Internal.equals treats two
     * null optional fields as equal, and the required fields and the list are compared directly,
     * so they must be non-null.
     */
    public boolean equals(final Object other) {
        boolean bool = true;
        if (other != this) {
            if (!(other instanceof RoomJoinResponse)) {
                bool = false;
            } else {
                final RoomJoinResponse that = (RoomJoinResponse) other;
                if ((!unknownFields().equals(((RoomJoinResponse) that).unknownFields())) || (!Internal.equals(this.versionInfo, ((RoomJoinResponse) that).versionInfo)) || (!this.resultCode.equals(((RoomJoinResponse) that).resultCode)) || (!this.userId.equals(((RoomJoinResponse) that).userId)) || (!this.roomId.equals(((RoomJoinResponse) that).roomId)) || (!this.msglist.equals(((RoomJoinResponse) that).msglist)) || (!this.forbidden.equals(((RoomJoinResponse) that).forbidden)) || (!Internal.equals(this.attachment, ((RoomJoinResponse) that).attachment)))
                    bool = false;
            }
        }
        return bool;
    }

    /**
     * The result is cached in the base class's hashCode field, with 0 meaning not yet computed.
     * The unknown-field hash is multiplied by 37 seven times as each field's hash is added in
     * turn, in wrapping int arithmetic; a null versionInfo or attachment adds 0.
     */
    public int hashCode() {
        int i = this.hashCode;
        if (i == 0) {
            i = 37 * (37 * (37 * (37 * (37 * (37 * (unknownFields().hashCode() * 37 + (this.versionInfo != null ?
                    this.versionInfo.hashCode() :
                    0)) + this.resultCode.hashCode()) + this.userId.hashCode()) + this.roomId.hashCode()) + this.msglist.hashCode()) + this.forbidden.hashCode()) + (this.attachment != null ?
                    this.attachment.hashCode() :
                    0);
            this.hashCode = i;
        }
        return i;
    }

    /**
     * Parts are appended with a leading ", ", and replace(0, 2, ...) turns the first one into the
     * type tag. forbidden is always shown, but msglist only when non-empty. Example: code X,
     * userId 7, roomId 42, no messages and forbidden false gives RMRoomJoinRsp{resultCode=X,
     * userId=7, roomId=42, forbidden=false}.
     */
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        if (this.versionInfo != null) {
            builder.append(", versionInfo=").append(this.versionInfo);
        }

        builder.append(", resultCode=").append(this.resultCode);
        builder.append(", userId=").append(this.userId);
        builder.append(", roomId=").append(this.roomId);
        if (!this.msglist.isEmpty()) {
            builder.append(", msglist=").append(this.msglist);
        }

        builder.append(", forbidden=").append(this.forbidden);
        if (this.attachment != null) {
            builder.append(", attachment=").append(this.attachment);
        }

        return builder.replace(0, 2, "RMRoomJoinRsp{").append('}').toString();
    }

    private static final class RoomJoinResponseAdapter extends ProtoAdapter<RoomJoinResponse> {

        RoomJoinResponseAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, RoomJoinResponse.class);
        }

        /**
         * Must equal the byte count encode produces, term for term. Example: roomId 42 on tag 4
         * costs one key byte (4<<3 = 32) plus one varint byte, 2 in all.
         */
        public int encodedSize(final RoomJoinResponse value) {
            int j = 0;
            int k;
            if (value.versionInfo != null) {
                k = ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo);
            } else {
                k = 0;
            }
            int m = k + LoginResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode);
            int n = ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId);
            int i1 = ProtoAdapter.UINT64.encodedSizeWithTag(4, value.roomId);
            // Each message in the list adds its own key, length prefix and body, so an empty list
            // adds 0.
            int i2 = RoomMessage.ADAPTER.asRepeated().encodedSizeWithTag(5, value.msglist);
            // Always counted because forbidden is always written. On tag 6 it takes one key byte
            // (48) and one value byte, 2 in total.
            int i3 = ProtoAdapter.BOOL.encodedSizeWithTag(6, value.forbidden);
            if (value.attachment != null) {
                j = ProtoAdapter.UINT64.encodedSizeWithTag(7, value.attachment);
            }

            // Unknown fields are stored as raw bytes, so their length is added unchanged.
            return j + (i3 + (i2 + (i1 + (n + m)))) + value.unknownFields().size();
        }

        /**
         * Writes fields in tag order. Only versionInfo and attachment are skipped when null, and
         * every list element goes out under tag 5.
         */
        public void encode(final ProtoWriter writer, final RoomJoinResponse value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            LoginResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.userId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.roomId);
            RoomMessage.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.msglist);
            ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.forbidden);
            if (value.attachment != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.attachment);
            }
            // Appends the retained unknown fields last, so a decoded message re-encodes them as
            // received.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Loops until nextTag returns -1 at the end of this message. A repeated scalar tag
         * overwrites the earlier value, while each tag-5 occurrence appends one RoomMessage.
         */
        public RoomJoinResponse decode(final ProtoReader reader) throws IOException {
            final RoomJoinResponseBuilder builder = new RoomJoinResponseBuilder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf(e.value));
                        }
                        break;
                    case 2:
                        try {
                            builder.setResultCode(LoginResultCode.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf(e.value));
                        }
                        break;
                    case 3:
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setRoomId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 5:
                        builder.msglist.add(RoomMessage.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.setForbidden(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 7:
                        builder.setAttachment(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default:
                        // Any other tag is read with the raw adapter matching its wire type and
                        // kept as an unknown field.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            // Closes the scope opened by beginMessage; the token must be the one that call
            // returned.
            reader.endMessage(token);
            return builder.build();
        }
    }

    /**
     * Mutable holder written by decode or by callers, through the public fields or the chained
     * setters. build copies the list into the immutable message.
     */
    public static final class RoomJoinResponseBuilder extends Message.Builder<RoomJoinResponse, RoomJoinResponseBuilder> {

        public Long roomId;
        public Long attachment;
        public Long userId;
        public ProtocolVersion versionInfo;
        public LoginResultCode resultCode;
        /**
         * Starts empty and mutable so decode can append to it directly.
         */
        public List<RoomMessage> msglist = Internal.newMutableList();
        public Boolean forbidden;

        public RoomJoinResponseBuilder setVersionInfo(final ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public RoomJoinResponseBuilder setResultCode(final LoginResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public RoomJoinResponseBuilder setUserId(final Long userId) {
            this.userId = userId;
            return this;
        }

        public RoomJoinResponseBuilder setRoomId(final Long roomId) {
            this.roomId = roomId;
            return this;
        }

        public RoomJoinResponseBuilder setForbidden(final Boolean forbidden) {
            this.forbidden = forbidden;
            return this;
        }

        public RoomJoinResponseBuilder setAttachment(final Long attachment) {
            this.attachment = attachment;
            return this;
        }

        public RoomJoinResponse build() {
            // Four fields are required. missingRequiredFields gets value/name pairs and throws,
            // naming every field that is null; versionInfo and attachment may stay null.
            if ((this.resultCode == null) || (this.userId == null) || (this.roomId == null) || (this.forbidden == null)) {
                throw Internal.missingRequiredFields(new Object[]{this.resultCode, "resultCode",
                        this.userId, "userId", this.roomId, "roomId", this.forbidden, "forbidden"});
            }
            return new RoomJoinResponse(this.versionInfo, this.resultCode, this.userId, this.roomId, this.msglist, this.forbidden, this.attachment, super.buildUnknownFields());
        }
    }
}

/*
 * Defines an immutable reply to a room leave as a Wire protobuf message with its adapter and
 * builder. It carries an optional version on tag 1, a required result code on tag 2 and an
 * optional attachment on tag 3, plus any unknown fields. Decoding fills a RoomLeaveResponseBuilder
 * tag by tag, and build rejects a reply without a result code. encodedSize and encode must handle
 * the same fields the same way, so the size they report matches the bytes written.
 */
package app.net.message;

import java.io.IOException;

import chat.protocol.LoginResultCode;
import chat.protocol.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class RoomLeaveResponse extends Message<RoomLeaveResponse, RoomLeaveResponse.RoomLeaveResponseBuilder> {

    /**
     * One adapter instance shared by all instances; the constructor hands it to the Message base
     * class.
     */
    public static final ProtoAdapter<RoomLeaveResponse> ADAPTER = new RoomLeaveResponseAdapter();
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;
    public static final LoginResultCode DEFAULT_RESULT_CODE = LoginResultCode.RESULT_CODE_OK;
    public static final Long DEFAULT_ATTACHMENT = 0L;

    /**
     * attachment and versionInfo may be null, while resultCode is non-null whenever the message
     * comes from build.
     */
    public final Long attachment;
    public final LoginResultCode resultCode;
    public final ProtocolVersion versionInfo;

    public RoomLeaveResponse(final ProtocolVersion versionInfo, final LoginResultCode resultCode, final Long attachment, final ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.attachment = attachment;
    }

    /**
     * Copies the three fields and the unknown bytes into a fresh builder, so rebuilding yields an
     * equal message.
     */
    public RoomLeaveResponseBuilder newBuilder() {
        RoomLeaveResponseBuilder builder = new RoomLeaveResponseBuilder();
        builder.attachment = attachment;
        builder.resultCode = resultCode;
        builder.versionInfo = versionInfo;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Equal when the unknown bytes and all three fields match. The optional fields use
     * Internal.equals, so two nulls count as equal, and resultCode is compared directly, so it
     * must be non-null.
     */
    public boolean equals(final Object other) {
        boolean bool = true;
        if (other != this) {
            if (!(other instanceof RoomLeaveResponse)) {
                bool = false;
            } else {
                final RoomLeaveResponse that = (RoomLeaveResponse) other;
                if ((!unknownFields().equals(that.unknownFields())) || (!Internal.equals(this.versionInfo, that.versionInfo)) || (!this.resultCode.equals(that.resultCode)) || (!Internal.equals(this.attachment, that.attachment)))
                    bool = false;
            }
        }
        return bool;
    }

    /**
     * The result is cached in the base class's hashCode field, with 0 meaning not yet computed.
     * Example: with both optionals null, unknown-field hash u and result code hash r, the steps
     * give ((u*37 + 0)*37 + r)*37 + 0 = 50653u + 37r, wrapping on int overflow.
     */
    public int hashCode() {
        int i = this.hashCode;
        if (i == 0) {
            i = (37 * (37 * (unknownFields().hashCode() * 37 + (this.versionInfo != null ?
                    this.versionInfo.hashCode() :
                    0)) + this.resultCode.hashCode()) + (this.attachment != null ?
                    this.attachment.hashCode() :
                    0));
            this.hashCode = i;
        }
        return i;
    }

    /**
     * Parts start with ", ", and replace(0, 2, ...) turns the first one into the tag. resultCode
     * is always appended, so those two characters always exist. Example: code X and nothing else
     * gives RMRoomLeaveRsp{resultCode=X}.
     */
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        if (this.versionInfo != null) {
            builder.append(", versionInfo=").append(this.versionInfo);
        }

        builder.append(", resultCode=").append(this.resultCode);
        if (this.attachment != null) {
            builder.append(", attachment=").append(this.attachment);
        }

        return builder.replace(0, 2, "RMRoomLeaveRsp{").append('}').toString();
    }

    private static final class RoomLeaveResponseAdapter extends ProtoAdapter<RoomLeaveResponse> {

        RoomLeaveResponseAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, RoomLeaveResponse.class);
        }

        /**
         * Must match what encode writes. Example: attachment 1 on tag 3 adds one key byte (24) and
         * one varint byte, 2 in all; a null version or attachment adds 0.
         */
        public int encodedSize(final RoomLeaveResponse value) {
            int j = 0;
            int k;
            if (value.versionInfo != null) {
                k = ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo);
            } else {
                k = 0;
            }

            int m = k + LoginResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode);
            if (value.attachment != null) {
                j = ProtoAdapter.UINT64.encodedSizeWithTag(3, value.attachment);
            }

            // Unknown fields are raw encoded bytes, so their length is added as is.
            return j + m + value.unknownFields().size();
        }

        /**
         * Writes in tag order, skipping versionInfo and attachment when null. resultCode is always
         * written.
         */
        public void encode(final ProtoWriter writer, final RoomLeaveResponse value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            LoginResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            if (value.attachment != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.attachment);
            }
            // Retained unknown fields go last, so they survive a decode and re-encode.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Loops until nextTag returns -1 at the end of this message. A tag seen twice keeps its
         * last value.
         */
        public RoomLeaveResponse decode(final ProtoReader reader) throws IOException {
            final RoomLeaveResponseBuilder builder = new RoomLeaveResponseBuilder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    // default comes first here, but a switch jumps straight to the matching label,
                    // so tags 1 to 3 still reach their own branches. Every other tag lands here
                    // and is kept raw under its peeked wire type.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                    case 1:
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An enum number with no matching constant is stored as a VARINT
                            // unknown field instead of failing the decode.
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
                        builder.setAttachment(ProtoAdapter.UINT64.decode(reader));
                        break;
                }
            }
            // Closes the scope opened by beginMessage, using the token that call returned.
            reader.endMessage(token);
            return builder.build();
        }
    }

    /**
     * Mutable holder written by decode or by callers through the public fields or the chained
     * setters.
     */
    public static final class RoomLeaveResponseBuilder extends Message.Builder<RoomLeaveResponse, RoomLeaveResponseBuilder> {

        public Long attachment;
        public ProtocolVersion versionInfo;
        public LoginResultCode resultCode;

        public RoomLeaveResponseBuilder setVersionInfo(final ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public RoomLeaveResponseBuilder setResultCode(final LoginResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public RoomLeaveResponseBuilder setAttachment(final Long attachment) {
            this.attachment = attachment;
            return this;
        }

        @Override
        public RoomLeaveResponse build() {
            // resultCode is the only required field. missingRequiredFields gets its value/name
            // pair and throws, naming it.
            if (resultCode == null) {
                throw Internal.missingRequiredFields(new Object[]{resultCode, "resultCode"});
            }

            return new RoomLeaveResponse(this.versionInfo, this.resultCode, this.attachment, super.buildUnknownFields());
        }
    }
}

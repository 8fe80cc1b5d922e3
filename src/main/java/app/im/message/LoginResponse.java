/*
 * Defines a protobuf reply with a required result code and optional protocol version, ArchInfo and
 * unsigned 64-bit attachment. The nested Builder's build() throws when resultCode is null; the
 * other fields may be absent. The ProtoAdapter in ADAPTER writes present fields in tag order
 * followed by retained unknown bytes. It decodes by filling a Builder and calling build(), keeping
 * enum numbers this code does not recognize and unknown tags as unknown fields.
 */
package app.im.message;

import java.io.IOException;

import app.message.ArchInfo;
import app.message.ProtocolVersion;
import app.message.ResultCode;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import okio.ByteString;

public final class LoginResponse extends com.squareup.wire.Message<LoginResponse, LoginResponse.Builder> {
    public static final com.squareup.wire.ProtoAdapter<LoginResponse> ADAPTER = new Adapter2();
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;
    /**
     * Decode does not apply these defaults. A missing resultCode on the wire makes build() throw
     * rather than falling back to this value.
     */
    public static final ResultCode DEFAULT_RESULT_CODE = ResultCode.RESULT_CODE_OK;
    public static final Long DEFAULT_ATTACHMENT = 0L;

    public final ProtocolVersion versionInfo;

    public final ResultCode resultCode;

    public final ArchInfo archInfo;

    public final Long attachment;

    /**
     * Values are stored without checks. The requirement that resultCode be non-null lives only in
     * Builder.build().
     */
    public LoginResponse(ProtocolVersion protocolVersion, ResultCode resultCode, ArchInfo archInfo, Long l, ByteString byteString) {
        super(ADAPTER, byteString);
        this.versionInfo = protocolVersion;
        this.resultCode = resultCode;
        this.archInfo = archInfo;
        this.attachment = l;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.resultCode = resultCode;
        builder.archInfo = archInfo;
        builder.attachment = attachment;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof LoginResponse)) {
            return false;
        }
        LoginResponse browserlogin = (LoginResponse) other;
        // resultCode is compared with a direct equals call because it is required. The optional
        // fields and unknown bytes must also match, with Internal.equals treating two nulls as
        // equal.
        return unknownFields().equals(browserlogin.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.versionInfo, browserlogin.versionInfo) && this.resultCode.equals(browserlogin.resultCode) && com.squareup.wire.internal.Internal.equals(this.archInfo, browserlogin.archInfo) && com.squareup.wire.internal.Internal.equals(this.attachment, browserlogin.attachment);
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // The hash folds unknownFields, versionInfo, resultCode, archInfo and attachment,
            // multiplying by 37 before each addition. Nulls add 0, and a zero result is not
            // cached.
            result = (((((((unknownFields().hashCode() * 37)
                    + (this.versionInfo != null ? this.versionInfo.hashCode() : 0))
                    * 37)
                    + this.resultCode.hashCode())
                    * 37)
                    + (this.archInfo != null ? this.archInfo.hashCode() : 0))
                    * 37)
                    + (this.attachment != null ? this.attachment.hashCode() : 0);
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
        // resultCode is always printed. The optional fields appear only when non-null, and the
        // leading ", " is later replaced by the label.
        builder.append(", resultCode=").append(this.resultCode);
        if (this.archInfo != null) {
            builder.append(", archInfo=").append(this.archInfo);
        }
        if (this.attachment != null) {
            builder.append(", attachment=").append(this.attachment);
        }
        return builder.replace(0, 2, "IMLoginCSRsp{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<LoginResponse, Builder> {
        public ProtocolVersion versionInfo;

        public ResultCode resultCode;

        public ArchInfo archInfo;

        public Long attachment;

        public Builder setVersionInfo(ProtocolVersion protocolVersion) {
            this.versionInfo = protocolVersion;
            return this;
        }

        public Builder setResultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
            return this;
        }

        public Builder setAttachment(Long l) {
            this.attachment = l;
            return this;
        }

        public LoginResponse build() {
            // resultCode is the only required field. Every other field may be null in a built
            // message.
            if (this.resultCode == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(this.resultCode, "resultCode");
            }
            return new LoginResponse(this.versionInfo, this.resultCode, this.archInfo, this.attachment, super.buildUnknownFields());
        }
    }

    private static final class Adapter2 extends com.squareup.wire.ProtoAdapter<LoginResponse> {
        Adapter2() {
            super(FieldEncoding.LENGTH_DELIMITED, LoginResponse.class);
        }

        @Override
        public int encodedSize(LoginResponse value) {
            // For example, a reply with only a resultCode and attachment=1 sizes to the enum's tag
            // and varint bytes plus 1+1 bytes for the attachment. Unknown bytes are added at the
            // end.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                    + ResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode)
                    + (value.archInfo != null ? ArchInfo.ADAPTER.encodedSizeWithTag(3, value.archInfo) : 0)
                    + (value.attachment != null ? com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(4, value.attachment) : 0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, LoginResponse value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            // resultCode is written unconditionally. Its null-freedom comes from build(), not from
            // this method.
            ResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            if (value.archInfo != null) {
                ArchInfo.ADAPTER.encodeWithTag(writer, 3, value.archInfo);
            }
            if (value.attachment != null) {
                com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.attachment);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LoginResponse decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long pos = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        // An unrecognized ProtocolVersion number becomes an unknown varint under
                        // tag 1, so it re-encodes unchanged while versionInfo stays unset.
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf(e.value));
                            break;
                        }
                    case 2:
                        // An unrecognized result code number is kept as an unknown varint, but
                        // resultCode stays null. Unless a recognized code for tag 2 also appears,
                        // decode then fails in build().
                        try {
                            builder.setResultCode(ResultCode.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e2) {
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf(e2.value));
                            break;
                        }
                    case 3:
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    case 4:
                        builder.setAttachment(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    // Any other tag is read with the raw adapter for its wire type and preserved
                    // rather than dropped.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            // The message region is closed before build() checks resultCode, so a reply lacking it
            // throws instead of returning.
            reader.endMessage(pos);
            return builder.build();
        }
    }
}

/*
 * Represents a protobuf message with a token byte string, user id, int32 datetime and client type
 * as required fields. Its optional fields are protocol version, ArchInfo, attachment, internal
 * connection id and a devcode string. The nested Builder accumulates values, and its build()
 * throws unless all four required fields are set. The ProtoAdapter in ADAPTER computes the encoded
 * size, writes present fields in tag order 1 to 9 followed by retained unknown bytes, and decodes
 * by filling a Builder and calling build(). Enum numbers this code does not recognize are kept as
 * unknown varints. Other unknown tags are stored whole, so both survive re-encoding and count
 * toward equality.
 */
package app.im.message;

import java.io.IOException;

import app.message.ArchInfo;
import app.message.ClientType;
import app.message.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import okio.ByteString;

public final class LoginRequest extends com.squareup.wire.Message<LoginRequest, LoginRequest.Builder> {
    public static final com.squareup.wire.ProtoAdapter<LoginRequest> ADAPTER = new Adapter2();

    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;
    /**
     * Nothing in this class applies these defaults. After decode, an absent optional field is null
     * and an absent required field causes build() to throw.
     */
    public static final ByteString DEFAULT_LOGIN_CS_TOKEN = ByteString.EMPTY;
    public static final Long DEFAULT_USER_ID = 0L;
    public static final Integer DEFAULT_DATETIME = 0;
    public static final ClientType DEFAULT_CLIENT_TYPE = ClientType.CLIENT_TYPE_ANDROID;
    public static final Long DEFAULT_ATTACHMENT = 0L;
    public static final Long DEFAULT_INTERNAL_CONN_ID = 0L;

    public final ProtocolVersion versionInfo;

    public final ByteString loginCSToken;

    public final Long userId;

    public final Integer datetime;

    public final ClientType clientType;

    public final ArchInfo archInfo;

    public final Long attachment;

    public final Long internalConnId;

    public final String devcode;

    /**
     * The last parameter is the unknown-field bytes passed to the superclass. The other parameters
     * are stored unchecked, so only Builder.build() enforces the required fields.
     */
    public LoginRequest(ProtocolVersion protocolVersion, ByteString byteString, Long l, Integer num, ClientType clientType, ArchInfo archInfo, Long l2, Long l3, String devcode, ByteString byteString2)
    {
        super(ADAPTER, byteString2);
        this.versionInfo = protocolVersion;
        this.loginCSToken = byteString;
        this.userId = l;
        this.datetime = num;
        this.clientType = clientType;
        this.archInfo = archInfo;
        this.attachment = l2;
        this.internalConnId = l3;
        this.devcode = devcode;
    }

    @Override
    public Builder newBuilder() {
        // Copies all nine fields and the unknown bytes, giving a builder from which build()
        // reproduces an equal message.
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.loginCSToken = loginCSToken;
        builder.userId = userId;
        builder.datetime = datetime;
        builder.clientType = clientType;
        builder.archInfo = archInfo;
        builder.attachment = attachment;
        builder.internalConnId = internalConnId;
        builder.devcode = devcode;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof LoginRequest)) {
            return false;
        }
        LoginRequest req = (LoginRequest) obj;
        // Required fields use a direct equals call. The five optional fields use Internal.equals,
        // which treats two nulls as equal and a null against a value as unequal. Unknown fields
        // are compared first.
        return unknownFields().equals(req.unknownFields())
                && com.squareup.wire.internal.Internal.equals(this.versionInfo, req.versionInfo)
                && this.loginCSToken.equals(req.loginCSToken)
                && this.userId.equals(req.userId)
                && this.datetime.equals(req.datetime)
                && this.clientType.equals(req.clientType)
                && com.squareup.wire.internal.Internal.equals(this.archInfo, req.archInfo)
                && com.squareup.wire.internal.Internal.equals(this.attachment, req.attachment)
                && com.squareup.wire.internal.Internal.equals(this.internalConnId, req.internalConnId)
                && com.squareup.wire.internal.Internal.equals(this.devcode, req.devcode);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The hash folds unknownFields and then the nine fields in declaration order,
            // multiplying by 37 each step. Null optional fields contribute 0, and the result is
            // cached unless it comes out zero.
            result = (((((((((((((((((unknownFields().hashCode() * 37)
                    + (this.versionInfo != null ? this.versionInfo.hashCode() : 0))
                    * 37)
                    + this.loginCSToken.hashCode())
                    * 37)
                    + this.userId.hashCode())
                    * 37)
                    + this.datetime.hashCode())
                    * 37)
                    + this.clientType.hashCode())
                    * 37)
                    + (this.archInfo != null ? this.archInfo.hashCode() : 0))
                    * 37)
                    + (this.attachment != null ? this.attachment.hashCode() : 0))
                    * 37)
                    + (this.internalConnId != null ? this.internalConnId.hashCode() : 0))
                    * 37)
                    + (this.devcode != null ? this.devcode.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.versionInfo != null) {
            builder.append(", versionInfo=").append(this.versionInfo);
        }
        // The four required fields are appended without null checks. The token's text comes from
        // ByteString's own toString.
        builder.append(", loginCSToken=").append(this.loginCSToken);
        builder.append(", userId=").append(this.userId);
        builder.append(", datetime=").append(this.datetime);
        builder.append(", clientType=").append(this.clientType);
        if (this.archInfo != null) {
            builder.append(", archInfo=").append(this.archInfo);
        }
        if (this.attachment != null) {
            builder.append(", attachment=").append(this.attachment);
        }
        if (this.internalConnId != null) {
            builder.append(", internalConnId=").append(this.internalConnId);
        }
        if (this.devcode != null) {
            builder.append(", devcode=").append(this.devcode);
        }
        // The first two characters, which are the ", " of the first present field, become the
        // label. With versionInfo null, that first field is loginCSToken.
        return builder.replace(0, 2, "IMLoginCSReq{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<LoginRequest, Builder> {
        public ProtocolVersion versionInfo;

        public ByteString loginCSToken;

        public Long userId;

        public Integer datetime;

        public ClientType clientType;

        public ArchInfo archInfo;

        public Long attachment;

        public Long internalConnId;

        public String devcode;

        public Builder setVersionInfo(ProtocolVersion protocolVersion) {
            this.versionInfo = protocolVersion;
            return this;
        }

        public Builder setLoginCSToken(ByteString byteString) {
            this.loginCSToken = byteString;
            return this;
        }

        public Builder setUserId(Long l) {
            this.userId = l;
            return this;
        }

        public Builder setDatetime(Integer num) {
            this.datetime = num;
            return this;
        }

        public Builder setClientType(ClientType clientType) {
            this.clientType = clientType;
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

        public Builder setInternalConnId(Long l) {
            this.internalConnId = l;
            return this;
        }

        public Builder setDevcode(String str) {
            this.devcode = str;
            return this;
        }

        public LoginRequest build() {
            // Throws the exception from missingRequiredFields, naming which of the four required
            // fields were null. Optional fields may all be null.
            if (this.loginCSToken == null || this.userId == null || this.datetime == null || this.clientType == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(this.loginCSToken, "loginCSToken", this.userId, "userId", this.datetime, "datetime", this.clientType, "clientType");
            }
            return new LoginRequest(this.versionInfo, this.loginCSToken, this.userId, this.datetime, this.clientType, this.archInfo, this.attachment, this.internalConnId, this.devcode, super.buildUnknownFields());
        }
    }

    private static final class Adapter2 extends com.squareup.wire.ProtoAdapter<LoginRequest> {
        Adapter2() {
            super(FieldEncoding.LENGTH_DELIMITED, LoginRequest.class);
        }

        @Override
        public int encodedSize(LoginRequest value) {
            // This must agree with encode field for field. For example, a 16-byte token costs 1
            // tag byte plus 1 length byte plus 16 bytes, 18 in all. userId=1 costs 1+1 bytes.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                    + com.squareup.wire.ProtoAdapter.BYTES.encodedSizeWithTag(2, value.loginCSToken)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId)
                    + com.squareup.wire.ProtoAdapter.INT32.encodedSizeWithTag(4, value.datetime)
                    + ClientType.ADAPTER.encodedSizeWithTag(5, value.clientType)
                    + (value.archInfo != null ? ArchInfo.ADAPTER.encodedSizeWithTag(6, value.archInfo) : 0)
                    + (value.attachment != null ? com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(7, value.attachment) : 0)
                    + (value.internalConnId != null ? com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(8, value.internalConnId) : 0)
                    + (value.devcode != null ? com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(9, value.devcode) : 0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, LoginRequest value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            // Required fields are written without null checks because build() guarantees them. The
            // constructor does not, so a message built directly with nulls is not covered.
            com.squareup.wire.ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.loginCSToken);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.userId);
            com.squareup.wire.ProtoAdapter.INT32.encodeWithTag(writer, 4, value.datetime);
            ClientType.ADAPTER.encodeWithTag(writer, 5, value.clientType);
            if (value.archInfo != null) {
                ArchInfo.ADAPTER.encodeWithTag(writer, 6, value.archInfo);
            }
            if (value.attachment != null) {
                com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.attachment);
            }
            if (value.internalConnId != null) {
                com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 8, value.internalConnId);
            }
            // Only non-null optional fields are written, so a null devcode is absent on the wire
            // rather than encoded as an empty string.
            if (value.devcode != null) {
                com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 9, value.devcode);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LoginRequest decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long pos = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        // An unrecognized ProtocolVersion number is stored as an unknown varint
                        // under tag 1, leaving versionInfo unset.
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf(e.value));
                            break;
                        }
                    case 2:
                        builder.setLoginCSToken(com.squareup.wire.ProtoAdapter.BYTES.decode(reader));
                        break;
                    case 3:
                        builder.setUserId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setDatetime(com.squareup.wire.ProtoAdapter.INT32.decode(reader));
                        break;
                    case 5:
                        // Same for clientType, but it is required. An unrecognized number with no
                        // recognized clientType elsewhere leaves it null, and decode then throws
                        // from build().
                        try {
                            builder.setClientType(ClientType.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e2) {
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf(e2.value));
                            break;
                        }
                    case 6:
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    case 7:
                        builder.setAttachment(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 8:
                        builder.setInternalConnId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    // STRING decodes the length-delimited bytes as UTF-8. A repeated tag 9
                    // overwrites the earlier devcode.
                    case 9:
                        builder.setDevcode(com.squareup.wire.ProtoAdapter.STRING.decode(reader));
                        break;
                    // Tags outside 1 to 9 are read raw by wire type and kept, so a newer sender's
                    // extra fields pass through a decode and re-encode.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            // After the message region is closed, build() enforces the required fields. Input
            // missing any of them fails here instead of returning a partial message.
            reader.endMessage(pos);
            return builder.build();
        }
    }
}

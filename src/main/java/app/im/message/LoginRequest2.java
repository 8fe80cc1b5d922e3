/*
 * Defines an immutable Wire protocol-buffer message for a login request: protocol version, user
 * id, login token, client type, a CarrierType held in kiddType, ArchInfo, an attachment number and
 * a version name, numbered as fields 1 to 8. Messages come from LoginRequestBuilder.build(), from
 * newBuilder() on an existing message, or from ADAPTER.decode(), which fills a builder tag by tag
 * and then builds it. ADAPTER.encode() writes the present fields in tag order and then the
 * preserved unknown-field bytes, and encodedSize() must predict exactly that byte count. userId,
 * loginToken, clientType and kiddType are required, and build() refuses to produce a message
 * without them.
 */
package app.im.message;

import java.io.IOException;

import app.message.ArchInfo;
import app.message.CarrierType;
import app.message.ClientType;
import app.message.ProtocolVersion;
import okio.ByteString;

public final class LoginRequest2 extends com.squareup.wire.Message<LoginRequest2, LoginRequest2.LoginRequestBuilder> {
    /**
     * One adapter instance shared by all messages of this type; the constructor hands it to the
     * Wire base class, so serialisation of every instance goes through it.
     */
    public static final com.squareup.wire.ProtoAdapter<LoginRequest2> ADAPTER = new LoginRequestAdapter();

    /**
     * Defaults are published as constants only; build() does not substitute them, so a field left
     * unset on the builder stays null in the message.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;

    public static final Long DEFAULT_USER_ID = Long.valueOf(0L);

    public static final ClientType DEFAULT_CLIENT_TYPE = ClientType.CLIENT_TYPE_ANDROID;

    public static final CarrierType DEFAULT_KIDD_TYPE = CarrierType.CHINA_TELECOM;

    public static final Long DEFAULT_ATTACHMENT = Long.valueOf(0L);

    public final ProtocolVersion versionInfo;

    public final Long userId;

    public final String loginToken;

    public final ClientType clientType;

    public final CarrierType kiddType;

    public final ArchInfo archInfo;

    public final Long attachment;

    public final String versionName;

    /**
     * Stores the arguments as given with no checks; null checks for the required fields happen
     * only in LoginRequestBuilder.build(). The carrierType argument is stored in kiddType.
     */
    public LoginRequest2(ProtocolVersion versionInfo, Long userId, String loginToken, ClientType clientType, CarrierType carrierType, ArchInfo archInfo, Long attachment, String versionName, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.loginToken = loginToken;
        this.clientType = clientType;
        this.kiddType = carrierType;
        this.archInfo = archInfo;
        this.attachment = attachment;
        this.versionName = versionName;
    }

    @Override
    public LoginRequestBuilder newBuilder() {
        // Copies every field plus the unknown-field bytes, so building the returned builder
        // unchanged yields a message equal to this one.
        LoginRequestBuilder builder = new LoginRequestBuilder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.loginToken = loginToken;
        builder.clientType = clientType;
        builder.kiddType = kiddType;
        builder.archInfo = archInfo;
        builder.attachment = attachment;
        builder.versionName = versionName;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        boolean equals;
        if (other == this) {
            return true;
        }
        if (!(other instanceof LoginRequest2)) {
            return false;
        }
        LoginRequest2 o = (LoginRequest2) other;
        // Required fields, which build() rejects as null, are compared with plain equals; optional
        // ones go through Internal.equals so that two nulls count as equal. Unknown fields take
        // part too, so two messages that differ only in unrecognised tags are unequal.
        if (unknownFields().equals(o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.versionInfo, o.versionInfo) && this.userId.equals(o.userId) && this.loginToken.equals(o.loginToken) && this.clientType.equals(o.clientType) && this.kiddType.equals(o.kiddType) && com.squareup.wire.internal.Internal.equals(this.archInfo, o.archInfo) && com.squareup.wire.internal.Internal.equals(this.attachment, o.attachment) && com.squareup.wire.internal.Internal.equals(this.versionName, o.versionName)) {
            equals = true;
        } else {
            equals = false;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // Cached hash; zero means it has not been computed yet.
        int i2 = this.hashCode;
        if (i2 != 0) {
            return i2;
        }
        // Folds the fields in declaration order with multiplier 37, seeded by the unknown-field
        // hash; a null optional field adds 0. Example: with an unknown-field hash of 1 and
        // versionInfo null, the first step gives 0 + 1 * 37 = 37, which is multiplied by 37 again
        // before userId's hash is added.
        int result = unknownFields().hashCode();
        int hashCode;
        if (this.versionInfo != null) {
            hashCode = this.versionInfo.hashCode();
        } else {
            hashCode = 0;
        }
        result = (((((hashCode + result * 37) * 37 + this.userId.hashCode()) * 37 + this.loginToken.hashCode()) * 37 + this.clientType.hashCode()) * 37 + this.kiddType.hashCode()) * 37;
        if (this.archInfo != null) {
            hashCode = this.archInfo.hashCode();
        } else {
            hashCode = 0;
        }
        result = (hashCode + result) * 37;
        if (this.attachment != null) {
            hashCode = this.attachment.hashCode();
        } else {
            hashCode = 0;
        }
        result = (hashCode + result) * 37;
        if (this.versionName != null) {
            i = this.versionName.hashCode();
        }
        result += i;
        // Stores the result for later calls; a result that happens to be 0 is recomputed on every
        // call, because 0 marks the cache as empty.
        this.hashCode = result;
        return result;
    }

    @Override
    public String toString() {
        // Every part is appended with a leading ", " so the final replace can turn the first two
        // characters into the prefix whichever field came first; with versionInfo null and userId
        // 5 the text starts "IMLoginReq{userId=5". userId is appended unconditionally, so there
        // are always two characters to replace.
        StringBuilder builder = new StringBuilder();
        if (this.versionInfo != null) {
            builder.append(", versionInfo=");
            builder.append(this.versionInfo);
        }
        builder.append(", userId=");
        builder.append(this.userId);
        builder.append(", loginToken=");
        builder.append(this.loginToken);
        builder.append(", clientType=");
        builder.append(this.clientType);
        builder.append(", kiddType=");
        builder.append(this.kiddType);
        if (this.archInfo != null) {
            builder.append(", archInfo=");
            builder.append(this.archInfo);
        }
        if (this.attachment != null) {
            builder.append(", attachment=");
            builder.append(this.attachment);
        }
        if (this.versionName != null) {
            builder.append(", vesionName=");
            builder.append(this.versionName);
        }
        return builder.replace(0, 2, "IMLoginReq{").append('}').toString();
    }

    /**
     * Declares the message's wire encoding as length-delimited, the form protobuf uses when one
     * message is embedded in another.
     */
    private static final class LoginRequestAdapter extends com.squareup.wire.ProtoAdapter<LoginRequest2> {
        LoginRequestAdapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, LoginRequest2.class);
        }

        @Override
        public int encodedSize(LoginRequest2 value) {
            // Adds each field's tagged size in the same order and under the same null checks as
            // encode(), plus the raw length of the unknown fields; any drift between the two would
            // make a length prefix computed from this value disagree with the bytes actually
            // written.
            int i;
            int i2 = 0;
            if (value.versionInfo != null) {
                i = ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo);
            } else {
                i = 0;
            }
            int encodedSizeWithTag = i + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId) + com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(3, value.loginToken) + ClientType.ADAPTER.encodedSizeWithTag(4, value.clientType) + CarrierType.ADAPTER.encodedSizeWithTag(5, value.kiddType);
            if (value.archInfo != null) {
                i = ArchInfo.ADAPTER.encodedSizeWithTag(6, value.archInfo);
            } else {
                i = 0;
            }
            int i3 = i + encodedSizeWithTag;
            if (value.attachment != null) {
                i = com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(7, value.attachment);
            } else {
                i = 0;
            }
            i3 += i;
            if (value.versionName != null) {
                i2 = com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(8, value.versionName);
            }
            return i3 + i2 + value.unknownFields().size();
        }

        @Override
        public void encode(com.squareup.wire.ProtoWriter writer, LoginRequest2 value) throws IOException {
            // Optional fields are written only when non-null, while required ones go straight to
            // their adapters, relying on build() having rejected nulls. Unknown fields are
            // appended last as raw bytes, so tags this client does not recognise survive a decode
            // and re-encode.
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
            com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 3, value.loginToken);
            ClientType.ADAPTER.encodeWithTag(writer, 4, value.clientType);
            CarrierType.ADAPTER.encodeWithTag(writer, 5, value.kiddType);
            if (value.archInfo != null) {
                ArchInfo.ADAPTER.encodeWithTag(writer, 6, value.archInfo);
            }
            if (value.attachment != null) {
                com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.attachment);
            }
            if (value.versionName != null) {
                com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 8, value.versionName);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LoginRequest2 decode(com.squareup.wire.ProtoReader reader) throws IOException {
            LoginRequestBuilder builder = new LoginRequestBuilder();
            // beginMessage() returns a token bounding this message's bytes; nextTag() yields -1
            // once they are consumed, and endMessage(token) must run before building so the reader
            // returns to the enclosing scope.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    reader.endMessage(token);
                    // build() throws here when a required field never appeared in the input.
                    return builder.build();
                }
                // Enum values this client does not know are kept as unknown fields.
                switch (nextTag) {
                    case 1:
                        try {
                            // A tag that appears twice just calls the setter again, so the last
                            // occurrence wins.
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
                            // The exception carries the raw enum number, which is stored back as a
                            // VARINT unknown field so encode() writes it out unchanged.
                            builder.addUnknownField(nextTag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf(e.value));
                            break;
                        }
                    case 2:
                        builder.setUserId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setLoginToken(com.squareup.wire.ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        try {
                            builder.setClientType(ClientType.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e2) {
                            builder.addUnknownField(nextTag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf(e2.value));
                            break;
                        }
                    case 5:
                        try {
                            builder.setKiddType(CarrierType.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e3) {
                            builder.addUnknownField(nextTag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf(e3.value));
                            break;
                        }
                    case 6:
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    case 7:
                        builder.setAttachment(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 8:
                        builder.setVersionName(com.squareup.wire.ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Tags outside 1 to 8 are read with the raw adapter for their wire type
                        // and kept as unknown fields instead of being dropped.
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
        }
    }

    /**
     * Mutable accumulator with public fields and chaining setters; decode() fills it through the
     * setters and newBuilder() by writing the fields directly.
     */
    public static final class LoginRequestBuilder extends com.squareup.wire.Message.Builder<LoginRequest2, LoginRequestBuilder> {
        public ProtocolVersion versionInfo;

        public Long userId;

        public String loginToken;

        public ClientType clientType;

        public CarrierType kiddType;

        public ArchInfo archInfo;

        public Long attachment;

        public String versionName;

        public LoginRequestBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public LoginRequestBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public LoginRequestBuilder setLoginToken(String loginToken) {
            this.loginToken = loginToken;
            return this;
        }

        public LoginRequestBuilder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        public LoginRequestBuilder setKiddType(CarrierType kiddType) {
            this.kiddType = kiddType;
            return this;
        }

        public LoginRequestBuilder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
            return this;
        }

        public LoginRequestBuilder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        public LoginRequestBuilder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        @Override
        public LoginRequest2 build() {
            // Only these four fields are mandatory; the others may stay null.
            // missingRequiredFields builds an exception that names each null value among the pairs
            // given.
            if (this.userId == null || this.loginToken == null || this.clientType == null || this.kiddType == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(this.userId, "userId", this.loginToken, "loginToken", this.clientType, "clientType", this.kiddType, "kiddType");
            }
            // buildUnknownFields() supplies the bytes gathered through addUnknownField and
            // addUnknownFields, including those copied in by newBuilder().
            return new LoginRequest2(this.versionInfo, this.userId, this.loginToken, this.clientType, this.kiddType, this.archInfo, this.attachment, this.versionName, super.buildUnknownFields());
        }
    }
}

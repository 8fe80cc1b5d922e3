/*
 * Defines the immutable Wire message for a logout request carrying a protocol version, a numeric
 * token, user id, client type, ArchInfo and an internal connection id, numbered as fields 1 to 6.
 * ADAPTER encodes the present fields in tag order followed by the preserved unknown bytes, and
 * decodes by filling a LogoutRequestBuilder until the reader reports the end of the message.
 * token, userId and clientType are required, and build() throws if any of them is null.
 */
package app.im.message;

import java.io.IOException;

import app.message.ArchInfo;
import app.message.ClientType;
import app.message.ProtocolVersion;
import okio.ByteString;

public final class LogoutRequest extends com.squareup.wire.Message<LogoutRequest, LogoutRequest.LogoutRequestBuilder> {
    /**
     * One adapter instance shared by all messages of this type and passed to the Wire base class
     * by the constructor.
     */
    public static final com.squareup.wire.ProtoAdapter<LogoutRequest> ADAPTER = new LogoutRequestAdapter();

    /**
     * Defaults are published as constants only; build() does not apply them, so an unset optional
     * field stays null.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;

    public static final Long DEFAULT_TOKEN = Long.valueOf(0L);

    public static final Long DEFAULT_USER_ID = Long.valueOf(0L);

    public static final ClientType DEFAULT_CLIENT_TYPE = ClientType.CLIENT_TYPE_ANDROID;

    public static final Long DEFAULT_INTERNAL_CONN_ID = Long.valueOf(0L);

    public final ProtocolVersion versionInfo;

    public final Long token;

    public final Long userId;

    public final ClientType clientType;

    public final ArchInfo archInfo;

    public final Long internalConnId;

    /**
     * Stores the arguments as given; required-field null checks happen only in
     * LogoutRequestBuilder.build().
     */
    public LogoutRequest(ProtocolVersion versionInfo, Long token, Long userId, ClientType clientType, ArchInfo archInfo, Long internalConnId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.token = token;
        this.userId = userId;
        this.clientType = clientType;
        this.archInfo = archInfo;
        this.internalConnId = internalConnId;
    }

    @Override
    public LogoutRequestBuilder newBuilder() {
        // Copies every field and the unknown bytes, so building the result unchanged gives an
        // equal message.
        LogoutRequestBuilder builder = new LogoutRequestBuilder();
        builder.versionInfo = versionInfo;
        builder.token = token;
        builder.userId = userId;
        builder.clientType = clientType;
        builder.archInfo = archInfo;
        builder.internalConnId = internalConnId;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        boolean equals;
        if (other == this) {
            return true;
        }
        if (!(other instanceof LogoutRequest)) {
            return false;
        }
        LogoutRequest o = (LogoutRequest) other;
        // Required fields, which build() rejects as null, use plain equals; optional ones use
        // Internal.equals so two nulls match. Unknown fields must match as well.
        if (unknownFields().equals(o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.versionInfo, o.versionInfo) && this.token.equals(o.token) && this.userId.equals(o.userId) && this.clientType.equals(o.clientType) && com.squareup.wire.internal.Internal.equals(this.archInfo, o.archInfo) && com.squareup.wire.internal.Internal.equals(this.internalConnId, o.internalConnId)) {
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
        // Seeded by the unknown-field hash and folded with multiplier 37 in declaration order,
        // with null optional fields adding 0. Example: with an unknown-field hash of 3 and
        // versionInfo null, the first step gives 0 + 3 * 37 = 111, multiplied by 37 again before
        // token's hash is added.
        int result = unknownFields().hashCode();
        int hashCode;
        if (this.versionInfo != null) {
            hashCode = this.versionInfo.hashCode();
        } else {
            hashCode = 0;
        }
        result = ((((hashCode + result * 37) * 37 + this.token.hashCode()) * 37 + this.userId.hashCode()) * 37 + this.clientType.hashCode()) * 37;
        if (this.archInfo != null) {
            hashCode = this.archInfo.hashCode();
        } else {
            hashCode = 0;
        }
        result = (hashCode + result) * 37;
        if (this.internalConnId != null) {
            i = this.internalConnId.hashCode();
        }
        result += i;
        // Caches the result; a result of exactly 0 is recomputed on each call because 0 means not
        // yet computed.
        this.hashCode = result;
        return result;
    }

    @Override
    public String toString() {
        // Each part begins with ", " so the final replace turns the first two characters into the
        // prefix; with versionInfo null and token 7 the text starts "IMLogoutReq{token=7". token
        // is appended unconditionally, so a leading ", " is always there.
        StringBuilder builder = new StringBuilder();
        if (this.versionInfo != null) {
            builder.append(", versionInfo=");
            builder.append(this.versionInfo);
        }
        builder.append(", token=");
        builder.append(this.token);
        builder.append(", userId=");
        builder.append(this.userId);
        builder.append(", clientType=");
        builder.append(this.clientType);
        if (this.archInfo != null) {
            builder.append(", archInfo=");
            builder.append(this.archInfo);
        }
        if (this.internalConnId != null) {
            builder.append(", internalConnId=");
            builder.append(this.internalConnId);
        }
        return builder.replace(0, 2, "IMLogoutReq{").append('}').toString();
    }

    /**
     * Declares the message's wire encoding as length-delimited, the form protobuf uses for
     * embedded messages.
     */
    private static final class LogoutRequestAdapter extends com.squareup.wire.ProtoAdapter<LogoutRequest> {
        LogoutRequestAdapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, LogoutRequest.class);
        }

        @Override
        public int encodedSize(LogoutRequest value) {
            int i;
            int i2 = 0;
            if (value.versionInfo != null) {
                i = ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo);
            } else {
                i = 0;
            }
            // Each term counts the field key plus its value. Example: a token of 300 under tag 2
            // costs 1 key byte ((2 << 3) | 0 = 16 fits in one varint byte) plus 2 varint bytes for
            // 300, so 3 bytes. The null checks must match encode() exactly or a length prefix
            // taken from this size would disagree with the written bytes.
            i = i + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.token) + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId) + ClientType.ADAPTER.encodedSizeWithTag(4, value.clientType);
            if (value.archInfo != null) {
                i += ArchInfo.ADAPTER.encodedSizeWithTag(5, value.archInfo);
            }
            if (value.internalConnId != null) {
                i2 = com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(6, value.internalConnId);
            }
            return i + i2 + value.unknownFields().size();
        }

        @Override
        public void encode(com.squareup.wire.ProtoWriter writer, LogoutRequest value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            // Required fields are passed straight to their adapters, relying on build() having
            // rejected nulls; optional ones are written only when present, and the unknown bytes
            // go last.
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.token);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.userId);
            ClientType.ADAPTER.encodeWithTag(writer, 4, value.clientType);
            if (value.archInfo != null) {
                ArchInfo.ADAPTER.encodeWithTag(writer, 5, value.archInfo);
            }
            if (value.internalConnId != null) {
                com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.internalConnId);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LogoutRequest decode(com.squareup.wire.ProtoReader reader) throws IOException {
            LogoutRequestBuilder builder = new LogoutRequestBuilder();
            // This local token is the reader's scope marker, distinct from the message's token
            // field; endMessage(token) must run before build() so the reader returns to the
            // enclosing scope.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    reader.endMessage(token);
                    // build() throws here if token, userId or clientType never appeared in the
                    // input.
                    return builder.build();
                }
                // Enum values this client does not know are kept as unknown fields.
                switch (nextTag) {
                    case 1:
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
                            // The raw enum number is stored as a VARINT unknown field so encode()
                            // writes it back unchanged.
                            builder.addUnknownField(nextTag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf(e.value));
                            break;
                        }
                    case 2:
                        // A repeated tag just calls the setter again, so the last occurrence wins.
                        builder.setToken(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setUserId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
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
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.setInternalConnId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    default:
                        // Tags outside 1 to 6 are read with the raw adapter for their wire type
                        // and kept as unknown fields instead of being dropped.
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
        }
    }

    /**
     * Mutable accumulator with public fields and chaining setters, filled by decode() and by
     * newBuilder().
     */
    public static final class LogoutRequestBuilder extends com.squareup.wire.Message.Builder<LogoutRequest, LogoutRequestBuilder> {
        public ProtocolVersion versionInfo;

        public Long token;

        public Long userId;

        public ClientType clientType;

        public ArchInfo archInfo;

        public Long internalConnId;

        public LogoutRequestBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public LogoutRequestBuilder setToken(Long token) {
            this.token = token;
            return this;
        }

        public LogoutRequestBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public LogoutRequestBuilder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        public LogoutRequestBuilder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
            return this;
        }

        public LogoutRequestBuilder setInternalConnId(Long internalConnId) {
            this.internalConnId = internalConnId;
            return this;
        }

        @Override
        public LogoutRequest build() {
            // Only these three fields are mandatory; versionInfo, archInfo and internalConnId may
            // stay null. missingRequiredFields names each null value among the pairs given.
            if (this.token == null || this.userId == null || this.clientType == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(this.token, "token", this.userId, "userId", this.clientType, "clientType");
            }
            return new LogoutRequest(this.versionInfo, this.token, this.userId, this.clientType, this.archInfo, this.internalConnId, super.buildUnknownFields());
        }
    }
}

/*
 * Models a protobuf notification carrying a user id, a client type, an internal connection id, and
 * optional protocol version and ArchInfo. The nested Builder gathers values, and build() refuses
 * to produce an instance unless all three of userId, clientType and internalConnId are set. The
 * ProtoAdapter in ADAPTER encodes present fields in tag order followed by retained unknown bytes.
 * Its decode fills a Builder and ends by calling build(), so a decode can fail on input that lacks
 * a required field. Enum values with numbers this code does not recognize are kept as unknown
 * varints instead of aborting the read.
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

public final class LoginKickNotify extends com.squareup.wire.Message<LoginKickNotify, LoginKickNotify.Builder> {
    public static final com.squareup.wire.ProtoAdapter<LoginKickNotify> ADAPTER = new Adapter2();
    /**
     * Decode does not apply these defaults. An absent optional field stays null, and an absent
     * required field makes build() throw.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;
    public static final Long DEFAULT_USER_ID = 0L;
    public static final ClientType DEFAULT_CLIENT_TYPE = ClientType.CLIENT_TYPE_ANDROID;
    public static final Long DEFAULT_INTERNAL_CONN_ID = 0L;

    public final ProtocolVersion versionInfo;

    public final Long userId;

    public final ClientType clientType;

    public final Long internalConnId;

    public final ArchInfo archInfo;

    /**
     * Fields are stored as given, with no required-field check. Only Builder.build() enforces that
     * userId, clientType and internalConnId are non-null.
     */
    public LoginKickNotify(ProtocolVersion protocolVersion, Long l, ClientType clientType, Long l2, ArchInfo archInfo, ByteString byteString) {
        super(ADAPTER, byteString);
        this.versionInfo = protocolVersion;
        this.userId = l;
        this.clientType = clientType;
        this.internalConnId = l2;
        this.archInfo = archInfo;
    }

    @Override
    public Builder newBuilder() {
        // Copies all five fields and the unknown bytes, so build() on the result gives an equal
        // message until a setter changes something.
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.clientType = clientType;
        builder.internalConnId = internalConnId;
        builder.archInfo = archInfo;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof LoginKickNotify)) {
            return false;
        }
        LoginKickNotify o = (LoginKickNotify) other;
        // The three required fields are compared with a direct equals call. The two optional ones
        // go through the null-tolerant Internal.equals, and unknown fields must match too.
        return unknownFields().equals(o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(this.versionInfo, o.versionInfo)
                && this.userId.equals(o.userId)
                && this.clientType.equals(o.clientType)
                && this.internalConnId.equals(o.internalConnId)
                && com.squareup.wire.internal.Internal.equals(this.archInfo, o.archInfo);
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // The hash folds unknownFields then the five fields in declaration order, multiplying
            // by 37 before each addition. Optional nulls add 0, and zero again means not cached
            // yet.
            result = (((((((((unknownFields().hashCode() * 37)
                    + (this.versionInfo != null ? this.versionInfo.hashCode() : 0))
                    * 37)
                    + this.userId.hashCode())
                    * 37)
                    + this.clientType.hashCode())
                    * 37)
                    + this.internalConnId.hashCode())
                    * 37)
                    + (this.archInfo != null ? this.archInfo.hashCode() : 0);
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
        // The required fields are appended unconditionally, so they always appear in the text.
        // versionInfo and archInfo appear only when non-null.
        builder.append(", userId=").append(this.userId);
        builder.append(", clientType=").append(this.clientType);
        builder.append(", internalConnId=").append(this.internalConnId);
        if (this.archInfo != null) {
            builder.append(", archInfo=").append(this.archInfo);
        }
        // The leading ", " of the first appended field is swapped for the label. When versionInfo
        // is null, that first field is userId.
        return builder.replace(0, 2, "IMLoginCSConnKickNotify{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<LoginKickNotify, Builder> {
        public ProtocolVersion versionInfo;

        public Long userId;

        public ClientType clientType;

        public Long internalConnId;

        public ArchInfo archInfo;

        public Builder setVersionInfo(ProtocolVersion protocolVersion) {
            this.versionInfo = protocolVersion;
            return this;
        }

        public Builder setUserId(Long l) {
            this.userId = l;
            return this;
        }

        public Builder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder setInternalConnId(Long l) {
            this.internalConnId = l;
            return this;
        }

        public Builder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
            return this;
        }

        public LoginKickNotify build() {
            // Throws the exception from missingRequiredFields, which lists which of the three were
            // null. Optional fields never block a build.
            if (this.userId == null || this.clientType == null || this.internalConnId == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(this.userId, "userId", this.clientType, "clientType", this.internalConnId, "internalConnId");
            }
            return new LoginKickNotify(this.versionInfo, this.userId, this.clientType, this.internalConnId, this.archInfo, super.buildUnknownFields());
        }
    }

    private static final class Adapter2 extends com.squareup.wire.ProtoAdapter<LoginKickNotify> {
        Adapter2() {
            super(FieldEncoding.LENGTH_DELIMITED, LoginKickNotify.class);
        }

        @Override
        public int encodedSize(LoginKickNotify value) {
            // Required fields are sized without a null check because build() guarantees them. For
            // example, userId=5 costs 1 tag byte plus 1 varint byte. internalConnId=300 costs 1+2
            // bytes.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId)
                    + ClientType.ADAPTER.encodedSizeWithTag(3, value.clientType)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(4, value.internalConnId)
                    + (value.archInfo != null ? ArchInfo.ADAPTER.encodedSizeWithTag(5, value.archInfo) : 0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, LoginKickNotify value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            // Fields are written in tag order 1 to 5, and the unknown bytes go last, mirroring
            // encodedSize.
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
            ClientType.ADAPTER.encodeWithTag(writer, 3, value.clientType);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.internalConnId);
            if (value.archInfo != null) {
                ArchInfo.ADAPTER.encodeWithTag(writer, 5, value.archInfo);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LoginKickNotify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long pos = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        // An enum number this code does not recognize throws
                        // EnumConstantNotFoundException. Catching it keeps the raw number as an
                        // unknown varint under the same tag, so it is re-encoded unchanged while
                        // versionInfo stays unset.
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf(e.value));
                            break;
                        }
                    case 2:
                        builder.setUserId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    // Same handling for clientType, but clientType is required. If the only
                    // clientType seen is an unrecognized number, the field stays null and build()
                    // at the end of decode throws.
                    case 3:
                        try {
                            builder.setClientType(ClientType.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e2) {
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf(e2.value));
                            break;
                        }
                    case 4:
                        builder.setInternalConnId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    // archInfo is decoded by its own adapter from the nested length-delimited
                    // bytes. A repeated tag 5 replaces the earlier value.
                    case 5:
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unrecognized tags are read with the raw adapter for their wire type and
                        // preserved in the Builder.
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            // endMessage closes the region opened by beginMessage before build() runs its
            // required-field check.
            reader.endMessage(pos);
            return builder.build();
        }
    }
}

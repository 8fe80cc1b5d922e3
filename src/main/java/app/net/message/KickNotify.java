/*
 * Holds a protobuf message with an optional protocol version, a required user id and an optional
 * client type, and converts it to and from the wire format. The two enum fields may be null, so
 * size, encode, equals, hashCode and toString each skip them or check them for null. build()
 * requires only userId. When decoding, an enum number with no matching constant is not an error:
 * it is kept as an unknown varint under its original tag, and the field stays null.
 */
package app.net.message;

import java.io.IOException;

import chat.protocol.ClientType;
import chat.protocol.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

/**
 *
用户挤下线的下行消息
 */
public final class KickNotify extends Message<KickNotify, KickNotify.KickNotifyBuilder> {
    public static final ProtoAdapter<KickNotify> ADAPTER = new ProtoAdapter_KickNotify();

    public static final ProtocolVersion DEFAULT_VERSION = ProtocolVersion.VERSION_01;

    public static final Long DEFAULT_USER_ID = 0L;

    public static final ClientType DEFAULT_CLIENT_TYPE = ClientType.CLIENT_TYPE_ANDROID;

    /**
     *
版本
     */
    public final ProtocolVersion versionInfo;

    /**
     *
用户id
     */
    public final Long userId;


    /**
     *
发送登陆时的客户端类型
     */
    public final ClientType clientType;

    public KickNotify(ProtocolVersion versionInfo, Long userId, ClientType clientType, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.clientType = clientType;
    }

    @Override
    public KickNotifyBuilder newBuilder() {
        KickNotifyBuilder builder = new KickNotifyBuilder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.clientType = clientType;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof KickNotify)) return false;
        KickNotify o = (KickNotify) other;
        // Internal.equals accepts null on either side for the two optional enums; userId is
        // non-null for any built instance.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(versionInfo, o.versionInfo)
                && userId.equals(o.userId)
                && Internal.equals(clientType, o.clientType);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // A null optional field adds 0 to the hash.
            result = result * 37 + (versionInfo != null ? versionInfo.hashCode() : 0);
            result = result * 37 + userId.hashCode();
            result = result * 37 + (clientType != null ? clientType.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Null optional fields are left out of the text, so a message with only userId 9 prints
        // "RMKickNotify{userId=9}", because the replace removes whichever separator comes first.
        if (versionInfo != null) builder.append(", versionInfo=").append(versionInfo);
        builder.append(", userId=").append(userId);
        if (clientType != null) builder.append(", clientType=").append(clientType);
        return builder.replace(0, 2, "RMKickNotify{").append('}').toString();
    }

    private static final class ProtoAdapter_KickNotify extends ProtoAdapter<KickNotify> {
        ProtoAdapter_KickNotify() {
            super(FieldEncoding.LENGTH_DELIMITED, KickNotify.class);
        }

        @Override
        public int encodedSize(KickNotify value) {
            // Null optional fields add no bytes, matching encode, which writes nothing for them;
            // the total must equal what encode writes because an enclosing message uses it as a
            // length prefix.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                    + (ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId))
                    + (value.clientType != null ? ClientType.ADAPTER.encodedSizeWithTag(3, value.clientType) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, KickNotify value) throws IOException {
            // Optional fields are written only when set, still in tag order 1, 2, 3.
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
            if (value.clientType != null) {
                ClientType.ADAPTER.encodeWithTag(writer, 3, value.clientType);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public KickNotify decode(ProtoReader reader) throws IOException {
            KickNotifyBuilder builder = new KickNotifyBuilder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        try {
                            // Enum decoding throws EnumConstantNotFoundException for a number that
                            // has no matching constant.
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // The unmatched number is kept as an unknown varint under tag 1, so
                            // re-encoding writes it back while versionInfo stays null.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 2:
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 3: {
                        try {
                            builder.setClientType(ClientType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // Same handling for tag 3; build() still succeeds afterwards because
                            // clientType is optional.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Tags other than 1 to 3 are read in raw form and kept for re-encoding.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }

    public static final class KickNotifyBuilder extends Message.Builder<KickNotify, KickNotifyBuilder> {
        public ProtocolVersion versionInfo;

        public Long userId;

        public ClientType clientType;

        /**
         *
版本
         */
        public KickNotifyBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        /**
         *
用户id
         */
        public KickNotifyBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        /**
         *
发送登陆时的客户端类型
         */
        public KickNotifyBuilder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        @Override
        public KickNotify build() {
            // versionInfo and clientType may stay null; only userId is required.
            if (userId == null) {
                throw Internal.missingRequiredFields(userId, "userId");
            }
            return new KickNotify(versionInfo, userId, clientType, super.buildUnknownFields());
        }
    }
}

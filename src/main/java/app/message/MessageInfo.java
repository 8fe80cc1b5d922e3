/*
 * Carries a required devicetype, an unsigned 32-bit varint (tag 1), and two optional strings, ip
 * (tag 2) and deviceId (tag 3), plus any unknown fields. It is built through MessageInfoBuilder,
 * whose build throws only when devicetype is null. ip and deviceId may stay null, and equals,
 * hashCode, toString and the adapter all skip them when absent. Decoding fills a new builder from
 * each tag and then calls build.
 */
package app.message;

import java.io.IOException;

import okio.ByteString;

public final class MessageInfo extends com.squareup.wire.Message<MessageInfo, MessageInfo.MessageInfoBuilder> {
    public static final com.squareup.wire.ProtoAdapter<MessageInfo> ADAPTER = new MessageInfoAdapter();

    public static final Integer DEFAULT_DEVICETYPE = 0;

    public final Integer devicetype;

    public final String ip;

    public final String deviceId;

    public MessageInfo(Integer devicetype, String ip, String deviceId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.devicetype = devicetype;
        this.ip = ip;
        this.deviceId = deviceId;
    }

    public MessageInfoBuilder newBuilder() {
        MessageInfoBuilder builder = new MessageInfoBuilder();
        builder.devicetype = devicetype;
        builder.ip = ip;
        builder.deviceId = deviceId;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MessageInfo)) return false;
        MessageInfo o = (MessageInfo) other;
        // devicetype is compared directly, while the optional strings use the null-safe
        // Internal.equals.
        return unknownFields().equals(o.unknownFields())
                && this.devicetype.equals(o.devicetype)
                && com.squareup.wire.internal.Internal.equals(this.ip, o.ip)
                && com.squareup.wire.internal.Internal.equals(this.deviceId, o.deviceId);
    }

    public int hashCode() {
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + devicetype.hashCode();
            // A null optional field adds 0. With both strings absent the hash is ((u*37+d)*37)*37,
            // where d is devicetype itself, since an Integer hashes to its own value.
            result = result * 37 + (ip != null ? ip.hashCode() : 0);
            result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", devicetype=").append(devicetype);
        if (ip != null) builder.append(", ip=").append(ip);
        if (deviceId != null) builder.append(", deviceid=").append(deviceId);
        // With devicetype 2 and neither string set, the output is MessageInfo{devicetype=2}.
        return builder.replace(0, 2, "MessageInfo{").append('}').toString();
    }

    private static final class MessageInfoAdapter extends com.squareup.wire.ProtoAdapter<MessageInfo> {
        MessageInfoAdapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, MessageInfo.class);
        }

        @Override
        public int encodedSize(MessageInfo value) {
            // UINT32 treats the Integer as unsigned, so a devicetype of 200 takes 2 varint bytes
            // and -1 takes 5, each after a one-byte tag.
            return com.squareup.wire.ProtoAdapter.UINT32.encodedSizeWithTag(1, value.devicetype)
                    + (value.ip != null ? com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(2, value.ip) : 0)
                    + (value.deviceId != null ? com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(3, value.deviceId) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(com.squareup.wire.ProtoWriter writer, MessageInfo value) throws IOException {
            com.squareup.wire.ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.devicetype);
            // The optional strings are written only when non-null, matching the zeros that
            // encodedSize counts for them.
            if (value.ip != null) com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 2, value.ip);
            if (value.deviceId != null) com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 3, value.deviceId);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public MessageInfo decode(com.squareup.wire.ProtoReader reader) throws IOException {
            MessageInfoBuilder builder = new MessageInfoBuilder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // UINT32 keeps all 32 bits, so a decoded value above 2147483647 comes back as
                    // a negative Integer.
                    case 1: builder.setDevicetype(com.squareup.wire.ProtoAdapter.UINT32.decode(reader)); break;
                    case 2: builder.setIp(com.squareup.wire.ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.setDeviceId(com.squareup.wire.ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // build throws if tag 1 never appeared, while a missing tag 2 or 3 simply leaves that
            // field null.
            return builder.build();
        }
    }

    public static final class MessageInfoBuilder extends com.squareup.wire.Message.Builder<MessageInfo, MessageInfoBuilder> {
        public Integer devicetype;

        public String ip;

        public String deviceId;

        public MessageInfoBuilder setDevicetype(Integer devicetype) {
            this.devicetype = devicetype;
            return this;
        }

        public MessageInfoBuilder setIp(String ip) {
            this.ip = ip;
            return this;
        }

        public MessageInfoBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        @Override
        public MessageInfo build() {
            // Only devicetype is required; ip and deviceId are optional and may pass through as
            // null.
            if (devicetype == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(devicetype, "devicetype");
            }
            return new MessageInfo(devicetype, ip, deviceId, super.buildUnknownFields());
        }
    }
}

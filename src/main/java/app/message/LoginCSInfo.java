/*
 * Carries a required string csIp (tag 1), an int32 csPort (tag 2) and a byte token (tag 3), plus
 * an optional string csAddr (tag 4) and preserved unknown fields. LoginCSInfoBuilder gathers the
 * values, and its build throws when a required one is null, so each message it builds has all
 * three set. equals, hashCode, toString, encodedSize and encode all test csAddr for null and leave
 * it out when absent, so a missing csAddr adds no bytes and no text. Decoding feeds each tag into
 * a fresh builder and finishes with build.
 */
package app.message;

import java.io.IOException;

import okio.ByteString;

public final class LoginCSInfo extends com.squareup.wire.Message<LoginCSInfo, LoginCSInfo.LoginCSInfoBuilder> {
    public static final com.squareup.wire.ProtoAdapter<LoginCSInfo> ADAPTER = new LoginCSInfoAdapter();

    public static final Integer DEFAULT_CSPORT = 0;

    /**
     * An empty-token default for callers. build does not apply it, so a missing token still makes
     * build throw.
     */
    public static final ByteString DEFAULT_LOGINCSTOKEN = ByteString.EMPTY;

    public final String csIp;

    public final Integer csPort;

    public final ByteString loginCSToken;

    public final String csAddr;

    public LoginCSInfo(String csIp, Integer csPort, ByteString loginCSToken, String csAddr, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.csIp = csIp;
        this.csPort = csPort;
        this.loginCSToken = loginCSToken;
        this.csAddr = csAddr;
    }

    public LoginCSInfoBuilder newBuilder() {
        LoginCSInfoBuilder builder = new LoginCSInfoBuilder();
        builder.csIp = csIp;
        builder.csPort = csPort;
        builder.loginCSToken = loginCSToken;
        builder.csAddr = csAddr;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LoginCSInfo)) return false;
        LoginCSInfo o = (LoginCSInfo) other;
        // csAddr goes through Internal.equals because it may be null, while the required fields
        // are compared directly.
        return unknownFields().equals(o.unknownFields())
                && this.csIp.equals(o.csIp)
                && this.csPort.equals(o.csPort)
                && this.loginCSToken.equals(o.loginCSToken)
                && com.squareup.wire.internal.Internal.equals(this.csAddr, o.csAddr);
    }

    public int hashCode() {
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + csIp.hashCode();
            result = result * 37 + csPort.hashCode();
            result = result * 37 + loginCSToken.hashCode();
            // A null csAddr contributes 0, so the last step just multiplies the running value by
            // 37.
            result = result * 37 + (csAddr != null ? csAddr.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", csIp=").append(csIp);
        builder.append(", csPort=").append(csPort);
        builder.append(", loginCSToken=").append(loginCSToken);
        // csAddr is appended only when set, so a message without it prints just csIp, csPort and
        // loginCSToken between LoginCSInfo{ and }.
        if (csAddr != null) builder.append(", csAddr=").append(csAddr);
        return builder.replace(0, 2, "LoginCSInfo{").append('}').toString();
    }

    private static final class LoginCSInfoAdapter extends com.squareup.wire.ProtoAdapter<LoginCSInfo> {
        LoginCSInfoAdapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, LoginCSInfo.class);
        }

        @Override
        public int encodedSize(LoginCSInfo value) {
            // BYTES costs a tag byte, a length varint and the raw bytes, so a 16-byte token adds 1
            // + 1 + 16 = 18.
            return com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(1, value.csIp)
                    + com.squareup.wire.ProtoAdapter.INT32.encodedSizeWithTag(2, value.csPort)
                    + com.squareup.wire.ProtoAdapter.BYTES.encodedSizeWithTag(3, value.loginCSToken)
                    + (value.csAddr != null ? com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(4, value.csAddr) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(com.squareup.wire.ProtoWriter writer, LoginCSInfo value) throws IOException {
            com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 1, value.csIp);
            // INT32 sign-extends a negative csPort into a 10-byte varint, while a port of 80 takes
            // one byte after the tag.
            com.squareup.wire.ProtoAdapter.INT32.encodeWithTag(writer, 2, value.csPort);
            com.squareup.wire.ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.loginCSToken);
            // csAddr is written only when present, matching the zero that encodedSize counts for
            // it.
            if (value.csAddr != null) com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 4, value.csAddr);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LoginCSInfo decode(com.squareup.wire.ProtoReader reader) throws IOException {
            LoginCSInfoBuilder builder = new LoginCSInfoBuilder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.setCsIp(com.squareup.wire.ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.setCsPort(com.squareup.wire.ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.setLoginCSToken(com.squareup.wire.ProtoAdapter.BYTES.decode(reader)); break;
                    // A repeated tag replaces the earlier value, so only the last occurrence is
                    // kept.
                    case 4: builder.setCsAddr(com.squareup.wire.ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // A payload lacking tag 1, 2 or 3 makes build throw, so decode fails instead of
            // returning a partial message.
            return builder.build();
        }
    }

    public static final class LoginCSInfoBuilder extends com.squareup.wire.Message.Builder<LoginCSInfo, LoginCSInfoBuilder> {
        public String csIp;

        public Integer csPort;

        public ByteString loginCSToken;

        public String csAddr;

        public LoginCSInfoBuilder setCsIp(String csIp) {
            this.csIp = csIp;
            return this;
        }

        public LoginCSInfoBuilder setCsPort(Integer csPort) {
            this.csPort = csPort;
            return this;
        }

        public LoginCSInfoBuilder setLoginCSToken(ByteString loginCSToken) {
            this.loginCSToken = loginCSToken;
            return this;
        }

        public LoginCSInfoBuilder setCsAddr(String csAddr) {
            this.csAddr = csAddr;
            return this;
        }

        @Override
        public LoginCSInfo build() {
            // csAddr is left out of this check because it is optional.
            if (csIp == null
                    || csPort == null
                    || loginCSToken == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(csIp, "csIp", csPort, "csPort", loginCSToken, "loginCSToken");
            }
            return new LoginCSInfo(csIp, csPort, loginCSToken, csAddr, super.buildUnknownFields());
        }
    }
}

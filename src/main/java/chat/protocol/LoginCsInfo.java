/*
 * Carries csIp, csPort, loginCsToken and an optional csName as an immutable protobuf message.
 * Values are staged on the nested Builder, whose build() rejects a missing csIp, csPort or
 * loginCsToken. The private adapter writes fields 1 to 4 and then any unknown fields, and decode()
 * reads tags back into a Builder before calling build(). newBuilder() reverses build(), so a
 * message can be copied, changed and rebuilt.
 */
package chat.protocol;

import java.io.IOException;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import okio.ByteString;

public final class LoginCsInfo extends com.squareup.wire.Message<LoginCsInfo, LoginCsInfo.Builder> {
    public static final ProtoAdapter<LoginCsInfo> ADAPTER = new LoginCsInfoAdapter();

    /**
     * build() never substitutes these defaults, so an unset csName stays null and an unset
     * required field makes build() throw.
     */
    public static final Integer DEFAULT_CS_PORT = 0;

    public static final ByteString DEFAULT_LOGIN_CS_TOKEN = ByteString.EMPTY;

    public final String csIp;
    public final Integer csPort;

    public final ByteString loginCsToken;

    public final String csName;

    /**
     * The unknown-field bytes come last; build() passes the bytes gathered while decoding, so they
     * are written out again unchanged.
     */
    public LoginCsInfo(String csIp, Integer csPort, ByteString loginCsToken, String csName, ByteString buildByteString) {
        super(ADAPTER, buildByteString);
        this.csIp = csIp;
        this.csPort = csPort;
        this.loginCsToken = loginCsToken;
        this.csName = csName;
    }

    /**
     * Copies every field and the unknown fields, so newBuilder().build() gives a message equal to
     * this one.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.csIp = csIp;
        builder.csPort = csPort;
        builder.loginCsToken = loginCsToken;
        builder.csName = csName;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LoginCsInfo)) return false;
        LoginCsInfo that = (LoginCsInfo) other;
        // Required fields are compared with equals() directly, relying on build() having rejected
        // nulls; only csName, which may be null, goes through the null-safe helper.
        return unknownFields().equals(that.unknownFields())
                && csIp.equals(that.csIp)
                && csPort.equals(that.csPort)
                && loginCsToken.equals(that.loginCsToken)
                && com.squareup.wire.internal.Internal.equals(csName, that.csName);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited field; 0 means not computed yet.
        int result = hashCode;
        // A message whose hash works out to exactly 0 is recomputed on every call.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + csIp.hashCode();
            result = result * 37 + csPort.hashCode();
            result = result * 37 + loginCsToken.hashCode();
            // An absent csName adds 0, which keeps the hash consistent with equals(), since
            // equals() treats two null names as equal.
            result = result * 37 + (csName != null ? csName.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", csIp=").append(csIp);
        builder.append(", csPort=").append(csPort);
        builder.append(", loginCSToken=").append(loginCsToken);
        if (csName != null) builder.append(", csName=").append(csName);
        // Every part starts with ", ", so replacing the first two characters drops the leading
        // separator: ", csIp=a, csPort=5" becomes "LoginCSInfo{csIp=a, csPort=5}".
        return builder.replace(0, 2, "LoginCSInfo{").append('}').toString();
    }

    /**
     * Serializes the message as a length-delimited protobuf record with field numbers 1 to 4.
     */
    private static final class LoginCsInfoAdapter extends ProtoAdapter<LoginCsInfo> {
        LoginCsInfoAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, LoginCsInfo.class);
        }

        @Override
        public int encodedSize(LoginCsInfo value) {
            // Must count exactly the bytes encode() writes, including the conditional csName and
            // the raw unknown fields, because length prefixes for this message are sized from it.
            return STRING.encodedSizeWithTag(1, value.csIp)
                    + INT32.encodedSizeWithTag(2, value.csPort)
                    + BYTES.encodedSizeWithTag(3, value.loginCsToken)
                    + (value.csName != null ? STRING.encodedSizeWithTag(4, value.csName) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, LoginCsInfo value) throws IOException {
            STRING.encodeWithTag(writer, 1, value.csIp);
            INT32.encodeWithTag(writer, 2, value.csPort);
            BYTES.encodeWithTag(writer, 3, value.loginCsToken);
            // csName is optional, so tag 4 is written only when it is set; unknown fields go last
            // as raw bytes.
            if (value.csName != null) STRING.encodeWithTag(writer, 4, value.csName);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LoginCsInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage() must be handed back to endMessage() to close this
            // message correctly.
            long token = reader.beginMessage();
            int tag;
            // nextTag() returns -1 at the end of the message; a tag that appears twice overwrites
            // the earlier value, because the setters only assign.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.setCsIp(STRING.decode(reader));
                        break;
                    case 2:
                        builder.setCsPort(INT32.decode(reader));
                        break;
                    case 3:
                        builder.setLoginCsToken(BYTES.decode(reader));
                        break;
                    case 4:
                        builder.setCsName(STRING.decode(reader));
                        break;
                    default:
                        // Keep unrecognized fields so they survive re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // peekFieldEncoding() tells how the unknown field is laid out, so its raw
                        // adapter can read the value without knowing its type.
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                        break;
                }
            }
            reader.endMessage(token);
            // Throws if tags 1, 2 or 3 never appeared, because build() checks the required fields.
            return builder.build();
        }
    }

    /**
     * Mutable staging area; the fields are public and each setter returns the builder so calls
     * chain.
     */
    public static final class Builder extends Message.Builder<LoginCsInfo, Builder> {
        public String csIp;
        public Integer csPort;
        public ByteString loginCsToken;
        public String csName;

        public LoginCsInfo.Builder setCsIp(String csIp) {
            this.csIp = csIp;
            return this;
        }

        public LoginCsInfo.Builder setCsPort(Integer csPort) {
            this.csPort = csPort;
            return this;
        }

        public LoginCsInfo.Builder setLoginCsToken(ByteString loginCsToken) {
            this.loginCsToken = loginCsToken;
            return this;
        }

        public LoginCsInfo.Builder setCsName(String csName) {
            this.csName = csName;
            return this;
        }

        @Override
        public LoginCsInfo build() {
            // csName is not checked here because it is optional.
            if (csIp == null
                    || csPort == null
                    || loginCsToken == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(csIp, "csIp", csPort, "csPort", loginCsToken, "loginCSToken");
            }
            return new LoginCsInfo(csIp, csPort, loginCsToken, csName, super.buildUnknownFields());
        }
    }
}

/*
 * Defines an immutable login reply as a Wire protobuf message, together with the adapter that
 * moves it to and from bytes and a mutable builder. Decoding reads tagged fields from a
 * ProtoReader into a LoginResponseBuilder, and build refuses to make the message unless resultCode
 * and userId are set. Encoding runs the other way: encodedSize and encode walk the same fields in
 * the same order and must agree byte for byte. The fields are tag 1 version, tag 2 result code,
 * tag 3 user id, tag 4 repeated LoginCsInfo entries and tag 5 optional attachment. Unrecognized
 * tags are kept as unknown fields, so a decode followed by an encode carries them through.
 */
package app.net.message;

import java.io.IOException;
import java.util.List;

import chat.protocol.LoginCsInfo;
import chat.protocol.LoginResultCode;
import chat.protocol.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class LoginResponse extends Message<LoginResponse, LoginResponse.LoginResponseBuilder> {

    /**
     * One adapter instance shared by all instances; the constructor hands it to the Message base
     * class.
     */
    public static final ProtoAdapter<LoginResponse> ADAPTER = new LoginResponseAdapter();
    public static final ProtocolVersion DEFAULT_VERSION_INFO;
    public static final LoginResultCode DEFAULT_RESULT_CODE;
    public static final Long DEFAULT_USER_ID = 0L;
    public static final Long DEFAULT_ATTACHMENT = 0L;

    /**
     * versionInfo and attachment may be null. resultCode and userId are non-null whenever the
     * message comes from build.
     */
    public final Long attachment;
    public final Long userId;
    public final LoginResultCode resultCode;
    /**
     * Filled from the builder's list, which starts empty, so a reply with no tag-4 entries holds
     * an empty list rather than null.
     */
    public final List<LoginCsInfo> loginCSInfo;
    public final ProtocolVersion versionInfo;

    static {
        DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;
        DEFAULT_RESULT_CODE = LoginResultCode.RESULT_CODE_OK;
    }

    public LoginResponse(final ProtocolVersion versionInfo,
                         final LoginResultCode resultCode, final Long userId,
                         final List<LoginCsInfo> loginCSInfo, final Long attachment, final ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.userId = userId;
        // Stores an unmodifiable copy, so later changes to the builder's or the caller's list do
        // not show through this message.
        this.loginCSInfo = Internal.immutableCopyOf("loginCSInfo", loginCSInfo);
        this.attachment = attachment;
    }

    /**
     * Copies every field back into a fresh builder. The list goes into a mutable copy, so adding
     * to builder.loginCSInfo cannot alter this message. Unknown fields are carried over, so
     * rebuilding keeps them.
     */
    public LoginResponseBuilder newBuilder() {
        LoginResponseBuilder builder = new LoginResponseBuilder();
        builder.attachment = attachment;
        builder.userId = userId;
        builder.resultCode = resultCode;
        builder.loginCSInfo = Internal.copyOf("loginCSInfo", loginCSInfo);
        builder.versionInfo = versionInfo;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Two replies are equal when their unknown bytes and all five fields match. The optional
     * fields go through Internal.equals, so two nulls compare equal. resultCode, userId and the
     * list are compared directly and so must be non-null.
     */
    public boolean equals(final Object other) {
        boolean bool = true;
        if (other != this) {
            if (!(other instanceof LoginResponse)) {
                bool = false;
            } else {
                final LoginResponse that = (LoginResponse) other;
                if ((!unknownFields().equals(((LoginResponse) that).unknownFields())) || (!Internal.equals(this.versionInfo, ((LoginResponse) that).versionInfo)) || (!this.resultCode.equals(((LoginResponse) that).resultCode)) || (!this.userId.equals(((LoginResponse) that).userId)) || (!this.loginCSInfo.equals(((LoginResponse) that).loginCSInfo)) || (!Internal.equals(this.attachment, ((LoginResponse) that).attachment)))
                    bool = false;
            }
        }
        return bool;
    };

    /**
     * The result is cached in the base class's hashCode field, where 0 means not yet computed, so
     * a true hash of 0 is simply recomputed on each call. Each step multiplies the running value
     * by 37 in wrapping int arithmetic and adds the next field's hash; a null optional field adds
     * 0.
     */
    public int hashCode() {
        int i = this.hashCode;
        if (i == 0) {
            i = 37 * (37 * (37 * (37 * (unknownFields().hashCode() * 37 + (this.versionInfo != null ?
                    this.versionInfo.hashCode() :
                    0)) + this.resultCode.hashCode()) + this.userId.hashCode()) + this.loginCSInfo.hashCode()) + (this.attachment != null ?
                    this.attachment.hashCode() :
                    0);
            this.hashCode = i;
        }
        return i;
    }

    /**
     * Every appended part starts with ", ", and replace(0, 2, ...) swaps the first ", " for the
     * type tag. resultCode is always appended, so the buffer is never shorter than two characters.
     * Example: no version, code X, userId 7, empty list and no attachment gives
     * RMLoginRsp{resultCode=X, userId=7}.
     */
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        if (this.versionInfo != null) {
            builder.append(", versionInfo=").append(this.versionInfo);
        }

        builder.append(", resultCode=").append(this.resultCode);
        builder.append(", userId=").append(this.userId);
        if (!this.loginCSInfo.isEmpty()) {
            builder.append(", loginCSInfo=").append(this.loginCSInfo);
        }
        if (this.attachment != null) {
            builder.append(", attachment=").append(this.attachment);
        }

        return builder.replace(0, 2, "RMLoginRsp{").append('}').toString();
    }

    private static final class LoginResponseAdapter extends ProtoAdapter<LoginResponse> {

        LoginResponseAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, LoginResponse.class);
        }

        /**
         * Must return exactly the number of bytes encode writes. Each term is the field's key plus
         * its payload. Example: userId 300 on tag 3 costs one key byte (3<<3 = 24) and two varint
         * bytes, 3 in all.
         */
        public int encodedSize(final LoginResponse value) {
            int j = 0;
            int k;
            if (value.versionInfo != null) {
                k = ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo);
            } else {
                k = 0;
            }
            int m = k + LoginResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode);
            int n = ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId);
            // Each list element adds its own key, length prefix and body, so an empty list adds 0.
            int i1 = LoginCsInfo.ADAPTER.asRepeated().encodedSizeWithTag(4, value.loginCSInfo);
            if (value.attachment != null) {
                j = ProtoAdapter.UINT64.encodedSizeWithTag(5, value.attachment);
            }

            // Unknown fields are already encoded bytes, so their raw length is added as is.
            return j + (i1 + (n + m)) + value.unknownFields().size();
        }

        /**
         * Writes the fields in tag order. versionInfo and attachment are skipped when null, while
         * resultCode and userId are always written.
         */
        public void encode(final ProtoWriter writer, final LoginResponse value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            LoginResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.userId);
            LoginCsInfo.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.loginCSInfo);
            if (value.attachment != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.attachment);
            }
            // Appends the retained unknown fields after the known ones, so they survive a decode
            // and re-encode.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads tag by tag until nextTag returns -1 at the end of this message. A scalar tag seen
         * twice keeps its last value, while each tag-4 occurrence appends one list element.
         */
        public LoginResponse decode(final ProtoReader reader) throws IOException {
            final LoginResponseBuilder builder = new LoginResponseBuilder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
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
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 4:
                        builder.loginCSInfo.add(LoginCsInfo.ADAPTER.decode(reader));
                        break;
                    case 5:
                        builder.setAttachment(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default:
                        // Any other tag is read with the raw adapter for its wire type and stored,
                        // so fields this code does not know pass through unchanged.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            // Closes the message scope opened by beginMessage; the token must be the one that call
            // returned.
            reader.endMessage(token);
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by decode or by callers. The public fields and the setters write the
     * same state, and build checks the required fields before making the immutable message.
     */
    public static final class LoginResponseBuilder extends Message.Builder<LoginResponse, LoginResponseBuilder> {

        public Long attachment;
        public Long userId;
        public ProtocolVersion versionInfo;
        public LoginResultCode resultCode;
        public List<LoginCsInfo> loginCSInfo = Internal.newMutableList();

        public LoginResponseBuilder setVersionInfo(final ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public LoginResponseBuilder setResultCode(final LoginResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public LoginResponseBuilder setUserId(final Long userId) {
            this.userId = userId;
            return this;
        }

        public LoginResponseBuilder setAttachment(final Long attachment) {
            this.attachment = attachment;
            return this;
        }

        public LoginResponse build() {
            // resultCode and userId are required. missingRequiredFields receives value/name pairs
            // and throws, naming each field that is null.
            if ((this.resultCode == null) || (this.userId == null)) {
                throw Internal.missingRequiredFields(new Object[]{this.resultCode, "resultCode", this.userId, "userId"});
            }
            return new LoginResponse(this.versionInfo, this.resultCode, this.userId, this.loginCSInfo, this.attachment, super.buildUnknownFields());
        }
    }
}

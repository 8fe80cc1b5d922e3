/*
 * Defines the immutable Wire message for a login response: protocol version, result code, server
 * time, login token, user id, client type, a repeated list of LoginCSInfo entries, ArchInfo and an
 * attachment number. ADAPTER turns it into protobuf bytes and back; decode() fills a
 * LoginResponseBuilder tag by tag, appending every tag-8 entry to the builder's list, and finishes
 * with build(). Field numbers run 1 to 4 and then 6 to 10, so a tag-5 field in the input ends up
 * among the unknown fields. resultCode, serverTime, loginToken, userId and clientType are
 * required; the list may be empty.
 */
package app.im.message;

import java.io.IOException;
import java.util.List;

import app.message.ArchInfo;
import app.message.ClientType;
import app.message.LoginCSInfo;
import app.message.ProtocolVersion;
import app.message.ResultCode;
import okio.ByteString;

public final class LoginResponse2 extends com.squareup.wire.Message<LoginResponse2, LoginResponse2.LoginResponseBuilder> {
    /**
     * One adapter instance shared by all messages of this type and passed to the Wire base class
     * by the constructor.
     */
    public static final com.squareup.wire.ProtoAdapter<LoginResponse2> ADAPTER = new LoginResponseAdapter();

    /**
     * Defaults are published as constants only; build() does not apply them, so an unset optional
     * field stays null.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;

    public static final ResultCode DEFAULT_RESULT_CODE = ResultCode.RESULT_CODE_OK;

    public static final Integer DEFAULT_SERVER_TIME = Integer.valueOf(0);

    public static final Long DEFAULT_USER_ID = Long.valueOf(0L);

    public static final ClientType DEFAULT_CLIENT_TYPE = ClientType.CLIENT_TYPE_ANDROID;

    public static final Long DEFAULT_ATTACHMENT = Long.valueOf(0L);

    public final ProtocolVersion versionInfo;

    public final ResultCode resultCode;

    public final Integer serverTime;

    public final String loginToken;

    public final Long userId;

    public final ClientType clientType;

    public final List<LoginCSInfo> loginCsInfo;

    public final ArchInfo archInfo;

    public final Long attachment;

    /**
     * Apart from the list, values are stored as given; required-field null checks happen only in
     * LoginResponseBuilder.build().
     */
    public LoginResponse2(ProtocolVersion versionInfo, ResultCode resultCode, Integer serverTime, String loginToken, Long userId, ClientType clientType, List<LoginCSInfo> loginCSInfo, ArchInfo archInfo, Long attachment, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.serverTime = serverTime;
        this.loginToken = loginToken;
        this.userId = userId;
        this.clientType = clientType;
        // The list is stored as an immutable copy, so later changes to the caller's or the
        // builder's list do not reach this message.
        this.loginCsInfo = com.squareup.wire.internal.Internal.immutableCopyOf("loginCSInfo", loginCSInfo);
        this.archInfo = archInfo;
        this.attachment = attachment;
    }

    @Override
    public LoginResponseBuilder newBuilder() {
        // Fields and unknown bytes are copied across so that building the result unchanged gives
        // an equal message.
        LoginResponseBuilder builder = new LoginResponseBuilder();
        builder.versionInfo = versionInfo;
        builder.resultCode = resultCode;
        builder.serverTime = serverTime;
        builder.loginToken = loginToken;
        builder.userId = userId;
        builder.clientType = clientType;
        // The immutable list is copied into a mutable one so the builder can append to it without
        // touching this message.
        builder.loginCsInfo = com.squareup.wire.internal.Internal.copyOf("loginCsInfo", loginCsInfo);
        builder.archInfo = archInfo;
        builder.attachment = attachment;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        boolean equals;
        if (other == this) {
            return true;
        }
        if (!(other instanceof LoginResponse2)) {
            return false;
        }
        LoginResponse2 o = (LoginResponse2) other;
        // Required fields, which build() rejects as null, use plain equals and optional ones use
        // Internal.equals so two nulls match. The list is compared with List.equals, so both
        // element order and element equality matter, and unknown fields must also match.
        if (unknownFields().equals(o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.versionInfo, o.versionInfo) && this.resultCode.equals(o.resultCode) && this.serverTime.equals(o.serverTime) && this.loginToken.equals(o.loginToken) && this.userId.equals(o.userId) && this.clientType.equals(o.clientType) && this.loginCsInfo.equals(o.loginCsInfo) && com.squareup.wire.internal.Internal.equals(this.archInfo, o.archInfo) && com.squareup.wire.internal.Internal.equals(this.attachment, o.attachment)) {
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
        int i3;
        // Seeded by the unknown-field hash and folded with multiplier 37 in declaration order;
        // null optional fields add 0 and the list adds its order-sensitive List.hashCode. Example:
        // with an unknown-field hash of 2 and versionInfo null, the first step gives 0 + 2 * 37 =
        // 74, then 74 * 37 = 2738 before resultCode's hash is added.
        int result = unknownFields().hashCode();
        if (this.versionInfo != null) {
            i3 = this.versionInfo.hashCode();
        } else {
            i3 = 0;
        }
        i2 = (((((((((((((i3 + (result * 37)) * 37) + this.resultCode.hashCode()) * 37) + this.serverTime.hashCode()) * 37) + this.loginToken.hashCode()) * 37) + this.userId.hashCode()) * 37) + this.clientType.hashCode()) * 37) + this.loginCsInfo.hashCode()) * 37;
        if (this.archInfo != null) {
            i3 = this.archInfo.hashCode();
        } else {
            i3 = 0;
        }
        i2 = (i3 + i2) * 37;
        if (this.attachment != null) {
            i = this.attachment.hashCode();
        }
        i += i2;
        // Caches the result; a result of exactly 0 is recomputed on each call because 0 means not
        // yet computed.
        this.hashCode = i;
        return i;
    }

    @Override
    public String toString() {
        // Each part begins with ", " so the final replace turns the first two characters into the
        // prefix; with versionInfo null the text starts "IMLoginRsp{resultCode=". The list appears
        // only when it has entries, and the required fields are appended unconditionally, so there
        // is always a leading ", " to replace.
        StringBuilder builder = new StringBuilder();
        if (this.versionInfo != null) {
            builder.append(", versionInfo=");
            builder.append(this.versionInfo);
        }
        builder.append(", resultCode=");
        builder.append(this.resultCode);
        builder.append(", serverTime=");
        builder.append(this.serverTime);
        builder.append(", loginToken=");
        builder.append(this.loginToken);
        builder.append(", userId=");
        builder.append(this.userId);
        builder.append(", clientType=");
        builder.append(this.clientType);
        if (!this.loginCsInfo.isEmpty()) {
            builder.append(", loginCSInfo=");
            builder.append(this.loginCsInfo);
        }
        if (this.archInfo != null) {
            builder.append(", archInfo=");
            builder.append(this.archInfo);
        }
        if (this.attachment != null) {
            builder.append(", attachment=");
            builder.append(this.attachment);
        }
        return builder.replace(0, 2, "IMLoginRsp{").append('}').toString();
    }

    /**
     * Declares the message's wire encoding as length-delimited, the form protobuf uses for
     * embedded messages.
     */
    private static final class LoginResponseAdapter extends com.squareup.wire.ProtoAdapter<LoginResponse2> {
        LoginResponseAdapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, LoginResponse2.class);
        }

        @Override
        public int encodedSize(LoginResponse2 value) {
            // Mirrors encode() field for field, under the same null checks, and adds the raw
            // unknown-field length; the repeated adapter sums the tagged size of each list
            // element, so an empty list contributes 0.
            int i;
            int i2 = 0;
            if (value.versionInfo != null) {
                i = ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo);
            } else {
                i = 0;
            }
            int encodedSizeWithTag = (((((ResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode) + i) + com.squareup.wire.ProtoAdapter.INT32.encodedSizeWithTag(3, value.serverTime)) + com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(4, value.loginToken)) + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(6, value.userId)) + ClientType.ADAPTER.encodedSizeWithTag(7, value.clientType)) + LoginCSInfo.ADAPTER.asRepeated().encodedSizeWithTag(8, value.loginCsInfo);
            if (value.archInfo != null) {
                i = ArchInfo.ADAPTER.encodedSizeWithTag(9, value.archInfo);
            } else {
                i = 0;
            }
            encodedSizeWithTag += i;
            if (value.attachment != null) {
                i2 = com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(10, value.attachment);
            }
            return encodedSizeWithTag + i2 + value.unknownFields().size();
        }

        @Override
        public void encode(com.squareup.wire.ProtoWriter writer, LoginResponse2 value) throws IOException {
            // Fields go out in tag order; this adapter never writes tag 5. The repeated adapter
            // writes each list entry as its own tag-8 field, and the unknown bytes come last so
            // unrecognised tags survive a round trip.
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            ResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            com.squareup.wire.ProtoAdapter.INT32.encodeWithTag(writer, 3, value.serverTime);
            com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 4, value.loginToken);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.userId);
            ClientType.ADAPTER.encodeWithTag(writer, 7, value.clientType);
            LoginCSInfo.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.loginCsInfo);
            if (value.archInfo != null) {
                ArchInfo.ADAPTER.encodeWithTag(writer, 9, value.archInfo);
            }
            if (value.attachment != null) {
                com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 10, value.attachment);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LoginResponse2 decode(com.squareup.wire.ProtoReader reader) throws IOException {
            LoginResponseBuilder builder = new LoginResponseBuilder();
            // The token bounds this message's bytes: nextTag() returns -1 at its end, and
            // endMessage(token) must run before build() so the reader returns to the enclosing
            // message.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    reader.endMessage(token);
                    // build() throws here if any required field never arrived.
                    return builder.build();
                }
                // Enum values this client does not know are kept as unknown fields.
                switch (nextTag) {
                    case 1:
                        try {
                            // For single-valued tags a repeat just calls the setter again, so the
                            // last occurrence wins.
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
                            // The raw enum number from the exception is stored back as a VARINT
                            // unknown field so encode() reproduces it.
                            builder.addUnknownField(nextTag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf(e.value));
                            break;
                        }
                    case 2:
                        try {
                            builder.setResultCode(ResultCode.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e2) {
                            builder.addUnknownField(nextTag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf(e2.value));
                            break;
                        }
                    case 3:
                        builder.setServerTime(com.squareup.wire.ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.setLoginToken(com.squareup.wire.ProtoAdapter.STRING.decode(reader));
                        break;
                    case 6:
                        builder.setUserId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 7:
                        try {
                            builder.setClientType(ClientType.ADAPTER.decode(reader));
                            break;
                        } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e3) {
                            builder.addUnknownField(nextTag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf(e3.value));
                            break;
                        }
                    case 8:
                        // Each tag-8 occurrence decodes one LoginCSInfo and appends it, keeping
                        // input order; nothing clears the list, so entries accumulate across
                        // occurrences.
                        builder.loginCsInfo.add(LoginCSInfo.ADAPTER.decode(reader));
                        break;
                    case 9:
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    case 10:
                        builder.setAttachment(com.squareup.wire.ProtoAdapter.UINT64.decode(reader));
                        break;
                    default:
                        // Covers every tag not handled above, tag 5 included; the value is read
                        // with the raw adapter for its wire type and kept as an unknown field.
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
        }
    }

    /**
     * Mutable accumulator; decode() fills it through the setters and, for the list, by adding to
     * loginCsInfo directly.
     */
    public static final class LoginResponseBuilder extends com.squareup.wire.Message.Builder<LoginResponse2, LoginResponseBuilder> {
        public ProtocolVersion versionInfo;

        public ResultCode resultCode;

        public Integer serverTime;

        public String loginToken;

        public Long userId;

        public ClientType clientType;

        /**
         * Starts as an empty mutable list; it has no setter, so callers add entries to this field
         * directly.
         */
        public List<LoginCSInfo> loginCsInfo = com.squareup.wire.internal.Internal.newMutableList();

        public ArchInfo archInfo;

        public Long attachment;

        public LoginResponseBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public LoginResponseBuilder setResultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public LoginResponseBuilder setServerTime(Integer serverTime) {
            this.serverTime = serverTime;
            return this;
        }

        public LoginResponseBuilder setLoginToken(String loginToken) {
            this.loginToken = loginToken;
            return this;
        }

        public LoginResponseBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public LoginResponseBuilder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        public LoginResponseBuilder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
            return this;
        }

        public LoginResponseBuilder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        @Override
        public LoginResponse2 build() {
            // These five are mandatory; versionInfo, archInfo and attachment may stay null, and an
            // empty list is accepted. missingRequiredFields names each null value among the pairs
            // given.
            if (this.resultCode == null || this.serverTime == null || this.loginToken == null || this.userId == null || this.clientType == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(this.resultCode, "resultCode", this.serverTime, "serverTime", this.loginToken, "loginToken", this.userId, "userId", this.clientType, "clientType");
            }
            // The list goes to the constructor, which makes its own immutable copy, so the builder
            // can keep being changed afterwards without affecting the built message.
            return new LoginResponse2(this.versionInfo, this.resultCode, this.serverTime, this.loginToken, this.userId, this.clientType, this.loginCsInfo, this.archInfo, this.attachment, super.buildUnknownFields());
        }
    }
}

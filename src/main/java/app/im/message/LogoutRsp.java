/*
 * Models a logout reply as an immutable Wire protobuf message that carries an optional protocol
 * version, a required result code, a required numeric token and an optional nested ArchInfo. The
 * nested adapter converts instances to and from protobuf bytes. The builder collects fields and
 * checks that the result code and token are present, and newBuilder copies an instance back into a
 * builder for editing. Decoding only returns through build(), so a byte stream that lacks field 2
 * or 3 fails instead of producing a message. Fields under unrecognised tags are kept as raw bytes
 * and written back on encode, so they survive a decode and re-encode.
 */
package app.im.message;

import app.message.ArchInfo;
import app.message.ProtocolVersion;
import app.message.ResultCode;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import java.io.IOException;

import okio.ByteString;

public final class LogoutRsp extends Message<LogoutRsp, LogoutRsp.LogoutRspBuilder> {
    /**
     * One adapter shared by every instance; the constructor hands it to the Message base, which
     * serialises through it.
     */
    public static final ProtoAdapter<LogoutRsp> ADAPTER = new LogoutRspAdapter();
    /**
     * These defaults are declared but not filled in by the builder or the adapter, so an unset
     * required field stays null and build() rejects it.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;
    public static final ResultCode DEFAULT_RESULT_CODE = ResultCode.RESULT_CODE_OK;
    public static final Long DEFAULT_TOKEN = 0L;
    /**
     版本号标识
     */
    public final ProtocolVersion versionInfo;
    /**
     返回码
     */
    public final ResultCode resultCode;
    /**
     token
     */
    public final Long token;
    /**
     * Optional nested message under tag 4. Null means absent: encode and encodedSize skip it,
     * hashCode counts it as 0 and toString leaves it out.
     */
    public final ArchInfo archInfo;

    /**
     * Stores the values without checks. Callers other than build() must pass a non-null resultCode
     * and token, because equals, hashCode and encode dereference them.
     */
    public LogoutRsp(ProtocolVersion versionInfo, ResultCode resultCode, Long token, ArchInfo archInfo, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.token = token;
        this.archInfo = archInfo;
    }

    @Override
    public LogoutRspBuilder newBuilder() {
        // Copies each field and the retained unknown bytes into a fresh builder, so edits made
        // through the builder leave this immutable instance as it was.
        LogoutRspBuilder builder = new LogoutRspBuilder();
        builder.versionInfo = versionInfo;
        builder.resultCode = resultCode;
        builder.token = token;
        builder.archInfo = archInfo;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof LogoutRsp)) {
            return false;
        } else {
            LogoutRsp o = (LogoutRsp)other;
            // Two instances are equal only when the unknown bytes and all four fields match.
            // versionInfo and archInfo are compared null-safely, while resultCode and token rely
            // on being non-null, as build() ensures.
            return !unknownFields().equals(o.unknownFields()) || !Internal.equals(this.versionInfo, o.versionInfo) || !this.resultCode.equals(o.resultCode) || !this.token.equals(o.token) || !Internal.equals(this.archInfo, o.archInfo) ? false : true;
        }
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed; a
        // result that happens to be 0 is recomputed on each call.
        int result = this.hashCode;
        if (result == 0) {
            // Folds the parts in field order with multiplier 37, with null optionals counting as
            // 0. With unknown-bytes hash h, no version, resultCode hash r, token 5 and no
            // archInfo, this gives 1874161*h + 1369*r + 185, wrapping on int overflow.
            result = (((unknownFields().hashCode() * 37 + (this.versionInfo != null ? this.versionInfo.hashCode() : 0)) * 37 + this.resultCode.hashCode()) * 37 + this.token.hashCode()) * 37 + (this.archInfo != null ? this.archInfo.hashCode() : 0);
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

        builder.append(", resultCode=").append(this.resultCode);
        builder.append(", token=").append(this.token);
        if (this.archInfo != null) {
            builder.append(", archInfo=").append(this.archInfo);
        }

        // Each part is appended with a leading ", ", and resultCode is always appended, so
        // replacing the first two characters gives for example IMLogoutRsp{resultCode=...,
        // token=5}.
        return builder.replace(0, 2, "IMLogoutRsp{").append('}').toString();
    }

    private static final class LogoutRspAdapter extends ProtoAdapter<LogoutRsp> {
        LogoutRspAdapter() {
            // Declared length-delimited, so when this message is nested in another it is written
            // as a byte length followed by the encoded body.
            super(FieldEncoding.LENGTH_DELIMITED, LogoutRsp.class);
        }

        @Override
        public int encodedSize(LogoutRsp value) {
            // Must add up to exactly the bytes that encode writes, because a nested copy's length
            // prefix is taken from it. A tag below 16 costs one key byte, so token 300 under tag 3
            // takes 1 + 2 = 3 bytes.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0) + ResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode) + UINT64.encodedSizeWithTag(3, value.token) + (value.archInfo != null ? ArchInfo.ADAPTER.encodedSizeWithTag(4, value.archInfo) : 0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, LogoutRsp value) throws IOException {
            // Optional fields are written only when set, required ones always, and the retained
            // unknown bytes are appended verbatim at the end.
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }

            ResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            UINT64.encodeWithTag(writer, 3, value.token);
            if (value.archInfo != null) {
                ArchInfo.ADAPTER.encodeWithTag(writer, 4, value.archInfo);
            }

            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LogoutRsp decode(ProtoReader reader) throws IOException {
            LogoutRsp.LogoutRspBuilder builder = new LogoutRsp.LogoutRspBuilder();
            // This local token is the reader's marker for the current message and is unrelated to
            // the token field; endMessage needs it to close this message's scope.
            long token = reader.beginMessage();

            while(true) {
                // nextTag returns -1 once this message's bytes are used up, which is the only
                // normal way out of the loop.
                int tag = reader.nextTag();
                switch(tag) {
                    case -1:
                        reader.endMessage(token);
                        return builder.build();
                    case 1:
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // A number with no matching enum constant is kept as a raw varint
                            // unknown field instead of failing, so it is re-emitted on encode,
                            // while versionInfo stays null.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
                        }
                        break;
                    case 2:
                        try {
                            builder.setResultCode(ResultCode.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // Same fallback as for tag 1, but resultCode is required, so an
                            // unrecognised code leaves it null and build() then throws.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
                        }
                        break;
                    case 3:
                        // If a scalar tag appears more than once, each occurrence overwrites the
                        // previous one, so the last value wins.
                        builder.setToken(UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    default:
                        // Any other tag is read with the raw adapter for its wire type and kept.
                        // Reading it also moves the reader past its bytes, so the loop can go on.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
        }
    }

    public static final class LogoutRspBuilder extends Message.Builder<LogoutRsp, LogoutRsp.LogoutRspBuilder> {
        public ProtocolVersion versionInfo;
        public ResultCode resultCode;
        public Long token;
        public ArchInfo archInfo;

        public LogoutRspBuilder() {
        }

        public LogoutRsp.LogoutRspBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public LogoutRsp.LogoutRspBuilder setResultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public LogoutRsp.LogoutRspBuilder setToken(Long token) {
            this.token = token;
            return this;
        }

        public LogoutRsp.LogoutRspBuilder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
            return this;
        }

        @Override
        public LogoutRsp build() {
            // The array pairs each value with its field name so that the thrown exception can list
            // the ones left null.
            if (this.resultCode == null || this.token == null) {
                throw Internal.missingRequiredFields(new Object[]{this.resultCode, "resultCode", this.token, "token"});
            } else {
                return new LogoutRsp(this.versionInfo, this.resultCode, this.token, this.archInfo, super.buildUnknownFields());
            }
        }
    }
}

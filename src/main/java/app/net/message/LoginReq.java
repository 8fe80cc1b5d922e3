/*
 * Holds a login or reconnect request with a protocol version, user id, login token, client type,
 * kddi type, room id and an attachment number, and converts it to and from the wire format.
 * versionInfo and attachment are optional and are null-checked wherever they are used. The other
 * five fields are required by build(), and equals, hashCode and toString read them without null
 * checks on that basis. The decode loop fills the builder tag by tag, keeps unrecognised tags as
 * unknown fields for re-encoding, and calls build() at the end. An enum number with no matching
 * constant leaves its field null, so a request whose client type or kddi type has no matching
 * constant fails in build(), even though the tag was present.
 */
package app.net.message;

import java.io.IOException;

import chat.protocol.CarrierType;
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
用于用户标记登陆或者重连
 */
public final class LoginReq extends Message<LoginReq, LoginReq.LoginReqBuilder> {
    public static final ProtoAdapter<LoginReq> ADAPTER = new ProtoAdapter_LoginReq();

    public static final ProtocolVersion DEFAULT_VERSION = ProtocolVersion.VERSION_01;

    public static final Long DEFAULT_USER_ID = 0L;

    public static final ClientType DEFAULT_CLIENT_TYPE = ClientType.CLIENT_TYPE_ANDROID;

    public static final CarrierType DEFAULT_KDDI_TYPE = CarrierType.CHINA_TELECOM;

    public static final Long DEFAULT_ROOM_ID = 0L;

    public static final Long DEFAULT_ATTACHMENT = 0L;

    /**
     *
 * 协议版本
     */
    public final ProtocolVersion versionInfo;

    /**
     *
 * 用户id
     */
    public final Long userId;


    /**
     *
 * 登陆验证码
     */
    public final String loginToken;


    /**
     *
 * 客户端类型
     */
    public final ClientType clientType;


    /**
     *
 * kddi 渠道类型
     */
    public final CarrierType kddiType;


    /**
     *
 * 房间id
     */
    public final Long roomId;


    /**
     *
 * 附加信息
     */
    public final Long attachment;

    /**
     * build() checks the five required values before calling this; unknownFields carries the raw
     * bytes of unrecognised tags and of unmatched enum numbers.
     */
    public LoginReq(ProtocolVersion versionInfo, Long userId, String loginToken, ClientType clientType, CarrierType kddiType, Long roomId, Long attachment, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.loginToken = loginToken;
        this.clientType = clientType;
        this.kddiType = kddiType;
        this.roomId = roomId;
        this.attachment = attachment;
    }

    @Override
    public LoginReqBuilder newBuilder() {
        // Copies every value, including null optional fields, plus the unknown fields, so calling
        // build() on an untouched builder yields an equal message.
        LoginReqBuilder builder = new LoginReqBuilder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.loginToken = loginToken;
        builder.clientType = clientType;
        builder.kddiType = kddiType;
        builder.roomId = roomId;
        builder.attachment = attachment;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LoginReq)) return false;
        LoginReq o = (LoginReq) other;
        // Plain equals on the five required fields relies on build() having rejected nulls, while
        // Internal.equals treats two nulls as equal for versionInfo and attachment.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(versionInfo, o.versionInfo)
                && userId.equals(o.userId)
                && loginToken.equals(o.loginToken)
                && clientType.equals(o.clientType)
                && kddiType.equals(o.kddiType)
                && roomId.equals(o.roomId)
                && Internal.equals(attachment, o.attachment);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field, with 0 meaning not yet computed; null
        // optional fields add 0 to the 37-multiply chain.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (versionInfo != null ? versionInfo.hashCode() : 0);
            result = result * 37 + userId.hashCode();
            result = result * 37 + loginToken.hashCode();
            result = result * 37 + clientType.hashCode();
            result = result * 37 + kddiType.hashCode();
            result = result * 37 + roomId.hashCode();
            result = result * 37 + (attachment != null ? attachment.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Optional fields are omitted when null, and the separator of the first printed field is
        // replaced by the label, so the text starts "RMLoginReq{userId=".
        if (versionInfo != null) builder.append(", versionInfo=").append(versionInfo);
        builder.append(", userId=").append(userId);
        builder.append(", loginToken=").append(loginToken);
        builder.append(", clientType=").append(clientType);
        builder.append(", kddiType=").append(kddiType);
        builder.append(", roomId=").append(roomId);
        if (attachment != null) builder.append(", attachment=").append(attachment);
        return builder.replace(0, 2, "RMLoginReq{").append('}').toString();
    }

    private static final class ProtoAdapter_LoginReq extends ProtoAdapter<LoginReq> {
        ProtoAdapter_LoginReq() {
            super(FieldEncoding.LENGTH_DELIMITED, LoginReq.class);
        }

        @Override
        public int encodedSize(LoginReq value) {
            // Each term must match what encode writes for the same tag, since an enclosing message
            // uses the total as a length prefix; null optional fields contribute 0.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                    + (ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId))
                    + (ProtoAdapter.STRING.encodedSizeWithTag(3, value.loginToken))
                    + ClientType.ADAPTER.encodedSizeWithTag(4, value.clientType)
                    + CarrierType.ADAPTER.encodedSizeWithTag(5, value.kddiType)
                    + (ProtoAdapter.UINT64.encodedSizeWithTag(6, value.roomId))
                    + (value.attachment != null ? ProtoAdapter.UINT64.encodedSizeWithTag(7, value.attachment) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, LoginReq value) throws IOException {
            // Fields go out in tag order 1 to 7, with versionInfo and attachment written only when
            // set, and the unknown-field bytes follow last.
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.loginToken);
            ClientType.ADAPTER.encodeWithTag(writer, 4, value.clientType);
            CarrierType.ADAPTER.encodeWithTag(writer, 5, value.kddiType);
            ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.roomId);
            if (value.attachment != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.attachment);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LoginReq decode(ProtoReader reader) throws IOException {
            LoginReqBuilder builder = new LoginReqBuilder();
            long token = reader.beginMessage();
            // Reads until nextTag returns -1; a tag seen twice keeps its last value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An unmatched version number is kept as an unknown varint under tag 1
                            // while versionInfo stays null, which build() allows.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 2:
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setLoginToken(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4: {
                        try {
                            builder.setClientType(ClientType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An unmatched client type number is kept the same way, but clientType
                            // then stays null, so build() throws for this required field.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 5: {
                        try {
                            builder.setKddiType(CarrierType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // Same for kddiType: an unmatched number is kept under tag 5, and
                            // build() then throws because kddiType is required.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 6:
                        builder.setRoomId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 7:
                        // UINT64 is decoded into a Long, so values above Long.MAX_VALUE read as
                        // negative.
                        builder.setAttachment(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Tags other than 1 to 7 are read in raw form and kept for re-encoding.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                    }
                }
            }
            reader.endMessage(token);
            // Throws when userId, loginToken, clientType, kddiType or roomId is still null after
            // all tags have been read.
            return builder.build();
        }
    }

    /**
     * Collects values for a LoginReq; its fields are public, so newBuilder assigns them directly,
     * while decode goes through the setters.
     */
    public static final class LoginReqBuilder extends Message.Builder<LoginReq, LoginReqBuilder> {
        public ProtocolVersion versionInfo;

        public Long userId;

        public String loginToken;

        public ClientType clientType;

        public CarrierType kddiType;

        public Long roomId;

        public Long attachment;

        /**
         *
 * 协议版本
         */
        public LoginReqBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        /**
         *
 * 用户id
         */
        public LoginReqBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        /**
         *
 * 登陆验证码
         */
        public LoginReqBuilder setLoginToken(String loginToken) {
            this.loginToken = loginToken;
            return this;
        }

        /**
         *
 * 客户端类型
         */
        public LoginReqBuilder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        /**
         *
 * kddi 渠道类型
         */
        public LoginReqBuilder setKddiType(CarrierType kddiType) {
            this.kddiType = kddiType;
            return this;
        }

        /**
         *
 * 房间id
         */
        public LoginReqBuilder setRoomId(Long roomId) {
            this.roomId = roomId;
            return this;
        }

        /**
         *
 * 附加信息
         */
        public LoginReqBuilder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        @Override
        public LoginReq build() {
            // versionInfo and attachment are optional and are not checked here.
            if (userId == null
                    || loginToken == null
                    || clientType == null
                    || kddiType == null
                    || roomId == null) {
                // The exception names each required field that is still null.
                throw Internal.missingRequiredFields(userId, "userId", loginToken, "loginToken", clientType, "clientType", kddiType, "kddiType", roomId, "roomId");
            }
            return new LoginReq(versionInfo, userId, loginToken, clientType, kddiType, roomId, attachment, super.buildUnknownFields());
        }
    }
}

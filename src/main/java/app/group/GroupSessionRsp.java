package app.group;

import app.message.GroupSessionInfo;
import app.message.ResultCode;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * The IM server's answer to GroupSessionReq: one entry per group session.
 * No .proto file came with the code: tags are numbered in field order; every field is optional.
 */
public final class GroupSessionRsp extends Message<GroupSessionRsp, GroupSessionRsp.Builder> {
    public static final ProtoAdapter<GroupSessionRsp> ADAPTER = new ProtoAdapter_GroupSessionRsp();

    public final Long token;
    public final ResultCode resultCode;
    public final List<GroupSessionInfo> sessionInfo;

    public GroupSessionRsp(Long token, ResultCode resultCode, List<GroupSessionInfo> sessionInfo, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.token = token;
        this.resultCode = resultCode;
        this.sessionInfo = Internal.immutableCopyOf("sessionInfo", sessionInfo);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.token = token;
        builder.resultCode = resultCode;
        builder.sessionInfo = Internal.copyOf("sessionInfo", sessionInfo);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public static final class Builder extends Message.Builder<GroupSessionRsp, Builder> {
        public Long token;
        public ResultCode resultCode;
        public List<GroupSessionInfo> sessionInfo;

        public Builder() {
            sessionInfo = Internal.newMutableList();
        }

        public Builder token(Long token) {
            this.token = token;
            return this;
        }

        public Builder resultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder sessionInfo(List<GroupSessionInfo> sessionInfo) {
            Internal.checkElementsNotNull(sessionInfo);
            this.sessionInfo = sessionInfo;
            return this;
        }

        @Override
        public GroupSessionRsp build() {
            return new GroupSessionRsp(token, resultCode, sessionInfo, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_GroupSessionRsp extends ProtoAdapter<GroupSessionRsp> {
        ProtoAdapter_GroupSessionRsp() {
            super(FieldEncoding.LENGTH_DELIMITED, GroupSessionRsp.class);
        }

        @Override
        public int encodedSize(GroupSessionRsp value) {
            return (value.token != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.token) : 0)
                    + (value.resultCode != null ? ResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode) : 0)
                    + GroupSessionInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.sessionInfo)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GroupSessionRsp value) throws IOException {
            if (value.token != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.token);
            }
            if (value.resultCode != null) {
                ResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            }
            GroupSessionInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.sessionInfo);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GroupSessionRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.token(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2:
                        try {
                            builder.resultCode(ResultCode.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 3: builder.sessionInfo.add(GroupSessionInfo.ADAPTER.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public GroupSessionRsp redact(GroupSessionRsp value) {
            return value;
        }

        @Override
        public String toString(GroupSessionRsp value) {
            return "GroupSessionRsp{" + "token=" + value.token + ", resultCode=" + value.resultCode + ", sessionInfo=" + value.sessionInfo + "}";
        }
    }
}

package app.group;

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
 * The IM server's answer to GroupUnreadReq: a list of group messages.
 * No .proto file came with the code: tags are numbered in field order; every field is optional.
 */
public final class GroupUnreadResponse extends Message<GroupUnreadResponse, GroupUnreadResponse.Builder> {
    public static final ProtoAdapter<GroupUnreadResponse> ADAPTER = new ProtoAdapter_GroupUnreadResponse();

    public final Long token;
    public final ResultCode resultCode;
    public final List<IMGroupMessage> msgList;

    public GroupUnreadResponse(Long token, ResultCode resultCode, List<IMGroupMessage> msgList, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.token = token;
        this.resultCode = resultCode;
        this.msgList = Internal.immutableCopyOf("msgList", msgList);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.token = token;
        builder.resultCode = resultCode;
        builder.msgList = Internal.copyOf("msgList", msgList);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public static final class Builder extends Message.Builder<GroupUnreadResponse, Builder> {
        public Long token;
        public ResultCode resultCode;
        public List<IMGroupMessage> msgList;

        public Builder() {
            msgList = Internal.newMutableList();
        }

        public Builder token(Long token) {
            this.token = token;
            return this;
        }

        public Builder resultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder msgList(List<IMGroupMessage> msgList) {
            Internal.checkElementsNotNull(msgList);
            this.msgList = msgList;
            return this;
        }

        @Override
        public GroupUnreadResponse build() {
            return new GroupUnreadResponse(token, resultCode, msgList, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_GroupUnreadResponse extends ProtoAdapter<GroupUnreadResponse> {
        ProtoAdapter_GroupUnreadResponse() {
            super(FieldEncoding.LENGTH_DELIMITED, GroupUnreadResponse.class);
        }

        @Override
        public int encodedSize(GroupUnreadResponse value) {
            return (value.token != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.token) : 0)
                    + (value.resultCode != null ? ResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode) : 0)
                    + IMGroupMessage.ADAPTER.asRepeated().encodedSizeWithTag(3, value.msgList)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GroupUnreadResponse value) throws IOException {
            if (value.token != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.token);
            }
            if (value.resultCode != null) {
                ResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            }
            IMGroupMessage.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.msgList);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GroupUnreadResponse decode(ProtoReader reader) throws IOException {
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
                    case 3: builder.msgList.add(IMGroupMessage.ADAPTER.decode(reader)); break;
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
        public GroupUnreadResponse redact(GroupUnreadResponse value) {
            return value;
        }

        @Override
        public String toString(GroupUnreadResponse value) {
            return "GroupUnreadResponse{" + "token=" + value.token + ", resultCode=" + value.resultCode + ", msgList=" + value.msgList + "}";
        }
    }
}

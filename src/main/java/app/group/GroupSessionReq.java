package app.group;

import app.message.ProtocolVersion;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * Asks the IM server for the sessions of the user's groups (or of one group).
 * No .proto file came with the code: tags are numbered in field order; every field is optional.
 */
public final class GroupSessionReq extends Message<GroupSessionReq, GroupSessionReq.Builder> {
    public static final ProtoAdapter<GroupSessionReq> ADAPTER = new ProtoAdapter_GroupSessionReq();

    public final ProtocolVersion version;
    public final Long seqId;
    public final Long userId;
    public final Long groupId;
    public final Integer groupMsgType;

    public GroupSessionReq(ProtocolVersion version, Long seqId, Long userId, Long groupId, Integer groupMsgType, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.seqId = seqId;
        this.userId = userId;
        this.groupId = groupId;
        this.groupMsgType = groupMsgType;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.version = version;
        builder.seqId = seqId;
        builder.userId = userId;
        builder.groupId = groupId;
        builder.groupMsgType = groupMsgType;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public static final class Builder extends Message.Builder<GroupSessionReq, Builder> {
        public ProtocolVersion version;
        public Long seqId;
        public Long userId;
        public Long groupId;
        public Integer groupMsgType;

        public Builder() {
        }

        public Builder version(ProtocolVersion version) {
            this.version = version;
            return this;
        }

        public Builder seqId(Long seqId) {
            this.seqId = seqId;
            return this;
        }

        public Builder userId(Long userId) {
            this.userId = userId;
            return this;
        }

        public Builder groupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder groupMsgType(Integer groupMsgType) {
            this.groupMsgType = groupMsgType;
            return this;
        }

        @Override
        public GroupSessionReq build() {
            return new GroupSessionReq(version, seqId, userId, groupId, groupMsgType, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_GroupSessionReq extends ProtoAdapter<GroupSessionReq> {
        ProtoAdapter_GroupSessionReq() {
            super(FieldEncoding.LENGTH_DELIMITED, GroupSessionReq.class);
        }

        @Override
        public int encodedSize(GroupSessionReq value) {
            return (value.version != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.version) : 0)
                    + (value.seqId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.seqId) : 0)
                    + (value.userId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId) : 0)
                    + (value.groupId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.groupId) : 0)
                    + (value.groupMsgType != null ? ProtoAdapter.UINT32.encodedSizeWithTag(5, value.groupMsgType) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GroupSessionReq value) throws IOException {
            if (value.version != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.version);
            }
            if (value.seqId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.seqId);
            }
            if (value.userId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.userId);
            }
            if (value.groupId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.groupId);
            }
            if (value.groupMsgType != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.groupMsgType);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GroupSessionReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        try {
                            builder.version(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 2: builder.seqId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 3: builder.userId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 4: builder.groupId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 5: builder.groupMsgType(ProtoAdapter.UINT32.decode(reader)); break;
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
        public GroupSessionReq redact(GroupSessionReq value) {
            return value;
        }

        @Override
        public String toString(GroupSessionReq value) {
            return "GroupSessionReq{" + "version=" + value.version + ", seqId=" + value.seqId + ", userId=" + value.userId + ", groupId=" + value.groupId + ", groupMsgType=" + value.groupMsgType + "}";
        }
    }
}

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
 * Asks the IM server for group messages: type 1 history (older than maxId), type 2 new ones (after maxId).
 * No .proto file came with the code: tags are numbered in field order; every field is optional.
 */
public final class GroupUnreadReq extends Message<GroupUnreadReq, GroupUnreadReq.Builder> {
    public static final ProtoAdapter<GroupUnreadReq> ADAPTER = new ProtoAdapter_GroupUnreadReq();

    public final ProtocolVersion version;
    public final Integer type;
    public final Long userId;
    public final Long groupId;
    public final Long maxId;
    public final Long readId;
    public final Integer msgNum;
    public final Integer groupMsgType;
    public final Integer filterSystemMsg;
    public final Long seqId;

    public GroupUnreadReq(ProtocolVersion version, Integer type, Long userId, Long groupId, Long maxId, Long readId, Integer msgNum, Integer groupMsgType, Integer filterSystemMsg, Long seqId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.type = type;
        this.userId = userId;
        this.groupId = groupId;
        this.maxId = maxId;
        this.readId = readId;
        this.msgNum = msgNum;
        this.groupMsgType = groupMsgType;
        this.filterSystemMsg = filterSystemMsg;
        this.seqId = seqId;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.version = version;
        builder.type = type;
        builder.userId = userId;
        builder.groupId = groupId;
        builder.maxId = maxId;
        builder.readId = readId;
        builder.msgNum = msgNum;
        builder.groupMsgType = groupMsgType;
        builder.filterSystemMsg = filterSystemMsg;
        builder.seqId = seqId;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public static final class Builder extends Message.Builder<GroupUnreadReq, Builder> {
        public ProtocolVersion version;
        public Integer type;
        public Long userId;
        public Long groupId;
        public Long maxId;
        public Long readId;
        public Integer msgNum;
        public Integer groupMsgType;
        public Integer filterSystemMsg;
        public Long seqId;

        public Builder() {
        }

        public Builder version(ProtocolVersion version) {
            this.version = version;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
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

        public Builder maxId(Long maxId) {
            this.maxId = maxId;
            return this;
        }

        public Builder readId(Long readId) {
            this.readId = readId;
            return this;
        }

        public Builder msgNum(Integer msgNum) {
            this.msgNum = msgNum;
            return this;
        }

        public Builder groupMsgType(Integer groupMsgType) {
            this.groupMsgType = groupMsgType;
            return this;
        }

        public Builder filterSystemMsg(Integer filterSystemMsg) {
            this.filterSystemMsg = filterSystemMsg;
            return this;
        }

        public Builder seqId(Long seqId) {
            this.seqId = seqId;
            return this;
        }

        @Override
        public GroupUnreadReq build() {
            return new GroupUnreadReq(version, type, userId, groupId, maxId, readId, msgNum, groupMsgType, filterSystemMsg, seqId, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_GroupUnreadReq extends ProtoAdapter<GroupUnreadReq> {
        ProtoAdapter_GroupUnreadReq() {
            super(FieldEncoding.LENGTH_DELIMITED, GroupUnreadReq.class);
        }

        @Override
        public int encodedSize(GroupUnreadReq value) {
            return (value.version != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.version) : 0)
                    + (value.type != null ? ProtoAdapter.UINT32.encodedSizeWithTag(2, value.type) : 0)
                    + (value.userId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.userId) : 0)
                    + (value.groupId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.groupId) : 0)
                    + (value.maxId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(5, value.maxId) : 0)
                    + (value.readId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(6, value.readId) : 0)
                    + (value.msgNum != null ? ProtoAdapter.UINT32.encodedSizeWithTag(7, value.msgNum) : 0)
                    + (value.groupMsgType != null ? ProtoAdapter.UINT32.encodedSizeWithTag(8, value.groupMsgType) : 0)
                    + (value.filterSystemMsg != null ? ProtoAdapter.UINT32.encodedSizeWithTag(9, value.filterSystemMsg) : 0)
                    + (value.seqId != null ? ProtoAdapter.UINT64.encodedSizeWithTag(10, value.seqId) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GroupUnreadReq value) throws IOException {
            if (value.version != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.version);
            }
            if (value.type != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.type);
            }
            if (value.userId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.userId);
            }
            if (value.groupId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.groupId);
            }
            if (value.maxId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.maxId);
            }
            if (value.readId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.readId);
            }
            if (value.msgNum != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 7, value.msgNum);
            }
            if (value.groupMsgType != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.groupMsgType);
            }
            if (value.filterSystemMsg != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 9, value.filterSystemMsg);
            }
            if (value.seqId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 10, value.seqId);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GroupUnreadReq decode(ProtoReader reader) throws IOException {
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
                    case 2: builder.type(ProtoAdapter.UINT32.decode(reader)); break;
                    case 3: builder.userId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 4: builder.groupId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 5: builder.maxId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 6: builder.readId(ProtoAdapter.UINT64.decode(reader)); break;
                    case 7: builder.msgNum(ProtoAdapter.UINT32.decode(reader)); break;
                    case 8: builder.groupMsgType(ProtoAdapter.UINT32.decode(reader)); break;
                    case 9: builder.filterSystemMsg(ProtoAdapter.UINT32.decode(reader)); break;
                    case 10: builder.seqId(ProtoAdapter.UINT64.decode(reader)); break;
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
        public GroupUnreadReq redact(GroupUnreadReq value) {
            return value;
        }

        @Override
        public String toString(GroupUnreadReq value) {
            return "GroupUnreadReq{" + "version=" + value.version + ", type=" + value.type + ", userId=" + value.userId + ", groupId=" + value.groupId + ", maxId=" + value.maxId + ", readId=" + value.readId + ", msgNum=" + value.msgNum + ", groupMsgType=" + value.groupMsgType + ", filterSystemMsg=" + value.filterSystemMsg + ", seqId=" + value.seqId + "}";
        }
    }
}

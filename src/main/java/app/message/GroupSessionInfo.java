/*
 * Carries a group id and two message ids, each an unsigned 64-bit varint (tags 1 to 3), and an
 * int32 type (tag 4), all required, plus preserved unknown fields. GroupSessionInfoBuilder
 * collects values through chained setters, and its build refuses to create a message while any
 * field is null. GroupSessionInfoAdapter writes the fields in tag order and then the unknown
 * bytes. Its decode fills a fresh builder tag by tag before calling build, so a payload that lacks
 * any of the four tags fails to decode.
 */
package app.message;

import java.io.IOException;

import okio.ByteString;

public final class GroupSessionInfo extends com.squareup.wire.Message<GroupSessionInfo, GroupSessionInfo.GroupSessionInfoBuilder> {
    public static final com.squareup.wire.ProtoAdapter<GroupSessionInfo> ADAPTER = new GroupSessionInfoAdapter();

    /**
     * These zero defaults exist for callers. build never fills them in for a missing field; it
     * throws instead.
     */
    public static final Long DEFAULT_MAXMSGID = 0L;

    public static final Long DEFAULT_READMSGID = 0L;

    public static final Long DEFAULT_GROUPID = 0L;

    public static final Integer DEFAULT_GROUPMSGTYPE = 0;

    public final Long groupId;

    public final Long maxMsgId;

    public final Long readMsgId;

    public final Integer groupmsgtype;

    public GroupSessionInfo(Long groupId, Long maxMsgId, Long readMsgId, Integer groupmsgtype, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.groupId = groupId;
        this.maxMsgId = maxMsgId;
        this.readMsgId = readMsgId;
        this.groupmsgtype = groupmsgtype;
    }

    public GroupSessionInfoBuilder newBuilder() {
        GroupSessionInfoBuilder builder = new GroupSessionInfoBuilder();
        builder.groupId = groupId;
        builder.maxMsgId = maxMsgId;
        builder.readMsgId = readMsgId;
        builder.groupmsgtype = groupmsgtype;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupSessionInfo)) return false;
        GroupSessionInfo o = (GroupSessionInfo) other;
        // Messages made by build never hold null fields, so each field is compared with equals
        // directly, after the unknown bytes.
        return unknownFields().equals(o.unknownFields())
                && this.groupId.equals(o.groupId)
                && this.maxMsgId.equals(o.maxMsgId)
                && this.readMsgId.equals(o.readMsgId)
                && this.groupmsgtype.equals(o.groupmsgtype);
    }

    public int hashCode() {
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies the running value by 37 and adds the next field's hash, giving
            // ((((u*37+g)*37+m)*37+r)*37+t). A Long hash folds its high and low 32 bits, so a
            // groupId of 5 contributes 5.
            result = result * 37 + groupId.hashCode();
            result = result * 37 + maxMsgId.hashCode();
            result = result * 37 + readMsgId.hashCode();
            result = result * 37 + groupmsgtype.hashCode();
            super.hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", groupId=").append(groupId);
        builder.append(", maxMsgId=").append(maxMsgId);
        builder.append(", readMsgId=").append(readMsgId);
        builder.append(", groupmsgtype=").append(groupmsgtype);
        // For groupId 5, maxMsgId 9, readMsgId 7 and groupmsgtype 1 this yields
        // GroupSessionInfo{groupId=5, maxMsgId=9, readMsgId=7, groupmsgtype=1}.
        return builder.replace(0, 2, "GroupSessionInfo{").append('}').toString();
    }

    private static final class GroupSessionInfoAdapter extends com.squareup.wire.ProtoAdapter<GroupSessionInfo> {
        GroupSessionInfoAdapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, GroupSessionInfo.class);
        }

        @Override
        public int encodedSize(GroupSessionInfo value) {
            // Each field costs one tag byte plus its varint. A groupId of 300 therefore adds 3
            // bytes: 1 for tag 1 and 2 for the value.
            return com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(1, value.groupId)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.maxMsgId)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(3, value.readMsgId)
                    + com.squareup.wire.ProtoAdapter.INT32.encodedSizeWithTag(4, value.groupmsgtype)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(com.squareup.wire.ProtoWriter writer, GroupSessionInfo value) throws IOException {
            // UINT64 writes the Long's 64 bits as unsigned, so a negative id goes out as a 10-byte
            // varint and reads back as the same negative Long.
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.groupId);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.maxMsgId);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.readMsgId);
            // INT32 sign-extends negatives, so a groupmsgtype of -1 takes a 10-byte varint after
            // its tag, while 0 to 127 take one byte.
            com.squareup.wire.ProtoAdapter.INT32.encodeWithTag(writer, 4, value.groupmsgtype);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GroupSessionInfo decode(com.squareup.wire.ProtoReader reader) throws IOException {
            GroupSessionInfoBuilder builder = new GroupSessionInfoBuilder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // When a tag repeats, the setter overwrites the earlier value, so the last
                    // occurrence wins.
                    case 1: builder.setGroupId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.setMaxMsgId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 3: builder.setReadMsgId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 4: builder.setGroupmsgtype(com.squareup.wire.ProtoAdapter.INT32.decode(reader)); break;
                    default: {
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unrecognized tags are stored with their encoding, so re-encoding this
                        // message keeps them.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // build throws here if any of the four tags never appeared in the payload.
            return builder.build();
        }
    }

    public static final class GroupSessionInfoBuilder extends com.squareup.wire.Message.Builder<GroupSessionInfo, GroupSessionInfoBuilder> {
        public Long groupId;

        public Long maxMsgId;

        public Long readMsgId;

        public Integer groupmsgtype;

        public GroupSessionInfoBuilder setGroupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        public GroupSessionInfoBuilder setMaxMsgId(Long maxMsgId) {
            this.maxMsgId = maxMsgId;
            return this;
        }

        public GroupSessionInfoBuilder setReadMsgId(Long readMsgId) {
            this.readMsgId = readMsgId;
            return this;
        }

        public GroupSessionInfoBuilder setGroupmsgtype(Integer groupmsgtype) {
            this.groupmsgtype = groupmsgtype;
            return this;
        }

        @Override
        public GroupSessionInfo build() {
            // All four fields are required, and the thrown exception names whichever of them are
            // still null.
            if (groupId == null
                    || maxMsgId == null
                    || readMsgId == null
                    || groupmsgtype == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(groupId, "groupId", maxMsgId, "maxMsgId", readMsgId, "readMsgId", groupmsgtype, "groupmsgtype");
            }
            return new GroupSessionInfo(groupId, maxMsgId, readMsgId, groupmsgtype, super.buildUnknownFields());
        }
    }
}

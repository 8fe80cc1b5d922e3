/*
 * Defines an immutable protobuf response, with its Wire adapter and builder. It holds version,
 * retcode and token as required fields, plus a repeated list of PrivateChatMsg entries under tag
 * 3. ADAPTER encodes each list element as its own tag-3 record through PrivateChatMsg.ADAPTER. On
 * decode, it appends each such record to the builder's list in arrival order. The message holds
 * the list through Internal.immutableCopyOf, while newBuilder() gives the builder a list from
 * Internal.copyOf that it can add to.
 */
package app.im.privatechat.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class PrivateChatMsgRsp extends Message<PrivateChatMsgRsp, PrivateChatMsgRsp.PrivateChatMsgRspBuilder> {
    public static final ProtoAdapter<PrivateChatMsgRsp> ADAPTER = new PrivateChatMsgRspAdapter();
    public static final Integer DEFAULT_VERSION = Integer.valueOf(0);
    public static final Integer DEFAULT_RETCODE = Integer.valueOf(0);
    public static final Long DEFAULT_TOKEN = Long.valueOf(0);
    public final Integer version;
    public final Integer retcode;
    public final List<PrivateChatMsg> msglist;
    public final Long token;

    private static final class PrivateChatMsgRspAdapter extends ProtoAdapter<PrivateChatMsgRsp> {
        PrivateChatMsgRspAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, PrivateChatMsgRsp.class);
        }

        @Override
        public int encodedSize(PrivateChatMsgRsp value) {
            // The repeated adapter adds the tagged size of every list element. An empty list
            // contributes nothing, in line with what encode writes for it.
            return (UINT32.encodedSizeWithTag(1, value.version) + UINT32.encodedSizeWithTag(2, value.retcode)) + PrivateChatMsg.ADAPTER.asRepeated().encodedSizeWithTag(3, value.msglist) + UINT64.encodedSizeWithTag(4, value.token) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PrivateChatMsgRsp value) throws IOException {
            UINT32.encodeWithTag(writer, 1, value.version);
            UINT32.encodeWithTag(writer, 2, value.retcode);
            // Each element is written as a separate tag-3 field, so the list's order on the wire
            // is its order in msglist.
            PrivateChatMsg.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.msglist);
            UINT64.encodeWithTag(writer, 4, value.token);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PrivateChatMsgRsp decode(ProtoReader reader) throws IOException {
            PrivateChatMsgRspBuilder builder = new PrivateChatMsgRspBuilder();
            // This token is the reader's marker for the message, unrelated to the token field
            // decoded from tag 4.
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        builder.setVersion(UINT32.decode(reader));
                        break;
                    case 2:
                        builder.setRetcode(UINT32.decode(reader));
                        break;
                    case 3:
                        // The list has no setter; every tag-3 occurrence is appended. A payload
                        // with no tag-3 records leaves the list empty, and build() accepts that.
                        builder.msglist.add(PrivateChatMsg.ADAPTER.decode(reader));
                        break;
                    case 4:
                        builder.setToken(UINT64.decode(reader));
                        break;
                    default:
                        // unrecognised tags are kept as unknown fields
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }

    public PrivateChatMsgRsp(Integer version, Integer retcode, List<PrivateChatMsg> msglist, Long token, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.retcode = retcode;
        // msglist is not among the fields checked in build(); the builder starts it as an empty
        // list.
        this.msglist = Internal.immutableCopyOf("msglist", msglist);
        this.token = token;
    }

    public PrivateChatMsgRspBuilder newBuilder() {
        PrivateChatMsgRspBuilder builder = new PrivateChatMsgRspBuilder();
        builder.version = version;
        builder.retcode = retcode;
        // The builder gets its own copy of the list, so further appends go to that copy and not to
        // this message's list.
        builder.msglist = Internal.copyOf("msglist", msglist);
        builder.token = token;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PrivateChatMsgRsp)) {
            return false;
        }
        PrivateChatMsgRsp o = (PrivateChatMsgRsp) other;
        // List equality is element by element in order, so the same messages in a different order
        // make two responses unequal.
        return unknownFields().equals(o.unknownFields()) && this.version.equals(o.version) && this.retcode.equals(o.retcode) && this.msglist.equals(o.msglist) && this.token.equals(o.token);
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // The hash runs unknown fields, version, retcode, msglist and token through result * 37 +
        // hash, in that order. For example, an unknown hash of 0 and version 1 start it at 1. The
        // cached result is recomputed whenever it comes out as 0.
        result = (((((((unknownFields().hashCode() * 37) + this.version.hashCode()) * 37) + this.retcode.hashCode()) * 37) + this.msglist.hashCode()) * 37) + this.token.hashCode();
        this.hashCode = result;
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", version=").append(this.version);
        builder.append(", retcode=").append(this.retcode);
        // An empty list is left out of the text, so a response without messages prints only
        // version, retcode and token.
        if (!this.msglist.isEmpty()) {
            builder.append(", msglist=").append(this.msglist);
        }
        builder.append(", token=").append(this.token);
        // The first ", " is replaced by the prefix. For example, ", version=1, retcode=0, token=9"
        // becomes "IMPrivateChatMsgRsp{version=1, retcode=0, token=9}".
        return builder.replace(0, 2, "IMPrivateChatMsgRsp{").append('}').toString();
    }

    public static final class PrivateChatMsgRspBuilder extends Message.Builder<PrivateChatMsgRsp, PrivateChatMsgRspBuilder> {
        public Integer version;
        public Integer retcode;
        public Long token;
        /**
         * Starts as an empty mutable list, so decode can append to it directly without a setter.
         */
        public List<PrivateChatMsg> msglist = Internal.newMutableList();

        public PrivateChatMsgRspBuilder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public PrivateChatMsgRspBuilder setRetcode(Integer retcode) {
            this.retcode = retcode;
            return this;
        }

        public PrivateChatMsgRspBuilder setToken(Long token) {
            this.token = token;
            return this;
        }

        @Override
        public PrivateChatMsgRsp build() {
            // Only the three scalar fields are required. Each value is paired with its name so the
            // exception can say which of them is missing.
            if (this.version == null || this.retcode == null || this.token == null) {
                throw Internal.missingRequiredFields(this.version, "version", this.retcode, "retcode", this.token, "token");
            }
            return new PrivateChatMsgRsp(this.version, this.retcode, this.msglist, this.token, super.buildUnknownFields());
        }
    }
}

/*
 * Defines the reply to a private-chat history request: a version, a status code, a token, and a
 * repeated list of PrivateChatMsg entries, as an immutable Wire message. The three scalars are
 * required and checked in Builder.build(), while the list may be empty. The private adapter
 * encodes the list by delegating each element to PrivateChatMsg.ADAPTER under tag 3. On decode, it
 * appends each element to the builder's list in the order the elements arrive. Unknown tags are
 * kept and re-emitted, as in the request.
 */
package app.im.privatechat.proto;

import com.squareup.wire.ProtoWriter;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * 私聊历史消息响应
 */
public final class PrivateChatHistoryRsp extends com.squareup.wire.Message<PrivateChatHistoryRsp, PrivateChatHistoryRsp.Builder> {

    /**
     * Every instance is tied to this adapter through the superclass constructor, which is how the
     * Wire runtime serializes it.
     */
    public static final com.squareup.wire.ProtoAdapter<app.im.privatechat.proto.PrivateChatHistoryRsp> ADAPTER = new PrivateChatHistoryRspAdapter();

    public static final Integer DEFAULT_VERSION = 0;

    /**
     * As in the request, the DEFAULT_ constants are not applied by build or decode here. A missing
     * version, retcode or token makes build() throw.
     */
    public static final Integer DEFAULT_RETCODE = 0;

    public static final Long DEFAULT_TOKEN = 0L;

    /**
     * 版本号
     */
    public final Integer version;

    /**
     * 返回状态码
     */
    public final Integer retcode;

    /**
     * 消息列表
     */
    public final List<app.im.privatechat.proto.PrivateChatMsg> msglist;

    /**
     * Tag 4, required. Like the other scalars, it is dereferenced in equals and hashCode without a
     * null check.
     */
    public final Long token;

    public PrivateChatHistoryRsp(Integer version, Integer retcode, List<app.im.privatechat.proto.PrivateChatMsg> msglist, Long token, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.retcode = retcode;
        // The message keeps its own unmodifiable copy, so later changes to the caller's list, or
        // to a builder's list, do not alter this message.
        this.msglist = com.squareup.wire.internal.Internal.immutableCopyOf("msglist", msglist);
        this.token = token;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.version = version;
        builder.retcode = retcode;
        // Makes a mutable copy of the message's list, so entries can be added to or removed from
        // the builder without touching this immutable message.
        builder.msglist = com.squareup.wire.internal.Internal.copyOf("msglist", msglist);
        builder.token = token;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof app.im.privatechat.proto.PrivateChatHistoryRsp)) return false;
        app.im.privatechat.proto.PrivateChatHistoryRsp o = (PrivateChatHistoryRsp) other;
        return unknownFields().equals(o.unknownFields())
                && version.equals(o.version)
                && retcode.equals(o.retcode)
                && msglist.equals(o.msglist)
                && token.equals(o.token);
    }

    @Override
    public int hashCode() {
        // The hash is cached in hashCode the same way as in the request. A computed 0 is never cached.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + version.hashCode();
            result = result * 37 + retcode.hashCode();
            // The list's hash depends on element order and on each PrivateChatMsg's hashCode.
            result = result * 37 + msglist.hashCode();
            result = result * 37 + token.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", version=").append(version);
        builder.append(", retcode=").append(retcode);
        // An empty list is left out of the text entirely, so a reply with no messages prints only
        // version, retcode and token.
        if (!msglist.isEmpty()) builder.append(", msglist=").append(msglist);
        builder.append(", token=").append(token);
        return builder.replace(0, 2, "IMPrivateChatHistoryRsp{").append('}').toString();
    }

    private static final class PrivateChatHistoryRspAdapter extends com.squareup.wire.ProtoAdapter<PrivateChatHistoryRsp> {
        PrivateChatHistoryRspAdapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, app.im.privatechat.proto.PrivateChatHistoryRsp.class);
        }

        @Override
        public int encodedSize(PrivateChatHistoryRsp value) {
            return com.squareup.wire.ProtoAdapter.UINT32.encodedSizeWithTag(1, value.version)
                    + com.squareup.wire.ProtoAdapter.UINT32.encodedSizeWithTag(2, value.retcode)
                    + app.im.privatechat.proto.PrivateChatMsg.ADAPTER.asRepeated().encodedSizeWithTag(3, value.msglist)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(4, value.token)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PrivateChatHistoryRsp value) throws IOException {
            com.squareup.wire.ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.version);
            com.squareup.wire.ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.retcode);
            // Each list element is written as its own tag-3 field, in list order. Nothing is
            // written for an empty list.
            app.im.privatechat.proto.PrivateChatMsg.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.msglist);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.token);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PrivateChatHistoryRsp decode(com.squareup.wire.ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int i; (i = reader.nextTag()) != -1; ) {
                switch (i) {
                    case 1: builder.setVersion(com.squareup.wire.ProtoAdapter.UINT32.decode(reader)); break;
                    case 2: builder.setRetcode(com.squareup.wire.ProtoAdapter.UINT32.decode(reader)); break;
                    // No setter exists for the list, so each decoded tag-3 element is appended
                    // straight to builder.msglist. The Builder constructor creates that list,
                    // which is why add works here.
                    case 3: builder.msglist.add(app.im.privatechat.proto.PrivateChatMsg.ADAPTER.decode(reader)); break;
                    case 4: builder.setToken(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    default: {
                        // 保留未知字段
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(i, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }

    /**
     * The builder's list is public and mutable, so callers fill it directly. Replacing it with
     * null would make the constructor's copy step receive null.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<PrivateChatHistoryRsp, Builder> {

        public Integer version;

        public Integer retcode;

        public List<app.im.privatechat.proto.PrivateChatMsg> msglist;

        public Long token;

        public Builder() {
            // Starting with an empty mutable list lets decode and callers add without a null
            // check, and lets build() accept a response that has no messages.
            msglist = com.squareup.wire.internal.Internal.newMutableList();
        }

        public Builder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public Builder setRetcode(Integer retcode) {
            this.retcode = retcode;
            return this;
        }

        public Builder setToken(Long token) {
            this.token = token;
            return this;
        }

        @Override
        public app.im.privatechat.proto.PrivateChatHistoryRsp build() {
            // The list is deliberately absent from this check: an empty msglist is valid, and only
            // the three scalars are required.
            if (version == null
                    || retcode == null
                    || token == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(version, "version",
                        retcode, "retcode",
                        token, "token");
            }
            return new PrivateChatHistoryRsp(version, retcode, msglist, token, super.buildUnknownFields());
        }
    }
}

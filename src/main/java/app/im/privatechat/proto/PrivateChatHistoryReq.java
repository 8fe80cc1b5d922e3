/*
 * Defines the request for a page of private-chat history between a user and a peer, as an
 * immutable Wire message with seven required protobuf fields. Values are collected in the nested
 * Builder, whose build() rejects any null field before calling the constructor. newBuilder() goes
 * the other way, so an existing request can be copied and edited. The private adapter, reached
 * through ADAPTER, writes instances to protobuf bytes and reads them back: decode fills a Builder
 * tag by tag and finishes with build(). Tags other than 1 to 7 are kept as unknown fields and
 * written back out on encode.
 */
package app.im.privatechat.proto;

import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

/**
 * 私聊历史消息请求
 */
public final class PrivateChatHistoryReq extends com.squareup.wire.Message<PrivateChatHistoryReq, PrivateChatHistoryReq.Builder> {

    /**
     * Handed to the superclass in the constructor, so the Wire runtime encodes, decodes and sizes
     * every instance through the private adapter below.
     */
    public static final com.squareup.wire.ProtoAdapter<app.im.privatechat.proto.PrivateChatHistoryReq> ADAPTER = new PrivateChatHistoryReqAdapter();

    /**
     * None of the DEFAULT_ constants is read by build, decode or encode in this class. A missing
     * field is reported as an error rather than replaced by one of these zeros.
     */
    public static final Integer DEFAULT_VERSION = 0;

    public static final Long DEFAULT_USERID = 0L;

    public static final Long DEFAULT_PEERID = 0L;

    public static final Long DEFAULT_STARTID = 0L;

    public static final Long DEFAULT_ENDID = 0L;

    public static final Long DEFAULT_MSGCNT = 0L;

    public static final Long DEFAULT_TOKEN = 0L;

    /**
     * 版本号
     */
    public final Integer version;

    /**
     * 用户ID
     */
    public final Long userid;

    /**
     * 对端ID
     */
    public final Long peerid;

    /**
     * 开始消息ID
     */
    public final Long startid;

    /**
     * 结束消息ID
     */
    public final Long endid;

    /**
     * 消息条数
     */
    public final Long msgcnt;

    /**
     * Tag 7, required like the rest. It is unrelated to the local variable also named token in
     * decode, which holds the value returned by reader.beginMessage().
     */
    public final Long token;

    /**
     * Stores the arguments as given, with no null checks. build() is the path that guarantees all
     * seven are present, and equals, hashCode and encode dereference them on that assumption.
     */
    public PrivateChatHistoryReq(Integer version, Long userid, Long peerid, Long startid, Long endid, Long msgcnt, Long token, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.userid = userid;
        this.peerid = peerid;
        this.startid = startid;
        this.endid = endid;
        this.msgcnt = msgcnt;
        this.token = token;
    }

    @Override
    public Builder newBuilder() {
        // Every field is copied into a fresh builder, so calling build() on an unchanged copy
        // gives a message equal to this one.
        Builder builder = new Builder();
        builder.version = version;
        builder.userid = userid;
        builder.peerid = peerid;
        builder.startid = startid;
        builder.endid = endid;
        builder.msgcnt = msgcnt;
        builder.token = token;
        // Carrying the unknown-field bytes across means a rebuilt message still re-emits tags this
        // class does not know.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        // instanceof is false for null, so equals(null) returns false without reaching the field
        // comparisons.
        if (!(other instanceof app.im.privatechat.proto.PrivateChatHistoryReq)) return false;
        app.im.privatechat.proto.PrivateChatHistoryReq o = (PrivateChatHistoryReq) other;
        // All seven fields are required, so each one is compared with equals directly, after the
        // values from unknownFields().
        return unknownFields().equals(o.unknownFields())
                && version.equals(o.version)
                && userid.equals(o.userid)
                && peerid.equals(o.peerid)
                && startid.equals(o.startid)
                && endid.equals(o.endid)
                && msgcnt.equals(o.msgcnt)
                && token.equals(o.token);
    }

    @Override
    public int hashCode() {
        // The hash is kept in hashCode after it is first computed and reused while hashCode is nonzero. If it
        // works out to 0, it is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies the running int by 37 before adding the next hash, and overflow
            // wraps silently. Field order therefore matters: swapping the userid and peerid values
            // generally changes the result.
            result = result * 37 + version.hashCode();
            result = result * 37 + userid.hashCode();
            result = result * 37 + peerid.hashCode();
            result = result * 37 + startid.hashCode();
            result = result * 37 + endid.hashCode();
            result = result * 37 + msgcnt.hashCode();
            result = result * 37 + token.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", version=").append(version);
        builder.append(", userid=").append(userid);
        builder.append(", peerid=").append(peerid);
        builder.append(", startid=").append(startid);
        builder.append(", endid=").append(endid);
        builder.append(", msgcnt=").append(msgcnt);
        builder.append(", token=").append(token);
        // Each field is appended with a leading ", ", and replace(0, 2, ...) swaps the first ", "
        // for the prefix. For example, ", version=1, userid=5, ..." becomes
        // "IMPrivateChatHistoryReq{version=1, userid=5, ...}".
        return builder.replace(0, 2, "IMPrivateChatHistoryReq{").append('}').toString();
    }

    private static final class PrivateChatHistoryReqAdapter extends com.squareup.wire.ProtoAdapter<PrivateChatHistoryReq> {
        PrivateChatHistoryReqAdapter() {
            // LENGTH_DELIMITED means that when this message sits inside another one, it is written
            // as its tag, a byte length, and then the bytes that encode produces.
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, app.im.privatechat.proto.PrivateChatHistoryReq.class);
        }

        @Override
        public int encodedSize(PrivateChatHistoryReq value) {
            // Sums the tag-plus-value size of each field and the raw unknown bytes. It must match
            // encode exactly, because Wire uses it as the length prefix. Example: version 0 at tag
            // 1 takes 2 bytes (one tag byte and one varint byte), and userid 300 at tag 2 takes 3
            // bytes (one tag byte and two varint bytes).
            return com.squareup.wire.ProtoAdapter.UINT32.encodedSizeWithTag(1, value.version)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userid)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(3, value.peerid)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(4, value.startid)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(5, value.endid)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(6, value.msgcnt)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(7, value.token)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PrivateChatHistoryReq value) throws IOException {
            // Fields are written in ascending tag order. UINT64 treats a Long as unsigned, so a
            // negative id becomes a 10-byte varint, and encodedSize counts it the same way.
            com.squareup.wire.ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.version);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userid);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.peerid);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.startid);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.endid);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.msgcnt);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.token);
            // Written last. encodedSize counts these bytes through value.unknownFields().size().
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PrivateChatHistoryReq decode(com.squareup.wire.ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The returned value marks this message's scope in the reader. It must be passed back
            // to endMessage once the tag loop finishes.
            long token = reader.beginMessage();
            // The loop runs until reader.nextTag() returns -1. If a tag appears twice, the later value
            // wins because the setter overwrites.
            for (int i; (i = reader.nextTag()) != -1; ) {
                switch (i) {
                    case 1: builder.setVersion(com.squareup.wire.ProtoAdapter.UINT32.decode(reader)); break;
                    case 2: builder.setUserid(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 3: builder.setPeerid(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 4: builder.setStartid(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 5: builder.setEndid(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 6: builder.setMsgcnt(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 7: builder.setToken(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    default: {
                        // 保留未知字段
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // The field's own wire encoding chooses the raw adapter, so a varint,
                        // fixed-width or length-delimited value is consumed whole and stored with
                        // its tag for re-encoding.
                        builder.addUnknownField(i, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Decoding ends in build(), so input lacking any of tags 1 to 7 makes decode throw
            // instead of returning a partial request.
            return builder.build();
        }
    }

    /**
     * Mutable staging area with public fields and chainable setters. Every field starts null and
     * stays null until set, and build() is where presence is checked.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<PrivateChatHistoryReq, Builder> {

        public Integer version;

        public Long userid;

        public Long peerid;

        public Long startid;

        public Long endid;

        public Long msgcnt;

        public Long token;

        public Builder() {
        }

        public Builder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public Builder setUserid(Long userid) {
            this.userid = userid;
            return this;
        }

        public Builder setPeerid(Long peerid) {
            this.peerid = peerid;
            return this;
        }

        public Builder setStartid(Long startid) {
            this.startid = startid;
            return this;
        }

        public Builder setEndid(Long endid) {
            this.endid = endid;
            return this;
        }

        public Builder setMsgcnt(Long msgcnt) {
            this.msgcnt = msgcnt;
            return this;
        }

        public Builder setToken(Long token) {
            this.token = token;
            return this;
        }

        @Override
        public app.im.privatechat.proto.PrivateChatHistoryReq build() {
            // Checks all seven fields. Example: if every setter except setToken was called, this
            // condition is true and build throws instead of constructing.
            if (version == null
                    || userid == null
                    || peerid == null
                    || startid == null
                    || endid == null
                    || msgcnt == null
                    || token == null) {
                // Each value is passed alongside its name, so the exception that is thrown can
                // report which of the fields are null.
                throw com.squareup.wire.internal.Internal.missingRequiredFields(version, "version",
                        userid, "userid",
                        peerid, "peerid",
                        startid, "startid",
                        endid, "endid",
                        msgcnt, "msgcnt",
                        token, "token");
            }
            // Unknown fields added through addUnknownField or addUnknownFields are packed into one
            // ByteString here and become the message's unknownFields().
            return new PrivateChatHistoryReq(version, userid, peerid, startid, endid, msgcnt, token, super.buildUnknownFields());
        }
    }
}

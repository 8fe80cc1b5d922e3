/*
 * Defines an immutable protobuf request with its Wire adapter and builder. It has five required
 * fields (version, userid, maxid, token, isFirstReq) and also keeps any unrecognised wire fields.
 * ADAPTER writes tags 1 to 5 in order, followed by the retained unknown bytes. decode fills a
 * PrivateChatMsgReqBuilder whose build() rejects a payload missing any of the five fields.
 * newBuilder() copies a message back into a builder for a modified copy, and equals and hashCode
 * include the unknown fields.
 */
package app.im.privatechat.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class PrivateChatMsgReq extends Message<PrivateChatMsgReq, PrivateChatMsgReq.PrivateChatMsgReqBuilder> {
    public static final ProtoAdapter<PrivateChatMsgReq> ADAPTER = new PrivateChatMsgReqAdapter();
    public static final Integer DEFAULT_VERSION = Integer.valueOf(0);
    public static final Long DEFAULT_USERID = Long.valueOf(0);
    public static final Long DEFAULT_MAXID = Long.valueOf(0);
    public static final Long DEFAULT_TOKEN = Long.valueOf(0);
    /**
     * These zero defaults are not substituted by build(). An unset field makes build() throw
     * instead of taking these values.
     */
    public static final Integer DEFAULT_ISFIRSTREQ = Integer.valueOf(0);
    public final Integer version;
    public final Long userid;
    public final Long maxid;
    public final Long token;
    public final Integer isFirstReq;

    private static final class PrivateChatMsgReqAdapter extends ProtoAdapter<PrivateChatMsgReq> {
        PrivateChatMsgReqAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, PrivateChatMsgReq.class);
        }

        @Override
        public int encodedSize(PrivateChatMsgReq value) {
            // Must match encode field for field, including the unknown bytes, because Wire relies
            // on this size when writing and length-prefixing the message.
            return UINT32.encodedSizeWithTag(1, value.version) + UINT64.encodedSizeWithTag(2, value.userid) + UINT64.encodedSizeWithTag(3, value.maxid) + UINT64.encodedSizeWithTag(4, value.token) + UINT32.encodedSizeWithTag(5, value.isFirstReq) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PrivateChatMsgReq value) throws IOException {
            UINT32.encodeWithTag(writer, 1, value.version);
            UINT64.encodeWithTag(writer, 2, value.userid);
            UINT64.encodeWithTag(writer, 3, value.maxid);
            UINT64.encodeWithTag(writer, 4, value.token);
            UINT32.encodeWithTag(writer, 5, value.isFirstReq);
            // Retained unknown fields go last, so tags this class does not define survive a
            // decode-then-encode round trip.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PrivateChatMsgReq decode(ProtoReader reader) throws IOException {
            PrivateChatMsgReqBuilder builder = new PrivateChatMsgReqBuilder();
            // This local token is the reader's marker for the current message, not the token
            // field. It is handed back to endMessage when the tags run out.
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    // Finishing inside the loop has the same effect as breaking out first. The
                    // message is closed on the reader, then build() checks that all five fields
                    // arrived and throws if any are missing.
                    reader.endMessage(token);
                    return builder.build();
                }
                switch (tag) {
                    case 1:
                        builder.setVersion(UINT32.decode(reader));
                        break;
                    case 2:
                        // A repeated tag is decoded again, and the setter keeps only the last
                        // value.
                        builder.setUserid(UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setMaxid(UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setToken(UINT64.decode(reader));
                        break;
                    case 5:
                        builder.setIsFirstReq(UINT32.decode(reader));
                        break;
                    default:
                        // unrecognised tags are kept as unknown fields
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // The raw adapter for the peeked encoding reads the field's bytes as they
                        // are. They are stored under the original tag, so encode can write them
                        // back.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
        }
    }

    public PrivateChatMsgReq(Integer version, Long userid, Long maxid, Long token, Integer isFirstReq, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.userid = userid;
        this.maxid = maxid;
        this.token = token;
        this.isFirstReq = isFirstReq;
    }

    public PrivateChatMsgReqBuilder newBuilder() {
        PrivateChatMsgReqBuilder builder = new PrivateChatMsgReqBuilder();
        builder.version = version;
        builder.userid = userid;
        builder.maxid = maxid;
        builder.token = token;
        builder.isFirstReq = isFirstReq;
        // Copies the unknown fields, so a builder made from this message reproduces them when
        // rebuilt.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PrivateChatMsgReq)) {
            return false;
        }
        PrivateChatMsgReq o = (PrivateChatMsgReq) other;
        // Equality also requires identical unknown bytes, so two requests that differ only in
        // unrecognised tags are unequal.
        return unknownFields().equals(o.unknownFields()) && this.version.equals(o.version) && this.userid.equals(o.userid) && this.maxid.equals(o.maxid) && this.token.equals(o.token) && this.isFirstReq.equals(o.isFirstReq);
    }

    public int hashCode() {
        // The hash is cached in the inherited hashCode field. A computed value of 0 cannot be told
        // apart from "not cached" and is recomputed each time.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Each step multiplies by 37 and adds the next field's hash, in declaration order. For
        // example, an unknown hash of 0 and version 2 give 2, then 2 * 37 = 74 plus the userid
        // hash.
        result = (((((((((unknownFields().hashCode() * 37) + this.version.hashCode()) * 37) + this.userid.hashCode()) * 37) + this.maxid.hashCode()) * 37) + this.token.hashCode()) * 37) + this.isFirstReq.hashCode();
        this.hashCode = result;
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", version=").append(this.version);
        builder.append(", userid=").append(this.userid);
        builder.append(", maxid=").append(this.maxid);
        builder.append(", token=").append(this.token);
        builder.append(", isFirstReq=").append(this.isFirstReq);
        // The leading ", " of the first part is replaced by the prefix. ", version=1, userid=7"
        // becomes "IMPrivateChatMsgReq{version=1, userid=7}".
        return builder.replace(0, 2, "IMPrivateChatMsgReq{").append('}').toString();
    }

    public static final class PrivateChatMsgReqBuilder extends Message.Builder<PrivateChatMsgReq, PrivateChatMsgReqBuilder> {
        public Integer version;
        public Long userid;
        public Long maxid;
        public Long token;
        public Integer isFirstReq;

        public PrivateChatMsgReqBuilder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public PrivateChatMsgReqBuilder setUserid(Long userid) {
            this.userid = userid;
            return this;
        }

        public PrivateChatMsgReqBuilder setIsFirstReq(Integer isFirstReq) {
            this.isFirstReq = isFirstReq;
            return this;
        }

        public PrivateChatMsgReqBuilder setMaxid(Long maxid) {
            this.maxid = maxid;
            return this;
        }

        public PrivateChatMsgReqBuilder setToken(Long token) {
            this.token = token;
            return this;
        }

        @Override
        public PrivateChatMsgReq build() {
            // All five fields are mandatory. Every value is passed alongside its name so the
            // thrown exception can name the missing ones.
            if (this.version == null || this.userid == null || this.maxid == null || this.token == null || this.isFirstReq == null) {
                throw Internal.missingRequiredFields(this.version, "version", this.userid, "userid", this.maxid, "maxid", this.token, "token", this.isFirstReq, "isFirstReq");
            }
            // buildUnknownFields supplies whatever bytes decode or newBuilder() added to this
            // builder.
            return new PrivateChatMsgReq(this.version, this.userid, this.maxid, this.token, this.isFirstReq, super.buildUnknownFields());
        }
    }
}

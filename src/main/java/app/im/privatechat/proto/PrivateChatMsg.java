/*
 * Defines a single private-chat message as an immutable Wire message. It has six required fields
 * (version, sender, receiver, token, msgtype, msgcontent) and three optional ones (msgid, time,
 * read). It is the element type of PrivateChatHistoryRsp.msglist. Builder.build() enforces the
 * required six and leaves the optional three null when unset. The adapter, equals, hashCode and
 * toString all treat a null optional field as absent: it is skipped when sizing and writing,
 * hashes as 0, and is left out of the text. The private adapter reached through ADAPTER is also
 * what the response uses to encode and decode each list element.
 */
package app.im.privatechat.proto;

import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

/**
 * 聊天消息结构
 */
public final class PrivateChatMsg extends com.squareup.wire.Message<PrivateChatMsg, PrivateChatMsg.Builder> {

    /**
     * PrivateChatHistoryRsp uses this adapter, through asRepeated and decode, for every element of
     * its message list, so any change to the wire layout here changes the response's layout too.
     */
    public static final com.squareup.wire.ProtoAdapter<PrivateChatMsg> ADAPTER = new PrivateChatMsgAdapter();

    public static final Integer DEFAULT_VERSION = 0;

    public static final Long DEFAULT_SENDER = 0L;

    public static final Long DEFAULT_RECEIVER = 0L;

    public static final Long DEFAULT_TOKEN = 0L;

    /**
     * The DEFAULT_ values, including DEFAULT_READ, are not substituted anywhere in this class. A
     * decoded message with no tag 7, 8 or 9 keeps null in msgid, time or read.
     */
    public static final Integer DEFAULT_MSGTYPE = 0;

    public static final Long DEFAULT_MSGID = 0L;

    public static final Integer DEFAULT_TIME = 0;

    public static final Boolean DEFAULT_READ = false;

    /**
     * 版本号
     */
    public final Integer version;

    /**
     * 发送者ID
     */
    public final Long sender;

    /**
     * 接收者ID
     */
    public final Long receiver;

    /**
     * Tag 4, required. It is unrelated to the local token in decode, which only carries the
     * reader's beginMessage value to endMessage.
     */
    public final Long token;

    /**
     * 消息类型
     */
    public final Integer msgtype;

    /**
     * 聊天内容
     */
    public final String msgcontent;

    /**
     * 消息ID
     */
    public final Long msgid;

    /**
     * 时间
     */
    public final Integer time;

    /**
     * 是否已读
     */
    public final Boolean read;

    /**
     * No null checks are made. build() ensures the first six are present, and the last three may
     * legitimately be null.
     */
    public PrivateChatMsg(Integer version, Long sender, Long receiver, Long token, Integer msgtype, String msgcontent, Long msgid, Integer time, Boolean read, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.sender = sender;
        this.receiver = receiver;
        this.token = token;
        this.msgtype = msgtype;
        this.msgcontent = msgcontent;
        this.msgid = msgid;
        this.time = time;
        this.read = read;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.version = version;
        builder.sender = sender;
        builder.receiver = receiver;
        builder.token = token;
        builder.msgtype = msgtype;
        builder.msgcontent = msgcontent;
        builder.msgid = msgid;
        builder.time = time;
        builder.read = read;
        // Unknown-field bytes carry over, so a rebuilt message keeps tags this class does not
        // recognise.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof PrivateChatMsg)) return false;
        PrivateChatMsg o = (PrivateChatMsg) other;
        // msgid, time and read may be null, so they go through Internal.equals instead of being
        // dereferenced. The first six are required and compared directly.
        return unknownFields().equals(o.unknownFields())
                && version.equals(o.version)
                && sender.equals(o.sender)
                && receiver.equals(o.receiver)
                && token.equals(o.token)
                && msgtype.equals(o.msgtype)
                && msgcontent.equals(o.msgcontent)
                && com.squareup.wire.internal.Internal.equals(msgid, o.msgid)
                && com.squareup.wire.internal.Internal.equals(time, o.time)
                && com.squareup.wire.internal.Internal.equals(read, o.read);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + version.hashCode();
            result = result * 37 + sender.hashCode();
            result = result * 37 + receiver.hashCode();
            result = result * 37 + token.hashCode();
            result = result * 37 + msgtype.hashCode();
            result = result * 37 + msgcontent.hashCode();
            // A null optional field contributes 0 instead of throwing. As a result, a message with
            // msgid null and one with msgid 0 can fall into the same hash bucket, but equals still
            // tells them apart.
            result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
            result = result * 37 + (time != null ? time.hashCode() : 0);
            result = result * 37 + (read != null ? read.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", version=").append(version);
        builder.append(", sender=").append(sender);
        builder.append(", receiver=").append(receiver);
        builder.append(", token=").append(token);
        builder.append(", msgtype=").append(msgtype);
        builder.append(", msgcontent=").append(msgcontent);
        // Optional fields appear in the text only when set. For example, a message with only read
        // set ends "..., msgcontent=hi, read=true}".
        if (msgid != null) builder.append(", msgid=").append(msgid);
        if (time != null) builder.append(", time=").append(time);
        if (read != null) builder.append(", read=").append(read);
        return builder.replace(0, 2, "IMPrivateChatMsg{").append('}').toString();
    }

    private static final class PrivateChatMsgAdapter extends com.squareup.wire.ProtoAdapter<PrivateChatMsg> {
        PrivateChatMsgAdapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, PrivateChatMsg.class);
        }

        @Override
        public int encodedSize(PrivateChatMsg value) {
            // The required fields are always counted. Each optional field adds its size only when
            // non-null, mirroring the if checks in encode. Example: msgcontent "hi" at tag 6 costs
            // 4 bytes (tag, one length byte, two UTF-8 bytes), and read true at tag 9 costs 2
            // bytes.
            return com.squareup.wire.ProtoAdapter.UINT32.encodedSizeWithTag(1, value.version)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.sender)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(3, value.receiver)
                    + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(4, value.token)
                    + com.squareup.wire.ProtoAdapter.UINT32.encodedSizeWithTag(5, value.msgtype)
                    + com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(6, value.msgcontent)
                    + (value.msgid != null ? com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(7, value.msgid) : 0)
                    + (value.time != null ? com.squareup.wire.ProtoAdapter.UINT32.encodedSizeWithTag(8, value.time) : 0)
                    + (value.read != null ? com.squareup.wire.ProtoAdapter.BOOL.encodedSizeWithTag(9, value.read) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PrivateChatMsg value) throws IOException {
            // The six required fields are written unconditionally in ascending tag order. UINT32
            // and UINT64 treat the Java value as unsigned, so negative numbers still encode, as
            // long varints.
            com.squareup.wire.ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.version);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.sender);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.receiver);
            com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.token);
            com.squareup.wire.ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.msgtype);
            com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 6, value.msgcontent);
            // These null checks must stay in step with encodedSize. If one side wrote a field the
            // other did not count, the length prefix used when this message sits inside a response
            // would be wrong.
            if (value.msgid != null) com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.msgid);
            // time is a UINT32 held in an Integer, so a decoded value of 2^31 or more shows up in
            // Java as a negative number.
            if (value.time != null) com.squareup.wire.ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.time);
            if (value.read != null) com.squareup.wire.ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.read);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PrivateChatMsg decode(com.squareup.wire.ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // Tags can arrive in any order. A repeated tag overwrites the earlier value because
            // each case goes through a setter.
            long token = reader.beginMessage();
            for (int i; (i = reader.nextTag()) != -1; ) {
                switch (i) {
                    case 1: builder.setVersion(com.squareup.wire.ProtoAdapter.UINT32.decode(reader)); break;
                    case 2: builder.setSender(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 3: builder.setReceiver(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 4: builder.setToken(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 5: builder.setMsgtype(com.squareup.wire.ProtoAdapter.UINT32.decode(reader)); break;
                    case 6: builder.setMsgcontent(com.squareup.wire.ProtoAdapter.STRING.decode(reader)); break;
                    case 7: builder.setMsgid(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
                    case 8: builder.setTime(com.squareup.wire.ProtoAdapter.UINT32.decode(reader)); break;
                    case 9: builder.setRead(com.squareup.wire.ProtoAdapter.BOOL.decode(reader)); break;
                    default: {
                        // 保留未知字段
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // The wire encoding of the unknown field selects the raw adapter, so its
                        // value is consumed whole and kept, with its tag, for re-encoding.
                        builder.addUnknownField(i, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Input lacking any of tags 1 to 6 throws here, and because the response's decode
            // calls this adapter, that failure also aborts decoding the surrounding response.
            return builder.build();
        }
    }

    /**
     * Public fields with chainable setters, all starting null. Unset optional fields stay null and
     * pass through build() unchanged.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<PrivateChatMsg, Builder> {

        public Integer version;

        public Long sender;

        public Long receiver;

        public Long token;

        public Integer msgtype;

        public String msgcontent;

        public Long msgid;

        public Integer time;

        public Boolean read;

        public Builder() {
        }

        public Builder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public Builder setSender(Long sender) {
            this.sender = sender;
            return this;
        }

        public Builder setReceiver(Long receiver) {
            this.receiver = receiver;
            return this;
        }

        public Builder setToken(Long token) {
            this.token = token;
            return this;
        }

        public Builder setMsgtype(Integer msgtype) {
            this.msgtype = msgtype;
            return this;
        }

        public Builder setMsgcontent(String msgcontent) {
            this.msgcontent = msgcontent;
            return this;
        }

        public Builder setMsgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        public Builder setTime(Integer time) {
            this.time = time;
            return this;
        }

        public Builder setRead(Boolean read) {
            this.read = read;
            return this;
        }

        @Override
        public PrivateChatMsg build() {
            // Only the six required fields are checked. msgid, time and read may each be null and
            // are then omitted when encoding.
            if (version == null
                    || sender == null
                    || receiver == null
                    || token == null
                    || msgtype == null
                    || msgcontent == null) {
                // Each value is paired with its name, so the exception that is thrown can report
                // which required fields are null.
                throw com.squareup.wire.internal.Internal.missingRequiredFields(version, "version",
                        sender, "sender",
                        receiver, "receiver",
                        token, "token",
                        msgtype, "msgtype",
                        msgcontent, "msgcontent");
            }
            // The optional fields are passed through as they are, null included, and any collected
            // unknown fields are packed into one ByteString.
            return new PrivateChatMsg(version, sender, receiver, token, msgtype, msgcontent, msgid, time, read, super.buildUnknownFields());
        }
    }
}

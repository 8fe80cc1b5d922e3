/*
 * Defines an immutable protobuf message that carries an error report, together with its Wire
 * adapter and builder. The message has six required fields (version, sender, receiver, token,
 * errnum, errmsg) and also keeps any wire fields it does not recognise. ADAPTER encodes tags 1 to
 * 6 in order, then writes the retained unknown bytes. Decoding fills a PrivateChatMsgErrorBuilder
 * and ends with build(), so a payload that lacks any of the six fields fails to decode.
 * newBuilder() turns a message back into a builder so a changed copy can be built.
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

public final class PrivateChatMsgError extends Message<PrivateChatMsgError, PrivateChatMsgError.PrivateChatMsgErrorBuilder> {
    public static final ProtoAdapter<PrivateChatMsgError> ADAPTER = new PrivateChatMsgErrorAdapter();
    /**
     * These zero defaults are not applied by build(). A builder that still has a null field throws
     * instead of falling back to them.
     */
    public static final Integer DEFAULT_VERSION = Integer.valueOf(0);
    public static final Long DEFAULT_SENDER = Long.valueOf(0);
    public static final Long DEFAULT_RECEIVER = Long.valueOf(0);
    public static final Long DEFAULT_TOKEN = Long.valueOf(0);
    public static final Integer DEFAULT_ERRNUM = Integer.valueOf(0);
    public final Integer version;
    public final Long sender;
    public final Long receiver;
    public final Long token;
    public final Integer errnum;
    public final String errmsg;

    private static final class PrivateChatMsgErrorAdapter extends ProtoAdapter<PrivateChatMsgError> {
        PrivateChatMsgErrorAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, PrivateChatMsgError.class);
        }

        @Override
        public int encodedSize(PrivateChatMsgError value) {
            // Sums the tagged size of each field and the raw unknown bytes. It must count exactly
            // what encode writes, because Wire uses this size to lay out the output and to
            // length-prefix the message when it is nested.
            return UINT32.encodedSizeWithTag(1, value.version) + UINT64.encodedSizeWithTag(2, value.sender) + UINT64.encodedSizeWithTag(3, value.receiver) + UINT64.encodedSizeWithTag(4, value.token) + UINT32.encodedSizeWithTag(5, value.errnum) + STRING.encodedSizeWithTag(6, value.errmsg) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PrivateChatMsgError value) throws IOException {
            UINT32.encodeWithTag(writer, 1, value.version);
            UINT64.encodeWithTag(writer, 2, value.sender);
            UINT64.encodeWithTag(writer, 3, value.receiver);
            UINT64.encodeWithTag(writer, 4, value.token);
            UINT32.encodeWithTag(writer, 5, value.errnum);
            STRING.encodeWithTag(writer, 6, value.errmsg);
            // Unknown fields captured during decode are written back unchanged after the known
            // ones. A decode-then-encode round trip therefore keeps tags this class does not
            // define.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PrivateChatMsgError decode(ProtoReader reader) throws IOException {
            PrivateChatMsgErrorBuilder builder = new PrivateChatMsgErrorBuilder();

            // The value from beginMessage is the reader's own marker, not the message's token
            // field. It must be passed back to endMessage to close this message.
            long token = reader.beginMessage();
            while (true) {
                // nextTag returns -1 once this message's bytes are used up. If a tag appears
                // twice, it is decoded again and the setter lets the later value replace the
                // earlier one.
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        builder.setVersion(UINT32.decode(reader));
                        break;
                    case 2:
                        builder.setSender(UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setReceiver(UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setToken(UINT64.decode(reader));
                        break;
                    case 5:
                        builder.setErrnum(UINT32.decode(reader));
                        break;
                    case 6:
                        builder.setErrmsg(STRING.decode(reader));
                        break;
                    default:
                        // unrecognised tags are kept as unknown fields
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // build() enforces the required fields, so a payload missing any of tags 1 to 6 throws
            // here rather than returning a partial message.
            return builder.build();
        }
    }

    public PrivateChatMsgError(Integer version, Long sender, Long receiver, Long token, Integer errnum, String errmsg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.sender = sender;
        this.receiver = receiver;
        this.token = token;
        this.errnum = errnum;
        this.errmsg = errmsg;
    }

    public PrivateChatMsgErrorBuilder newBuilder() {
        PrivateChatMsgErrorBuilder builder = new PrivateChatMsgErrorBuilder();
        builder.version = version;
        builder.sender = sender;
        builder.receiver = receiver;
        builder.token = token;
        builder.errnum = errnum;
        builder.errmsg = errmsg;
        // Unknown fields are carried over, so a message rebuilt from this builder encodes the same
        // unrecognised tags again.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PrivateChatMsgError)) {
            return false;
        }
        PrivateChatMsgError o = (PrivateChatMsgError) other;
        // Unknown bytes take part in equality. Two messages with identical known fields but
        // different extra tags compare unequal.
        return unknownFields().equals(o.unknownFields()) && this.version.equals(o.version) && this.sender.equals(o.sender) && this.receiver.equals(o.receiver) && this.token.equals(o.token) && this.errnum.equals(o.errnum) && this.errmsg.equals(o.errmsg);
    }

    public int hashCode() {
        // The result is cached in the hashCode field inherited from Message. A computed hash of 0
        // looks the same as "not yet computed", so it is recomputed on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Folds the unknown fields and then each field in declaration order as result * 37 + field
        // hash. For example, an unknown-fields hash of 0 and version 1 give 0 * 37 + 1 = 1, which
        // is multiplied by 37 before the sender hash is added.
        result = (((((((((((unknownFields().hashCode() * 37) + this.version.hashCode()) * 37) + this.sender.hashCode()) * 37) + this.receiver.hashCode()) * 37) + this.token.hashCode()) * 37) + this.errnum.hashCode()) * 37) + this.errmsg.hashCode();
        this.hashCode = result;
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", version=").append(this.version);
        builder.append(", sender=").append(this.sender);
        builder.append(", receiver=").append(this.receiver);
        builder.append(", token=").append(this.token);
        builder.append(", errnum=").append(this.errnum);
        builder.append(", errmsg=").append(this.errmsg);
        // Every part is appended with a leading ", ", and then the first two characters are
        // swapped for the prefix. For example, ", version=1, sender=5" becomes
        // "IMPrivateChatMsgError{version=1, sender=5}".
        return builder.replace(0, 2, "IMPrivateChatMsgError{").append('}').toString();
    }

    public static final class PrivateChatMsgErrorBuilder extends Message.Builder<PrivateChatMsgError, PrivateChatMsgErrorBuilder> {
        public Integer version;
        public Long sender;
        public Long receiver;
        public Long token;
        public Integer errnum;
        public String errmsg;

        public PrivateChatMsgErrorBuilder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public PrivateChatMsgErrorBuilder setSender(Long sender) {
            this.sender = sender;
            return this;
        }

        public PrivateChatMsgErrorBuilder setReceiver(Long receiver) {
            this.receiver = receiver;
            return this;
        }

        public PrivateChatMsgErrorBuilder setToken(Long token) {
            this.token = token;
            return this;
        }

        public PrivateChatMsgErrorBuilder setErrnum(Integer errnum) {
            this.errnum = errnum;
            return this;
        }

        public PrivateChatMsgErrorBuilder setErrmsg(String errmsg) {
            this.errmsg = errmsg;
            return this;
        }

        @Override
        public PrivateChatMsgError build() {
            // All six fields are required. Each value is passed with its name so the exception can
            // report which fields are missing.
            if (this.version == null || this.sender == null || this.receiver == null || this.token == null || this.errnum == null || this.errmsg == null) {
                throw Internal.missingRequiredFields(this.version, "version", this.sender, "sender", this.receiver, "receiver", this.token, "token", this.errnum, "errnum", this.errmsg, "errmsg");
            }
            // buildUnknownFields gathers the bytes added through addUnknownField during decode, or
            // through addUnknownFields in newBuilder().
            return new PrivateChatMsgError(this.version, this.sender, this.receiver, this.token, this.errnum, this.errmsg, super.buildUnknownFields());
        }
    }
}

/*
 * Wraps an optional picture part (field 1) and an optional text part (field 2) into one message
 * body, with a Wire codec and builder. Neither field is required, so either part, both or neither
 * may be present. equals, hashCode, toString and the adapter each tolerate a null part. decode
 * fills the builder by tag and keeps unknown tags as raw bytes for re-encoding.
 */
package app.im;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class KeyMsgBody extends Message<KeyMsgBody, KeyMsgBody.KeyMsgBodyBuilder> {
    public static final ProtoAdapter<KeyMsgBody> ADAPTER = new KeyMsgBodyAdapter();
    public final PicMessage picMsg;
    public final TextMessage textMsg;

    public KeyMsgBody(PicMessage picMsg, TextMessage textMsg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.picMsg = picMsg;
        this.textMsg = textMsg;
    }

    /**
     * Copies both part references and the unknown fields, so building without changes gives an
     * equal body.
     */
    public KeyMsgBodyBuilder newBuilder() {
        KeyMsgBodyBuilder builder = new KeyMsgBodyBuilder();
        builder.picMsg = picMsg;
        builder.textMsg = textMsg;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        boolean z = true;
        if (other == this) {
            return true;
        }
        if (!(other instanceof KeyMsgBody)) {
            return false;
        }
        KeyMsgBody o = (KeyMsgBody) other;
        // Internal.equals treats two nulls as equal, so two bodies that both lack the same part
        // still compare equal on their remaining fields.
        if (!(unknownFields().equals(o.unknownFields()) && Internal.equals(this.picMsg, o.picMsg) && Internal.equals(this.textMsg, o.textMsg))) {
            z = false;
        }
        return z;
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int i;
        int hashCode = unknownFields().hashCode() * 37;
        // A missing part contributes 0 to the hash. For example, with both parts null the result
        // is unknownFields().hashCode() * 37 * 37.
        if (this.picMsg != null) {
            i = this.picMsg.hashCode();
        } else {
            i = 0;
        }
        hashCode = (hashCode + i) * 37;
        if (this.textMsg != null) {
            i = this.textMsg.hashCode();
        } else {
            i = 0;
        }
        result = hashCode + i;
        this.hashCode = result;
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Absent parts are skipped. If both are null the StringBuilder is empty, replace clamps
        // its end to the length 0, and the text is KeyMsgBody{}.
        if (this.picMsg != null) {
            builder.append(", picMsg=").append(this.picMsg);
        }
        if (this.textMsg != null) {
            builder.append(", textMsg=").append(this.textMsg);
        }
        return builder.replace(0, 2, "KeyMsgBody{").append('}').toString();
    }

    private static final class KeyMsgBodyAdapter extends ProtoAdapter<KeyMsgBody> {
        KeyMsgBodyAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, KeyMsgBody.class);
        }

        @Override
        public int encodedSize(KeyMsgBody value) {
            int i;
            int i2 = 0;
            // An absent part adds no bytes, which matches encode() writing nothing for it.
            if (value.picMsg != null) {
                i = PicMessage.ADAPTER.encodedSizeWithTag(1, value.picMsg);
            } else {
                i = 0;
            }
            if (value.textMsg != null) {
                i2 = TextMessage.ADAPTER.encodedSizeWithTag(2, value.textMsg);
            }
            return (i + i2) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, KeyMsgBody value) throws IOException {
            // Null parts are skipped entirely, so an absent part has no tag at all on the wire.
            if (value.picMsg != null) {
                PicMessage.ADAPTER.encodeWithTag(writer, 1, value.picMsg);
            }
            if (value.textMsg != null) {
                TextMessage.ADAPTER.encodeWithTag(writer, 2, value.textMsg);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public KeyMsgBody decode(ProtoReader reader) throws IOException {
            KeyMsgBodyBuilder builder = new KeyMsgBodyBuilder();
            // The token pairs with endMessage below to mark the end of this nested message, where
            // nextTag returns -1.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        // A second tag 1 replaces the earlier picture; the builder does not merge
                        // the two.
                        builder.setPicMsg((PicMessage) PicMessage.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.setTextMsg((TextMessage) TextMessage.ADAPTER.decode(reader));
                        break;
                    default:
                        // Unknown tags are kept as raw bytes of their wire type so that
                        // re-encoding writes them back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }

    public static final class KeyMsgBodyBuilder extends Message.Builder<KeyMsgBody, KeyMsgBodyBuilder> {
        public PicMessage picMsg;
        public TextMessage textMsg;

        public KeyMsgBodyBuilder setPicMsg(PicMessage picMsg) {
            this.picMsg = picMsg;
            return this;
        }

        public KeyMsgBodyBuilder setTextMsg(TextMessage textMsg) {
            this.textMsg = textMsg;
            return this;
        }

        /**
         * There are no required fields, so a body built with nothing set is valid and encodes to
         * just its unknown fields.
         */
        public KeyMsgBody build() {
            return new KeyMsgBody(this.picMsg, this.textMsg, super.buildUnknownFields());
        }
    }
}

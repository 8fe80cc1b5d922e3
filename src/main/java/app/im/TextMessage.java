/*
 * Carries one required text string, msgContent on tag 1, as a Wire message with its codec and
 * builder. encode writes the string and then any retained unknown bytes. decode collects tag 1 and
 * any unknown tags into the builder, whose build() refuses to produce an instance without text.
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

public final class TextMessage extends Message<TextMessage, TextMessage.TextMessageBuilder> {
    public static final ProtoAdapter<TextMessage> ADAPTER = new TextMessageAdapter();
    public final String msgContent;

    public TextMessage(String msgContent, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msgContent = msgContent;
    }

    public TextMessageBuilder newBuilder() {
        TextMessageBuilder builder = new TextMessageBuilder();
        builder.msgContent = msgContent;
        // Carrying the unknown fields over means a rebuilt message re-encodes with the same extra
        // tags.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        boolean z = true;
        if (other == this) {
            return true;
        }
        if (!(other instanceof TextMessage)) {
            return false;
        }
        TextMessage o = (TextMessage) other;
        // msgContent is dereferenced directly because build() refuses a null value. Unknown fields
        // also take part in equality.
        if (!(unknownFields().equals(o.unknownFields()) && this.msgContent.equals(o.msgContent))) {
            z = false;
        }
        return z;
    }

    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not computed yet, so a
        // real hash of 0 is recomputed on each call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Combines the unknown fields and the text with the same multiply-by-37 step used by the
        // other messages.
        result = (unknownFields().hashCode() * 37) + this.msgContent.hashCode();
        this.hashCode = result;
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Yields, for example, TextMessage{msgContent=hi}, with the leading comma and space
        // replaced by the class name and a brace.
        builder.append(", msgContent=").append(this.msgContent);
        return builder.replace(0, 2, "TextMessage{").append('}').toString();
    }

    private static final class TextMessageAdapter extends ProtoAdapter<TextMessage> {
        TextMessageAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, TextMessage.class);
        }

        @Override
        public int encodedSize(TextMessage value) {
            // The size is tag byte plus length prefix plus UTF-8 bytes, so "hi" costs 1 + 1 + 2 =
            // 4 bytes, plus the unknown fields that encode() writes verbatim.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.msgContent) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, TextMessage value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.msgContent);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public TextMessage decode(ProtoReader reader) throws IOException {
            TextMessageBuilder builder = new TextMessageBuilder();
            // beginMessage and endMessage bracket the loop so that nextTag returns -1 at the end
            // of this message.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        // If tag 1 occurs more than once, the last string wins.
                        builder.setMsgContent((String) ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unknown tags are stored as raw values of their wire type so that
                        // encode() writes them back unchanged.
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }

    public static final class TextMessageBuilder extends Message.Builder<TextMessage, TextMessageBuilder> {
        public String msgContent;

        public TextMessageBuilder setMsgContent(String msgContent) {
            this.msgContent = msgContent;
            return this;
        }

        public TextMessage build() {
            // Succeeds only when text is set. Otherwise the exception from
            // Internal.missingRequiredFields names msgContent.
            if (this.msgContent != null) {
                return new TextMessage(this.msgContent, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.msgContent, "msgContent");
        }
    }
}

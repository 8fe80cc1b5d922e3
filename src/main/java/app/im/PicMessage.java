/*
 * Holds a picture card made of four strings: picUrl is optional on tag 1, while mainTitle,
 * subTitle and itingUrl are required on tags 2 to 4. It comes with a Wire codec and builder.
 * Decoding reads tags in any order into the builder and ends with build(), which throws if a
 * required string is absent, so a decoded card has all three required values. The adapter writes
 * tags 1 to 4 in order followed by retained unknown bytes, and encodedSize mirrors that layout.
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

public final class PicMessage extends Message<PicMessage, PicMessage.PicMessageBuilder> {
    public static final ProtoAdapter<PicMessage> ADAPTER = new PicMessageAdapter();
    public final String picUrl;
    public final String mainTitle;
    public final String subTitle;
    public final String itingUrl;

    /**
     * Performs no null checks; in the code here the required-field rule is enforced in
     * PicMessageBuilder.build().
     */
    public PicMessage(String picUrl, String mainTitle, String subTitle, String itingUrl, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.picUrl = picUrl;
        this.mainTitle = mainTitle;
        this.subTitle = subTitle;
        this.itingUrl = itingUrl;
    }

    public PicMessageBuilder newBuilder() {
        PicMessageBuilder builder = new PicMessageBuilder();
        builder.picUrl = picUrl;
        builder.mainTitle = mainTitle;
        builder.subTitle = subTitle;
        builder.itingUrl = itingUrl;
        // Unknown fields carry over so that a rebuilt card keeps the tags this class does not
        // recognize.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        boolean z = true;
        if (other == this) {
            return true;
        }
        if (!(other instanceof PicMessage)) {
            return false;
        }
        PicMessage o = (PicMessage) other;
        // Only picUrl goes through the null-safe Internal.equals. The other three strings are
        // dereferenced directly, relying on build() having rejected null for them.
        if (!(unknownFields().equals(o.unknownFields()) && Internal.equals(this.picUrl, o.picUrl) && this.mainTitle.equals(o.mainTitle) && this.subTitle.equals(o.subTitle) && this.itingUrl.equals(o.itingUrl))) {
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
        // A null picUrl contributes 0 before the three required strings are folded in, each with a
        // multiply-by-37 step.
        if (this.picUrl != null) {
            i = this.picUrl.hashCode();
        } else {
            i = 0;
        }
        result = ((((((hashCode + i) * 37) + this.mainTitle.hashCode()) * 37) + this.subTitle.hashCode()) * 37) + this.itingUrl.hashCode();
        this.hashCode = result;
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // picUrl is printed only when present, while the required strings are always printed. For
        // example, the result is PicMessage{mainTitle=A, subTitle=B, itingUrl=C} when picUrl is
        // null.
        if (this.picUrl != null) {
            builder.append(", picUrl=").append(this.picUrl);
        }
        builder.append(", mainTitle=").append(this.mainTitle);
        builder.append(", subTitle=").append(this.subTitle);
        builder.append(", itingUrl=").append(this.itingUrl);
        return builder.replace(0, 2, "PicMessage{").append('}').toString();
    }

    private static final class PicMessageAdapter extends ProtoAdapter<PicMessage> {
        PicMessageAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, PicMessage.class);
        }

        @Override
        public int encodedSize(PicMessage value) {
            int i;
            // A null picUrl adds 0 bytes. Each required string adds a tag byte, a length prefix
            // and its UTF-8 bytes, so a mainTitle of "A" costs 1 + 1 + 1 = 3 bytes.
            if (value.picUrl != null) {
                i = ProtoAdapter.STRING.encodedSizeWithTag(1, value.picUrl);
            } else {
                i = 0;
            }
            return ((i + ProtoAdapter.STRING.encodedSizeWithTag(2, value.mainTitle)) + ProtoAdapter.STRING.encodedSizeWithTag(3, value.subTitle)) + ProtoAdapter.STRING.encodedSizeWithTag(4, value.itingUrl) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PicMessage value) throws IOException {
            // Skipping a null picUrl keeps encode() in step with encodedSize(), which counts 0 for
            // it.
            if (value.picUrl != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.picUrl);
            }
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.mainTitle);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.subTitle);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.itingUrl);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PicMessage decode(ProtoReader reader) throws IOException {
            PicMessageBuilder builder = new PicMessageBuilder();
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        // A tag that occurs more than once overwrites the earlier string with the
                        // later one.
                        builder.setPicUrl((String) ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.setMainTitle((String) ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.setSubTitle((String) ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.setItingUrl((String) ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Unknown tags are decoded with the raw adapter for their wire type and
                        // kept for re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }

    /**
     * The fields are public, and the setters only assign and return the builder for chaining. No
     * validation happens until build().
     */
    public static final class PicMessageBuilder extends Message.Builder<PicMessage, PicMessageBuilder> {
        public String picUrl;
        public String mainTitle;
        public String subTitle;
        public String itingUrl;

        public PicMessageBuilder setPicUrl(String picUrl) {
            this.picUrl = picUrl;
            return this;
        }

        public PicMessageBuilder setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
            return this;
        }

        public PicMessageBuilder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public PicMessageBuilder setItingUrl(String itingUrl) {
            this.itingUrl = itingUrl;
            return this;
        }

        public PicMessage build() {
            // The three required strings are checked together so that the thrown exception names
            // every one that is missing, for example subTitle and itingUrl if only mainTitle was
            // set. picUrl may stay null.
            if (this.mainTitle == null || this.subTitle == null || this.itingUrl == null) {
                throw Internal.missingRequiredFields(this.mainTitle, "mainTitle", this.subTitle, "subTitle", this.itingUrl, "itingUrl");
            }
            return new PicMessage(this.picUrl, this.mainTitle, this.subTitle, this.itingUrl, super.buildUnknownFields());
        }
    }
}

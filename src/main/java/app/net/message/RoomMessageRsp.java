/*
 * Holds an immutable protobuf reply with a required result code plus an optional version, reason
 * text, cd, user id and attachment, serialized with the Wire library. Builder gathers the fields,
 * and build() refuses a missing result code; newBuilder() copies a message back into a Builder.
 * Adapter2 writes fields 1 to 6 in tag order, skipping null optional fields, then appends the
 * unknown fields kept from decoding. Its decode() feeds each tag into a Builder and ends with
 * build(), so a decoded reply without tag 2 fails the same way a hand-built one does. The user id
 * is named userid on the message and userId on the builder.
 */
package app.net.message;

import java.io.IOException;

import chat.protocol.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class RoomMessageRsp extends Message<RoomMessageRsp, RoomMessageRsp.Builder> {
    public static final ProtoAdapter<RoomMessageRsp> ADAPTER = new Adapter2();
    public static final ProtocolVersion DEFAULT_VERSIONINFO = ProtocolVersion.VERSION_01;
    /**
     * build() does not apply these constants; an optional field left unset stays null in the
     * message.
     */
    public static final Integer DEFAULT_RESULTCODE = Integer.valueOf(0);
    public static final Integer DEFAULT_CD = Integer.valueOf(0);
    public static final Long DEFAULT_USERID = Long.valueOf(0L);
    public static final Long DEFAULT_ATTACHMENT = Long.valueOf(0L);
    public final ProtocolVersion versionInfo;
    /**
     * 返回码
     */
    public final Integer resultCode;
    public final String reasonTxt;
    /**
     * Carried on the wire as uint32 and held in a signed Integer, like resultCode.
     */
    public final Integer cd;
    /**
     * Carried on the wire as uint64 and held in a signed Long, so values above Long.MAX_VALUE
     * appear negative.
     */
    public final Long userid;
    public final Long attachment;

    public RoomMessageRsp(ProtocolVersion versionInfo, Integer resultCode, String reasonTxt, Integer cd, Long userid, Long attachment, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.reasonTxt = reasonTxt;
        this.cd = cd;
        this.userid = userid;
        this.attachment = attachment;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.resultCode = resultCode;
        builder.reasonTxt = reasonTxt;
        builder.cd = cd;
        // The message field is userid and the builder field is userId. Renaming either side means
        // updating this copy, build() and decode().
        builder.userId = userid;
        builder.attachment = attachment;
        // Keeping unknown fields lets a modified copy re-encode tags this class doesn't know.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object object) {
        boolean bl = true;
        if (object == this) {
            return true;
        }
        if (!(object instanceof RoomMessageRsp)) {
            return false;
        }
        RoomMessageRsp roomMessageRsp = (RoomMessageRsp) object;
        // resultCode is compared directly because build() requires it. versionInfo and the
        // optional fields go through Internal.equals, which treats two nulls as equal. Unknown
        // fields also take part, so decoded copies with different extra tags are not equal.
        if (!this.unknownFields().equals(roomMessageRsp.unknownFields()) || !Internal.equals(this.versionInfo, roomMessageRsp.versionInfo) || !this.resultCode.equals(roomMessageRsp.resultCode) || !Internal.equals(this.reasonTxt, roomMessageRsp.reasonTxt) || !Internal.equals(this.cd, roomMessageRsp.cd) || !Internal.equals(this.userid, roomMessageRsp.userid) || !Internal.equals(this.attachment, roomMessageRsp.attachment)) {
            bl = false;
        }
        return bl;
    }

    @Override
    public int hashCode() {
        int n = this.hashCode;
        if (n == 0) {
            // Each field is folded in by multiplying the running value by 37 and adding the
            // field's hash, or 0 for null. The result is cached in the inherited hashCode field,
            // where 0 means not computed, so a true hash of 0 is recomputed on every call.
            n = this.unknownFields().hashCode() * 37;
            n = (n + (this.versionInfo != null ? this.versionInfo.hashCode() : 0)) * 37 + this.resultCode.hashCode();
            n = n * 37 + (this.reasonTxt != null ? this.reasonTxt.hashCode() : 0);
            n = n * 37 + (this.cd != null ? this.cd.hashCode() : 0);
            n = n * 37 + (this.userid != null ? this.userid.hashCode() : 0);
            n = n * 37 + (this.attachment != null ? this.attachment.hashCode() : 0);
            this.hashCode = n;
        }
        return n;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.versionInfo != null) {
            stringBuilder.append(", versionInfo=").append(this.versionInfo);
        }
        // resultCode is printed even when null; the optional fields are printed only when set.
        stringBuilder.append(", resultCode=").append(this.resultCode);
        if (this.reasonTxt != null) {
            stringBuilder.append(", reasonTxt=").append(this.reasonTxt);
        }
        if (this.cd != null) {
            stringBuilder.append(", cd=").append(this.cd);
        }
        if (this.userid != null) {
            stringBuilder.append(", userid=").append(this.userid);
        }
        if (this.attachment != null) {
            stringBuilder.append(", attachment=").append(this.attachment);
        }
        // Swaps the leading ", " for the type prefix; with only resultCode 0 set, this yields
        // RMRoomMessageRsp{resultCode=0}.
        stringBuilder.replace(0, 2, "RMRoomMessageRsp{");
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    private static final class Adapter2
            extends ProtoAdapter<RoomMessageRsp> {

        Adapter2() {
            super(FieldEncoding.LENGTH_DELIMITED, RoomMessageRsp.class);
        }

        @Override
        public int encodedSize(RoomMessageRsp roomMessageRsp) {
            // Has to match encode() field for field: same tags, same adapters, same null checks,
            // plus the raw unknown-field bytes. Otherwise a length prefix computed from it
            // disagrees with the bytes actually written.
            int n = roomMessageRsp.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, roomMessageRsp.versionInfo) : 0;
            n = n + ProtoAdapter.UINT32.encodedSizeWithTag(2, roomMessageRsp.resultCode) + (roomMessageRsp.reasonTxt != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, roomMessageRsp.reasonTxt) : 0) + (roomMessageRsp.cd != null ? ProtoAdapter.UINT32.encodedSizeWithTag(4, roomMessageRsp.cd) : 0) + (roomMessageRsp.userid != null ? ProtoAdapter.UINT64.encodedSizeWithTag(5, roomMessageRsp.userid) : 0) + (roomMessageRsp.attachment != null ? ProtoAdapter.UINT64.encodedSizeWithTag(6, roomMessageRsp.attachment) : 0);
            return n + roomMessageRsp.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RoomMessageRsp roomMessageRsp) throws IOException {
            if (roomMessageRsp.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, roomMessageRsp.versionInfo);

            }
            // Written without a null check because build() guarantees a result code. UINT32 writes
            // the Integer's 32 bits as an unsigned varint, so -1 goes out as 4294967295.
            ProtoAdapter.UINT32.encodeWithTag(writer, 2, roomMessageRsp.resultCode);
            if (roomMessageRsp.reasonTxt != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, roomMessageRsp.reasonTxt);

            }
            if (roomMessageRsp.cd != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 4, roomMessageRsp.cd);
            }
            if (roomMessageRsp.userid != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 5, roomMessageRsp.userid);
            }
            if (roomMessageRsp.attachment != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 6, roomMessageRsp.attachment);
            }
            // Unknown fields go last, after all known tags, in the order they were read.
            writer.writeBytes(roomMessageRsp.unknownFields());
        }

        @Override
        public RoomMessageRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage marks where this message ends and must be handed back to
            // endMessage once nextTag returns -1.
            long l = reader.beginMessage();
            loop:
            while (true) {
                int n = reader.nextTag();
                switch (n) {
                    case -1: {
                        break loop;
                    }
                    case 1: {
                        try {
                            // An unrecognized version number throws EnumConstantNotFoundException.
                            // It is then stored as an unknown varint under tag 1, so the value
                            // survives a re-encode instead of being lost.
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(n, FieldEncoding.VARINT, Long.valueOf(e.value));
                        }
                        break;
                    }
                    case 2: {
                        // The unsigned wire value lands in a signed Integer: 4294967295 on the
                        // wire decodes to -1, and encoding -1 writes 4294967295 again.
                        builder.setResultCode(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 3: {
                        // In this and the other single-value cases, a repeated tag overwrites the
                        // earlier value, so the last occurrence wins.
                        builder.setReasonTxt(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 4: {
                        builder.setCd(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 5: {
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    case 6: {
                        builder.setAttachment(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Tags outside 1 to 6 are read raw, using the encoding peeked from the
                        // wire, and kept for re-encoding.
                        builder.addUnknownField(n, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));

                    }
                }
            }
            reader.endMessage(l);
            // Throws if tag 2 never appeared, since build() requires resultCode.
            return builder.build();
        }
    }

    public static final class Builder
            extends Message.Builder<RoomMessageRsp, Builder> {
        public ProtocolVersion versionInfo;
        public Integer resultCode;
        public String reasonTxt;
        public Integer cd;
        /**
         * Named userId here but passed to the message's userid field in build().
         */
        public Long userId;
        public Long attachment;

        public Builder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public Builder setResultCode(Integer resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setReasonTxt(String reasonTxt) {
            this.reasonTxt = reasonTxt;
            return this;
        }

        public Builder setCd(Integer cd) {
            this.cd = cd;
            return this;
        }

        public Builder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        @Override
        public RoomMessageRsp build() {
            // resultCode is the only required field; every other field, versionInfo included, may
            // stay null.
            if (this.resultCode == null) {
                throw Internal.missingRequiredFields(this.resultCode, "resultCode");
            }
            // Argument order must match the constructor: userId feeds the userid parameter.
            return new RoomMessageRsp(this.versionInfo, this.resultCode, this.reasonTxt, this.cd, this.userId, this.attachment, super.buildUnknownFields());
        }


    }

}

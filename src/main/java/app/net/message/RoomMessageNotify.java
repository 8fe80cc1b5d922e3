/*
 * Holds an immutable protobuf message with an optional protocol version, a required user id and a
 * list of MessageNotify entries, serialized with the Wire library. The nested Builder collects
 * values, and build() checks the user id before calling the constructor. newBuilder() goes the
 * other way, copying a message back into a mutable builder. Adapter2, stored in ADAPTER, writes
 * fields 1, 2 and 3 in tag order and then any unknown fields kept from decoding. Its decode loop
 * fills a Builder, so a decoded message passes the same required-field check as one built by hand.
 */
package app.net.message;

import java.io.IOException;
import java.util.List;

import chat.protocol.MessageNotify;
import chat.protocol.ProtocolVersion;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class RoomMessageNotify extends Message<RoomMessageNotify, RoomMessageNotify.Builder> {
    /**
     * Shared adapter for encoding and decoding; it is passed to the superclass constructor, so
     * each instance uses it for its own serialization.
     */
    public static final ProtoAdapter<RoomMessageNotify> ADAPTER = new Adapter2();
    /**
     * build() does not fall back to these constants: an absent versionInfo stays null and an
     * absent userId makes build() throw.
     */
    public static final ProtocolVersion DEFAULT_VERSIONINFO = ProtocolVersion.VERSION_01;
    public static final Long DEFAULT_USERID = Long.valueOf(0L);
    public final ProtocolVersion versionInfo;
    public final Long userId;
    public final List<MessageNotify> notify;

    public RoomMessageNotify(ProtocolVersion versionInfo, Long userId, List<MessageNotify> notify, ByteString unknownFields) {
        super(RoomMessageNotify.ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        // Takes an immutable copy so later additions to the builder's list don't change this
        // message.
        this.notify = Internal.immutableCopyOf("notify", notify);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        // Mutable copy, so editing the builder's list leaves this message's list unchanged.
        builder.notify = Internal.copyOf("notify", notify);
        // Carries unknown fields over so a message rebuilt from this builder re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object object) {
        boolean bl = true;
        if (object == this) {
            return true;
        }
        if (!(object instanceof RoomMessageNotify)) {
            return false;
        }
        RoomMessageNotify roomMessageNotify = (RoomMessageNotify) object;
        // Unknown fields count toward equality, so two messages with the same known fields differ
        // if one was decoded with extra tags. versionInfo may be null and goes through
        // Internal.equals, while userId is compared directly.
        if (!this.unknownFields().equals(roomMessageNotify.unknownFields()) || !Internal.equals(this.versionInfo, roomMessageNotify.versionInfo) || !this.userId.equals(roomMessageNotify.userId) || !this.notify.equals(roomMessageNotify.notify)) {
            bl = false;
        }
        return bl;
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, with 0 meaning not yet computed,
        // so a hash that really is 0 gets recomputed on each call. The fields are final, so a
        // cached value stays valid.
        int n = this.hashCode;
        if (n == 0) {
            n = this.unknownFields().hashCode() * 37;
            n = n + (this.versionInfo != null ? this.versionInfo.hashCode() : 0);
            n = (n * 37 + this.userId.hashCode()) * 37 + this.notify.hashCode();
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
        stringBuilder.append(", userId=").append(this.userId);
        if (!this.notify.isEmpty()) {
            stringBuilder.append(", notify=").append(this.notify);
        }
        // Each part starts with ", ", and replacing the first two characters turns that leading
        // separator into the type prefix. With versionInfo null, userId 7 and no notify entries,
        // the result is RMRoomMessageNotify{userId=7}.
        return stringBuilder.replace(0, 2, "RMRoomMessageNotify{").append('}').toString();
    }

    private static final class Adapter2
            extends ProtoAdapter<RoomMessageNotify> {

        Adapter2() {
            super(FieldEncoding.LENGTH_DELIMITED, RoomMessageNotify.class);
        }

        @Override
        public int encodedSize(RoomMessageNotify roomMessageNotify) {
            // Must stay consistent with encode(): the same tags, the same null skip for
            // versionInfo, plus the raw size of the unknown fields. A length prefix computed from
            // this count would otherwise disagree with the bytes written.
            int n = roomMessageNotify.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, roomMessageNotify.versionInfo) : 0;
            return n + ProtoAdapter.UINT64.encodedSizeWithTag(2, roomMessageNotify.userId) +
                    MessageNotify.ADAPTER.asRepeated().encodedSizeWithTag(3, roomMessageNotify.notify)
                    + roomMessageNotify.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RoomMessageNotify roomMessageNotify) throws IOException {
            if (roomMessageNotify.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, roomMessageNotify.versionInfo);

            }
            // Written unconditionally because build() guarantees userId is set.
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, roomMessageNotify.userId);
            // Each list element is written as its own tag-3 field; an empty list writes nothing.
            MessageNotify.ADAPTER.asRepeated().encodeWithTag(writer, 3, roomMessageNotify.notify);
            writer.writeBytes(roomMessageNotify.unknownFields());
        }

        @Override
        public RoomMessageNotify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage returns a token that must be passed to endMessage after the loop, which
            // ends when nextTag returns -1.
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
                            // An enum number this code doesn't know raises
                            // EnumConstantNotFoundException. The raw number is then kept as an
                            // unknown varint under tag 1, so it survives re-encoding.
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(n, FieldEncoding.VARINT, Long.valueOf(e.value));
                        }
                    }
                    break;
                    case 2: {
                        // A repeated tag 2 overwrites the earlier value, so the last one wins.
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                    }
                    break;
                    case 3: {
                        // Each tag-3 occurrence appends one decoded entry, keeping wire order and
                        // duplicates.
                        builder.notify.add(MessageNotify.ADAPTER.decode(reader));
                    }
                    break;

                    default: {
                        // Unrecognized tags are read with their peeked wire encoding and stored
                        // raw, so encode() writes them back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(n, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(l);
            // Throws if no tag 2 was seen, since build() requires userId.
            return builder.build();
        }
    }

    public static final class Builder
            extends Message.Builder<RoomMessageNotify, Builder> {
        public ProtocolVersion versionInfo;
        public Long userId;
        /**
         * Starts as an empty list so decode() can append without a null check, and a message built
         * without entries gets an empty list.
         */
        public List<MessageNotify> notify = Internal.newMutableList();

        public Builder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public Builder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        @Override
        public RoomMessageNotify build() {
            // Only userId is checked; versionInfo may stay null and notify may stay empty.
            if (this.userId == null) {
                throw Internal.missingRequiredFields(this.userId, "userId");
            }
            return new RoomMessageNotify(this.versionInfo, this.userId, this.notify, super.buildUnknownFields());
        }


    }

}

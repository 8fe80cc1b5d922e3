/*
 * Holds an immutable protobuf notice about a user in a room, with a room id, user id, nickname,
 * list of integer tags, level and content text, serialized with the Wire library. Every
 * single-value field is required: Builder.build() throws if any is null. Adapter2.decode() ends in
 * build(), so a decoded notice missing any of them fails too. Adapter2 writes tags 1 to 6 in order
 * without null checks, relying on that guarantee, then appends the unknown fields kept from
 * decoding. newBuilder() copies a notice back into a Builder with its own copy of the tags list.
 */
package app.net.message;

import java.io.IOException;
import java.util.List;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

public final class UserJoinRoomNotify extends Message<UserJoinRoomNotify, UserJoinRoomNotify.Builder> {
    public static final ProtoAdapter<UserJoinRoomNotify> ADAPTER = new Adapter2();
    public static final Long DEFAULT_ROOMID = Long.valueOf(0L);
    public static final Long DEFAULT_USERID = Long.valueOf(0L);
    /**
     * The builder and decoder never fall back to these constants; a missing field makes build()
     * throw rather than take a default.
     */
    public static final Integer DEFAULT_LEVEL = Integer.valueOf(0);
    public final Long roomId;
    public final Long userId;
    public final String nickname;
    /**
     * Each element is a uint32 on the wire held in a signed Integer, so values above
     * Integer.MAX_VALUE read as negative.
     */
    public final List<Integer> tags;
    public final Integer level;
    public final String content;

    public UserJoinRoomNotify(Long roomId, Long userId, String nickname, List<Integer> tags, Integer level, String content, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.roomId = roomId;
        this.userId = userId;
        this.nickname = nickname;
        // Immutable copy, so later changes to the builder's list don't reach the notice.
        this.tags = Internal.immutableCopyOf("tags", tags);
        this.level = level;
        this.content = content;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.roomId = roomId;
        builder.userId = userId;
        builder.nickname = nickname;
        // Mutable copy: adding tags to the builder leaves this notice unchanged.
        builder.tags = Internal.copyOf("tags", tags);
        builder.level = level;
        builder.content = content;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object object) {
        boolean bl = true;
        if (object == this) {
            return true;
        }
        if (!(object instanceof UserJoinRoomNotify)) {
            return false;
        }
        UserJoinRoomNotify userJoinRoomNotify = (UserJoinRoomNotify) object;
        // Every field is compared with a direct equals call, which relies on build() having
        // rejected nulls. Unknown fields also count, so copies decoded with different extra tags
        // differ.
        if (!this.unknownFields().equals(userJoinRoomNotify.unknownFields()) || !this.roomId.equals(userJoinRoomNotify.roomId) || !this.userId.equals(userJoinRoomNotify.userId) || !this.nickname.equals(userJoinRoomNotify.nickname) || !this.tags.equals(userJoinRoomNotify.tags) || !this.level.equals(userJoinRoomNotify.level) || !this.content.equals(userJoinRoomNotify.content)) {
            bl = false;
        }
        return bl;
    }

    @Override
    public int hashCode() {
        int n = this.hashCode;
        if (n == 0) {
            // Folds in each field as the running value times 37 plus the field's hash. The result
            // is cached in the inherited hashCode field, where 0 means not yet computed.
            n = this.unknownFields().hashCode() * 37 + this.roomId.hashCode();
            n = n * 37 + this.userId.hashCode();
            n = n * 37 + this.nickname.hashCode();
            n = n * 37 + this.tags.hashCode();
            n = n * 37 + this.level.hashCode();
            n = n * 37 + this.content.hashCode();
            this.hashCode = n;
        }
        return n;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(", roomId=").append(this.roomId);
        stringBuilder.append(", userId=").append(this.userId);
        stringBuilder.append(", nickname=").append(this.nickname);
        // Only the tags list is left out when empty; every other field is always printed.
        if (!this.tags.isEmpty()) {
            stringBuilder.append(", tags=").append(this.tags);
        }
        stringBuilder.append(", level=").append(this.level);
        stringBuilder.append(", content=").append(this.content);
        // Replaces the leading ", " with the prefix, e.g. roomId 1, userId 2, nickname a, no tags,
        // level 3 and content b give RMUserJoinRoomNotify{roomId=1, userId=2, nickname=a, level=3,
        // content=b}.
        stringBuilder.replace(0, 2, "RMUserJoinRoomNotify{");
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    private static final class Adapter2
            extends ProtoAdapter<UserJoinRoomNotify> {

        Adapter2() {
            super(FieldEncoding.LENGTH_DELIMITED, UserJoinRoomNotify.class);
        }

        @Override
        public int encodedSize(UserJoinRoomNotify userJoinRoomNotify) {
            // Must equal the byte count encode() writes, using the same tags and adapters, plus
            // the raw unknown-field bytes; an empty tags list adds 0.
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, userJoinRoomNotify.roomId) + ProtoAdapter.UINT64.encodedSizeWithTag(2, userJoinRoomNotify.userId) + ProtoAdapter.STRING.encodedSizeWithTag(3, userJoinRoomNotify.nickname) + ProtoAdapter.UINT32.asRepeated().encodedSizeWithTag(4, userJoinRoomNotify.tags) + ProtoAdapter.UINT32.encodedSizeWithTag(5, userJoinRoomNotify.level) + ProtoAdapter.STRING.encodedSizeWithTag(6, userJoinRoomNotify.content) + userJoinRoomNotify.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, UserJoinRoomNotify userJoinRoomNotify) throws IOException {
            // No null checks are needed: build() guarantees every single-value field is set.
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, userJoinRoomNotify.roomId);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, userJoinRoomNotify.userId);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, userJoinRoomNotify.nickname);
            // Each tag value is written as its own tag-4 field in list order; an empty list writes
            // nothing.
            ProtoAdapter.UINT32.asRepeated().encodeWithTag(writer, 4, userJoinRoomNotify.tags);
            ProtoAdapter.UINT32.encodeWithTag(writer, 5, userJoinRoomNotify.level);
            ProtoAdapter.STRING.encodeWithTag(writer, 6, userJoinRoomNotify.content);
            writer.writeBytes(userJoinRoomNotify.unknownFields());
        }

        @Override
        public UserJoinRoomNotify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage's token goes back to endMessage after nextTag returns -1 at the end of
            // this message.
            long l = reader.beginMessage();
            loop:
            while (true) {
                int n = reader.nextTag();
                switch (n) {
                    case -1: {
                        break loop;
                    }
                    case 1: {
                        // Single-value fields are overwritten on repeat, so the last occurrence of
                        // a tag wins.
                        builder.setRoomId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    case 2: {
                        builder.setUserId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    }
                    case 3: {
                        builder.setNickname(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 4: {
                        // Each tag-4 occurrence appends one value, keeping wire order and
                        // duplicates.
                        builder.tags.add(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 5: {
                        builder.setLevel(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 6: {
                        builder.setContent(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unrecognized tags are stored raw with their peeked wire encoding, and
                        // encode() writes them back.
                        builder.addUnknownField(n, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));

                    }
                }
            }
            reader.endMessage(l);
            // Throws when any of the required tags 1, 2, 3, 5 or 6 was absent.
            return builder.build();
        }
    }

    public static final class Builder
            extends Message.Builder<UserJoinRoomNotify, Builder> {
        public Long roomId;
        public Long userId;
        public String nickname;
        /**
         * Starts empty so decode() can append directly, and a notice built without tags gets an
         * empty list.
         */
        public List<Integer> tags = Internal.newMutableList();
        public Integer level;
        public String content;

        public Builder setRoomId(Long roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setLevel(Integer level) {
            this.level = level;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        @Override
        public UserJoinRoomNotify build() {
            if (this.roomId == null || this.userId == null || this.nickname == null || this.level == null || this.content == null) {
                // Lists every missing field name in one error; for example, a builder with only
                // roomId set reports userId, nickname, level and content.
                throw Internal.missingRequiredFields(this.roomId, "roomId", this.userId, "userId", this.nickname, "nickname", this.level, "level", this.content, "content");
            }
            return new UserJoinRoomNotify(this.roomId, this.userId, this.nickname, this.tags, this.level, this.content, super.buildUnknownFields());
        }


    }

}

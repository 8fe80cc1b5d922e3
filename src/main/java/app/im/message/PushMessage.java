/*
 * Holds a pushed message as an immutable Wire protobuf message: a user id, a message id, begin and
 * end times, a push type, a fans type and text content, plus an optional protocol version. Every
 * field except the version is required, so build() rejects a builder that is missing any of the
 * seven, and the adapter writes all seven unconditionally. The adapter's decode fills a builder
 * tag by tag and finishes with build(), and newBuilder turns an instance back into a builder for
 * editing. Bytes under unrecognised tags are kept and re-emitted on encode. PushMessageRsp carries
 * these messages as items in its list.
 */
package app.im.message;

import app.message.FansType;
import app.message.ProtocolVersion;
import app.message.PsType;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import java.io.IOException;

import okio.ByteString;

public final class PushMessage extends Message<PushMessage, PushMessage.PushMessageBuilder> {
    /**
     * One adapter shared by every instance; it is also the adapter PushMessageRsp uses for its
     * list items.
     */
    public static final ProtoAdapter<PushMessage> ADAPTER = new PushMessageAdapter();
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;
    /**
     * These defaults are declared but never applied by the builder or adapter, so a missing
     * required field is still null when build() checks it.
     */
    public static final Long DEFAULT_USER_ID = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    public static final Integer DEFAULT_BEGIN_TIME = 0;
    public static final Integer DEFAULT_END_TIME = 0;
    public static final PsType DEFAULT_PUSH_TYPE = PsType.PS_Offline_TXT;
    public static final FansType DEFAULT_FANS_TYPE = FansType.PS_Fans_All;
    /**
     版本号标识
     */
    public final ProtocolVersion versionInfo;
    /**
     用户ID
     */
    public final Long userId;
    /**
     消息id
     */
    public final Long msgid;
    /**
     开始时间
     */
    public final Integer beginTime;
    /**
     结束时间
     */
    public final Integer endTime;
    /**
     消息类型
     */
    public final PsType pushType;
    /**
     推送的用户
     */
    public final FansType fansType;
    /**
     推送内容
     */
    public final String content;

    /**
     * Stores the values without checks. Callers other than build() must pass every field except
     * versionInfo as non-null, since equals, hashCode, toString and encode dereference them.
     */
    public PushMessage(ProtocolVersion versionInfo, Long userId, Long msgid, Integer beginTime, Integer endTime, PsType pushType, FansType fansType, String content, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.userId = userId;
        this.msgid = msgid;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.pushType = pushType;
        this.fansType = fansType;
        this.content = content;
    }

    @Override
    public PushMessageBuilder newBuilder() {
        // Copies all eight fields and the retained unknown bytes into a new builder, leaving this
        // instance unchanged by later builder edits.
        PushMessageBuilder builder = new PushMessageBuilder();
        builder.versionInfo = versionInfo;
        builder.userId = userId;
        builder.msgid = msgid;
        builder.beginTime = beginTime;
        builder.endTime = endTime;
        builder.pushType = pushType;
        builder.fansType = fansType;
        builder.content = content;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof PushMessage)) {
            return false;
        } else {
            PushMessage o = (PushMessage)other;
            // Compares the unknown bytes and all eight fields. Only versionInfo is compared
            // null-safely; the rest rely on build() having made them non-null.
            return !unknownFields().equals(o.unknownFields()) || !Internal.equals(this.versionInfo, o.versionInfo) || !this.userId.equals(o.userId) || !this.msgid.equals(o.msgid) || !this.beginTime.equals(o.beginTime) || !this.endTime.equals(o.endTime) || !this.pushType.equals(o.pushType) || !this.fansType.equals(o.fansType) || !this.content.equals(o.content) ? false : true;
        }
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, where 0 means not yet computed, so
        // a true hash of 0 is recomputed on each call.
        int result = this.hashCode;
        if (result == 0) {
            // Folds the fields in declaration order with multiplier 37, so swapped values give
            // different hashes. With beginTime 10 and endTime 20 that step yields 10*37+20 = 390,
            // against 20*37+10 = 750 when they are swapped.
            result = (((((((unknownFields().hashCode() * 37 + (this.versionInfo != null ? this.versionInfo.hashCode() : 0)) * 37 + this.userId.hashCode()) * 37 + this.msgid.hashCode()) * 37 + this.beginTime.hashCode()) * 37 + this.endTime.hashCode()) * 37 + this.pushType.hashCode()) * 37 + this.fansType.hashCode()) * 37 + this.content.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.versionInfo != null) {
            builder.append(", versionInfo=").append(this.versionInfo);
        }

        builder.append(", userId=").append(this.userId);
        builder.append(", msgid=").append(this.msgid);
        // The time labels are printed in lowercase as begintime and endtime, the same names
        // build() reports, so searches in logs must use those spellings.
        builder.append(", begintime=").append(this.beginTime);
        builder.append(", endtime=").append(this.endTime);
        builder.append(", pushType=").append(this.pushType);
        builder.append(", fansType=").append(this.fansType);
        builder.append(", content=").append(this.content);
        // userId is always appended, so there is always a leading ", " for the prefix to replace,
        // as in IMPushMessage{userId=1, msgid=2, ...}.
        return builder.replace(0, 2, "IMPushMessage{").append('}').toString();
    }

    private static final class PushMessageAdapter extends ProtoAdapter<PushMessage> {
        PushMessageAdapter() {
            // Length-delimited, so each copy nested in PushMessageRsp's list gets a length prefix
            // taken from encodedSize.
            super(FieldEncoding.LENGTH_DELIMITED, PushMessage.class);
        }

        @Override
        public int encodedSize(PushMessage value) {
            // Must match encode byte for byte. UINT32 writes a negative Integer as its unsigned
            // 32-bit value in five bytes, beginTime 0 takes 1 key byte plus 1 value byte, and
            // content "hi" under tag 8 takes 1 key + 1 length + 2 UTF-8 bytes = 4.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0) + UINT64.encodedSizeWithTag(2, value.userId) + UINT64.encodedSizeWithTag(3, value.msgid) + UINT32.encodedSizeWithTag(4, value.beginTime) + UINT32.encodedSizeWithTag(5, value.endTime) + PsType.ADAPTER.encodedSizeWithTag(6, value.pushType) + FansType.ADAPTER.encodedSizeWithTag(7, value.fansType) + STRING.encodedSizeWithTag(8, value.content) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PushMessage value) throws IOException {
            if (value.versionInfo != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            }

            // All seven required fields are written unconditionally in tag order; a null here
            // would throw, which build() prevents.
            UINT64.encodeWithTag(writer, 2, value.userId);
            UINT64.encodeWithTag(writer, 3, value.msgid);
            UINT32.encodeWithTag(writer, 4, value.beginTime);
            UINT32.encodeWithTag(writer, 5, value.endTime);
            PsType.ADAPTER.encodeWithTag(writer, 6, value.pushType);
            FansType.ADAPTER.encodeWithTag(writer, 7, value.fansType);
            STRING.encodeWithTag(writer, 8, value.content);
            // The retained unknown bytes go last, unchanged.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PushMessage decode(ProtoReader reader) throws IOException {
            PushMessage.PushMessageBuilder builder = new PushMessage.PushMessageBuilder();
            // This marker identifies the current message to the reader and must be passed back to
            // endMessage.
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                switch(tag) {
                    case -1:
                        reader.endMessage(token);
                        return builder.build();
                    case 1:
                        try {
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
                        }
                        break;
                    case 2:
                        // UINT64 reads the full unsigned 64-bit range into a Long, so ids above
                        // Long.MAX_VALUE come out negative.
                        builder.setUserId(UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setMsgid(UINT64.decode(reader));
                        break;
                    case 4:
                        // UINT32 likewise yields an Integer, so wire values above
                        // Integer.MAX_VALUE come out negative.
                        builder.setBeginTime(UINT32.decode(reader));
                        break;
                    case 5:
                        builder.setEndTime(UINT32.decode(reader));
                        break;
                    case 6:
                        try {
                            builder.setPushType(PsType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An unrecognised push type is kept as a raw varint unknown field and
                            // pushType stays null, so build() then throws as it would for a
                            // missing field; tag 7 behaves the same for fansType.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
                        }
                        break;
                    case 7:
                        try {
                            builder.setFansType(FansType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
                        }
                        break;
                    case 8:
                        // STRING decodes the length-delimited bytes as UTF-8 text.
                        builder.setContent(STRING.decode(reader));
                        break;
                    default:
                        // Other tags are read raw by their wire type and kept, which also skips
                        // past their bytes.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
        }
    }

    /**
     * Mutable holder with public fields and chaining setters; nothing is validated until build().
     */
    public static final class PushMessageBuilder extends Message.Builder<PushMessage, PushMessage.PushMessageBuilder> {
        public ProtocolVersion versionInfo;
        public Long userId;
        public Long msgid;
        public Integer beginTime;
        public Integer endTime;
        public PsType pushType;
        public FansType fansType;
        public String content;

        public PushMessageBuilder() {
        }

        public PushMessage.PushMessageBuilder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public PushMessage.PushMessageBuilder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public PushMessage.PushMessageBuilder setMsgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        public PushMessage.PushMessageBuilder setBeginTime(Integer beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        public PushMessage.PushMessageBuilder setEndTime(Integer endTime) {
            this.endTime = endTime;
            return this;
        }

        public PushMessage.PushMessageBuilder setPushType(PsType pushType) {
            this.pushType = pushType;
            return this;
        }

        public PushMessage.PushMessageBuilder setFansType(FansType fansType) {
            this.fansType = fansType;
            return this;
        }

        public PushMessage.PushMessageBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        @Override
        public PushMessage build() {
            // Only versionInfo may be null. If any of the other seven is null, the value and name
            // pairs below let the thrown exception list which ones were left unset.
            if (this.userId != null && this.msgid != null && this.beginTime != null && this.endTime != null && this.pushType != null && this.fansType != null && this.content != null) {
                return new PushMessage(this.versionInfo, this.userId, this.msgid, this.beginTime, this.endTime, this.pushType, this.fansType, this.content, super.buildUnknownFields());
            } else {
                throw Internal.missingRequiredFields(new Object[]{this.userId, "userId", this.msgid, "msgid", this.beginTime, "begintime", this.endTime, "endtime", this.pushType, "pushType", this.fansType, "fansType", this.content, "content"});
            }
        }
    }
}

/*
 * Carries the reply listing a user's recent sessions as an immutable Wire protobuf message, with a
 * repeated SessionInfo2 list alongside scalar ids, a result code and an isOver flag. Decoding
 * walks tags through the nested adapter into a Builder and appends each tag-5 entry to the
 * Builder's list. Its build() requires resultCode, userId, token and toUserId, while versionInfo
 * is optional here, unlike in the delete messages. The constructor stores the list as an immutable
 * copy and newBuilder() hands back a mutable copy, so edits on a builder never reach an existing
 * message. Unknown tags and unrecognised enum numbers are kept and written back after the known
 * fields.
 */
package app.im.message;

import java.io.IOException;
import java.util.List;

import app.message.ArchInfo;
import app.message.ProtocolVersion;
import app.message.ResultCode;
import app.message.SessionInfo2;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

/**
 * IM 最近会话响应
 */
public final class RecentSessionRsp extends Message<RecentSessionRsp, RecentSessionRsp.Builder> {
    public static final ProtoAdapter<RecentSessionRsp> ADAPTER = new RecentSessionRspAdapter();

    /**
     * These defaults, including VERSION_02 and isOver false, are not applied by build() or
     * decode(); a reply without tag 7 has isOver null, not false.
     */
    public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_02;

    public static final ResultCode DEFAULT_RESULT_CODE = ResultCode.RESULT_CODE_OK;

    public static final Long DEFAULT_USER_ID = 0L;

    public static final Long DEFAULT_TOKEN = 0L;

    public static final Long DEFAULT_TO_USER_ID = 0L;

    public static final Boolean DEFAULT_IS_OVER = false;

    public static final Long DEFAULT_ATTACHMENT = 0L;

    public static final Long DEFAULT_SATTACHMENT = 0L;

    public final ProtocolVersion versionInfo;

    public final ResultCode resultCode;

    public final Long userId;

    /**
     * Required uint64 under tag 4, held in a signed Long.
     */
    public final Long token;

    /**
     * Holds the sessions in the order their tag-5 entries appeared in the decoded bytes, or in the
     * order they were added on a builder; it may be empty but is never null on a built message.
     */
    public final List<SessionInfo2> sessionInfo;

    public final Long toUserId;

    public final Boolean isOver;

    public final ArchInfo archInfo;

    public final Long attachment;

    public final Long sattachment;

    public RecentSessionRsp(ProtocolVersion versionInfo, ResultCode resultCode, Long userId, Long token, List<SessionInfo2> sessionInfo, Long toUserId, Boolean isOver, ArchInfo archInfo, Long attachment, Long sattachment, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.versionInfo = versionInfo;
        this.resultCode = resultCode;
        this.userId = userId;
        this.token = token;
        // An immutable copy, so later changes to the builder's list cannot reach this message and
        // callers cannot add to it.
        this.sessionInfo = Internal.immutableCopyOf("sessionInfo", sessionInfo);
        this.toUserId = toUserId;
        this.isOver = isOver;
        this.archInfo = archInfo;
        this.attachment = attachment;
        this.sattachment = sattachment;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.versionInfo = versionInfo;
        builder.resultCode = resultCode;
        builder.userId = userId;
        builder.token = token;
        // A fresh mutable copy, because the message's own list is immutable and builder edits must
        // not touch it.
        builder.sessionInfo = Internal.copyOf("sessionInfo", sessionInfo);
        builder.toUserId = toUserId;
        builder.isOver = isOver;
        builder.archInfo = archInfo;
        builder.attachment = attachment;
        builder.sattachment = sattachment;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RecentSessionRsp)) return false;
        RecentSessionRsp o = (RecentSessionRsp) other;
        // versionInfo and isOver are optional here and go through Internal.equals; the list is
        // compared element by element in order, so the same sessions in a different order make two
        // replies unequal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(versionInfo, o.versionInfo)
                && resultCode.equals(o.resultCode)
                && userId.equals(o.userId)
                && token.equals(o.token)
                && sessionInfo.equals(o.sessionInfo)
                && toUserId.equals(o.toUserId)
                && Internal.equals(isOver, o.isOver)
                && Internal.equals(archInfo, o.archInfo)
                && Internal.equals(attachment, o.attachment)
                && Internal.equals(sattachment, o.sattachment);
    }

    @Override
    public int hashCode() {
        // Cached in the superclass field with 0 meaning not yet computed; the list contributes its
        // own element-wise hash, and each null optional field contributes 0.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (versionInfo != null ? versionInfo.hashCode() : 0);
            result = result * 37 + resultCode.hashCode();
            result = result * 37 + userId.hashCode();
            result = result * 37 + token.hashCode();
            result = result * 37 + sessionInfo.hashCode();
            result = result * 37 + toUserId.hashCode();
            result = result * 37 + (isOver != null ? isOver.hashCode() : 0);
            result = result * 37 + (archInfo != null ? archInfo.hashCode() : 0);
            result = result * 37 + (attachment != null ? attachment.hashCode() : 0);
            result = result * 37 + (sattachment != null ? sattachment.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Because versionInfo may be null, the first part appended can be resultCode; replace(0,
        // 2, ...) still strips whichever ", " comes first, e.g. ", resultCode=R, userId=3" becomes
        // "IMRecentSessionRsp{resultCode=R, userId=3}". An empty list is left out of the text.
        if (versionInfo != null) builder.append(", versionInfo=").append(versionInfo);
        builder.append(", resultCode=").append(resultCode);
        builder.append(", userId=").append(userId);
        builder.append(", token=").append(token);
        if (!sessionInfo.isEmpty()) builder.append(", sessionInfo=").append(sessionInfo);
        builder.append(", toUserId=").append(toUserId);
        if (isOver != null) builder.append(", isOver=").append(isOver);
        if (archInfo != null) builder.append(", archInfo=").append(archInfo);
        if (attachment != null) builder.append(", attachment=").append(attachment);
        if (sattachment != null) builder.append(", sattachment=").append(sattachment);
        return builder.replace(0, 2, "IMRecentSessionRsp{").append('}').toString();
    }

    private static final class RecentSessionRspAdapter extends ProtoAdapter<RecentSessionRsp> {

        RecentSessionRspAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, RecentSessionRsp.class);
        }

        @Override
        public int encodedSize(RecentSessionRsp value) {
            // Mirrors encode(): versionInfo is null-checked because it is optional here, and the
            // repeated adapter sums one tagged entry per list element, so an empty list adds
            // nothing.
            return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
                    + ResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode)
                    + UINT64.encodedSizeWithTag(3, value.userId)
                    + UINT64.encodedSizeWithTag(4, value.token)
                    + SessionInfo2.ADAPTER.asRepeated().encodedSizeWithTag(5, value.sessionInfo)
                    + UINT64.encodedSizeWithTag(6, value.toUserId)
                    + (value.isOver != null ? BOOL.encodedSizeWithTag(7, value.isOver) : 0)
                    + (value.archInfo != null ? ArchInfo.ADAPTER.encodedSizeWithTag(8, value.archInfo) : 0)
                    + (value.attachment != null ? UINT64.encodedSizeWithTag(9, value.attachment) : 0)
                    + (value.sattachment != null ? UINT64.encodedSizeWithTag(10, value.sattachment) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RecentSessionRsp value) throws IOException {
            if (value.versionInfo != null) ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
            ResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode);
            UINT64.encodeWithTag(writer, 3, value.userId);
            UINT64.encodeWithTag(writer, 4, value.token);
            // Each session is written as its own tag-5 entry in list order; decode() reads them
            // back by appending, so the order survives a round trip.
            SessionInfo2.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.sessionInfo);
            UINT64.encodeWithTag(writer, 6, value.toUserId);
            if (value.isOver != null) BOOL.encodeWithTag(writer, 7, value.isOver);
            if (value.archInfo != null) ArchInfo.ADAPTER.encodeWithTag(writer, 8, value.archInfo);
            if (value.attachment != null) UINT64.encodeWithTag(writer, 9, value.attachment);
            if (value.sattachment != null) UINT64.encodeWithTag(writer, 10, value.sattachment);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RecentSessionRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // This local token is the reader's message token and has nothing to do with the token
            // field set under tag 4.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        try {
                            // An unrecognised version number becomes an unknown varint under tag 1
                            // and versionInfo stays null; since versionInfo is optional here,
                            // build() still succeeds.
                            builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 2:
                        try {
                            // An unrecognised result number is kept as an unknown field while
                            // resultCode stays null, so build() throws unless a known code also
                            // arrived.
                            builder.setResultCode(ResultCode.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 3:
                        builder.setUserId(UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setToken(UINT64.decode(reader));
                        break;
                    case 5:
                        // Each tag-5 occurrence appends one decoded session, relying on the
                        // Builder constructor having created the list; unlike the scalar cases,
                        // repeats accumulate instead of overwriting.
                        builder.sessionInfo.add(SessionInfo2.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.setToUserId(UINT64.decode(reader));
                        break;
                    case 7:
                        builder.setIsOver(BOOL.decode(reader));
                        break;
                    case 8:
                        builder.setArchInfo(ArchInfo.ADAPTER.decode(reader));
                        break;
                    case 9:
                        builder.setAttachment(UINT64.decode(reader));
                        break;
                    case 10:
                        builder.setSattachment(UINT64.decode(reader));
                        break;
                    default:
                        // Any other tag is read raw with its own wire encoding and retained for
                        // re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Fails if resultCode, userId, token or toUserId is missing; a reply with no sessions
            // at all still builds, with an empty list.
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<RecentSessionRsp, Builder> {
        public ProtocolVersion versionInfo;

        public ResultCode resultCode;

        public Long userId;

        public Long token;

        public List<SessionInfo2> sessionInfo;

        public Long toUserId;

        public Boolean isOver;

        public ArchInfo archInfo;

        public Long attachment;

        public Long sattachment;

        /**
         * The list exists from the start so decode() and callers can add to it directly; build()
         * passes this same list to the message constructor, which copies it.
         */
        public Builder() {
            sessionInfo = Internal.newMutableList();
        }

        public Builder setVersionInfo(ProtocolVersion versionInfo) {
            this.versionInfo = versionInfo;
            return this;
        }

        public Builder setResultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setToken(Long token) {
            this.token = token;
            return this;
        }

        public Builder setToUserId(Long toUserId) {
            this.toUserId = toUserId;
            return this;
        }

        public Builder setIsOver(Boolean isOver) {
            this.isOver = isOver;
            return this;
        }

        public Builder setArchInfo(ArchInfo archInfo) {
            this.archInfo = archInfo;
            return this;
        }

        public Builder setAttachment(Long attachment) {
            this.attachment = attachment;
            return this;
        }

        public Builder setSattachment(Long sattachment) {
            this.sattachment = sattachment;
            return this;
        }

        @Override
        public RecentSessionRsp build() {
            // versionInfo, the list, isOver and the remaining optional fields are not checked;
            // e.g. a builder with resultCode, userId and token set but no toUserId reports only
            // toUserId as missing.
            if (resultCode == null
                    || userId == null
                    || token == null
                    || toUserId == null) {
                throw Internal.missingRequiredFields(resultCode, "resultCode", userId, "userId", token, "token", toUserId, "toUserId");
            }
            return new RecentSessionRsp(versionInfo, resultCode, userId, token, sessionInfo, toUserId, isOver, archInfo, attachment, sattachment, super.buildUnknownFields());
        }
    }
}

/*
 * Defines an immutable Wire protobuf request carrying a protocol version, a user ID, an optional
 * message ID, a token and a repeated list of attachment numbers. Builder gathers the fields, and
 * build requires versionInfo, userId and token, while readId may be null and attachment may be
 * empty. The nested adapter encodes tags 1 to 5 in order, skipping tag 3 when readId is null, then
 * appends unknown tags. decode refills a fresh Builder and ends with build, so missing required
 * tags fail there.
 */
package app.im;

import app.message.ProtocolVersion;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class IMKeyMessageReq extends com.squareup.wire.Message<IMKeyMessageReq, IMKeyMessageReq.Builder> {
	public static final com.squareup.wire.ProtoAdapter<IMKeyMessageReq> ADAPTER = new IMKeyMessageReqAdapter();

	public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;

	public static final Long DEFAULT_USER_ID = 0L;

	public static final Long DEFAULT_READ_ID = 0L;

	/**
	 * As with the other defaults, build never applies this; a null token makes it throw.
	 */
	public static final Long DEFAULT_TOKEN = 0L;

	/**
	 * 协议版本号
	 */
	public final ProtocolVersion versionInfo;

	/**
	 * 用户ID
	 */
	public final Long userId;

	/**
	 * 消息id
	 */
	public final Long readId;

	/**
	 * 用户令牌
	 */
	public final Long token;

	/**
	 * Repeated tag 5 of uint64 values held as signed Longs, stored as an unmodifiable copy of the
	 * list given.
	 */
	public final List<Long> attachment;

	/**
	 * No validation happens here; required-field checks live in Builder.build, and a is passed to
	 * the superclass as the unknown-field bytes.
	 */
	public IMKeyMessageReq(ProtocolVersion versionInfo, Long userId, Long readId,
			Long token, List<Long> attachment, ByteString a) {
		super(ADAPTER, a);
		this.versionInfo = versionInfo;
		this.userId = userId;
		this.readId = readId;
		this.token = token;
		this.attachment = com.squareup.wire.internal.Internal.immutableCopyOf("attachment", attachment);
	}

	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		builder.versionInfo = versionInfo;
		builder.userId = userId;
		builder.readId = readId;
		builder.token = token;
		// A mutable copy, so adding attachments to the builder leaves this message untouched.
		builder.attachment = com.squareup.wire.internal.Internal.copyOf("attachment", attachment);
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof IMKeyMessageReq)) return false;
		IMKeyMessageReq o = (IMKeyMessageReq) other;
		return unknownFields().equals(o.unknownFields())
			&& versionInfo.equals(o.versionInfo)
			&& userId.equals(o.userId)
			&& com.squareup.wire.internal.Internal.equals(readId, o.readId)
			&& token.equals(o.token)
			&& attachment.equals(o.attachment);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + versionInfo.hashCode();
			result = result * 37 + userId.hashCode();
			// A null readId contributes 0 to the result*37 chain, the same as a field hash of 0.
			result = result * 37 + (readId != null ? readId.hashCode() : 0);
			result = result * 37 + token.hashCode();
			result = result * 37 + attachment.hashCode();
			hashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(", versionInfo=").append(versionInfo);
		builder.append(", userId=").append(userId);
		if (readId != null) builder.append(", readId=").append(readId);
		builder.append(", token=").append(token);
		// A null readId and an empty attachment list are omitted; the first part's leading ", " is
		// then replaced by the class name and brace.
		if (!attachment.isEmpty()) builder.append(", attachment=").append(attachment);
		return builder.replace(0, 2, "IMKeyMessageReq{").append('}').toString();
	}

	private static final class IMKeyMessageReqAdapter extends com.squareup.wire.ProtoAdapter<IMKeyMessageReq> {
		IMKeyMessageReqAdapter() {
			super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, IMKeyMessageReq.class);
		}

		@Override
		public int encodedSize(IMKeyMessageReq value) {
			return ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo)
				+ com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId)
				+ (value.readId != null ? com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(3, value.readId) : 0)
				+ com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(4, value.token)
				+ com.squareup.wire.ProtoAdapter.UINT64.asRepeated().encodedSizeWithTag(5, value.attachment)
				+ value.unknownFields().size();
		}

		@Override
		public void encode(com.squareup.wire.ProtoWriter writer, IMKeyMessageReq value) throws IOException {
			ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
			com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
			if (value.readId != null) com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.readId);
			com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.token);
			// Writes one tag-5 entry per element, in list order, and nothing for an empty list.
			com.squareup.wire.ProtoAdapter.UINT64.asRepeated().encodeWithTag(writer, 5, value.attachment);
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public IMKeyMessageReq decode(com.squareup.wire.ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			// This local token only pairs beginMessage with endMessage; it is unrelated to the
			// message's token field set in case 4.
			long token = reader.beginMessage();
			for (int tag; (tag = reader.nextTag()) != -1;) {
				switch (tag) {
				case 1: {
					try {
						builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
					} catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
						// Unknown version values go to the unknown fields rather than failing,
						// leaving versionInfo null for build to reject.
						builder.addUnknownField(tag, com.squareup.wire.FieldEncoding.VARINT, (long) e.value);
					}
					break;
				}
				case 2: builder.setUserId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
				case 3: builder.setReadId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
				case 4: builder.setToken(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
				// Each tag-5 entry appends one value in the order read.
				case 5: builder.attachment.add(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
				default: {
					com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					// Unrecognized tags are kept raw with their encoding so re-encoding writes
					// them back.
					builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
				}
				}
			}
			reader.endMessage(token);
			return builder.build();
		}
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<IMKeyMessageReq, Builder> {
		public ProtocolVersion versionInfo;

		public Long userId;

		public Long readId;

		public Long token;

		public List<Long> attachment;

		public Builder() {
			super();
			// Starts attachment empty; there is no setter, so values are added to this public list
			// directly.
			attachment = com.squareup.wire.internal.Internal.newMutableList();
		}

		/**
		 * 协议版本号
		 */
		public Builder setVersionInfo(ProtocolVersion value) {
			versionInfo = value;
			return this;
		}

		/**
		 * 用户ID
		 */
		public Builder setUserId(Long value) {
			userId = value;
			return this;
		}

		/**
		 * 消息id
		 */
		public Builder setReadId(Long value) {
			readId = value;
			return this;
		}

		/**
		 * 用户令牌
		 */
		public Builder setToken(Long value) {
			token = value;
			return this;
		}

		@Override
		public IMKeyMessageReq build() {
			// Only three fields are required; readId stays optional and attachment may be empty.
			if (versionInfo == null
				|| userId == null
				|| token == null) {
				throw com.squareup.wire.internal.Internal.missingRequiredFields(versionInfo, "versionInfo", userId, "userId", token, "token");
			}
			return new IMKeyMessageReq(versionInfo, userId, readId, token, attachment, super.buildUnknownFields());
		}
	}
}

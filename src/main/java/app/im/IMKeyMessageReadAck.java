/*
 * Holds an immutable Wire protobuf acknowledgement of three required fields: a protocol version, a
 * user ID and a message ID. Builder gathers them, and build throws if any is unset. The nested
 * adapter writes them as tags 1 to 3 followed by any unknown tags. It decodes back through a fresh
 * Builder, so input missing a field fails to decode. encodedSize must mirror encode field for
 * field.
 */
package app.im;

import app.message.ProtocolVersion;

import java.io.IOException;

import okio.ByteString;

public final class IMKeyMessageReadAck extends com.squareup.wire.Message<IMKeyMessageReadAck, IMKeyMessageReadAck.Builder> {
	/**
	 * One stateless adapter, shared by every instance through the superclass call in the
	 * constructor.
	 */
	public static final com.squareup.wire.ProtoAdapter<IMKeyMessageReadAck> ADAPTER = new IMKeyMessageReadAckAdapter();

	/**
	 * Builder.build does not substitute these defaults; an unset field makes it throw.
	 */
	public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;

	public static final Long DEFAULT_USER_ID = 0L;

	public static final Long DEFAULT_READ_ID = 0L;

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
	 * The constructor stores values as given with no checks; the trailing a becomes the
	 * unknown-field bytes held by the Wire superclass.
	 */
	public IMKeyMessageReadAck(ProtocolVersion versionInfo, Long userId, Long readId, ByteString a) {
		super(ADAPTER, a);
		this.versionInfo = versionInfo;
		this.userId = userId;
		this.readId = readId;
	}

	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		builder.versionInfo = versionInfo;
		builder.userId = userId;
		builder.readId = readId;
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof IMKeyMessageReadAck)) return false;
		IMKeyMessageReadAck o = (IMKeyMessageReadAck) other;
		// A direct equals on each field relies on build having made all three non-null.
		return unknownFields().equals(o.unknownFields())
			&& versionInfo.equals(o.versionInfo)
			&& userId.equals(o.userId)
			&& readId.equals(o.readId);
	}

	@Override
	public int hashCode() {
		// Cached in the superclass's hashCode field, with 0 meaning not yet computed; the value
		// starts from the unknown-field hash, then takes three steps of result*37 + field hash.
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + versionInfo.hashCode();
			result = result * 37 + userId.hashCode();
			result = result * 37 + readId.hashCode();
			hashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(", versionInfo=").append(versionInfo);
		builder.append(", userId=").append(userId);
		builder.append(", readId=").append(readId);
		// Drops the leading ", " of the first part, giving "IMKeyMessageReadAck{versionInfo=...}".
		return builder.replace(0, 2, "IMKeyMessageReadAck{").append('}').toString();
	}

	private static final class IMKeyMessageReadAckAdapter extends com.squareup.wire.ProtoAdapter<IMKeyMessageReadAck> {
		IMKeyMessageReadAckAdapter() {
			super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, IMKeyMessageReadAck.class);
		}

		@Override
		public int encodedSize(IMKeyMessageReadAck value) {
			// Sums the same three tags that encode writes plus the raw unknown bytes; the two must
			// agree when the message is embedded with a length prefix.
			return ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo)
				+ com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.userId)
				+ com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(3, value.readId)
				+ value.unknownFields().size();
		}

		@Override
		public void encode(com.squareup.wire.ProtoWriter writer, IMKeyMessageReadAck value) throws IOException {
			ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
			com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.userId);
			com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.readId);
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public IMKeyMessageReadAck decode(com.squareup.wire.ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			// Loops until nextTag returns -1; a repeated tag overwrites the earlier value.
			for (int tag; (tag = reader.nextTag()) != -1;) {
				switch (tag) {
				case 1: {
					try {
						builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
					} catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
						// An unrecognized version number is kept as a varint unknown field,
						// leaving versionInfo unset, so build throws unless a valid tag 1 also
						// appeared.
						builder.addUnknownField(tag, com.squareup.wire.FieldEncoding.VARINT, (long) e.value);
					}
					break;
				}
				case 2: builder.setUserId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
				case 3: builder.setReadId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
				default: {
					com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					// Other tags are kept raw with their wire encoding so that re-encoding
					// reproduces them.
					builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
				}
				}
			}
			// Pairs with the token from beginMessage to close this message's bounds.
			reader.endMessage(token);
			return builder.build();
		}
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<IMKeyMessageReadAck, Builder> {
		public ProtocolVersion versionInfo;

		public Long userId;

		public Long readId;

		public Builder() {
			super();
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

		@Override
		public IMKeyMessageReadAck build() {
			if (versionInfo == null
				|| userId == null
				|| readId == null) {
				// Names each required field that is still null in the thrown exception.
				throw com.squareup.wire.internal.Internal.missingRequiredFields(versionInfo, "versionInfo", userId, "userId", readId, "readId");
			}
			return new IMKeyMessageReadAck(versionInfo, userId, readId, super.buildUnknownFields());
		}
	}
}

/*
 * Carries one key message as an immutable Wire protobuf value: sender, type, body, ID, create and
 * expire times, a repeated list of user IDs, and two flags. Builder collects the fields, and its
 * build method rejects the message unless eight required fields are set, leaving isDisplay and
 * userList optional. IMKeyMessageAdapter turns the message into tagged protobuf fields 1 to 10 and
 * back. decode fills a fresh Builder and ends with build, so bytes missing a required field fail
 * to decode. encodedSize and encode must walk the same fields with the same null checks, because
 * the size frames the bytes that encode writes.
 */
package app.im;

import app.message.ProtocolVersion;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class IMKeyMessage extends com.squareup.wire.Message<IMKeyMessage, IMKeyMessage.Builder> {
	/**
	 * A single stateless adapter instance, handed to the superclass by the constructor and used
	 * for this message's encoding.
	 */
	public static final com.squareup.wire.ProtoAdapter<IMKeyMessage> ADAPTER = new IMKeyMessageAdapter();

	/**
	 * Builder.build does not fill in these defaults; an unset required field makes it throw
	 * instead.
	 */
	public static final ProtocolVersion DEFAULT_VERSION_INFO = ProtocolVersion.VERSION_01;

	public static final Long DEFAULT_FROM_USER_ID = 0L;

	public static final Integer DEFAULT_MSG_TYPE = 0;

	public static final Long DEFAULT_MSG_ID = 0L;

	public static final Integer DEFAULT_CREATE_TIME = 0;

	public static final Integer DEFAULT_EXPIRE_TIME = 0;

	public static final Boolean DEFAULT_IS_STORAGE = false;

	public static final Boolean DEFAULT_IS_DISPLAY = false;

	/**
	 * 协议版本号
	 */
	public final ProtocolVersion versionInfo;

	/**
	 * Encoded as protobuf uint64 but held in a signed Long, so an ID above Long.MAX_VALUE reads
	 * back negative.
	 */
	public final Long fromUserId;

	/**
	 * 消息类型
	 */
	public final Integer msgType;

	/**
	 * 消息内容
	 */
	public final KeyMsgBody msgBody;

	/**
	 * 消息ID
	 */
	public final Long msgId;

	/**
	 * 创建时间
	 */
	public final Integer createTime;

	/**
	 * 过期时间
	 */
	public final Integer expireTime;

	/**
	 * Repeated tag 8, stored as an unmodifiable copy of the list passed in, so later edits to a
	 * builder's list do not reach a built message.
	 */
	public final List<Long> userList;

	public final Boolean isStorage;

	/**
	 * The only optional scalar here: it may be null, and equals, hashCode, toString and the
	 * adapter each test for null before using it.
	 */
	public final Boolean isDisplay;

	/**
	 * The trailing a is handed to the Wire superclass as this message's unknown-field bytes; the
	 * constructor checks nothing, so required-field checks happen only in Builder.build.
	 */
	public IMKeyMessage(ProtocolVersion versionInfo, Long fromUserId, Integer msgType,
			KeyMsgBody msgBody, Long msgId, Integer createTime, Integer expireTime,
			List<Long> userList, Boolean isStorage, Boolean isDisplay, ByteString a) {
		super(ADAPTER, a);
		this.versionInfo = versionInfo;
		this.fromUserId = fromUserId;
		this.msgType = msgType;
		this.msgBody = msgBody;
		this.msgId = msgId;
		this.createTime = createTime;
		this.expireTime = expireTime;
		this.userList = com.squareup.wire.internal.Internal.immutableCopyOf("userList", userList);
		this.isStorage = isStorage;
		this.isDisplay = isDisplay;
	}

	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		builder.versionInfo = versionInfo;
		builder.fromUserId = fromUserId;
		builder.msgType = msgType;
		builder.msgBody = msgBody;
		builder.msgId = msgId;
		builder.createTime = createTime;
		builder.expireTime = expireTime;
		// copyOf gives the builder its own mutable list, since the message's list is unmodifiable
		// and the builder must accept added IDs.
		builder.userList = com.squareup.wire.internal.Internal.copyOf("userList", userList);
		builder.isStorage = isStorage;
		builder.isDisplay = isDisplay;
		// Carries over unrecognized tags, so a message rebuilt from this builder re-encodes them.
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof IMKeyMessage)) return false;
		IMKeyMessage o = (IMKeyMessage) other;
		// Required fields are compared with a direct equals because build makes them non-null;
		// isDisplay goes through Internal.equals, so two nulls count as equal.
		return unknownFields().equals(o.unknownFields())
			&& versionInfo.equals(o.versionInfo)
			&& fromUserId.equals(o.fromUserId)
			&& msgType.equals(o.msgType)
			&& msgBody.equals(o.msgBody)
			&& msgId.equals(o.msgId)
			&& createTime.equals(o.createTime)
			&& expireTime.equals(o.expireTime)
			&& userList.equals(o.userList)
			&& isStorage.equals(o.isStorage)
			&& com.squareup.wire.internal.Internal.equals(isDisplay, o.isDisplay);
	}

	@Override
	public int hashCode() {
		// hashCode is the superclass's cache field, and 0 means not yet computed, so a result that
		// happens to be 0 is recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			// Each field folds in as result*37 + field hash; for example, a running value of 5 and
			// a field hash of 2 give 187.
			result = result * 37 + versionInfo.hashCode();
			result = result * 37 + fromUserId.hashCode();
			result = result * 37 + msgType.hashCode();
			result = result * 37 + msgBody.hashCode();
			result = result * 37 + msgId.hashCode();
			result = result * 37 + createTime.hashCode();
			result = result * 37 + expireTime.hashCode();
			result = result * 37 + userList.hashCode();
			result = result * 37 + isStorage.hashCode();
			result = result * 37 + (isDisplay != null ? isDisplay.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(", versionInfo=").append(versionInfo);
		builder.append(", fromUserId=").append(fromUserId);
		builder.append(", msgType=").append(msgType);
		builder.append(", msgBody=").append(msgBody);
		builder.append(", msgId=").append(msgId);
		builder.append(", createTime=").append(createTime);
		builder.append(", expireTime=").append(expireTime);
		// An empty list and a null isDisplay are left out of the text.
		if (!userList.isEmpty()) builder.append(", userList=").append(userList);
		builder.append(", isStorage=").append(isStorage);
		if (isDisplay != null) builder.append(", isDisplay=").append(isDisplay);
		// Every part starts with ", ", so replacing the first two characters turns ",
		// versionInfo=V" into "IMKeyMessage{versionInfo=V".
		return builder.replace(0, 2, "IMKeyMessage{").append('}').toString();
	}

	private static final class IMKeyMessageAdapter extends com.squareup.wire.ProtoAdapter<IMKeyMessage> {
		IMKeyMessageAdapter() {
			super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, IMKeyMessage.class);
		}

		@Override
		public int encodedSize(IMKeyMessage value) {
			// Must count exactly what encode writes, including skipping tag 10 when isDisplay is
			// null and adding the raw unknown-field bytes; otherwise a length prefix taken from it
			// would disagree with the bytes written.
			return ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo)
				+ com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.fromUserId)
				+ com.squareup.wire.ProtoAdapter.INT32.encodedSizeWithTag(3, value.msgType)
				+ KeyMsgBody.ADAPTER.encodedSizeWithTag(4, value.msgBody)
				+ com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(5, value.msgId)
				+ com.squareup.wire.ProtoAdapter.UINT32.encodedSizeWithTag(6, value.createTime)
				+ com.squareup.wire.ProtoAdapter.UINT32.encodedSizeWithTag(7, value.expireTime)
				+ com.squareup.wire.ProtoAdapter.UINT64.asRepeated().encodedSizeWithTag(8, value.userList)
				+ com.squareup.wire.ProtoAdapter.BOOL.encodedSizeWithTag(9, value.isStorage)
				+ (value.isDisplay != null ? com.squareup.wire.ProtoAdapter.BOOL.encodedSizeWithTag(10, value.isDisplay) : 0)
				+ value.unknownFields().size();
		}

		@Override
		public void encode(com.squareup.wire.ProtoWriter writer, IMKeyMessage value) throws IOException {
			ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
			com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.fromUserId);
			com.squareup.wire.ProtoAdapter.INT32.encodeWithTag(writer, 3, value.msgType);
			KeyMsgBody.ADAPTER.encodeWithTag(writer, 4, value.msgBody);
			com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.msgId);
			com.squareup.wire.ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.createTime);
			com.squareup.wire.ProtoAdapter.UINT32.encodeWithTag(writer, 7, value.expireTime);
			// asRepeated writes one tag-8 entry per list element; an empty list writes nothing.
			com.squareup.wire.ProtoAdapter.UINT64.asRepeated().encodeWithTag(writer, 8, value.userList);
			com.squareup.wire.ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.isStorage);
			if (value.isDisplay != null) com.squareup.wire.ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.isDisplay);
			// Unknown fields kept from decoding go last, after all known tags.
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public IMKeyMessage decode(com.squareup.wire.ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			// The token from beginMessage must be passed to endMessage so the reader can check
			// that it stopped at this message's end.
			long token = reader.beginMessage();
			// nextTag returns -1 at the end of this message; tags may arrive in any order, and a
			// repeated scalar tag keeps the last value read.
			for (int tag; (tag = reader.nextTag()) != -1;) {
				switch (tag) {
				case 1: {
					try {
						builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
					} catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
						// A version number with no ProtocolVersion constant is kept as a varint
						// unknown field instead of failing. versionInfo stays unset, so build then
						// throws unless another tag 1 supplied a known value.
						builder.addUnknownField(tag, com.squareup.wire.FieldEncoding.VARINT, (long) e.value);
					}
					break;
				}
				case 2: builder.setFromUserId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
				case 3: builder.setMsgType(com.squareup.wire.ProtoAdapter.INT32.decode(reader)); break;
				case 4: builder.setMsgBody(KeyMsgBody.ADAPTER.decode(reader)); break;
				case 5: builder.setMsgId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
				case 6: builder.setCreateTime(com.squareup.wire.ProtoAdapter.UINT32.decode(reader)); break;
				case 7: builder.setExpireTime(com.squareup.wire.ProtoAdapter.UINT32.decode(reader)); break;
				// Each tag-8 entry appends one ID, so IDs accumulate in the order read.
				case 8: builder.userList.add(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
				case 9: builder.setIsStorage(com.squareup.wire.ProtoAdapter.BOOL.decode(reader)); break;
				case 10: builder.setIsDisplay(com.squareup.wire.ProtoAdapter.BOOL.decode(reader)); break;
				default: {
					// Unrecognized tags are read with their own wire encoding and stored raw, so
					// they survive a decode-then-encode round trip.
					com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
				}
				}
			}
			reader.endMessage(token);
			// build enforces the required fields, so incomplete input ends in an exception here
			// rather than a partial message.
			return builder.build();
		}
	}

	/**
	 * A mutable, unsynchronized holder whose fields are public and may be set directly, as decode
	 * does for userList, which has no setter.
	 */
	public static final class Builder extends com.squareup.wire.Message.Builder<IMKeyMessage, Builder> {
		public ProtocolVersion versionInfo;

		public Long fromUserId;

		public Integer msgType;

		public KeyMsgBody msgBody;

		public Long msgId;

		public Integer createTime;

		public Integer expireTime;

		public List<Long> userList;

		public Boolean isStorage;

		public Boolean isDisplay;

		public Builder() {
			super();
			// Starts userList empty so decode and callers can add to it without a null check.
			userList = com.squareup.wire.internal.Internal.newMutableList();
		}

		/**
		 * 协议版本号
		 */
		public Builder setVersionInfo(ProtocolVersion value) {
			versionInfo = value;
			return this;
		}

		public Builder setFromUserId(Long value) {
			fromUserId = value;
			return this;
		}

		/**
		 * 消息类型
		 */
		public Builder setMsgType(Integer value) {
			msgType = value;
			return this;
		}

		/**
		 * 消息内容
		 */
		public Builder setMsgBody(KeyMsgBody value) {
			msgBody = value;
			return this;
		}

		/**
		 * 消息ID
		 */
		public Builder setMsgId(Long value) {
			msgId = value;
			return this;
		}

		/**
		 * 创建时间
		 */
		public Builder setCreateTime(Integer value) {
			createTime = value;
			return this;
		}

		/**
		 * 过期时间
		 */
		public Builder setExpireTime(Integer value) {
			expireTime = value;
			return this;
		}

		public Builder setIsStorage(Boolean value) {
			isStorage = value;
			return this;
		}

		public Builder setIsDisplay(Boolean value) {
			isDisplay = value;
			return this;
		}

		@Override
		public IMKeyMessage build() {
			// Eight fields are required; isDisplay may stay null and userList may be empty.
			if (versionInfo == null
				|| fromUserId == null
				|| msgType == null
				|| msgBody == null
				|| msgId == null
				|| createTime == null
				|| expireTime == null
				|| isStorage == null) {
				// The exception names every required field that is still null.
				throw com.squareup.wire.internal.Internal.missingRequiredFields(versionInfo, "versionInfo", fromUserId, "fromUserId", msgType, "msgType", msgBody, "msgBody", msgId, "msgId", createTime, "createTime", expireTime, "expireTime", isStorage, "isStorage");
			}
			// buildUnknownFields hands over the unrecognized tags gathered through
			// addUnknownField.
			return new IMKeyMessage(versionInfo, fromUserId, msgType, msgBody, msgId, createTime, expireTime, userList, isStorage, isDisplay, super.buildUnknownFields());
		}
	}
}

/*
 * An immutable Wire protobuf message that carries one notification: protocol version, message
 * type, sender and receiver ids, message id, token, time, a repeated list of 64-bit attachments
 * and an optional ignore flag. Instances come from the nested builder, whose build insists that
 * six of these fields are set. They also come from the adapter, whose decode feeds each tag into a
 * fresh builder and then calls that same build. The adapter's encodedSize and encode walk the same
 * nine tags in the same order and both skip tags 1 and 9 when they are null. Tags it does not
 * recognise are kept as unknown fields and written back out on encode.
 */
package app.message;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class MessageNotification extends com.squareup.wire.Message<MessageNotification, MessageNotification.MessageNotificationBuilder> {


  /**
   * A single stateless codec that every instance passes to its superclass and that callers use to
   * read or write bytes.
   */
  public static final com.squareup.wire.ProtoAdapter<MessageNotification> ADAPTER = new MessageNotificationAdapter();

  /**
   * These defaults are available to callers, but build and decode never substitute them: an absent
   * optional field stays null and an absent required field makes build throw.
   */
  public static final ProtocolVersion defaultVersion = ProtocolVersion.VERSION_02;

  public static final MsgType defaultMsgType = MsgType.MSG_TYPE_GROUP;

  public static final Long defaultSenderId = 0L;

  public static final Long defaultReceiverId = 0L;

  public static final Long defaultMsgId = 0L;

  public static final Long defaultToken = 0L;

  public static final Integer defaultTime = 0;

  public static final Boolean defaultIgnore = false;

  /**
   * 协议版本号
   */
  public final ProtocolVersion versionInfo;

  /**
   * 消息类型
   */
  public final MsgType msgType;

  public final Long senderId;

  public final Long receiverId;

  /**
   * 消息id
   */
  public final Long msgId;

  /**
   * A required field, unrelated to the local variable named token in decode.
   */
  public final Long token;

  public final Integer time;

  /**
   * Never null after construction; when no tag 8 was decoded it is an empty list.
   */
  public final List<Long> attachment;

  /**
   * Optional and null when tag 9 was absent; equals, hashCode, toString, encodedSize and encode
   * each handle null here.
   */
  public final Boolean isIgnore;

  /**
   * Stores every value as given and performs no required-field checks, which the builder does
   * instead. Only attachment is wrapped as an immutable copy, so later edits to the caller's list
   * do not reach the message.
   */
  public MessageNotification(ProtocolVersion versionInfo, MsgType msgType, Long senderId, Long receiverId, Long msgId, Long token, Integer time, List<Long> attachment, Boolean ignore, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.versionInfo = versionInfo;
    this.msgType = msgType;
    this.senderId = senderId;
    this.receiverId = receiverId;
    this.msgId = msgId;
    this.token = token;
    this.time = time;
    this.attachment = com.squareup.wire.internal.Internal.immutableCopyOf("attachment", attachment);
    this.isIgnore = ignore;
  }

  @Override
  public MessageNotificationBuilder newBuilder() {
    MessageNotificationBuilder builder = new MessageNotificationBuilder();
    builder.versionInfo = versionInfo;
    builder.msgType = msgType;
    builder.senderId = senderId;
    builder.receiverId = receiverId;
    builder.msgId = msgId;
    builder.token = token;
    builder.time = time;
    // Copies into a mutable list so that builder edits cannot touch this message's immutable
    // attachment list.
    builder.attachment = com.squareup.wire.internal.Internal.copyOf("attachment", attachment);
    builder.ignore = isIgnore;
    // Carries the unknown fields over, so a message rebuilt from this builder re-encodes them
    // unchanged.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MessageNotification)) return false;
    MessageNotification o = (MessageNotification) other;
    // Unknown fields must match as well. The optional versionInfo and isIgnore use a null-tolerant
    // comparison, while the fields the builder requires are compared by calling equals on them
    // directly.
    return unknownFields().equals(o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(versionInfo, o.versionInfo)
        && msgType.equals(o.msgType)
        && senderId.equals(o.senderId)
        && receiverId.equals(o.receiverId)
        && msgId.equals(o.msgId)
        && token.equals(o.token)
        && time.equals(o.time)
        && attachment.equals(o.attachment)
        && com.squareup.wire.internal.Internal.equals(isIgnore, o.isIgnore);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. Each
    // field is folded in as result*37 + its hash, with a null optional counted as 0. For example,
    // an unknown-fields hash of 0 with a null versionInfo gives 0*37+0 = 0 before msgType is mixed
    // in.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (versionInfo != null ? versionInfo.hashCode() : 0);
      result = result * 37 + msgType.hashCode();
      result = result * 37 + senderId.hashCode();
      result = result * 37 + receiverId.hashCode();
      result = result * 37 + msgId.hashCode();
      result = result * 37 + token.hashCode();
      result = result * 37 + time.hashCode();
      result = result * 37 + attachment.hashCode();
      result = result * 37 + (isIgnore != null ? isIgnore.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (versionInfo != null) builder.append(", versionInfo=").append(versionInfo);
    builder.append(", msgType=").append(msgType);
    builder.append(", senderId=").append(senderId);
    builder.append(", receiverId=").append(receiverId);
    builder.append(", msgId=").append(msgId);
    builder.append(", token=").append(token);
    builder.append(", time=").append(time);
    // An empty attachment list and a null isIgnore are left out of the text entirely.
    if (!attachment.isEmpty()) builder.append(", attachment=").append(attachment);
    if (isIgnore != null) builder.append(", isIgnore=").append(isIgnore);
    // Every part starts with a comma and space, so replacing the first two characters yields, for
    // example, MessageNotification{msgType=MSG_TYPE_GROUP, senderId=7, ...} when versionInfo is
    // null.
    return builder.replace(0, 2, "MessageNotification{").append('}').toString();
  }

  /**
   * A mutable builder with public fields and chaining setters. Attachment has no setter, so
   * callers append to the list directly, as decode does.
   */
  public static final class MessageNotificationBuilder extends com.squareup.wire.Message.Builder<MessageNotification, MessageNotificationBuilder> {
    public ProtocolVersion versionInfo;

    public MsgType msgType;

    public Long senderId;

    public Long receiverId;

    public Long msgId;

    public Long token;

    public Integer time;

    public List<Long> attachment;

    public Boolean ignore;

    public MessageNotificationBuilder() {
      // Starting with an empty list lets decode append tag-8 values and ensures build never passes
      // a null list.
      attachment = com.squareup.wire.internal.Internal.newMutableList();
    }

    public MessageNotificationBuilder setVersionInfo(ProtocolVersion versionInfo) {
      this.versionInfo = versionInfo;
      return this;
    }

    public MessageNotificationBuilder setMsgType(MsgType msgType) {
      this.msgType = msgType;
      return this;
    }

    public MessageNotificationBuilder setSenderId(Long senderId) {
      this.senderId = senderId;
      return this;
    }

    public MessageNotificationBuilder setReceiverId(Long receiverId) {
      this.receiverId = receiverId;
      return this;
    }

    public MessageNotificationBuilder setMsgId(Long msgId) {
      this.msgId = msgId;
      return this;
    }

    public MessageNotificationBuilder setToken(Long token) {
      this.token = token;
      return this;
    }

    public MessageNotificationBuilder setTime(Integer time) {
      this.time = time;
      return this;
    }



    public MessageNotificationBuilder setIgnore(Boolean ignore) {
      this.ignore = ignore;
      return this;
    }

    @Override
    public MessageNotification build() {
      // Six fields are required, while versionInfo, attachment and ignore may be absent. For
      // example, a decoded message that lacked tag 6 stops here because token is still null.
      if (msgType == null
          || senderId == null
          || receiverId == null
          || msgId == null
          || token == null
          || time == null) {
        // The exception lists the name of each field in the pairs that is still null.
        throw com.squareup.wire.internal.Internal.missingRequiredFields(msgType, "msgType", senderId, "senderId", receiverId, "receiverId", msgId, "msgId", token, "token", time, "time");
      }
      // buildUnknownFields gathers everything stored through addUnknownField, including enum
      // numbers that decode could not map.
      return new MessageNotification(versionInfo, msgType, senderId, receiverId, msgId, token, time, attachment, ignore, super.buildUnknownFields());
    }
  }

  private static final class MessageNotificationAdapter extends com.squareup.wire.ProtoAdapter<MessageNotification> {

    MessageNotificationAdapter() {
      // Length-delimited encoding lets this message be nested as a field inside another message.
      super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, MessageNotification.class);
    }

    @Override
    public int encodedSize(MessageNotification value) {
      // This must agree with encode exactly, with the same tags, adapters and null skips plus the
      // raw unknown-field bytes, because the result serves as the length prefix when the message
      // is nested.
      return (value.versionInfo != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(1, value.versionInfo) : 0)
          + MsgType.ADAPTER.encodedSizeWithTag(2, value.msgType)
          + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(3, value.senderId)
          + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(4, value.receiverId)
          + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(5, value.msgId)
          + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(6, value.token)
          + com.squareup.wire.ProtoAdapter.UINT32.encodedSizeWithTag(7, value.time)
          + com.squareup.wire.ProtoAdapter.UINT64.asRepeated().encodedSizeWithTag(8, value.attachment)
          + (value.isIgnore != null ? com.squareup.wire.ProtoAdapter.BOOL.encodedSizeWithTag(9, value.isIgnore) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(com.squareup.wire.ProtoWriter writer, MessageNotification value) throws IOException {
      if (value.versionInfo != null) {
        ProtocolVersion.ADAPTER.encodeWithTag(writer, 1, value.versionInfo);
      }
      MsgType.ADAPTER.encodeWithTag(writer, 2, value.msgType);
      com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.senderId);
      com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.receiverId);
      com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.msgId);
      com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.token);
      com.squareup.wire.ProtoAdapter.UINT32.encodeWithTag(writer, 7, value.time);
      // Writes one tag-8 entry per list element, so an empty list writes nothing.
      com.squareup.wire.ProtoAdapter.UINT64.asRepeated().encodeWithTag(writer, 8, value.attachment);
      if (value.isIgnore != null) {
        com.squareup.wire.ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.isIgnore);
      }
      // Unknown fields go last as bytes that already carry their tags, so they round-trip
      // unchanged.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MessageNotification decode(com.squareup.wire.ProtoReader reader) throws IOException {
      MessageNotificationBuilder builder = new MessageNotificationBuilder();
      // Here token is the reader's nesting marker, which must be handed back to endMessage; it has
      // nothing to do with the message's token field.
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. A repeated scalar tag overwrites the
      // earlier value, whereas each tag 8 appends.
      for (int nextTag; (nextTag = reader.nextTag()) != -1;) {
        switch (nextTag) {
          case 1: {
            try {
              builder.setVersionInfo(ProtocolVersion.ADAPTER.decode(reader));
            } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
              // A number with no ProtocolVersion constant is stored as a VARINT unknown field
              // rather than failing, so it is re-emitted on encode and versionInfo keeps its
              // previous value.
              builder.addUnknownField(nextTag, com.squareup.wire.FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: {
            try {
              builder.setMsgType(MsgType.ADAPTER.decode(reader));
            } catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
              // The same handling applies to msgType. Because the field is required, an unmapped
              // number such as 3 leaves it null unless an earlier tag 2 set it, and build then
              // throws.
              builder.addUnknownField(nextTag, com.squareup.wire.FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: builder.setSenderId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
          case 4: builder.setReceiverId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
          case 5: builder.setMsgId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
          case 6: builder.setToken(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
          case 7: builder.setTime(com.squareup.wire.ProtoAdapter.UINT32.decode(reader)); break;
          case 8: builder.attachment.add(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
          case 9: builder.setIgnore(com.squareup.wire.ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Any other tag is read with the raw adapter for its wire encoding and kept as an
            // unknown field.
            builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            break;
          }
        }
      }
      reader.endMessage(token);
      // Throws from build if any of the six required fields never appeared in the input.
      return builder.build();
    }
  }
}

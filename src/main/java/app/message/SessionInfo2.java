/*
 * An immutable Wire protobuf message with four required fields on tags 1 to 4: a user id, two
 * message ids and a count. The nested builder collects them, and its build refuses to create a
 * message while any of them is null. The adapter's decode fills a fresh builder tag by tag and
 * ends with that same build, so input missing a field fails to decode. encodedSize and encode walk
 * the four tags in the same order and append the unknown-field bytes that decode gathered from any
 * other tag.
 */
package app.message;

import java.io.IOException;

import okio.ByteString;

public final class SessionInfo2 extends com.squareup.wire.Message<SessionInfo2, SessionInfo2.SessionInfoBuilder> {


  /**
   * A single codec shared by every instance and passed to the superclass by the constructor.
   */
  public static final com.squareup.wire.ProtoAdapter<SessionInfo2> ADAPTER = new SessionInfoAdapter();

  /**
   * These defaults are available to callers, but build and decode never substitute them for an
   * absent field and throw instead.
   */
  public static final Long defaultToUserId = 0L;

  public static final Long defaultMaxMsgId = 0L;

  public static final Long defaultReadMsgId = 0L;

  public static final Integer defaultUnReadNum = 0;

  public final Long toUserId;

  public final Long maxMsgId;

  /**
   * 已读消息ID
   */
  public final Long readMsgId;

  public final Integer unReadNum;

  /**
   * Performs no null checks. Equals and hashCode call methods on each field, so instances are
   * expected to come from SessionInfoBuilder, which rejects nulls.
   */
  public SessionInfo2(Long toUserId, Long maxMsgId, Long readMsgId, Integer unReadNum, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.toUserId = toUserId;
    this.maxMsgId = maxMsgId;
    this.readMsgId = readMsgId;
    this.unReadNum = unReadNum;
  }

  @Override
  public SessionInfoBuilder newBuilder() {
    SessionInfoBuilder builder = new SessionInfoBuilder();
    builder.toUserId = toUserId;
    builder.maxMsgId = maxMsgId;
    builder.readMsgId = readMsgId;
    builder.unReadNum = unReadNum;
    // Copies the unknown fields so that a rebuilt message re-encodes them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SessionInfo2)) return false;
    SessionInfo2 o = (SessionInfo2) other;
    // Unknown fields take part as well, so two messages with equal fields but different extra tags
    // are not equal.
    return unknownFields().equals(o.unknownFields())
        && toUserId.equals(o.toUserId)
        && maxMsgId.equals(o.maxMsgId)
        && readMsgId.equals(o.readMsgId)
        && unReadNum.equals(o.unReadNum);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited field, where 0 means not yet computed. Each field is
    // folded in as result*37 + its hash, so an unknown-fields hash of 0 and a toUserId of 5 give
    // 0*37+5 = 5 before maxMsgId is added.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + toUserId.hashCode();
      result = result * 37 + maxMsgId.hashCode();
      result = result * 37 + readMsgId.hashCode();
      result = result * 37 + unReadNum.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", toUserId=").append(toUserId);
    builder.append(", maxMsgId=").append(maxMsgId);
    builder.append(", readMsgId=").append(readMsgId);
    builder.append(", unReadNum=").append(unReadNum);
    // Every part begins with a comma and space that replace swaps for the prefix. For example, the
    // values 5, 9, 7 and 2 print as SessionInfo{toUserId=5, maxMsgId=9, readMsgId=7, unReadNum=2}.
    return builder.replace(0, 2, "SessionInfo{").append('}').toString();
  }

  /**
   * A builder with public fields and chaining setters. Every field starts out null, so each one
   * must be set before build.
   */
  public static final class SessionInfoBuilder extends com.squareup.wire.Message.Builder<SessionInfo2, SessionInfoBuilder> {
    public Long toUserId;

    public Long maxMsgId;

    /**
     * 已读消息ID
     */
    public Long readMsgId;

    public Integer unReadNum;

    public SessionInfoBuilder() {
    }

    public SessionInfoBuilder setToUserId(Long toUserId) {
      this.toUserId = toUserId;
      return this;
    }

    public SessionInfoBuilder setMaxMsgId(Long maxMsgId) {
      this.maxMsgId = maxMsgId;
      return this;
    }

    public SessionInfoBuilder setReadMsgId(Long readMsgId) {
      this.readMsgId = readMsgId;
      return this;
    }

    public SessionInfoBuilder setUnReadNum(Integer unReadNum) {
      this.unReadNum = unReadNum;
      return this;
    }

    @Override
    public SessionInfo2 build() {
      // All four fields are required, and the thrown exception names each one that is still null.
      if (toUserId == null
          || maxMsgId == null
          || readMsgId == null
          || unReadNum == null) {
        throw com.squareup.wire.internal.Internal.missingRequiredFields(toUserId, "toUserId", maxMsgId, "maxMsgId", readMsgId, "readMsgId", unReadNum, "unReadNum");
      }
      return new SessionInfo2(toUserId, maxMsgId, readMsgId, unReadNum, super.buildUnknownFields());
    }
  }

  private static final class SessionInfoAdapter extends com.squareup.wire.ProtoAdapter<SessionInfo2> {

    SessionInfoAdapter() {
      // Length-delimited encoding lets this message be nested inside another message's field.
      super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, SessionInfo2.class);
    }

    @Override
    public int encodedSize(SessionInfo2 value) {
      // This must agree with encode byte for byte. unReadNum uses INT32, under which a negative
      // count takes ten bytes.
      return com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(1, value.toUserId)
          + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(2, value.maxMsgId)
          + com.squareup.wire.ProtoAdapter.UINT64.encodedSizeWithTag(3, value.readMsgId)
          + com.squareup.wire.ProtoAdapter.INT32.encodedSizeWithTag(4, value.unReadNum)
          + value.unknownFields().size();
    }

    @Override
    public void encode(com.squareup.wire.ProtoWriter writer, SessionInfo2 value) throws IOException {
      com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.toUserId);
      com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.maxMsgId);
      com.squareup.wire.ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.readMsgId);
      com.squareup.wire.ProtoAdapter.INT32.encodeWithTag(writer, 4, value.unReadNum);
      // Unknown fields are written last as bytes that already carry their tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SessionInfo2 decode(com.squareup.wire.ProtoReader reader) throws IOException {
      SessionInfoBuilder builder = new SessionInfoBuilder();
      // beginMessage returns a nesting token that endMessage needs in order to close this message.
      long token = reader.beginMessage();
      // The loop ends when nextTag returns -1, and a tag that appears twice overwrites its earlier
      // value.
      for (int nextTag; (nextTag = reader.nextTag()) != -1;) {
        switch (nextTag) {
          case 1: builder.setToUserId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
          case 2: builder.setMaxMsgId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
          case 3: builder.setReadMsgId(com.squareup.wire.ProtoAdapter.UINT64.decode(reader)); break;
          case 4: builder.setUnReadNum(com.squareup.wire.ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Unrecognised tags are read according to their wire encoding and kept as unknown
            // fields.
            com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            break;
          }
        }
      }
      reader.endMessage(token);
      // Throws if any of the four tags was absent from the input.
      return builder.build();
    }
  }
}

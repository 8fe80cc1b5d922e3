/*
 * A Wire enum for message types in which each constant carries the number written on the wire, and
 * fromValue maps a number back to its constant.
 */
package app.message;

public enum MsgType implements com.squareup.wire.WireEnum {
  MSG_TYPE_GROUP(0),

  MSG_TYPE_GROUP_ADMIN(1),

  MSG_TYPE_SINGLE_NOTIFY(2),

  MSG_TYPE_CHAT_SINGLE(10),

  MSG_TYPE_KEY(20),
  ;

  public static final com.squareup.wire.ProtoAdapter<MsgType> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(MsgType.class);

  private final int value;

  private MsgType(int value) {
    this.value = value;
  }

  /**
   * Only 0, 1, 2, 10 and 20 match; any other number, such as 3 or 11, returns null.
   */
  public static MsgType fromValue(int value) {
    switch (value) {
      case 0: return MSG_TYPE_GROUP;
      case 1: return MSG_TYPE_GROUP_ADMIN;
      case 2: return MSG_TYPE_SINGLE_NOTIFY;
      case 10: return MSG_TYPE_CHAT_SINGLE;
      case 20: return MSG_TYPE_KEY;
      default: return null;
    }
  }

  @Override public int getValue() {
    return value;
  }
}

package app.message;

/**
 * The numbers in parentheses are what goes on the wire. Keep them when renaming or reordering,
 * including the gaps after 2 and 10.
 */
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

  @Override public int getValue() {
    return value;
  }
}

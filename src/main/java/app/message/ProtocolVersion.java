package app.message;

/**
 * Numbering starts at 1. MessageNotification.decode() keeps 0 or any number above 9 as an unknown
 * field, because no constant matches.
 */
public enum ProtocolVersion implements com.squareup.wire.WireEnum {
  VERSION_01(1),

  VERSION_02(2),

  VERSION_03(3),

  VERSION_04(4),

  VERSION_05(5),

  VERSION_06(6),

  VERSION_07(7),

  VERSION_08(8),

  VERSION_09(9),
  ;

  public static final com.squareup.wire.ProtoAdapter<ProtocolVersion> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(ProtocolVersion.class);

  private final int value;

  private ProtocolVersion(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}

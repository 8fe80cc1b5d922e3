/*
 * A Wire enum of protocol versions in which VERSION_01 to VERSION_09 carry the wire numbers 1 to
 * 9, and fromValue reverses that mapping.
 */
package app.message;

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

  /**
   * No constant uses 0, so 0 returns null just like any number above 9, and MessageNotification's
   * decode keeps such a number as an unknown field.
   */
  public static ProtocolVersion fromValue(int value) {
    switch (value) {
      case 1: return VERSION_01;
      case 2: return VERSION_02;
      case 3: return VERSION_03;
      case 4: return VERSION_04;
      case 5: return VERSION_05;
      case 6: return VERSION_06;
      case 7: return VERSION_07;
      case 8: return VERSION_08;
      case 9: return VERSION_09;
      default: return null;
    }
  }

  @Override public int getValue() {
    return value;
  }
}

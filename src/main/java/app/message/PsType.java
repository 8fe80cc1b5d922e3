/*
 * A Wire enum with three constants numbered 0 to 2, where getValue gives the wire number and
 * fromValue maps it back.
 */
package app.message;

public enum PsType implements com.squareup.wire.WireEnum {
  PS_Offline_TXT(0),

  PS_Online_TXT(1),

  PS_Group_Join_Invite(2),
  ;

  public static final com.squareup.wire.ProtoAdapter<PsType> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(PsType.class);

  private final int value;

  private PsType(int value) {
    this.value = value;
  }

  /**
   * Any number outside 0 to 2, such as 3 or -1, returns null rather than a constant.
   */
  public static PsType fromValue(int value) {
    switch (value) {
      case 0: return PS_Offline_TXT;
      case 1: return PS_Online_TXT;
      case 2: return PS_Group_Join_Invite;
      default: return null;
    }
  }

  @Override public int getValue() {
    return value;
  }
}

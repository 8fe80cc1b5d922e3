/*
 * Maps the two carrier constants to the wire numbers 0 and 1, so protobuf messages can carry them
 * as varints.
 */
package chat.protocol;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum CarrierType implements WireEnum {
  CHINA_TELECOM(0),
  CHINA_UNICOM(1);

  public static final ProtoAdapter<CarrierType> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(CarrierType.class);

  private final int value;

  private CarrierType(int value) {
    this.value = value;
  }

  /**
   * Reverse lookup by wire number; any number other than 0 or 1 gives null.
   */
  public static CarrierType fromValue(int value) {
    switch (value) {
      case 0: return CHINA_TELECOM;
      case 1: return CHINA_UNICOM;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}

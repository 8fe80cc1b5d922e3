/*
 * Lists login outcomes as protobuf enum values: 0 means success, and 1 to 6 each name a refusal
 * reason.
 */
package chat.protocol;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum LoginResultCode implements WireEnum {
  RESULT_CODE_OK(0),

  REFUSE_REASON_FORBID(1),

  REFUSE_REASON_NO_LOGIN_SERVER(2),

  REFUSE_REASON_NO_ROUTE_SERVER(3),

  REFUSE_REASON_DUP_LOGIN(4),

  REFUSE_REASON_SENSITIVE_WORD(5),

  REFUSE_REASON_USER_FORBID(6);

  /**
   * The adapter is built from this enum class and writes getValue() as a varint, so
   * REFUSE_REASON_DUP_LOGIN goes out as 4.
   */
  public static final ProtoAdapter<LoginResultCode> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(LoginResultCode.class);

  private final int value;

  private LoginResultCode(int value) {
    this.value = value;
  }

  /**
   * Returns null for any code outside 0 to 6, so callers must handle an unrecognized result.
   */
  public static LoginResultCode fromValue(int value) {
    switch (value) {
      case 0: return RESULT_CODE_OK;
      case 1: return REFUSE_REASON_FORBID;
      case 2: return REFUSE_REASON_NO_LOGIN_SERVER;
      case 3: return REFUSE_REASON_NO_ROUTE_SERVER;
      case 4: return REFUSE_REASON_DUP_LOGIN;
      case 5: return REFUSE_REASON_SENSITIVE_WORD;
      case 6: return REFUSE_REASON_USER_FORBID;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}

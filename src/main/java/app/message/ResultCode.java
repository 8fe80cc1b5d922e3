/*
 * A Wire enum of result codes in which RESULT_CODE_OK is 0 and the refusal constants use 1 to 7
 * and 400 to 405. Each constant stores the number that goes on the wire.
 */
package app.message;

public enum ResultCode implements com.squareup.wire.WireEnum {
  RESULT_CODE_OK(0),

  REFUSE_REASON_FORBID(1),

  REFUSE_REASON_MSG_SERVER_FULL(2),

  REFUSE_REASON_NO_DB_SERVER(3),

  REFUSE_REASON_NO_LOGIN_SERVER(4),

  REFUSE_REASON_NO_ROUTE_SERVER(5),

  REFUSE_REASON_DB_VALIDATE_FAILED(6),

  REFUSE_REASON_GATEWAY_VALIDATE_FAILED(7),

  REFUSE_REASON_MSGSERVER_ERROR(400),

  REFUSE_REASON_MSGSERVER_TO_SELF(401),

  REFUSE_REASON_MSGSERVER_USER_FORBIDDEN(402),

  REFUSE_REASON_MSGSERVER_RCVER_INVISIBLE(403),

  REFUSE_REASON_MSGSERVER_IN_BLACKLIST(404),

  REFUSE_REASON_MSGSERVER_TXT_TOOLONG(405),
  ;

  public static final com.squareup.wire.ProtoAdapter<ResultCode> ADAPTER = com.squareup.wire.ProtoAdapter.newEnumAdapter(ResultCode.class);

  private final int value;

  private ResultCode(int value) {
    this.value = value;
  }

  /**
   * The lookup covers two separate ranges, so gaps return null. For example, 8 and 399 both fall
   * through to default, while 400 maps to REFUSE_REASON_MSGSERVER_ERROR.
   */
  public static ResultCode fromValue(int value) {
    switch (value) {
      case 0: return RESULT_CODE_OK;
      case 1: return REFUSE_REASON_FORBID;
      case 2: return REFUSE_REASON_MSG_SERVER_FULL;
      case 3: return REFUSE_REASON_NO_DB_SERVER;
      case 4: return REFUSE_REASON_NO_LOGIN_SERVER;
      case 5: return REFUSE_REASON_NO_ROUTE_SERVER;
      case 6: return REFUSE_REASON_DB_VALIDATE_FAILED;
      case 7: return REFUSE_REASON_GATEWAY_VALIDATE_FAILED;
      case 400: return REFUSE_REASON_MSGSERVER_ERROR;
      case 401: return REFUSE_REASON_MSGSERVER_TO_SELF;
      case 402: return REFUSE_REASON_MSGSERVER_USER_FORBIDDEN;
      case 403: return REFUSE_REASON_MSGSERVER_RCVER_INVISIBLE;
      case 404: return REFUSE_REASON_MSGSERVER_IN_BLACKLIST;
      case 405: return REFUSE_REASON_MSGSERVER_TXT_TOOLONG;
      default: return null;
    }
  }

  /**
   * Returns the number passed to the constructor, which is what the adapter writes for this
   * constant.
   */
  @Override public int getValue() {
    return value;
  }
}

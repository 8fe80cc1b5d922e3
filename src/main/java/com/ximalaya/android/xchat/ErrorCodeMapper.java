/*
 * Translates server result enums into the client's integer error codes: toErrorCode maps six
 * ResultCode refusal reasons to distinct numbers and all other values, null included, to 6, the
 * same code ConnectTask reports for an unexpected exception. toLoginErrorCode maps a
 * duplicate-login refusal to 16.
 */
package com.ximalaya.android.xchat;

import app.message.ResultCode;
import chat.protocol.LoginResultCode;

public class ErrorCodeMapper {
    public static int toErrorCode(ResultCode resultCode) {
        int ret = 6; // other error

        if (resultCode == ResultCode.REFUSE_REASON_GATEWAY_VALIDATE_FAILED) {
            ret = 15;
        } else if (resultCode == ResultCode.REFUSE_REASON_MSGSERVER_ERROR) {
            ret = 10;
        } else if (resultCode == ResultCode.REFUSE_REASON_MSGSERVER_USER_FORBIDDEN) {
            ret = 12;
        } else if (resultCode == ResultCode.REFUSE_REASON_MSGSERVER_RCVER_INVISIBLE) {
            ret = 17;
        } else if (resultCode == ResultCode.REFUSE_REASON_MSGSERVER_IN_BLACKLIST) {
            ret = 13;
        } else if (resultCode == ResultCode.REFUSE_REASON_MSGSERVER_TXT_TOOLONG) {
            ret = 18;
        }
        return ret;
    }

    public static int toLoginErrorCode(LoginResultCode loginResultCode) {
        if (loginResultCode == LoginResultCode.REFUSE_REASON_DUP_LOGIN) {
            return 16;
        } else {
            // Any other login result, null included, gives 10.
            return 10;
        }
    }
}

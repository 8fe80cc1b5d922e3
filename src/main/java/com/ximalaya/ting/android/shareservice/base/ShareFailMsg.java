package com.ximalaya.ting.android.shareservice.base;

/**
 * Why a share did not go out: code 2 cancelled, 6 failed or bad arguments.
 */
public class ShareFailMsg {

    private final int errorCode;
    private final String errorMsg;

    public ShareFailMsg(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

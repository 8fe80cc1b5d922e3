// Stand-in for the maker's SDK sign-in error.
package com.ximalaya.ting.android.opensdk.auth.exception;

public class XmlyException extends RuntimeException {

    public XmlyException(String message) {
        super(message);
    }
}

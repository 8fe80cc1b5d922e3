package com.ximalaya.android.xchat;

/**
 * Login result reported by ChatClient.login.
 */
public interface StatusCallback {
    void onSuccess(long uid);

    void onFailure(int code, String msg);
}

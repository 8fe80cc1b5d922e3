package com.ximalaya.android.xchat.groupchat.callback;

/**
 * Group status from the local store (in-process callback of ChatClient).
 */
public interface GroupDetailCallback {
    void onSuccess(int status);

    void onFailure(int code);
}

package com.ximalaya.android.xchat.groupchat.callback;

/**
 * A group value from the local store (in-process callback of ChatClient).
 */
public interface GroupFileCallback {
    void onSuccess(long value);

    void onFailure(int code);
}

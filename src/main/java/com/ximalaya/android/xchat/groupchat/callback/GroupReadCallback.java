package com.ximalaya.android.xchat.groupchat.callback;

/**
 * A yes/no answer from the local store (in-process callback of ChatClient).
 */
public interface GroupReadCallback {
    void onResult(boolean result);

    void onFailure(int code);
}

package com.ximalaya.android.xchat.groupchat.callback;

/**
 * Local group list saved (in-process callback of ChatClient).
 */
public interface GroupListSaveCallback {
    void onComplete();

    void onFailure(int code);
}

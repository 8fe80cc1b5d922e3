package com.ximalaya.android.xchat.groupchat.callback;

/**
 * Local group members saved (in-process callback of ChatClient).
 */
public interface GroupMemberSaveCallback {
    void onComplete();

    void onFailure(int code);
}

package com.ximalaya.android.xchat.groupchat.callback;

/**
 * One local group member saved (in-process callback of ChatClient).
 */
public interface GroupMemberSetCallback {
    void onComplete();

    void onFailure(int code);
}

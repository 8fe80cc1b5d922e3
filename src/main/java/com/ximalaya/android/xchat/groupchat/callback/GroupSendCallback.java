package com.ximalaya.android.xchat.groupchat.callback;

/**
 * Result of a group send (in-process callback of ChatClient).
 */
public interface GroupSendCallback {
    void onSendSucceeded(long sendUid, long msgId, String content);

    void onSendFailed(long sendUid, int code, String msg);
}

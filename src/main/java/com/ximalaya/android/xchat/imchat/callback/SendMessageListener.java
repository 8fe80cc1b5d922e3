package com.ximalaya.android.xchat.imchat.callback;

/**
 * Result of an IM send (in-process callback of ChatClient).
 */
public interface SendMessageListener {
    void onSendSucceeded(long sendUid, long msgId, String content);

    void onSendFailed(long sendUid, int code, String msg);
}

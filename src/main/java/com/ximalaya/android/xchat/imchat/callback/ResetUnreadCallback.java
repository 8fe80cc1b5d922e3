package com.ximalaya.android.xchat.imchat.callback;

/**
 * Result of an unread count reset (in-process callback of ChatClient).
 */
public interface ResetUnreadCallback {
    void onComplete();

    void onFailed(int code);
}

package com.ximalaya.android.xchat.imchat.callback;

/**
 * Result of an IM message delete (in-process callback of ChatClient).
 */
public interface DeleteMsgCallback {
    void onComplete();

    void onFailed(int code);
}

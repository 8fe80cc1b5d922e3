package com.ximalaya.android.xchat.groupchat.callback;

/**
 * Local group action done (in-process callback of ChatClient).
 */
public interface GroupActionCallback {
    void onComplete();

    void onFailure(int code);
}

package com.ximalaya.android.xchat.imchat.callback;

import com.ximalaya.android.xchat.model.IMChatMessage;

import java.util.List;

/**
 * Offline IM messages loaded at sign-in (in-process callback of ChatClient).
 */
public interface LoginMsgCallback {
    void onMessagesReceived(List<IMChatMessage> messages, long maxId);

    void onError(int code, String msg);
}

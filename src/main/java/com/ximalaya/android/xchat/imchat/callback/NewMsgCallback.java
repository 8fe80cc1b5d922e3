package com.ximalaya.android.xchat.imchat.callback;

import com.ximalaya.android.xchat.model.IMChatMessage;

import java.util.List;

/**
 * New IM messages loaded from the server (in-process callback of ChatClient).
 */
public interface NewMsgCallback {
    void onLoaded(List<IMChatMessage> messages, long maxId);

    void onFailed(int code, String msg);
}

package com.ximalaya.android.xchat.groupchat.callback;

import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;

import java.util.List;

/**
 * Group history from the server (in-process callback of ChatClient).
 */
public interface GroupChatlogCallback {
    void onSuccess(List<GPChatMessage> messages);

    void onFailure(int code);
}

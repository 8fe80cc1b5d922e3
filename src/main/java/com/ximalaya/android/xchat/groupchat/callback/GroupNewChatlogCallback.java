package com.ximalaya.android.xchat.groupchat.callback;

import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;

import java.util.List;

/**
 * New group messages from the server (in-process callback of ChatClient).
 */
public interface GroupNewChatlogCallback {
    void onSuccess(List<GPChatMessage> messages);

    void onFailure(int code);
}

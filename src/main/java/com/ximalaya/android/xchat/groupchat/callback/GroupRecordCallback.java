package com.ximalaya.android.xchat.groupchat.callback;

import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;

import java.util.List;

/**
 * Group messages from the local store (in-process callback of ChatClient).
 */
public interface GroupRecordCallback {
    void onSuccess(List<GPChatMessage> messages);

    void onFailure(int code);
}

package com.ximalaya.android.xchat.groupchat.callback;

import com.ximalaya.android.xchat.groupchat.model.GroupInfo;

import java.util.List;

/**
 * Local group list (in-process callback of ChatClient).
 */
public interface GroupListCallback {
    void onSuccess(List<GroupInfo> groups);

    void onFailure(int code);
}

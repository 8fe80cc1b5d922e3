package com.ximalaya.android.xchat.groupchat.callback;

import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;

import java.util.List;

/**
 * Local group members (in-process callback of ChatClient).
 */
public interface GroupMemberListCallback {
    void onSuccess(List<GroupMemberInfo> members);

    void onFailure(int code);
}

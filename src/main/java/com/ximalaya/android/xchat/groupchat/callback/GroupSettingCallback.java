package com.ximalaya.android.xchat.groupchat.callback;

import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;

/**
 * One local group member (in-process callback of ChatClient).
 */
public interface GroupSettingCallback {
    void onSuccess(GroupMemberInfo member);

    void onFailure(int code);
}

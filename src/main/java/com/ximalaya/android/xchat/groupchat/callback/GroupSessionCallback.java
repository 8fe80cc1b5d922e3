package com.ximalaya.android.xchat.groupchat.callback;

import com.ximalaya.android.xchat.groupchat.model.GroupRecentSessionInfo;

import java.util.List;

/**
 * Group sessions from the server (in-process callback of ChatClient).
 */
public interface GroupSessionCallback {
    void onSuccess(List<GroupRecentSessionInfo> sessions);

    void onFailure(int code);
}

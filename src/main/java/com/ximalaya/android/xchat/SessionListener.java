/*
 * Callback pair for receiving a list of session infos and a signal that loading has finished.
 */
package com.ximalaya.android.xchat;

import com.ximalaya.android.xchat.model.SessionInfo;

import java.util.List;

public interface SessionListener {

    public void onSessions(List<SessionInfo> sessionInfoList);

    public void onFinished();
}

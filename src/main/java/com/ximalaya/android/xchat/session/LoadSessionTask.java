/*
 * Loads one session by session id and owner and posts it as a one-element SessionListResult,
 * reusing the session-list callback. Any exception is reported as a ChatResult with code 6 under
 * the task's seqId.
 */
package com.ximalaya.android.xchat.session;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.db.ChatStore;
import com.ximalaya.android.xchat.model.SessionInfo;

import java.util.ArrayList;
import java.util.List;

public class LoadSessionTask extends BaseTask {
  private Context context;

  private String sessionId;

  private long ownerUserId;

  public LoadSessionTask(Context context, ChatDispatcher listener, String sessionId,
      long ownerUserId) {
    super(listener);
    this.context = context;
    this.sessionId = sessionId;
    this.ownerUserId = ownerUserId;
  }

  @Override
  public void run() {
    try {
      SessionInfo session = ChatStore.loadSession(context, sessionId, ownerUserId);
      // The single session is wrapped in a list so the same result type and callback serve both
      // tasks. If loadSession returns null, the list holds one null element.
      List<SessionInfo> sessions = new ArrayList<SessionInfo>();
      sessions.add(session);
      listener.postSessionListResult(new LoadSessionListTask.SessionListResult(sessions, seqId));
    } catch (Exception e) {
      e.printStackTrace();
      ChatResult result = new ChatResult(seqId, 6);
      listener.postSessionListError(result);
    }
  }
}

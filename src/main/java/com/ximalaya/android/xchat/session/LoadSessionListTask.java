/*
 * Loads all sessions of one owner from ChatStore and posts them with the task's seqId as a
 * SessionListResult. Any exception is reported instead as a ChatResult with code 6 under the same
 * token.
 */
package com.ximalaya.android.xchat.session;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.db.ChatStore;
import com.ximalaya.android.xchat.model.SessionInfo;

import java.util.List;

public class LoadSessionListTask extends BaseTask {
  private final Context context;

  private final int sessionType;

  private final long ownerUserId;

  public LoadSessionListTask(Context context, ChatDispatcher listener, int sessionType,
      long ownerUserId) {
    super(listener);
    this.context = context;
    this.sessionType = sessionType;
    this.ownerUserId = ownerUserId;
  }

  @Override
  public void run() {
    try {
      // The query is made by owner only; ownerUserId picks which account's sessions are returned.
      List<SessionInfo> sessions = ChatStore.loadSessions(context, ownerUserId);

      listener.postSessionListResult(new SessionListResult(sessions, seqId));
    } catch (Exception e) {
      e.printStackTrace();
      ChatResult result = new ChatResult(seqId, 6);
      listener.postSessionListError(result);
    }
  }


  /**
   * Pairs a session list with the token of the task that produced it, so a receiver can match the
   * result to its request. LoadSessionTask reuses this type for a single session.
   */
  public static class SessionListResult {
    public List<SessionInfo> sessions;

    public long token;

    public SessionListResult(List<SessionInfo> sessions, long token) {
      this.sessions = sessions;
      this.token = token;
    }
  }
}

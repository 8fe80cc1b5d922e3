/*
 * Deletes one session for its owner through ChatStore, then posts the task's seqId as the result.
 * Any exception is reported instead as a ChatResult with code 6 under the same token.
 */
package com.ximalaya.android.xchat.session;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.db.ChatStore;

public class DeleteSessionTask extends BaseTask {


  private long ownerUserId;
  private final Context context;
  private final String sessionId;

  public DeleteSessionTask(Context context, ChatDispatcher listener,
      String sessionId, long ownerUserId) {
    super(listener);
    this.context = context;
    this.sessionId = sessionId;
    this.ownerUserId = ownerUserId;
  }

  @Override
  public void run() {
    try {
      ChatStore.deleteSession(context, sessionId, ownerUserId);
      listener.postSessionIdResult(seqId);
    } catch (Exception e) {
      e.printStackTrace();
      ChatResult result = new ChatResult(seqId, 6);
      listener.postSessionIdError(result);
    }
  }
}

/*
 * Background task that asks ChatStore whether a group voice message, identified by session, user
 * and message id, has been listened to, and posts the boolean with this task's seqId through the
 * listener.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.db.ChatStore;

public class CheckGroupTask extends BaseTask {
    private Context context;
    private long messageId;
    private String sessionId;
    private long userId;

    /**
     * Value posted to the listener; UpdateGroupFlagTask also uses it for its result.
     */
    public static class Result {
        public long requestId;
        public boolean result;

        public Result(boolean result, long requestId) {
            this.result = result;
            this.requestId = requestId;
        }
    }

    public CheckGroupTask(ChatDispatcher chatDispatcher, Context context, String sessionId, long userId, long messageId) {
        super(chatDispatcher);
        this.context = context;
        this.sessionId = sessionId;
        this.userId = userId;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        try {
            // The result carries seqId as requestId so the receiver can match it to the request;
            // any exception from the store becomes an error result with code 6 instead.
            this.listener.postGroupCheckResult(new Result(ChatStore.isGroupVoiceListened(this.context, this.sessionId, this.userId, this.messageId), this.seqId));
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.postGroupCheckError(new ChatResult(this.seqId, 6));
        }
    }
}

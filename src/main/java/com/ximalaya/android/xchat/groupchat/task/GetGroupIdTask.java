/*
 * Background task that reads one long for a chat id from ChatStore.loadGroupEnterTime and posts
 * it, paired with seqId, through postGroupIdResult.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.db.ChatStore;

public class GetGroupIdTask extends BaseTask {
    private long chatId;
    private Context context;

    public static class Result {
        public long groupId;
        public long requestId;

        public Result(long groupId, long requestId) {
            this.groupId = groupId;
            this.requestId = requestId;
        }
    }

    public GetGroupIdTask(ChatDispatcher chatDispatcher, Context context, long chatId) {
        super(chatDispatcher);
        this.chatId = chatId;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // The loaded value is stored in Result.groupId; any exception is caught and reported
            // as code 6 with the same seqId.
            this.listener.postGroupIdResult(new Result(ChatStore.loadGroupEnterTime(this.context, this.chatId), this.seqId));
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.postGroupIdError(new ChatResult(this.seqId, 6));
        }
    }
}

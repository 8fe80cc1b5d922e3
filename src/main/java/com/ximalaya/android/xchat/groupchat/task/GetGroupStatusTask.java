/*
 * Background task that loads ChatStore.loadGroupInfoVersion for a group id and posts it with seqId
 * through postGroupStatusResult, or posts code 6 if the lookup throws.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.db.ChatStore;

public class GetGroupStatusTask extends BaseTask {
    private Context context;
    private long groupId;

    public GetGroupStatusTask(ChatDispatcher chatDispatcher, Context context, long groupId) {
        super(chatDispatcher);
        this.groupId = groupId;
        this.context = context;
    }

    public static class Result {
        public long requestId;
        public int status;

        public Result(int status, long requestId) {
            this.status = status;
            this.requestId = requestId;
        }
    }

    @Override
    public void run() {
        try {
            // The int from loadGroupInfoVersion becomes Result.status, and requestId is this
            // task's seqId.
            this.listener.postGroupStatusResult(new Result(ChatStore.loadGroupInfoVersion(this.context, this.groupId), this.seqId));
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.postGroupStatusError(new ChatResult(this.seqId, 6));
        }
    }
}

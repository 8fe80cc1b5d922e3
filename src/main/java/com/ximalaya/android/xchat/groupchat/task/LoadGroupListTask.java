/*
 * Background task that loads the groups ChatStore.loadOwnerGroups returns for a user and posts the
 * list with seqId through postGroupListResult.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.groupchat.model.GroupInfo;
import com.ximalaya.android.xchat.db.ChatStore;

import java.util.List;

public class LoadGroupListTask extends BaseTask {
    private Context context;
    private long userId;

    public static class Result {
        public List<GroupInfo> groups;
        public long requestId;

        public Result(List<GroupInfo> groups, long requestId) {
            this.groups = groups;
            this.requestId = requestId;
        }
    }

    /**
     * Takes Context before ChatDispatcher, unlike most sibling tasks, so argument order matters at
     * call sites.
     */
    public LoadGroupListTask(Context context, ChatDispatcher chatDispatcher, long userId) {
        super(chatDispatcher);
        this.context = context;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            // Any exception, including one thrown by the listener call itself, is reported as code
            // 6.
            this.listener.postGroupListResult(new Result(ChatStore.loadOwnerGroups(this.context, this.userId), this.seqId));
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.postGroupListError(new ChatResult(this.seqId, 6));
        }
    }
}

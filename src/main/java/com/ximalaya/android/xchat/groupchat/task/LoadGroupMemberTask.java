/*
 * Background task that loads one group member record for a group id and user id through
 * ChatStore.loadGroupMember and posts it with seqId.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;
import com.ximalaya.android.xchat.db.ChatStore;

public class LoadGroupMemberTask extends BaseTask {
    private Context context;
    private long groupId;
    private long userId;

    /**
     * Carries the member exactly as the store returned it, with seqId as requestId.
     */
    public static class Result {
        public GroupMemberInfo member;
        public long requestId;

        public Result(GroupMemberInfo member, long requestId) {
            this.member = member;
            this.requestId = requestId;
        }
    }

    public LoadGroupMemberTask(ChatDispatcher chatDispatcher, Context context, long groupId, long userId) {
        super(chatDispatcher);
        this.context = context;
        this.groupId = groupId;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            // The member is passed on without checks, so the receiver gets whatever
            // loadGroupMember returns for an unknown member; failures post code 6.
            this.listener.postGroupMemberResult(new Result(ChatStore.loadGroupMember(this.context, this.groupId, this.userId), this.seqId));
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.postGroupMemberError(new ChatResult(this.seqId, 6));
        }
    }
}

/*
 * Background task that loads the member list of one group through ChatStore.loadGroupMembers and
 * posts it with seqId, or code 6 on failure.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;
import com.ximalaya.android.xchat.db.ChatStore;

import java.util.List;

public class LoadGroupMembersTask extends BaseTask {
    private Context context;
    private long groupId;

    public static class Result {
        public List<GroupMemberInfo> members;
        public long requestId;

        public Result(List<GroupMemberInfo> members, long requestId) {
            this.members = members;
            this.requestId = requestId;
        }
    }

    public LoadGroupMembersTask(ChatDispatcher chatDispatcher, Context context, long groupId) {
        super(chatDispatcher);
        this.context = context;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        try {
            // Result stores a reference to the returned list without copying it, so the receiver
            // and the store's return value share one list.
            this.listener.postGroupMembersResult(new Result(ChatStore.loadGroupMembers(this.context, this.groupId), this.seqId));
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.postGroupMembersError(new ChatResult(this.seqId, 6));
        }
    }
}

/*
 * Background task that writes one GroupMemberInfo through ChatStore.saveGroupMember and reports
 * success with seqId via postGroupUpdateResult, or code 6 if the write throws.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;
import com.ximalaya.android.xchat.db.ChatStore;

public class RemoveGroupMemberTask extends BaseTask {
    private Context context;
    private GroupMemberInfo member;

    public RemoveGroupMemberTask(ChatDispatcher chatDispatcher, Context context, GroupMemberInfo groupMemberInfo) {
        super(chatDispatcher);
        this.context = context;
        this.member = groupMemberInfo;
    }

    @Override
    public void run() {
        try {
            // Argument order here is member first, then context, unlike the other ChatStore calls
            // in these tasks.
            ChatStore.saveGroupMember(this.member, this.context);
            this.listener.postGroupUpdateResult(this.seqId);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.postGroupUpdateError(new ChatResult(this.seqId, 6));
        }
    }
}

/*
 * Background task that saves a group's member list, with a state value and an overwrite flag,
 * through ChatStore.saveGroupMembers, then posts seqId through postGroupMemberChangeResult; a
 * thrown exception posts code 6.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;
import com.ximalaya.android.xchat.db.ChatStore;

import java.util.List;

public class SaveGroupMembersTask extends BaseTask {
    private Context context;
    private long groupId;
    private List<GroupMemberInfo> members;
    private boolean overwrite;
    private int state;

    public SaveGroupMembersTask(ChatDispatcher chatDispatcher, Context context, List<GroupMemberInfo> list, long groupId, int state, boolean overwrite) {
        super(chatDispatcher);
        this.context = context;
        this.members = list;
        this.groupId = groupId;
        this.state = state;
        this.overwrite = overwrite;
    }

    @Override
    public void run() {
        try {
            // state and overwrite are passed through untouched; how they affect stored rows is
            // decided inside ChatStore.
            ChatStore.saveGroupMembers(this.members, this.context, this.groupId, this.state, this.overwrite);
            this.listener.postGroupMemberChangeResult(this.seqId);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.postGroupMemberChangeError(new ChatResult(this.seqId, 6));
        }
    }
}

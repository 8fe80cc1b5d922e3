/*
 * Background task that stores a user's group list through ChatStore.saveGroups and posts seqId via
 * postGroupInfoResult, or code 6 if saving throws.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.groupchat.model.GroupInfo;
import com.ximalaya.android.xchat.db.ChatStore;

import java.util.List;

public class SaveGroupListTask extends BaseTask {
    private Context context;
    private List<GroupInfo> groups;
    private long userId;

    public SaveGroupListTask(ChatDispatcher chatDispatcher, Context context, long userId, List<GroupInfo> list) {
        super(chatDispatcher);
        this.context = context;
        // The list is kept by reference, so whatever it holds when run executes is what gets
        // saved.
        this.groups = list;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            ChatStore.saveGroups(this.context, this.userId, this.groups);
            this.listener.postGroupInfoResult(this.seqId);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.postGroupInfoError(new ChatResult(this.seqId, 6));
        }
    }
}

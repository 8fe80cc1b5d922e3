/*
 * Background task that clears the stored group session for a session id and user through
 * ChatStore, then reports completion with only seqId.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.db.ChatStore;

public class GroupActionTask extends BaseTask {
    private Context context;
    private String sessionId;
    private long userId;

    public GroupActionTask(ChatDispatcher chatDispatcher, Context context, String sessionId, long userId) {
        super(chatDispatcher);
        this.context = context;
        this.sessionId = sessionId;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            ChatStore.clearGroupSession(this.context, this.sessionId, this.userId);
            // Runs only after clearGroupSession returns; if that call throws, postGroupDismissed
            // is skipped and the error path posts code 6.
            this.listener.postGroupDismissed(this.seqId);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.postGroupDismissError(new ChatResult(this.seqId, 6));
        }
    }
}

/*
 * Background task that checks whether a voice message was listened to, choosing the single chat or
 * group chat lookup by mode, and posts the boolean as a CheckGroupTask.Result with seqId.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.db.ChatStore;

public class UpdateGroupFlagTask extends BaseTask {
    private Context context;
    private long messageId;
    private int mode;
    private String sessionId;
    private long userId;

    public UpdateGroupFlagTask(ChatDispatcher chatDispatcher, Context context, String sessionId, int mode, long userId, long messageId) {
        super(chatDispatcher);
        this.context = context;
        this.sessionId = sessionId;
        this.userId = userId;
        this.mode = mode;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        boolean isListened;
        try {
            // mode 0: single chat voice, mode 1: group chat voice
            if (this.mode == 0) {
                isListened = ChatStore.isImVoiceListened(this.context, this.sessionId, this.userId, this.messageId);
            } else {
                // Any mode other than 0 or 1 yields false without touching ChatStore; for example,
                // mode 2 posts false.
                isListened = false;
                if (this.mode == 1) {
                    isListened = ChatStore.isGroupVoiceListened(this.context, this.sessionId, this.userId, this.messageId);
                }
            }
            this.listener.postUpdateGroupFlagResult(new CheckGroupTask.Result(isListened, this.seqId));
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from either lookup posts code 6 through postUpdateGroupFlagError.
            this.listener.postUpdateGroupFlagError(new ChatResult(this.seqId, 6));
        }
    }
}

package com.ximalaya.android.xchat.imchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.db.ChatStore;

/**
 * Marks every IM and group message of the owner read in the local store; the result is
 * posted under seqId.
 */
public class ResetUnreadTask extends BaseTask {
    private static final String TAG = ChatUtils.logTagOf(ResetUnreadTask.class);
    private final Context context;
    private long ownerId;

    public ResetUnreadTask(Context context, ChatDispatcher dispatcher, long ownerId) {
        super(dispatcher);
        this.context = context;
        this.ownerId = ownerId;
    }

    @Override
    public void run() {
        if (ChatStore.clearSessionUnread(this.context, this.ownerId) == 0) {
            this.listener.postClearHistoryResult(this.seqId);
        } else {
            this.listener.postClearHistoryError(new ChatResult(this.seqId, 6));
        }
    }
}

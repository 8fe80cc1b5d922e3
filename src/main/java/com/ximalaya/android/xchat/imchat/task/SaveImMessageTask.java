/*
 * Runs a local-store deletion for one IM message, or for its whole session when deleteAll is set.
 * It does not touch the connection. The outcome is posted under the inherited seqId through
 * postChatKeysResult or postChatKeysError.
 */
package com.ximalaya.android.xchat.imchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.db.ChatStore;
import com.ximalaya.android.xchat.model.IMChatMessage;

/**
 * Deletes an IM message from the local store (with deleteAll, every message of its session);
 * the result is posted under seqId.
 */
public class SaveImMessageTask extends BaseTask {
    private static final String TAG = ChatUtils.logTagOf(SaveImMessageTask.class);
    private final Context context;
    private ChatConnection connection;
    private IMChatMessage message;
    private boolean deleteAll;

    public SaveImMessageTask(Context context, ChatDispatcher dispatcher, ChatConnection connection, IMChatMessage message, boolean deleteAll) {
        super(dispatcher);
        this.context = context;
        this.connection = connection;
        this.message = message;
        // deleteAll is passed straight to ChatStore.deleteImMessages. This task does not interpret
        // it.
        this.deleteAll = deleteAll;
    }

    @Override
    public void run() {
        // The owner id comes from the message itself, so a null message fails here. Any return of
        // zero or more counts as success, and a negative return posts code 6.
        if (ChatStore.deleteImMessages(this.context, this.message, this.message.ownerUserId, this.deleteAll) >= 0) {
            this.listener.postChatKeysResult(this.seqId);
        } else {
            this.listener.postChatKeysError(new ChatResult(this.seqId, 6));
        }
    }
}

/*
 * Background task that loads a page of group messages from ChatStore and posts it with seqId. The
 * six-argument constructor sets groupMsgType to -1, which makes run call loadGroupMessages. The
 * seven-argument one stores a type, which makes run call loadUnreadGroupMessages with that type.
 * Both paths pass the same user, group, limit and seqNo.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.db.ChatStore;

import java.util.ArrayList;
import java.util.List;

public class LoadGroupMessagesTask extends BaseTask {
    private final Context context;
    /**
     * -1 is the no-filter value, so passing -1 to the seven-argument constructor behaves like the
     * six-argument one.
     */
    private final int groupMsgType;
    private final int limit;
    private final long seqNo;
    private final long userId;
    private final long groupId;

    public static class Result {
        public List<GPChatMessage> messages;
        public long requestId;

        public Result(List<GPChatMessage> messages, long requestId) {
            this.messages = messages;
            this.requestId = requestId;
        }
    }

    public LoadGroupMessagesTask(Context context, ChatDispatcher chatDispatcher, long userId, long groupId, int limit, long seqNo) {
        super(chatDispatcher);
        this.context = context;
        this.userId = userId;
        this.seqNo = seqNo;
        this.groupId = groupId;
        this.limit = limit;
        this.groupMsgType = -1;
    }

    public LoadGroupMessagesTask(Context context, ChatDispatcher chatDispatcher, long userId, long groupId, int limit, long seqNo, int groupMsgType) {
        super(chatDispatcher);
        this.context = context;
        this.userId = userId;
        this.seqNo = seqNo;
        this.groupId = groupId;
        this.limit = limit;
        this.groupMsgType = groupMsgType;
    }

    @Override
    public void run() {
        try {
            ArrayList<GPChatMessage> loadGroupMessages;
            // -1 means no message type filter was given
            if (groupMsgType == -1) {
                loadGroupMessages = ChatStore.loadGroupMessages(this.context, this.userId, this.groupId, this.limit, this.seqNo);
            } else {
                // Example: groupMsgType 2 calls loadUnreadGroupMessages with 2 as its last
                // argument; the result is then posted the same way as on the unfiltered path.
                loadGroupMessages = ChatStore.loadUnreadGroupMessages(this.context, this.userId, this.groupId, this.limit, this.seqNo, this.groupMsgType);
            }
            this.listener.postGroupMessagesResult(new Result(loadGroupMessages, this.seqId));
        } catch (Exception e) {
            e.printStackTrace();
            // A failure on either path posts code 6 with this task's seqId.
            this.listener.postGroupMessagesError(new ChatResult(this.seqId, 6));
        }
    }
}

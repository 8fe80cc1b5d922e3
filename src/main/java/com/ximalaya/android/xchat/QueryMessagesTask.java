/*
 * Loads a page of stored IM messages for one session from the local ChatStore on a pool thread.
 * The messages are posted as a MessageListResult tagged with the task's sequence id. Any exception
 * from the load is reported as a ChatResult with code 6. Neither path touches the dispatcher's
 * pending timeouts.
 */
package com.ximalaya.android.xchat;

import android.content.Context;

import com.ximalaya.android.xchat.db.ChatStore;
import com.ximalaya.android.xchat.model.IMChatMessage;

import java.util.ArrayList;
import java.util.List;

public class QueryMessagesTask extends BaseTask {
    private final Context context;
    private final long sessionId;
    private final long startSeq;
    private final int count;
    private final long lastSeq;

    public QueryMessagesTask(Context context, ChatDispatcher listener, long sessionId, long lastid, int count, long lastOffset) {
        super(listener);
        this.context = context;
        this.sessionId = sessionId;
        this.startSeq = lastid;
        this.lastSeq = lastOffset;
        this.count = count;
    }

    @Override
    public void run() {
        try {
            // lastid and lastOffset are passed through as the start and last sequence bounds,
            // together with the page size count.
            ArrayList<IMChatMessage> messages = ChatStore.loadImMessages(context, sessionId, startSeq, count, lastSeq);

            MessageListResult messageListResult = new MessageListResult(messages, seqId);
            listener.postMessageListResult(messageListResult);
        } catch (Exception e) {
            e.printStackTrace();
            ChatResult result = new ChatResult(this.seqId, 6);
            listener.postMessageListError(result);
        }

    }


    /**
     * Pairs the loaded messages with requestId, so the receiver can match them to the query that
     * asked for them.
     */
    public static class MessageListResult {
        public List<IMChatMessage> messages;
        public long requestId;

        public MessageListResult(List<IMChatMessage> messages, long requestId) {
            this.messages = messages;
            this.requestId = requestId;
        }
    }
}

/*
 * Background task that sends one group chat message over the connection and updates its retry
 * entry. run builds an IMGroupMessage from the GPChatMessage fields with seqId as the token, looks
 * up the pending entry keyed by seqId in the shared map, then encodes and sends. On success the
 * entry's status becomes 2. On IOException or NotConnectedException it becomes 4, and a ChatResult
 * with code 2 or 4 and the exception text goes out through postChatStatus.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.NotConnectedException;
import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.groupchat.model.GPChatRetryItem;

import java.io.IOException;
import java.util.Map;

import app.message.ProtocolVersion;
import app.group.IMGroupMessage;

public class SendGroupChatMessageTask extends BaseTask {
    private static final String TAG = ChatUtils.logTagOf(SendGroupChatMessageTask.class);
    private final Context context;
    private ChatConnection connection;
    private GPChatMessage message;
    /**
     * Map shared with the code that created this task; run only reads it and changes the status of
     * the entry it finds, never adding or removing entries.
     */
    private Map<Long, GPChatRetryItem> pendingMessages;

    public SendGroupChatMessageTask(Context context, ChatDispatcher chatDispatcher, ChatConnection chatConnection, GPChatMessage gPChatMessage, Map<Long, GPChatRetryItem> map) {
        super(chatDispatcher);
        this.context = context;
        this.message = gPChatMessage;
        this.connection = chatConnection;
        this.pendingMessages = map;
    }

    @Override
    public void run() {
        IMGroupMessage.Builder builder = new IMGroupMessage.Builder().setVersionInfo(ProtocolVersion.VERSION_02).setUserId(Long.valueOf(this.message.userId)).setGroupId(Long.valueOf(this.message.groupId)).setMsgContent(this.message.content).setMsgType(Integer.valueOf(this.message.msgType)).setGroupmsgtype(Integer.valueOf(this.message.groupMsgType)).setToken(Long.valueOf(this.seqId));
        // The message token and the map key are both seqId. The entry may be absent, in which case
        // the send still happens and only the status updates are skipped.
        GPChatRetryItem pendingChatMessage = this.pendingMessages.get(Long.valueOf(this.seqId));
        try {
            byte[] encodePacket = ChatUtils.encodePacket(builder.build());
            this.connection.send(encodePacket);
            if (pendingChatMessage != null) {
                // Status is set only after send returns without throwing.
                pendingChatMessage.status = 2;
            }
            ChatUtils.logInfo(TAG, "Send group Msg Step5 Run Task Success! Write IMGroupMessage");
        } catch (IOException e) {
            e.printStackTrace();
            ChatResult chatResult = new ChatResult(this.seqId, 2);
            chatResult.message = e.getMessage();
            // The ChatResult carries the exception message so the receiver can show or log the
            // cause.
            this.listener.postChatStatus(chatResult);
            if (pendingChatMessage != null) {
                pendingChatMessage.status = 4;
            }
            ChatUtils.logInfo(TAG, "Send group Msg Step5 Run Task Fail, sendUid: " + this.message.sendUid + ", IOException: " + e.getMessage());
        } catch (NotConnectedException e2) {
            e2.printStackTrace();
            ChatResult chatResult2 = new ChatResult(this.seqId, 4);
            chatResult2.message = e2.getMessage();
            this.listener.postChatStatus(chatResult2);
            if (pendingChatMessage != null) {
                pendingChatMessage.status = 4;
            }
            ChatUtils.logInfo(TAG, "Send group Msg Step5 Run Task Fail, sendUid: " + this.message.sendUid + ", DisconnectException: " + e2.getMessage());
        }
    }
}

/*
 * Sends a read acknowledgement for one IM message over the shared ChatConnection, then updates
 * local storage according to ackType. The ack is encoded with ChatUtils.encodePacket and written
 * with ChatConnection.send.
 */
package com.ximalaya.android.xchat;

import android.content.Context;

import com.ximalaya.android.xchat.db.ChatStore;
import com.ximalaya.android.xchat.model.IMChatMessage;

import app.im.message.ChatMsgReadAck;

import java.io.IOException;

class SendReadAckTask extends BaseTask {
    private static final String logTag = ChatUtils.logTagOf(SendReadAckTask.class);

    private ChatConnection connection;

    private Context context;
    private IMChatMessage message;
    private int ackType;

    /**
     * seqId is not set here; unless setSeqId runs before run, the ack goes out with the default
     * unique id 0.
     */
    public SendReadAckTask(Context context, ChatDispatcher listener, ChatConnection connection, IMChatMessage message, int ackType) {
        super(listener);
        this.context = context;
        this.connection = connection;
        this.message = message;
        this.ackType = ackType;
    }

    @Override
    public void run() {
        // The message's msgId is sent as its id, and this task's seqId as the unique id.
        ChatMsgReadAck.Builder builder = new ChatMsgReadAck.Builder()
                .setMsgId(message.msgId)
                .setToUserId(message.userId)
                .setUserId(connection.getUserId())
                .setUniqueId(seqId);
        // Send failures are only logged, so the local storage update below runs whether or not the
        // server received the ack.
        try {
            byte[] data = ChatUtils.encodePacket(builder.build());
            connection.send(data);
            ChatUtils.logInfo(logTag, "Send read message ack success");
        } catch (IOException e) {
            e.printStackTrace();
            ChatUtils.logInfo(logTag, "Send read message ack fail");
        } catch (NotConnectedException e) {
            e.printStackTrace();
            ChatUtils.logInfo(logTag, "Send read message ack fail");
        }

        // Any ackType other than 1001 or 1002 leaves local storage untouched. 1001 also sets
        // isRead on the shared message object.
        if (ackType == 1001) {
            message.isRead = true;
            ChatStore.updateImMessageRead(context,message);
        } else if(ackType == 1002)
        {
            ChatStore.markImSessionRead(context,message.sessionId,message.ownerUserId);
        }
    }
}

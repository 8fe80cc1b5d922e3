/*
 * Background task that acknowledges reading a group message. run builds three IMGroupReadAck
 * packets for the same user, group, message id and token, differing only in group message type 0,
 * 1 and 2, encodes all three, then sends them in order. Encoding or send failures are only logged.
 * In every case the session is then marked read locally through ChatStore.markGroupSessionRead.
 */
package com.ximalaya.android.xchat.groupchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.NotConnectedException;
import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.db.ChatStore;

import java.io.IOException;

import app.message.ProtocolVersion;
import app.group.IMGroupReadAck;

public class SendReadAckTask extends BaseTask {
    private static final String TAG = ChatUtils.logTagOf(SendReadAckTask.class);
    private Context context;
    private ChatConnection connection;
    private GPChatMessage message;

    public SendReadAckTask(Context context, ChatDispatcher chatDispatcher, ChatConnection chatConnection, GPChatMessage gPChatMessage) {
        super(chatDispatcher);
        this.context = context;
        this.connection = chatConnection;
        this.message = gPChatMessage;
    }

    @Override
    public void run() {
        // one ack for each of the read types 0, 1 and 2
        IMGroupReadAck.Builder ack0 = new IMGroupReadAck.Builder().setVersionInfo(ProtocolVersion.VERSION_02).setUserId(Long.valueOf(this.message.ownerUserId)).setGroupId(Long.valueOf(this.message.groupId)).setReadMsg(this.message.msgId).setGroupmsgtype(Integer.valueOf(0)).setToken(this.seqId);
        IMGroupReadAck.Builder ack1 = new IMGroupReadAck.Builder().setVersionInfo(ProtocolVersion.VERSION_02).setUserId(Long.valueOf(this.message.ownerUserId)).setGroupId(Long.valueOf(this.message.groupId)).setReadMsg(this.message.msgId).setGroupmsgtype(Integer.valueOf(1)).setToken(this.seqId);
        IMGroupReadAck.Builder ack2 = new IMGroupReadAck.Builder().setVersionInfo(ProtocolVersion.VERSION_02).setUserId(Long.valueOf(this.message.ownerUserId)).setGroupId(Long.valueOf(this.message.groupId)).setReadMsg(this.message.msgId).setGroupmsgtype(Integer.valueOf(2)).setToken(this.seqId);
        try {
            // All three packets are encoded before any is sent, so an encoding failure sends
            // nothing, while a failure during sending can leave earlier packets already sent.
            byte[] packet0 = ChatUtils.encodePacket(ack0.build());
            byte[] packet1 = ChatUtils.encodePacket(ack1.build());
            byte[] packet2 = ChatUtils.encodePacket(ack2.build());
            this.connection.send(packet0);
            this.connection.send(packet1);
            this.connection.send(packet2);
            ChatUtils.logInfo(TAG, "Send read group message ack success");
        } catch (IOException e) {
            e.printStackTrace();
            ChatUtils.logInfo(TAG, "Send read group message ack fail");
        } catch (NotConnectedException e2) {
            e2.printStackTrace();
            ChatUtils.logInfo(TAG, "Send read  group message ack fail");
        }
        // Outside the try, so the local read mark is written even when the acks fail; an exception
        // from this call is not caught here.
        ChatStore.markGroupSessionRead(this.context, this.message.sessionId, this.message.ownerUserId);
    }
}

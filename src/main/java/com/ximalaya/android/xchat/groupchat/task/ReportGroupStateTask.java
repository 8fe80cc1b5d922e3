/*
 * Background task that builds a GroupSessionReq with user id, group id, message type, protocol
 * version 02 and seqId, encodes it with ChatUtils.encodePacket and writes it to the chat
 * connection. Nothing is posted on success; only failures reach the listener.
 */
package com.ximalaya.android.xchat.groupchat.task;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.NotConnectedException;

import java.io.IOException;

import app.message.ProtocolVersion;
import app.group.GroupSessionReq;

public class ReportGroupStateTask extends BaseTask {
    private ChatConnection connection;
    private int groupMsgType;
    private long groupId;
    private long userId;

    public ReportGroupStateTask(ChatDispatcher chatDispatcher, ChatConnection chatConnection, long userId, long groupId, int groupMsgType) {
        super(chatDispatcher);
        this.connection = chatConnection;
        this.userId = userId;
        this.groupId = groupId;
        this.groupMsgType = groupMsgType;
    }

    @Override
    public void run() {
        byte[] encodePacket;
        GroupSessionReq.Builder builder = new GroupSessionReq.Builder().version(ProtocolVersion.VERSION_02).seqId(this.seqId).userId(Long.valueOf(this.userId)).groupId(Long.valueOf(this.groupId)).groupMsgType(Integer.valueOf(this.groupMsgType));
        try {
            encodePacket = ChatUtils.encodePacket(builder.build());
            try {
                // A NotConnectedException here posts code 4 and is handled inside the outer try,
                // so the outer IOException branch never sees it.
                this.connection.send(encodePacket);
            } catch (NotConnectedException e) {
                e.printStackTrace();
                this.listener.postGroupSendError(new ChatResult(this.seqId, 4));
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            // An IOException from encoding or from send posts code 2.
            this.listener.postGroupSendError(new ChatResult(this.seqId, 2));
        }
    }
}

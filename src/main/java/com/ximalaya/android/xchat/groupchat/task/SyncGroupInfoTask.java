/*
 * Background task that sends a GroupUnreadReq with type 2, the connection's user id, a group id,
 * maxId, readId, message count 0 and a message type, tagged with seqId. Success posts nothing.
 * Failures post code 2 for IOException and 4 for NotConnectedException through postGroupReadError.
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
import app.group.GroupUnreadReq;

public class SyncGroupInfoTask extends BaseTask {
    private ChatConnection connection;
    private long groupId;
    private int groupMsgType;
    private long maxId;
    private long readId;
    private long userId;

    public SyncGroupInfoTask(ChatDispatcher chatDispatcher, ChatConnection chatConnection, long groupId, long maxId, long readId, int groupMsgType) {
        super(chatDispatcher);
        this.connection = chatConnection;
        // The user id is read from the connection once, at construction, so the request uses that
        // value even if the connection's user changes before run.
        this.userId = this.connection.getUserId();
        this.groupId = groupId;
        this.maxId = maxId;
        this.readId = readId;
        this.groupMsgType = groupMsgType;
    }

    @Override
    public void run() {
        // Type 2 with msgNum 0 sets this request apart from SyncMessageTask, which sends type 1
        // with a message count.
        GroupUnreadReq.Builder builder = new GroupUnreadReq.Builder().version(ProtocolVersion.VERSION_02).type(Integer.valueOf(2)).userId(Long.valueOf(this.userId)).groupId(Long.valueOf(this.groupId)).maxId(Long.valueOf(this.maxId)).readId(Long.valueOf(this.readId)).msgNum(Integer.valueOf(0)).groupMsgType(Integer.valueOf(this.groupMsgType)).seqId(this.seqId);
        try {
            byte[] encodePacket = ChatUtils.encodePacket(builder.build());
            this.connection.send(encodePacket);
        } catch (IOException e) {
            e.printStackTrace();
            this.listener.postGroupReadError(new ChatResult(this.seqId, 2));
        } catch (NotConnectedException e2) {
            e2.printStackTrace();
            this.listener.postGroupReadError(new ChatResult(this.seqId, 4));
        }
    }
}

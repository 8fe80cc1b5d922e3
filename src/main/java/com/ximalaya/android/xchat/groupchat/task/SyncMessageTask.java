/*
 * Background task that requests group messages with a GroupUnreadReq of type 1, readId 0 and a
 * message count, for the connection's user and a given group, tagged with seqId. Only failures are
 * reported, through postGroupReadError with code 2 for IOException or 4 for NotConnectedException.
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

public class SyncMessageTask extends BaseTask {
    private ChatConnection connection;
    private boolean filterSystemMsg;
    private long groupId;
    private int groupMsgType;
    private long maxId;
    private int msgNum;
    private long userId;

    public SyncMessageTask(ChatDispatcher chatDispatcher, ChatConnection chatConnection, long groupId, long maxId, int msgNum, int groupMsgType, boolean filterSystemMsg) {
        super(chatDispatcher);
        this.connection = chatConnection;
        // The user id is captured at construction, not when run executes.
        this.userId = chatConnection.getUserId();
        this.groupId = groupId;
        this.maxId = maxId;
        this.msgNum = msgNum;
        this.groupMsgType = groupMsgType;
        this.filterSystemMsg = filterSystemMsg;
    }

    @Override
    public void run() {
        // maxId is sent as maxId - 1 when filterSystemMsg is false and as 0 when it is true, with
        // the filter flag sent as 1 or 0. For example, maxId 100 sends 99 unfiltered and 0
        // filtered, and maxId 0 unfiltered sends -1.
        GroupUnreadReq.Builder builder = new GroupUnreadReq.Builder().version(ProtocolVersion.VERSION_02).type(Integer.valueOf(1)).readId(Long.valueOf(0L)).userId(Long.valueOf(this.userId)).groupId(Long.valueOf(this.groupId)).maxId(Long.valueOf(!this.filterSystemMsg ? this.maxId - 1L : 0L)).filterSystemMsg(Integer.valueOf(this.filterSystemMsg ? 1 : 0)).msgNum(Integer.valueOf(this.msgNum)).groupMsgType(Integer.valueOf(this.groupMsgType)).seqId(this.seqId);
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

/*
 * Sends one delete request for a message range to the server over the shared connection and
 * reports only local send failures. The request is built from the constructor's ids plus the
 * inherited seqId. A failed send is mapped to a ChatResult and posted through the inherited
 * listener. A successful send posts nothing here.
 */
package com.ximalaya.android.xchat.imchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.NotConnectedException;

import app.im.message.ChatMsgDeleteReq;
import app.message.ProtocolVersion;

import java.io.IOException;

/**
 * Asks the server to delete the owner's messages with peer in [startMsgId, endMsgId]
 * (ChatMsgDeleteReq, uniqueId = seqId); ChatMsgDeleteRsp answers.
 */
public class DeleteRemoteMsgTask extends BaseTask {
    private static final String TAG = ChatUtils.logTagOf(DeleteRemoteMsgTask.class);
    private final Context context;
    private ChatConnection connection;
    private long ownerId;
    private long peerId;
    private long startMsgId;
    private long endMsgId;

    public DeleteRemoteMsgTask(Context context, ChatDispatcher dispatcher, ChatConnection connection, long ownerId, long peerId, long startMsgId, long endMsgId) {
        super(dispatcher);
        this.context = context;
        this.connection = connection;
        this.ownerId = ownerId;
        this.peerId = peerId;
        this.startMsgId = startMsgId;
        // The range bounds are passed through unchanged. No check here that startMsgId does not
        // exceed endMsgId.
        this.endMsgId = endMsgId;
    }

    @Override
    public void run() {
        try {
            // encodePacket runs inside the try, so an IOException from encoding and one from
            // sending take the same error path.
            this.connection.send(ChatUtils.encodePacket(new ChatMsgDeleteReq.Builder().setVersionInfo(ProtocolVersion.VERSION_02)
                    .setStartMsgId(this.startMsgId).setEndMsgId(this.endMsgId).setUserId(this.ownerId).setToUserId(this.peerId)
                    .setUniqueId(this.seqId).build()));
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException maps to result code 2 and carries the exception's message, so the
            // caller can tell it apart from a missing connection.
            ChatResult result = new ChatResult(this.seqId, 2);
            result.message = e.getMessage();
            this.listener.postChatMsgDeleteError(result);
        } catch (NotConnectedException e) {
            e.printStackTrace();
            // NotConnectedException maps to result code 4, posted through the same delete-error
            // channel under this task's seqId.
            ChatResult result = new ChatResult(this.seqId, 4);
            result.message = e.getMessage();
            this.listener.postChatMsgDeleteError(result);
        }
    }
}

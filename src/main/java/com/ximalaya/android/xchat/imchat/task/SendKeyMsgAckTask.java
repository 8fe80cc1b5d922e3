/*
 * Builds one key-message read acknowledgement from the connection's user id and msgId as the read
 * id, encodes it and writes it to the connection when run executes. A send or connection failure
 * is caught and logged together with peerId.
 */
package com.ximalaya.android.xchat.imchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.NotConnectedException;

import app.im.IMKeyMessageReadAck;
import app.message.ProtocolVersion;

import java.io.IOException;

/**
 * Tells the server the user has read key messages up to msgId (IMKeyMessageReadAck); no
 * answer comes back, so failures are only logged.
 */
public class SendKeyMsgAckTask extends BaseTask {
    private static final String TAG = ChatUtils.logTagOf(SendKeyMsgAckTask.class);
    private final Context context;
    private ChatConnection connection;
    private long msgId;
    private long peerId;

    public SendKeyMsgAckTask(Context context, ChatDispatcher dispatcher, ChatConnection connection, long msgId, long peerId) {
        super(dispatcher);
        this.context = context;
        this.connection = connection;
        this.msgId = msgId;
        this.peerId = peerId;
    }

    @Override
    public void run() {
        try {
            // The version is fixed at VERSION_02 and peerId is not part of the packet. The reader
            // is identified only by the user id the connection reports at send time.
            this.connection.send(ChatUtils.encodePacket(new IMKeyMessageReadAck.Builder().setVersionInfo(ProtocolVersion.VERSION_02)
                    .setUserId(this.connection.getUserId()).setReadId(this.msgId).build()));
        } catch (IOException | NotConnectedException e) {
            e.printStackTrace();
            ChatUtils.logInfo(TAG, "Send key msg read ack fail, peer: " + this.peerId);
        }
    }
}

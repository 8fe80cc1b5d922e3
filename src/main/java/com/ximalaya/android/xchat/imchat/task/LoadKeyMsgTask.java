/*
 * Sends a key-message request for one user over the shared connection, tagged with the inherited
 * seqId as its token. Only send failures are reported from here: each becomes a ChatResult under
 * that seqId, posted through postImKeyError.
 */
package com.ximalaya.android.xchat.imchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.NotConnectedException;

import app.im.IMKeyMessageReq;
import app.message.ProtocolVersion;

import java.io.IOException;

/**
 * Asks the server for the user's key messages (IMKeyMessageReq, token = seqId).
 */
public class LoadKeyMsgTask extends BaseTask {
    private static final String TAG = ChatUtils.logTagOf(LoadKeyMsgTask.class);
    private final Context context;
    private ChatConnection connection;
    private long userId;

    public LoadKeyMsgTask(Context context, ChatDispatcher dispatcher, long userId, ChatConnection connection) {
        super(dispatcher);
        this.context = context;
        // The user id goes straight into the request. This task does not validate it.
        this.userId = userId;
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            // readId is always 0 here, whatever has already been read. Encoding and sending share
            // the try, so either failure reaches the handlers below.
            this.connection.send(ChatUtils.encodePacket(new IMKeyMessageReq.Builder().setVersionInfo(ProtocolVersion.VERSION_02)
                    .setUserId(this.userId).setReadId(0L).setToken(this.seqId).build()));
        } catch (IOException e) {
            e.printStackTrace();
            // Code 2 marks an I/O failure during encode or send. The exception text rides along in
            // message.
            ChatResult result = new ChatResult(this.seqId, 2);
            result.message = e.getMessage();
            this.listener.postImKeyError(result);
        } catch (NotConnectedException e) {
            e.printStackTrace();
            // Code 4 marks that the connection was not available, reported on the same key-message
            // error channel.
            ChatResult result = new ChatResult(this.seqId, 4);
            result.message = e.getMessage();
            this.listener.postImKeyError(result);
        }
    }
}

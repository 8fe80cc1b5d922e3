/*
 * Sends a follow-up request for IM messages past a given id, as a PrivateChatMsgReq with
 * isFirstReq 0 and the inherited seqId as token. Nothing is posted on success. Send failures
 * become a ChatResult under seqId and go to postImNewMsgError.
 */
package com.ximalaya.android.xchat.imchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.NotConnectedException;

import app.im.privatechat.proto.PrivateChatMsgReq;

import java.io.IOException;

/**
 * Asks the server for the IM messages after fromId (PrivateChatMsgReq, token = seqId).
 */
public class LoadNewMsgTask extends BaseTask {
    private static final String TAG = ChatUtils.logTagOf(LoadNewMsgTask.class);
    private final Context context;
    private ChatConnection connection;
    private long userId;
    private long fromId;

    public LoadNewMsgTask(Context context, ChatDispatcher dispatcher, long userId, ChatConnection connection, long fromId) {
        super(dispatcher);
        this.context = context;
        this.userId = userId;
        this.connection = connection;
        // fromId is sent as maxid. The task does not check its range.
        this.fromId = fromId;
    }

    @Override
    public void run() {
        try {
            // Protocol version is passed as the plain int 2 on this builder. isFirstReq 0 is what
            // separates this request from the sign-in load.
            this.connection.send(ChatUtils.encodePacket(new PrivateChatMsgReq.PrivateChatMsgReqBuilder().setVersion(2)
                    .setUserid(this.userId).setMaxid(this.fromId).setToken(this.seqId).setIsFirstReq(0).build()));
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure is posted with code 2 and the exception's message.
            ChatResult result = new ChatResult(this.seqId, 2);
            result.message = e.getMessage();
            this.listener.postImNewMsgError(result);
        } catch (NotConnectedException e) {
            e.printStackTrace();
            // A missing connection is posted with code 4 on the same new-message error channel.
            ChatResult result = new ChatResult(this.seqId, 4);
            result.message = e.getMessage();
            this.listener.postImNewMsgError(result);
        }
    }
}

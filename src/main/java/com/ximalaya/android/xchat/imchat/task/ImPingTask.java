package com.ximalaya.android.xchat.imchat.task;

import android.content.Context;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.NotConnectedException;

import app.im.message.Heartbeat;

import java.io.IOException;

/**
 * Sends a heartbeat carrying seqId as its token; the server echoes it, and a missing echo
 * ends in the timeout the caller scheduled.
 */
public class ImPingTask extends BaseTask {
    private static final String TAG = ChatUtils.logTagOf(ImPingTask.class);
    private final Context context;
    private ChatConnection connection;

    public ImPingTask(Context context, ChatDispatcher dispatcher, ChatConnection connection) {
        super(dispatcher);
        this.context = context;
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            this.connection.send(ChatUtils.encodePacket(new Heartbeat.Builder().setToken(this.seqId).build()));
        } catch (IOException | NotConnectedException e) {
            // no echo will come, so the scheduled timeout reports the failure
            e.printStackTrace();
            ChatUtils.logInfo(TAG, "Send heartbeat fail: " + e.getMessage());
        }
    }
}

/*
 * Encodes a LogoutRequest whose token is the task's seqId, adds the connection's user id and sends
 * it over the shared connection. Each failure is posted with the same seqId so the result can be
 * matched to this task: 4 when not connected, 5 for an unknown host and 2 for other I/O errors.
 */
package com.ximalaya.android.xchat;

import app.im.message.LogoutRequest;
import app.message.ClientType;

import java.io.IOException;
import java.net.UnknownHostException;

class PingTask extends BaseTask {

    private static final String TAG = ChatUtils.logTagOf(PingTask.class);
    private ChatConnection connection;

    public PingTask(ChatDispatcher dispatcher, ChatConnection connection) {
        super(dispatcher);
        this.connection = connection;
    }

    @Override
    public void run() {
        byte content[];
        try {

            content =
                ChatUtils.encodePacket(new LogoutRequest.LogoutRequestBuilder().setToken(seqId)
                    .setUserId(connection.getUserId()).setClientType(
                            ClientType.CLIENT_TYPE_ANDROID).build());

            // The nested try separates a not-connected failure from send from the encoding errors
            // caught by the outer handlers.
            try {
                connection.send(content);
            } catch (NotConnectedException e) {
                ChatResult result = new ChatResult(seqId, 4);
                listener.postResultWithId(result);
                e.printStackTrace();
            }
        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so it has to be caught before the
            // general I/O handler to keep its own code 5.
            ChatResult result = new ChatResult(seqId, 5);
            listener.postResultWithId(result);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            ChatResult result = new ChatResult(seqId, 2);
            listener.postResultWithId(result);
        }
    }
}

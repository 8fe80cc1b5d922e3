/*
 * Builds a login request that binds the connection's user to a server, using the payload as the
 * login token and the stored token as the device code. It then encodes the request and sends it
 * over the shared connection. No response is read here, and send failures are posted through the
 * inherited listener with a numeric code.
 */
package com.ximalaya.android.xchat;

import android.content.Context;

import app.im.message.LoginRequest;
import app.message.ClientType;
import app.message.ProtocolVersion;

import java.io.IOException;

import okio.ByteString;

/**
 * 登陆绑定至CS
 */
class LoginCsTask extends BaseTask {
    private static final String TAG = ChatUtils.logTagOf(LoginCsTask.class);
    private final ByteString payload;

    private long peerId;
    private String token;
    private ChatConnection connection;
    private Context context;

    /**
     * Do login function in the task
     */
    public LoginCsTask(Context context,
                       ChatDispatcher dispatcher,
                       ChatConnection connection,
                       ByteString payload, String token) {
        super(dispatcher);
        this.connection = connection;
        // The inherited seqId is fixed at -1 for this task instead of a per-request id.
        this.seqId = -1;
        this.payload = payload;
        this.context = context;
        this.token = token;
    }

    @Override
    public void run() {
        // The user id is read from the connection when the task runs, not when it is built, and
        // the datetime field is always sent as 0.
        LoginRequest.Builder loginRequest = new LoginRequest.Builder().setVersionInfo(
                ProtocolVersion.VERSION_02).setLoginCSToken(payload).setUserId(connection.getUserId())
                .setDatetime(0)
                .setAttachment(peerId).setDevcode(token).setClientType(ClientType.CLIENT_TYPE_ANDROID);
        try {
            byte[] raw = ChatUtils.encodePacket(loginRequest.build());
            connection.send(raw);
            ChatUtils.logInfo(TAG, "Sended login cs request");
        } catch (IOException e) {
            e.printStackTrace();
            // I/O failures while encoding or sending post error code 2.
            listener.postErrorResult(2, e.getMessage());
        } catch (NotConnectedException e) {
            e.printStackTrace();
            // A connection that is not connected posts code 4 instead.
            listener.postErrorResult(4, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception posts code 6, with the exception message as the text.
            listener.postErrorResult(6, e.getMessage());
        }
    }
}

/*
 * Performs the first login over its own short-lived socket. It closes any existing connection,
 * encodes a login request with uid and token, resolves the login host (with one of two backup
 * hosts picked by the clock), writes the request and reads back a single framed response. On
 * success it resolves the returned server address and posts a ChatAddress through the listener.
 * Otherwise it posts a ChatResult with id -1 whose code tells the failures apart: 0 for a timeout,
 * 1 for an empty response, 2 for I/O errors, 6 for other exceptions, or a mapped server code.
 * setUserId must be called before run for its value to go out as the attachment.
 */
package com.ximalaya.android.xchat;

import android.content.Context;
import android.text.TextUtils;

import app.im.message.LoginRequest2;
import app.im.message.LoginResponse2;
import app.message.ClientType;
import app.message.ProtocolVersion;
import app.message.ResultCode;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 连接服务器并登陆
 */
class LoginTask extends BaseTask {


    private static final String TAG = ChatUtils.logTagOf(LoginTask.class);
    private String token;
    private Context context;
    private long uid;

    private long userId;
    private ChatConnection connection;

    /**
     * Do login function in the task
     */
    public LoginTask(Context context,
                     ChatConnection connection,
                     ChatDispatcher dispatcher,
                     long uid,
                     String token) {
        super(dispatcher);
        this.context = context;
        // A null or empty token is stored as "", so the builder never receives null.
        this.token = TextUtils.isEmpty(token) ? "" : token;
        this.uid = uid;
        this.connection = connection;
    }


    /**
     * Sent as the request attachment; if this is not called before run, the field keeps its
     * default of 0.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }


    @Override
    public void run() {
        // A null connection is skipped, so a first login with no prior connection still works.
        if (connection != null) {
            //close the origin connection
            connection.close();
        }
        Socket socket = null;
        // Declared outside the try so the timeout handler can still pass it to markDomainChecked;
        // it stays null if the failure comes before resolution.
        String csIp = null;
        try {
            ChatUtils.logInfo(TAG, "Login as user " + uid);
            // The packet is encoded before any network work, so an encoding failure reaches the
            // catch handlers without opening a socket.
            byte[] loginRequest = ChatUtils.encodePacket(
                new LoginRequest2.LoginRequestBuilder().setVersionInfo(ProtocolVersion.VERSION_02)
                    .setLoginToken(token).setUserId(uid)
                    .setClientType(ClientType.CLIENT_TYPE_ANDROID).setAttachment(userId)
                    .setKiddType(ChatUtils.getSimCarrier(context)).build());

            // currentTimeMillis() is positive, so % 2 yields 0 or 1 and picks one of two backup
            // hosts; a time ending in 7 ms, for example, selects index 1.
            String backupCS = ChatConfig.getCsHost((int) (System.currentTimeMillis() % 2));
            // The address returned here is what the socket connects to and what a timeout later
            // marks as checked.
            csIp = ChatUtils.resolveHostSync(ChatConfig.getMsgLoginHost(), backupCS);
            ChatUtils.logInfo(TAG, "Get LoginIp From httpDns: " + csIp);
            socket = new Socket(csIp, ChatConfig.getCsPort());
            // A 10 * 1000 = 10000 ms read timeout bounds the wait inside readFrame; when it
            // expires a SocketTimeoutException is thrown and handled below with code 0.
            socket.setSoTimeout(10 * 1000);
            socket.setKeepAlive(false);

            OutputStream os = socket.getOutputStream();

            os.write(loginRequest, 0, loginRequest.length);
            os.flush();

            DataInputStream dis = new DataInputStream(socket.getInputStream());
            // Only one frame is read; a null or zero-length frame is reported as code 1 with a
            // fixed message.
            byte[] contentBytes = ChatUtils.readFrame(dis);
            if (contentBytes != null && contentBytes.length > 0) {
                Packet resultPacket = new Packet(contentBytes);
                // The frame is first wrapped in a Packet, and its content is then decoded as
                // LoginResponse2.
                LoginResponse2 lr = LoginResponse2.ADAPTER.decode(resultPacket.content);
                if (lr.resultCode == ResultCode.RESULT_CODE_OK) {
                    //登陆成功
                    String definedCsIp = lr.loginCsInfo.get(0).csIp;
                    // Only the first loginCsInfo entry is used; an empty list throws on get(0) and
                    // ends in the generic handler with code 6.
                    String bakicDomain = lr.loginCsInfo.get(0).csAddr;
                    ChatUtils.logInfo(TAG, "Get CS Ip As backup: " + definedCsIp);
                    // The server's domain is resolved with its reported IP as the backup, in the
                    // same way as the login host, and the result is stored with the full response
                    // in ChatAddress.
                    String bakIp = ChatUtils.resolveHostSync(bakicDomain, definedCsIp);
                    ChatUtils.logInfo(TAG, "Get HttpDnsIp as csIp: " + bakIp);

                    ChatAddress chatAddress = new ChatAddress(lr, bakIp);

                    listener.postAddress(chatAddress);
                } else {
                    // A refused login keeps id -1, maps the server result code through
                    // ErrorCodeMapper, and uses the code's string form as the message.
                    ChatResult result = new ChatResult(-1, ErrorCodeMapper.toErrorCode(lr.resultCode));
                    result.message = lr.resultCode.toString();
                    listener.postResult(result);

                    ChatUtils.logInfo(TAG,
                            "Login fail, error code: " + lr.resultCode);
                }
            } else {
                ChatResult result = new ChatResult(-1, 1);
                result.message = "response result = null";
                listener.postResult(result);
            }
        } catch (SocketTimeoutException e) {
            // This handler must come before the IOException one because SocketTimeoutException is
            // a subclass of it. Timeouts post code 0, fall back to a fixed message when the
            // exception has none, and mark the resolved address.
            ChatResult result = new ChatResult(-1, 0);
            if (TextUtils.isEmpty(e.getMessage())) {
              result.message = "SocketTimeoutException";
            } else {
              result.message = e.getMessage();
            }
            listener.postResult(result);
            e.printStackTrace();

            ChatUtils.markDomainChecked(csIp);

        } catch (IOException e) {
            // Other I/O failures, such as a refused connect or a failed write, post code 2.
            ChatResult result = new ChatResult(-1, 2);
            result.message = e.getMessage();
            listener.postResult(result);
            e.printStackTrace();
        } catch (Exception e) {
            // Anything else, including a decode error or an empty address list, posts code 6.
            ChatResult result = new ChatResult(-1, 6);
            result.message = e.getMessage();
            listener.postResult(result);
            e.printStackTrace();
        } finally {
            // socket is null when the failure happened before it was created, such as during
            // encoding or host resolution.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


}

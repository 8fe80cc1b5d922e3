/*
 * Performs one blocking room login over a fresh TCP socket and reports the outcome to
 * ChatRoomController. run marks the connect state and builds a login request from userId, chatId,
 * token and the carrier. It resolves a host through ChatUtils, with a ChatServerConfig fallback,
 * connects, writes the encoded request and reads one response frame. A response with an OK code
 * and at least one server entry goes to onRoomLoginSuccess. A bad result code, an incomplete
 * response or a caught exception goes through reportLoginFailure to onRoomLoginFailed, and connect
 * or round-trip times above one second are logged as slow room events.
 */
package com.ximalaya.android.xchat.chatroom;

import android.content.Context;
import android.text.TextUtils;

import chat.protocol.CarrierType;
import chat.protocol.ClientType;
import chat.protocol.LoginResultCode;
import chat.protocol.ProtocolVersion;
import app.net.message.LoginReq;
import app.net.message.LoginResponse;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.ErrorCodeMapper;
import com.ximalaya.android.xchat.Packet;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class RoomLoginTask extends BaseTask {
    private static final String TAG = ChatUtils.chatTagOf(RoomLoginTask.class);
    private long userId;
    private long chatId;
    private String token;
    /**
     * Must be non-null before run, because both reporting helpers call getApplicationContext on
     * it.
     */
    private Context context;

    /**
     * Passes null to BaseTask and sets none of the login fields, so userId, chatId, token and
     * context must be assigned before run.
     */
    protected RoomLoginTask() {
        super(null);
    }

    @Override
    public void run() {
        // Set first, so the state changes even if building, connecting or sending later fails.
        ChatRoomController.setConnectState(4);

        final CarrierType carrierType = ChatUtils.getCarrier(context);
        // A null or empty token is sent as an empty string.
        LoginReq.LoginReqBuilder roomLoginReqBuilder = new LoginReq.LoginReqBuilder()
                .setUserId(userId)
                .setLoginToken(TextUtils.isEmpty(token) ? "" : token)
                .setClientType(ClientType.CLIENT_TYPE_ANDROID)
                .setKddiType(carrierType)
                .setVersionInfo(ProtocolVersion.VERSION_02)
                .setRoomId(chatId);
        String realHost = null;
        long connectTime = System.currentTimeMillis();
        Socket socket = null;
        try {
            byte[] sendBytes = ChatUtils.encodePacket(roomLoginReqBuilder.build());
            // If resolution yields null or empty, a second random pick from ChatServerConfig is
            // used, which may differ from the host passed in.
            realHost = ChatUtils.resolveHost("roomlogin.example", ChatServerConfig.pickHost());
            if (TextUtils.isEmpty(realHost)) {
                realHost = ChatServerConfig.pickHost();
            }
            // The timer restarts here, so the measured time covers only the connect and not
            // encoding or host resolution.
            connectTime = System.currentTimeMillis();
            socket = SocketFactory.getDefault().createSocket();
            // Waits up to 10000 ms; a timeout surfaces as SocketTimeoutException and a refused
            // connection as ConnectException, and each is caught below.
            socket.connect(new InetSocketAddress(realHost, ChatServerConfig.getPort()), 10000);

            long endConnectTime = System.currentTimeMillis();
            ChatUtils.logInfo(TAG, "endConnectTime - startConnectTime = " + (endConnectTime - connectTime));
            // Only a time strictly above one second counts as slow: a 1200 ms connect is reported,
            // but exactly 1000 ms is not.
            if ((endConnectTime - connectTime) > 1000L) {
                reportSlowRequest(realHost, endConnectTime - connectTime, "RMLogin socket connect slow");
            }

            // Bounds the blocking read of the response to 10000 ms, after which the read throws
            // SocketTimeoutException.
            socket.setSoTimeout(10000);
            socket.setKeepAlive(false);
            // 发送socket登录信息
            OutputStream os = socket.getOutputStream();
            assert sendBytes != null;

            // write login request
            connectTime = System.currentTimeMillis();
            // The timer was just restarted, so socketCostTime below spans from this write until
            // the response frame has been read.
            os.write(sendBytes);
            os.flush();

            DataInputStream is = new DataInputStream(socket.getInputStream());
            // read login rsp, it's synchronized call
            final byte[] receivedBytes = ChatUtils.readFrame(is);
            long socketCostTime = System.currentTimeMillis() - connectTime;
            if (socketCostTime > 1000L) {
                reportSlowRequest(realHost, socketCostTime, "RMLoginRsp slow");
            }
            ChatUtils.logInfo(TAG, "RMLoginRsp - RMLoginReq = " + socketCostTime);
            if (receivedBytes != null && receivedBytes.length > 0) {
                Packet packet = new Packet(receivedBytes);
                // Only the packet's protocolDataBytes are decoded as the LoginResponse.
                LoginResponse roomLoginRsp = LoginResponse.ADAPTER.decode(packet.protocolDataBytes);
                // Success needs both an OK result code and a non-empty loginCSInfo list; the log
                // then reads only the first entry, which the size check guarantees exists.
                if (roomLoginRsp.resultCode == LoginResultCode.RESULT_CODE_OK && roomLoginRsp.loginCSInfo != null
                        && roomLoginRsp.loginCSInfo.size() > 0) {
                    ChatRoomController.onRoomLoginSuccess(roomLoginRsp);
                    ChatUtils.logInfo(TAG, "Login to CR success, host = " + realHost + ":" + ChatServerConfig.getPort() + ", LoginCSInfo: " +
                            "csName = " + roomLoginRsp.loginCSInfo.get(0).csName + ", " + "csPort = " + roomLoginRsp.loginCSInfo.get(0).csPort);
                } else {
                    // An OK code that reaches this branch means loginCSInfo was null or empty,
                    // which is reported with code 5. Any other code is mapped through
                    // ErrorCodeMapper, and its enum name is added to the message.
                    if (roomLoginRsp.resultCode != LoginResultCode.RESULT_CODE_OK) {
                        ChatUtils.logInfo(TAG, "Login to CR failed, host = " + realHost + ":" + ChatServerConfig.getPort() + ", RMLoginRsp.resultCode: " + roomLoginRsp.resultCode);
                        reportLoginFailure(ErrorCodeMapper.toLoginErrorCode(roomLoginRsp.resultCode), null, realHost, carrierType, roomLoginRsp.resultCode.name());
                    } else {
                        ChatUtils.logInfo(TAG, "Login to CR failed, host = " + realHost + ":" + ChatServerConfig.getPort() + ", RMLoginRsp data incomplete");
                        reportLoginFailure(5, null, realHost, carrierType, "RMLoginRsp data incomplete");
                    }
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            reportLoginFailure(7, e, realHost, carrierType, "");
        } catch (ConnectException e) {
            e.printStackTrace();
            reportLoginFailure(0, e, realHost, carrierType, "连接超时，加入 DNSCache 小黑屋");
            // On refused connects and on timeouts, the host that was tried is also passed to
            // markDomainChecked after the failure is reported.
            ChatUtils.markDomainChecked(realHost);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            reportLoginFailure(0, e, realHost, carrierType, "");
            ChatUtils.markDomainChecked(realHost);
        } catch (IOException e) {
            e.printStackTrace();
            reportLoginFailure(2, e, realHost, carrierType, "");
        } catch (Exception e) {
            // Any other Exception ends up here and is reported with code 6.
            e.printStackTrace();
            reportLoginFailure(6, e, realHost, carrierType, "");
        } finally {
            // Runs on every path, including success; socket stays null if creation never happened,
            // so only a created socket is closed.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a ChatResult with the task's seqId and the given code, adds a diagnostic message
     * naming user, room, address, carrier and network type, and passes it to onRoomLoginFailed.
     */
    private void reportLoginFailure(int errorCode, Exception e, String realHost, CarrierType carrierType, String errSubMsg) {
        ChatResult response = new ChatResult(seqId, errorCode);
        NetworkType.NetWorkType carrierName = NetworkType.getNetWorkType(context.getApplicationContext());
        String netType = null;
        // netType stays null when the network type or its name is unavailable, and the message
        // then shows a fixed placeholder instead.
        if (carrierName != null && !TextUtils.isEmpty(carrierName.getName())) {
            netType = carrierName.getName();
        }
        // The errorCode entry shows the exception's class name instead of the numeric code
        // whenever an exception was given.
        String errorMsg = "" +
                TAG + ", room_login socket failed, " +
                "userId=" + userId + ", " +
                "chatId=" + chatId + ", " +
                "errorCode=" + (e == null ? errorCode : e.getClass().getName()) + ", " +
                "addr=" + realHost + ":" + ChatServerConfig.getPort() + ", " +
                "kddiType=" + carrierType.getValue() + ", " +
                "netType=" + (TextUtils.isEmpty(netType) ? "fetch netType failed" : netType) + ", " +
                "errorMsg=error connecting to host=" + realHost + ":" + ChatServerConfig.getPort() + ", " + errSubMsg;

        // The exception's class and message are appended only when one was passed.
        if (e != null) {
            response.message = errorMsg + ", " + (e.getClass().getName()) + ": " + e.getMessage();
        } else {
            response.message = errorMsg;
        }

        ChatRoomController.onRoomLoginFailed(response);
    }
    /**
     * Logs a slow connect or response as a room event, with the elapsed milliseconds and the
     * host:port address.
     */
    private void reportSlowRequest(String realHost, long socketCostTime, String errorMsg) {
        String addr = realHost + ":" + ChatServerConfig.getPort();
        ChatUtils.logRoomEvent(context.getApplicationContext(), userId, socketCostTime, chatId, addr, errorMsg);
    }
}

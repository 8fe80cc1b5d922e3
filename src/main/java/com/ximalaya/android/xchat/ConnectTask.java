/*
 * Runs one connect attempt on a ChatConnection and reports the outcome to the dispatcher: postStop
 * on success, or postClosed with a ChatResult holding an error code and a diagnostic message on
 * failure. Connects slower than one second and all failures are also sent as monitoring events.
 * Hosts that fail with a ConnectException or SocketException are recorded through
 * ChatUtils.markDomainChecked, which keeps them only when they are IP literals.
 */
package com.ximalaya.android.xchat;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.NetworkType;


import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ConnectTask extends BaseTask {
    private final static String logTag = ChatUtils.logTagOf(ConnectTask.class);

    private ChatConnection connection;

    public ConnectTask(ChatDispatcher listener, ChatConnection connection) {
        super(listener);
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            long startConnectTime = System.currentTimeMillis(); // connect开始时间
            connection.connect();
            long endConnectTime = System.currentTimeMillis(); // connect结束时间

            //处理socket连接慢的情况
            long connectTime = endConnectTime - startConnectTime;
            // Anything over 1000 ms is reported: a 1500 ms connect logs an event with time=1500,
            // since the duration rather than a clock time is passed as curtTime, and addr set to
            // host:port.
            if (connectTime > 1000) {
                String address = connection.getHost() + ":" + connection.getPort();
                ChatUtils.logRoomEvent(connection.getContext(), connection.getUserId(), connectTime, connection.getChatId(), address, "RMJoinRoom socket connect slow");
            }

            ChatUtils.logInfo(logTag, "endConnectTime - startConnectTime = " + (endConnectTime - startConnectTime));
            listener.postStop();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            reportConnectFailure(8, e);
        } catch (ConnectException e) {
            e.printStackTrace();
            reportConnectFailure(0, e);
            ChatUtils.markDomainChecked(connection.getHost());
        } catch(SocketException e) {
            e.printStackTrace();
            reportConnectFailure(0, e);
            ChatUtils.markDomainChecked(connection.getHost());
        } catch (IOException e) {
            e.printStackTrace();
            reportConnectFailure(2, e);
        } catch (Exception e) {
            e.printStackTrace();
            reportConnectFailure(6, e);
        }
    }

    private void reportConnectFailure(int errorCode, Exception e) {
        // The task's seqId ties this result to the request that started it.
        ChatResult result = new ChatResult(seqId, errorCode);

        String netType = null;
        NetworkType.NetWorkType netWorkType = NetworkType.getNetWorkType(connection.getContext());
        if (netWorkType != null && !TextUtils.isEmpty(netWorkType.getName())) {
            netType = netWorkType.getName();
        }
        chat.protocol.CarrierType carrierType = ChatUtils.getCarrier(connection.getContext());

        StringBuilder values = new StringBuilder();
        values.append(logTag).append(", room_communication socket connect failed, userId=").append(connection.getUserId());
        values.append(", chatId=").append(connection.getChatId());
        // Every caller here passes an exception, so the text shows its class name rather than the
        // number; the number still travels in the ChatResult.
        values.append(", errorCode=").append(e == null ? errorCode : e.getClass().getName());
        values.append(", addr=").append(connection.getHost()).append(":").append(connection.getPort());
        values.append(", kddiType=").append(carrierType.getValue());
        values.append(", netType=").append(TextUtils.isEmpty(netType) ? "fetch netType failed" : netType);
        values.append(", errorMsg=").append("connecting to CS failed, host = ").append(connection.getHost()).append(":").append(connection.getPort());

        if (e != null) {
            result.message = values.toString() + ", " + e.getClass().getName() + ": "+ e.getMessage();
        } else {
            result.message = values.toString();
        }

        listener.postClosed(result);
    }
}

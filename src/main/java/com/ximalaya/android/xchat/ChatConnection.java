/*
 * Owns one TCP socket to the chat server and its connected flag: connect opens it, resolving the
 * host through ChatUtils.resolveHost when none was given, send writes already encoded packets,
 * receive parses one incoming message with MessagePacket.parse, and close tears it down. Writes
 * serialize on connectLock then writeLock, so a send waits for a connect in progress; reads take
 * only readLock and can run alongside a send. close clears the socket field and the flag before
 * the socket itself is closed, so isConnected, send and receive report disconnection at once.
 */
package com.ximalaya.android.xchat;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.wire.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class ChatConnection {
    private static final String logTag = ChatUtils.logTagOf(ChatConnection.class);
    private final long userId;
    private long chatId;
    private String host;
    private final int port;
    private String domain = "";
    private String defaultHost = "";
    private long heartbeatTime;

    private volatile boolean connected;
    private volatile Socket socket;

    /**
     * Zero-length arrays used only as monitors; keeping three separate ones lets a blocked read
     * proceed independently of writing and connecting.
     */
    private final Object[] readLock = new Object[0];
    private final Object[] writeLock = new Object[0];
    private final Object[] connectLock = new Object[0];

    private ChatDispatcher listener;
    private Context context;

    public ChatConnection(ChatDispatcher listener, long userId, String host, int port) {
        this.listener = listener;
        this.userId = userId;
        this.host = host;
        this.port = port;

        connected = false;
    }

    /**
     * A resolved host is stored back into the field, so later connects reuse it instead of
     * resolving again; each call creates a fresh socket and replaces the field.
     */
    public synchronized void connect() throws IOException {
        ChatUtils.logInfo(logTag, "Connect to CS...");

        synchronized (connectLock) {
            if (TextUtils.isEmpty(host)) {
                host = ChatUtils.resolveHost(domain, defaultHost);
            }

            socket = SocketFactory.getDefault().createSocket();
            InetSocketAddress endpoint = new InetSocketAddress(host, port);

            try {
                // Connect gives up after 10 * 1000 = 10000 ms; SoTimeout 0 makes reads in receive
                // block until data arrives or the socket closes. Any IOException leaves the flag
                // unchanged and reaches the caller, where ConnectTask turns it into an error code.
                socket.connect(endpoint, 10 * 1000);
                socket.setSoTimeout(0);
                socket.setKeepAlive(true);
            } catch (IOException e) {
                throw e;
            }
            // Set only after the connect and both socket options succeeded.
            connected = true;
        }
        ChatUtils.logInfo(logTag, "Connected to CS, host = " + host + ":" + port);
    }

    public long getUserId() {
        return userId;
    }

    public long getChatId() {
        return chatId;
    }

    public void setHeartbeatTime(long heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public Context getContext() {
        return context;
    }

    public void close() {
        // Local copy so the check and the close act on one socket even if the field changes; a
        // second close finds the field null and does nothing.
        final Socket s = socket;
        if (s != null && !s.isClosed()) {
            socket = null;
            connected = false;
            Runnable closeRunnable = new Runnable() {
                @Override
                public void run() {
                    if (s != null && !s.isClosed()) {
                        try {
                            s.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // On the main looper thread the socket is closed inline; on any other thread a new
            // thread named "XChatConnection-socket" does it. A close failure is only printed.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                closeRunnable.run();
            } else {
                Thread thread = new Thread(closeRunnable, "XChatConnection-socket");
                thread.start();
            }
        }
    }

    public synchronized boolean isConnected() {
        final Socket s = socket;
        return connected && s != null && !s.isClosed();
    }

    public void send(byte[] data) throws IOException, NotConnectedException {
        ChatUtils.logInfo("robin", "write");
        synchronized (connectLock) {
            synchronized (writeLock) {
                // Captured once so the same socket is used for the whole write; null means connect
                // has not run yet or close already cleared it.
                final Socket s = socket;
                if(s == null) {
                    throw new NotConnectedException("connect() method must be called first");
                }

                OutputStream os = s.getOutputStream();
                if (ChatConfig.debug) {
                    // In debug builds the outgoing bytes are parsed into a MessagePacket only to
                    // log their type; this does not change what is written.
                    MessagePacket p = new MessagePacket(data);
                    ChatUtils.logInfo(logTag, "Write data, name: " + p.getType());
                }
                os.write(data, 0, data.length);
                os.flush();
            }
        }
    }

    public Message receive() throws NotConnectedException, IOException, FrameException {
        synchronized (readLock) {
            final Socket s = socket;
            if (s != null) {
                // DataInputStream keeps no buffer of its own, so wrapping the stream again on
                // every call loses no bytes between calls.
                DataInputStream in = new DataInputStream(s.getInputStream());
                if (connected) {
                    return MessagePacket.parse(in);
                }
            }
            throw new NotConnectedException("connect() method must be called first");
        }
    }
}

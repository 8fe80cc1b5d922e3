// Stand-in for the IM servers the xchat library talks to: the login server (one LoginRequest2 a socket) and the connection server (CS, one socket a signed-in user); relays single and group messages, keeps them in memory.
package stubs.server;

import app.group.GroupSessionReq;
import app.group.GroupSessionRsp;
import app.group.GroupUnreadReq;
import app.group.GroupUnreadResponse;
import app.group.IMGroupMessage;
import app.group.IMGroupMessageAck;
import app.group.IMGroupReadAck;
import app.im.IMKeyMessage;
import app.im.IMKeyMessageReadAck;
import app.im.IMKeyMessageReq;
import app.im.IMKeyMessageRsp;
import app.im.KeyMsgBody;
import app.im.TextMessage;
import app.im.message.ChatMsgDeleteReq;
import app.im.message.ChatMsgDeleteRsp;
import app.im.message.ChatMsgReadAck;
import app.im.message.Heartbeat;
import app.im.message.LoginKickNotify;
import app.im.message.LoginRequest;
import app.im.message.LoginRequest2;
import app.im.message.LoginResponse;
import app.im.message.LoginResponse2;
import app.im.message.LogoutRequest;
import app.im.message.LogoutRsp;
import app.im.privatechat.proto.PrivateChatHistoryReq;
import app.im.privatechat.proto.PrivateChatHistoryRsp;
import app.im.privatechat.proto.PrivateChatMsg;
import app.im.privatechat.proto.PrivateChatMsgError;
import app.im.privatechat.proto.PrivateChatMsgReq;
import app.im.privatechat.proto.PrivateChatMsgRsp;
import app.message.ClientType;
import app.message.GroupSessionInfo;
import app.message.LoginCSInfo;
import app.message.MessageNotification;
import app.message.MsgType;
import app.message.ProtocolVersion;
import app.message.ResultCode;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Adler32;

import okio.ByteString;

/**
 * Single and group texts over MAX_TEXT characters are refused. Frames as the client writes them: [int length][int nameLength][class name + '\0'][Wire payload]
 * [Adler-32 of nameLength, name and payload], big-endian. Accounts are registered with addUser
 * (or --user uid:token); a login with any other token is refused. Group members are the users
 * who sent to a group or asked for its messages or sessions.
 */
public class ImServer {
    /** Longest text a single or group message may carry; longer ones are refused (TXT_TOOLONG). */
    public static final int MAX_TEXT = 500;
    private final ServerSocket loginSocket;
    private final ServerSocket csSocket;
    private final Map<Long, String> tokens = new ConcurrentHashMap<>();
    private final Map<Long, String> csTokens = new ConcurrentHashMap<>();
    private final Map<Long, Conn> online = new ConcurrentHashMap<>();
    private final List<Single> singles = new ArrayList<>();
    private final Map<Long, List<IMKeyMessage>> keyMessages = new HashMap<>();
    private final Map<Long, Long> keyReadIds = new HashMap<>();
    private final Map<Long, List<IMGroupMessage>> groupMessages = new HashMap<>();
    private final Map<Long, Set<Long>> groupMembers = new HashMap<>();
    private final Map<String, Long> groupReadIds = new HashMap<>();
    private long nextMsgId = 1000;
    private long nextConnId = 1;
    private volatile boolean silent;
    private int refusedGroupMessages;
    private volatile boolean running = true;

    /** One single-chat message, with who has read it and who deleted it. */
    private static final class Single {
        long msgId;
        long sender;
        long receiver;
        int msgType;
        String content;
        int time;
        boolean read;
        final Set<Long> deletedFor = new HashSet<>();

        PrivateChatMsg toProto() {
            return new PrivateChatMsg.Builder().setVersion(2).setSender(sender).setReceiver(receiver).setToken(0L)
                    .setMsgtype(msgType).setMsgcontent(content).setMsgid(msgId).setTime(time).setRead(read).build();
        }
    }

    /** One CS connection. */
    private final class Conn implements Runnable {
        final Socket socket;
        final long connId;
        long uid;

        Conn(Socket socket, long connId) {
            this.socket = socket;
            this.connId = connId;
        }

        synchronized void send(Message<?, ?> message) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame(message));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (uid != 0) {
                online.remove(uid, this);
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (running && !socket.isClosed()) {
                    Message<?, ?> message = readMessage(in);
                    if (message != null) {
                        handle(this, message);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }
    }

    private ImServer(int loginPort, int csPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        loginSocket = new ServerSocket(loginPort, 50, loopback);
        csSocket = new ServerSocket(csPort, 50, loopback);
    }

    /** Starts both ports (0 = any free port) on 127.0.0.1. */
    public static ImServer start(int loginPort, int csPort) throws IOException {
        final ImServer server = new ImServer(loginPort, csPort);
        server.acceptLoop("im-login", server.loginSocket, true);
        server.acceptLoop("im-cs", server.csSocket, false);
        return server;
    }

    private void acceptLoop(String name, final ServerSocket serverSocket, final boolean login) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket socket = serverSocket.accept();
                        if (login) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serveLogin(socket);
                                }
                            }, "im-login-conn").start();
                        } else {
                            Thread conn = new Thread(new Conn(socket, nextConnId()), "im-cs-conn");
                            conn.setDaemon(true);
                            conn.start();
                        }
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized long nextConnId() {
        return nextConnId++;
    }

    public int getLoginPort() {
        return loginSocket.getLocalPort();
    }

    public int getCsPort() {
        return csSocket.getLocalPort();
    }

    /** The one account of this uid: its login token. */
    public void addUser(long uid, String token) {
        tokens.put(uid, token);
    }

    /** On: the CS port reads and answers nothing (no heartbeat echo, no replies), as when the line is lost. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Group messages refused so far (texts over MAX_TEXT characters). */
    public synchronized int refusedGroupMessages() {
        return refusedGroupMessages;
    }

    public boolean isOnline(long uid) {
        return online.containsKey(uid);
    }

    /** A system (key) text message for uid; returns its id. */
    public synchronized long addKeyMessage(long uid, long fromUid, String text) {
        long msgId = nextMsgId++;
        KeyMsgBody body = new KeyMsgBody.KeyMsgBodyBuilder()
                .setTextMsg(new TextMessage.TextMessageBuilder().setMsgContent(text).build()).build();
        IMKeyMessage message = new IMKeyMessage.Builder().setVersionInfo(ProtocolVersion.VERSION_02).setFromUserId(fromUid)
                .setMsgType(2).setMsgBody(body).setMsgId(msgId).setCreateTime(now()).setExpireTime(0)
                .setIsStorage(true).build();
        listOf(keyMessages, uid).add(message);
        return msgId;
    }

    /** Whether the single message has been acknowledged read by its receiver. */
    public synchronized boolean isRead(long msgId) {
        for (Single single : singles) {
            if (single.msgId == msgId) {
                return single.read;
            }
        }
        return false;
    }

    public void stop() {
        running = false;
        try {
            loginSocket.close();
            csSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn conn : online.values()) {
            conn.close();
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static <K, V> List<V> listOf(Map<K, List<V>> map, K key) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    // ---- framing ----

    static byte[] frame(Message<?, ?> message) throws IOException {
        byte[] name = (message.getClass().getName() + "\0").getBytes(StandardCharsets.UTF_8);
        byte[] payload = message.encode();
        ByteArrayOutputStream named = new ByteArrayOutputStream();
        DataOutputStream namedOut = new DataOutputStream(named);
        namedOut.writeInt(name.length);
        namedOut.write(name);
        namedOut.write(payload);
        byte[] body = named.toByteArray();
        Adler32 adler32 = new Adler32();
        adler32.update(body);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeInt(body.length + 4);
        out.write(body);
        out.writeInt((int) adler32.getValue());
        return frame.toByteArray();
    }

    /** The next message, or null for a frame this server cannot read (it is skipped). */
    static Message<?, ?> readMessage(DataInputStream in) throws IOException {
        int length;
        do {
            length = in.readInt();
        } while (length == 0);
        if (length < 12 || length > 1024 * 1024) {
            throw new IOException("bad frame length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        int nameLength = ByteBuffer.wrap(body, 0, 4).getInt();
        if (nameLength < 1 || nameLength > length - 8) {
            return null;
        }
        Adler32 adler32 = new Adler32();
        adler32.update(body, 0, length - 4);
        if ((int) adler32.getValue() != ByteBuffer.wrap(body, length - 4, 4).getInt()) {
            return null;
        }
        String name = new String(body, 4, nameLength - 1, StandardCharsets.UTF_8);
        try {
            ProtoAdapter<?> adapter = (ProtoAdapter<?>) Class.forName(name).getField("ADAPTER").get(null);
            int offset = 4 + nameLength;
            return (Message<?, ?>) adapter.decode(ByteString.of(body, offset, length - 4 - offset));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    // ---- login port ----

    private void serveLogin(Socket socket) {
        try {
            socket.setSoTimeout(10000);
            Message<?, ?> message = readMessage(new DataInputStream(socket.getInputStream()));
            if (message instanceof LoginRequest2) {
                LoginRequest2 request = (LoginRequest2) message;
                boolean ok = request.loginToken != null && request.loginToken.equals(tokens.get(request.userId));
                LoginResponse2.LoginResponseBuilder builder = new LoginResponse2.LoginResponseBuilder()
                        .setVersionInfo(ProtocolVersion.VERSION_02)
                        .setResultCode(ok ? ResultCode.RESULT_CODE_OK : ResultCode.REFUSE_REASON_GATEWAY_VALIDATE_FAILED)
                        .setServerTime(now()).setLoginToken(request.loginToken).setUserId(request.userId)
                        .setClientType(request.clientType);
                if (ok) {
                    String csToken = UUID.randomUUID().toString();
                    csTokens.put(request.userId, csToken);
                    builder.loginCsInfo.add(new LoginCSInfo.LoginCSInfoBuilder().setCsIp("127.0.0.1").setCsPort(getCsPort())
                            .setLoginCSToken(ByteString.encodeUtf8(csToken)).build());
                }
                OutputStream out = socket.getOutputStream();
                out.write(frame(builder.build()));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- CS port ----

    private void handle(Conn conn, Message<?, ?> message) {
        if (silent) {
            return;
        }
        if (message instanceof LoginRequest) {
            csLogin(conn, (LoginRequest) message);
        } else if (conn.uid == 0) {
            conn.close();
        } else if (message instanceof Heartbeat) {
            Long token = ((Heartbeat) message).token;
            conn.send(new Heartbeat.Builder().setIsEcho(true).setToken(token != null ? token : 0L).build());
        } else if (message instanceof LogoutRequest) {
            LogoutRequest request = (LogoutRequest) message;
            conn.send(new LogoutRsp.LogoutRspBuilder().setVersionInfo(ProtocolVersion.VERSION_02)
                    .setResultCode(ResultCode.RESULT_CODE_OK).setToken(request.token != null ? request.token : 0L).build());
            conn.close();
        } else if (message instanceof PrivateChatMsg) {
            sendSingle(conn, (PrivateChatMsg) message);
        } else if (message instanceof PrivateChatMsgReq) {
            newSingles(conn, (PrivateChatMsgReq) message);
        } else if (message instanceof PrivateChatHistoryReq) {
            singleHistory(conn, (PrivateChatHistoryReq) message);
        } else if (message instanceof ChatMsgReadAck) {
            readSingles((ChatMsgReadAck) message);
        } else if (message instanceof ChatMsgDeleteReq) {
            deleteSingles(conn, (ChatMsgDeleteReq) message);
        } else if (message instanceof IMKeyMessageReq) {
            keyMessages(conn, (IMKeyMessageReq) message);
        } else if (message instanceof IMKeyMessageReadAck) {
            IMKeyMessageReadAck ack = (IMKeyMessageReadAck) message;
            synchronized (this) {
                keyReadIds.put(ack.userId, Math.max(ack.readId, keyReadId(ack.userId)));
            }
        } else if (message instanceof IMGroupMessage) {
            sendGroup(conn, (IMGroupMessage) message);
        } else if (message instanceof GroupUnreadReq) {
            groupMessages(conn, (GroupUnreadReq) message);
        } else if (message instanceof GroupSessionReq) {
            groupSessions(conn, (GroupSessionReq) message);
        } else if (message instanceof IMGroupReadAck) {
            IMGroupReadAck ack = (IMGroupReadAck) message;
            synchronized (this) {
                groupReadIds.put(ack.userId + ":" + ack.groupId, ack.readMsg);
            }
        }
    }

    private void csLogin(Conn conn, LoginRequest request) {
        String csToken = csTokens.get(request.userId);
        boolean ok = csToken != null && request.loginCSToken != null && csToken.equals(request.loginCSToken.utf8());
        conn.send(new LoginResponse.Builder().setVersionInfo(ProtocolVersion.VERSION_02)
                .setResultCode(ok ? ResultCode.RESULT_CODE_OK : ResultCode.REFUSE_REASON_GATEWAY_VALIDATE_FAILED).build());
        if (!ok) {
            conn.close();
            return;
        }
        conn.uid = request.userId;
        Conn older = online.put(request.userId, conn);
        if (older != null && older != conn) {
            older.send(new LoginKickNotify.Builder().setVersionInfo(ProtocolVersion.VERSION_02).setUserId(request.userId)
                    .setClientType(request.clientType != null ? request.clientType : ClientType.CLIENT_TYPE_ANDROID)
                    .setInternalConnId(older.connId).build());
            older.uid = 0;
            older.close();
        }
    }

    private void sendSingle(Conn conn, PrivateChatMsg message) {
        ResultCode refusal = null;
        if (message.receiver.equals(message.sender) || message.receiver <= 0) {
            refusal = ResultCode.REFUSE_REASON_MSGSERVER_TO_SELF;
        } else if (message.msgcontent.length() > MAX_TEXT) {
            refusal = ResultCode.REFUSE_REASON_MSGSERVER_TXT_TOOLONG;
        }
        if (refusal != null) {
            conn.send(new PrivateChatMsgError.PrivateChatMsgErrorBuilder().setVersion(2).setSender(message.sender)
                    .setReceiver(message.receiver).setToken(message.token)
                    .setErrnum(refusal.getValue()).setErrmsg(refusal.name()).build());
            return;
        }
        Single single = new Single();
        synchronized (this) {
            single.msgId = nextMsgId++;
            single.sender = message.sender;
            single.receiver = message.receiver;
            single.msgType = message.msgtype;
            single.content = message.msgcontent;
            single.time = now();
            singles.add(single);
        }
        conn.send(notification(MsgType.MSG_TYPE_CHAT_SINGLE, single.sender, single.receiver, single.msgId, message.token,
                single.time, true));
        Conn receiver = online.get(single.receiver);
        if (receiver != null) {
            receiver.send(notification(MsgType.MSG_TYPE_CHAT_SINGLE, single.sender, single.receiver, single.msgId, 0L,
                    single.time, false));
        }
    }

    private static MessageNotification notification(MsgType type, long sender, long receiver, long msgId, long token, int time,
                                                    boolean ignore) {
        return new MessageNotification.MessageNotificationBuilder().setVersionInfo(ProtocolVersion.VERSION_02).setMsgType(type)
                .setSenderId(sender).setReceiverId(receiver).setMsgId(msgId).setToken(token).setTime(time).setIgnore(ignore)
                .build();
    }

    /** Messages to the user after maxid, newest first. */
    private void newSingles(Conn conn, PrivateChatMsgReq request) {
        PrivateChatMsgRsp.PrivateChatMsgRspBuilder builder = new PrivateChatMsgRsp.PrivateChatMsgRspBuilder().setVersion(2)
                .setRetcode(ResultCode.RESULT_CODE_OK.getValue()).setToken(request.token);
        synchronized (this) {
            for (Single single : singles) {
                if (single.receiver == request.userid && single.msgId > request.maxid && !single.deletedFor.contains(request.userid)) {
                    builder.msglist.add(single.toProto());
                }
            }
        }
        Collections.reverse(builder.msglist);
        conn.send(builder.build());
    }

    /** Messages between the user and the peer before endid (any when 0), newest first, at most msgcnt. */
    private void singleHistory(Conn conn, PrivateChatHistoryReq request) {
        PrivateChatHistoryRsp.Builder builder = new PrivateChatHistoryRsp.Builder().setVersion(2)
                .setRetcode(ResultCode.RESULT_CODE_OK.getValue()).setToken(request.token);
        synchronized (this) {
            for (int i = singles.size() - 1; i >= 0 && builder.msglist.size() < request.msgcnt; i--) {
                Single single = singles.get(i);
                boolean between = (single.sender == request.userid && single.receiver == request.peerid)
                        || (single.sender == request.peerid && single.receiver == request.userid);
                if (between && (request.endid <= 0 || single.msgId < request.endid) && single.msgId > request.startid
                        && !single.deletedFor.contains(request.userid)) {
                    builder.msglist.add(single.toProto());
                }
            }
        }
        conn.send(builder.build());
    }

    /** The reader (userId) has read the peer's (toUserId) messages up to msgId. */
    private synchronized void readSingles(ChatMsgReadAck ack) {
        for (Single single : singles) {
            if (single.sender == ack.toUserId && single.receiver == ack.userId && single.msgId <= ack.msgId) {
                single.read = true;
            }
        }
    }

    /** Hides the messages between the user and the peer in [startMsgId, endMsgId] from the user. */
    private void deleteSingles(Conn conn, ChatMsgDeleteReq request) {
        synchronized (this) {
            for (Single single : singles) {
                boolean between = (single.sender == request.userId && single.receiver == request.toUserId)
                        || (single.sender == request.toUserId && single.receiver == request.userId);
                if (between && single.msgId >= request.startMsgId && single.msgId <= request.endMsgId) {
                    single.deletedFor.add(request.userId);
                }
            }
        }
        conn.send(new ChatMsgDeleteRsp.Builder().setVersionInfo(ProtocolVersion.VERSION_02).setResultCode(ResultCode.RESULT_CODE_OK)
                .setUniqueId(request.uniqueId).build());
    }

    private long keyReadId(long uid) {
        Long readId = keyReadIds.get(uid);
        return readId != null ? readId : 0;
    }

    /** The user's key messages after the larger of readId and the last read ack. */
    private void keyMessages(Conn conn, IMKeyMessageReq request) {
        IMKeyMessageRsp.IMKeyMessageRspBuilder builder = new IMKeyMessageRsp.IMKeyMessageRspBuilder()
                .setVersionInfo(ProtocolVersion.VERSION_02).setResultCode(ResultCode.RESULT_CODE_OK).setUserId(request.userId)
                .setToken(request.token);
        long maxId = 0;
        synchronized (this) {
            long after = Math.max(request.readId != null ? request.readId : 0, keyReadId(request.userId));
            List<IMKeyMessage> list = keyMessages.get(request.userId);
            if (list != null) {
                for (IMKeyMessage message : list) {
                    if (message.msgId > after) {
                        builder.msgList.add(message);
                        maxId = Math.max(maxId, message.msgId);
                    }
                }
            }
        }
        conn.send(builder.setMaxId(maxId).build());
    }

    private void join(long groupId, long uid) {
        Set<Long> members = groupMembers.get(groupId);
        if (members == null) {
            members = new HashSet<>();
            groupMembers.put(groupId, members);
        }
        members.add(uid);
    }

    private void sendGroup(Conn conn, IMGroupMessage message) {
        if (message.msgContent.length() > MAX_TEXT) {
            synchronized (this) {
                refusedGroupMessages++;
            }
            conn.send(new IMGroupMessageAck.Builder().setVersionInfo(ProtocolVersion.VERSION_02)
                    .setResultCode(ResultCode.REFUSE_REASON_MSGSERVER_TXT_TOOLONG).setUserId(message.userId)
                    .setGroupId(message.groupId).setToken(message.token).setMsg("text too long").build());
            return;
        }
        IMGroupMessage stored;
        List<Long> others = new ArrayList<>();
        synchronized (this) {
            join(message.groupId, message.userId);
            stored = message.newBuilder().setMsgId(nextMsgId++).setTime(now()).setToken(0L).build();
            listOf(groupMessages, message.groupId).add(stored);
            for (Long member : groupMembers.get(message.groupId)) {
                if (member != message.userId.longValue()) {
                    others.add(member);
                }
            }
        }
        conn.send(notification(MsgType.MSG_TYPE_GROUP, message.userId, message.groupId, stored.msgId, message.token,
                stored.time, false));
        for (Long member : others) {
            Conn other = online.get(member);
            if (other != null) {
                other.send(notification(MsgType.MSG_TYPE_GROUP, message.userId, message.groupId, stored.msgId, 0L, stored.time,
                        false));
            }
        }
    }

    /** Type 2: the group's messages after maxId; type 1: up to maxId (any when 0), newest first, at most msgNum. */
    private void groupMessages(Conn conn, GroupUnreadReq request) {
        GroupUnreadResponse.Builder builder = new GroupUnreadResponse.Builder().token(request.seqId)
                .resultCode(ResultCode.RESULT_CODE_OK);
        List<IMGroupMessage> found = new ArrayList<>();
        synchronized (this) {
            join(request.groupId, request.userId);
            List<IMGroupMessage> list = groupMessages.get(request.groupId);
            if (list != null) {
                boolean history = request.type != null && request.type == 1;
                long maxId = request.maxId != null ? request.maxId : 0;
                for (int i = list.size() - 1; i >= 0; i--) {
                    IMGroupMessage message = list.get(i);
                    if (history ? (maxId <= 0 || message.msgId <= maxId) : message.msgId > maxId) {
                        found.add(message);
                    }
                }
                if (history && request.msgNum != null && request.msgNum > 0 && found.size() > request.msgNum) {
                    found = new ArrayList<>(found.subList(0, request.msgNum));
                }
            }
        }
        conn.send(builder.msgList(found).build());
    }

    /** One session per group of the user (only the asked group when groupId is set). */
    private void groupSessions(Conn conn, GroupSessionReq request) {
        List<GroupSessionInfo> sessions = new ArrayList<>();
        synchronized (this) {
            if (request.groupId != null && request.groupId > 0) {
                join(request.groupId, request.userId);
            }
            for (Map.Entry<Long, Set<Long>> group : groupMembers.entrySet()) {
                if (!group.getValue().contains(request.userId)
                        || (request.groupId != null && request.groupId > 0 && !request.groupId.equals(group.getKey()))) {
                    continue;
                }
                List<IMGroupMessage> list = groupMessages.get(group.getKey());
                long maxMsgId = list == null || list.isEmpty() ? 0 : list.get(list.size() - 1).msgId;
                Long readId = groupReadIds.get(request.userId + ":" + group.getKey());
                sessions.add(new GroupSessionInfo.GroupSessionInfoBuilder().setGroupId(group.getKey()).setMaxMsgId(maxMsgId)
                        .setReadMsgId(readId != null ? readId : 0L)
                        .setGroupmsgtype(request.groupMsgType != null ? request.groupMsgType : 0).build());
            }
        }
        conn.send(new GroupSessionRsp.Builder().token(request.seqId).resultCode(ResultCode.RESULT_CODE_OK).sessionInfo(sessions)
                .build());
    }

    /** java … stubs.server.ImServer [--port 2001] [--cs-port 0] [--user uid:token]… */
    public static void main(String[] args) throws Exception {
        int port = 2001;
        int csPort = 0;
        Map<Long, String> users = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--cs-port".equals(args[i])) {
                csPort = Integer.parseInt(args[i + 1]);
            } else if ("--user".equals(args[i])) {
                String[] user = args[i + 1].split(":", 2);
                users.put(Long.parseLong(user[0]), user[1]);
            }
        }
        ImServer server = start(port, csPort);
        for (Map.Entry<Long, String> user : users.entrySet()) {
            server.addUser(user.getKey(), user.getValue());
        }
        System.out.println("IM server: login port " + server.getLoginPort() + ", CS port " + server.getCsPort()
                + ", users " + users.keySet());
        Thread.currentThread().join();
    }
}

package com.ximalaya.android.xchat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.RemoteException;

import com.ximalaya.android.xchat.db.XChatDbHelper;
import com.ximalaya.android.xchat.groupchat.model.GroupChatMsgNotify;
import com.ximalaya.android.xchat.imchat.callback.GetNewImMsgListCallback;
import com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback;
import com.ximalaya.android.xchat.imchat.model.ImChatMsgNotify;
import com.ximalaya.android.xchat.model.IMChatMessage;
import com.ximalaya.android.xchat.model.SessionInfo;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.ImServer;

/**
 * The IM library as a caller uses it: XChatService bound in-process, signed in to the in-process
 * IM server stand-in through its binder calls, and what reaches the caller's callbacks.
 */
final class XChatTestSupport {
    private static ImServer server;

    private XChatTestSupport() {
    }

    /**
     * Starts the stand-in once and points the library at it. The database helper is a process-wide
     * singleton that keeps the first Context it saw; each test has a new application, so it is
     * dropped here.
     */
    static ImServer setUp() throws IOException, ReflectiveOperationException {
        if (server == null) {
            server = ImServer.start(0, 0);
        }
        server.setSilent(false);
        System.setProperty("xchat.host", "127.0.0.1");
        System.setProperty("xchat.port.login", String.valueOf(server.getLoginPort()));
        Field instance = XChatDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return server;
    }

    /** Runs the main looper (where the library reports) until the condition holds; false on timeout. */
    static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 5000);
    }

    /** Moves the main looper's clock on, firing the library's timeouts that fall due. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moves the main looper's clock on to its next delayed task (a timeout, a resend) and runs it. */
    static void advanceToNextTask() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        long wait = next.toMillis() - SystemClock.uptimeMillis();
        advance(next.isZero() ? 1000 : Math.max(wait, 0));
    }

    interface BinderCall {
        void run() throws RemoteException;
    }

    /** A binder call from a lambda; in-process calls throw only what the library throws. */
    static void call(BinderCall call) {
        try {
            call.run();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long nextToken = 1;

    /** A text from one user to another, as a caller fills it before sendIMMessageWithAck. */
    static IMChatMessage text(long from, long to, String content) {
        IMChatMessage message = new IMChatMessage();
        message.userId = from;
        message.ownerUserId = from;
        message.sessionId = "im" + to;
        message.sendUid = System.currentTimeMillis() * 100 + nextToken++;
        message.msgKind = 1000;
        message.msgType = 1;
        message.content = content;
        message.time = System.currentTimeMillis();
        message.isRead = true;
        return message;
    }

    /** One user of the library: its own bound XChatService and what its callbacks heard. */
    static final class Client {
        final XChatService service;
        final IChatRemoteCallback binder;
        final List<Integer> states = new CopyOnWriteArrayList<>();
        final List<ImChatMsgNotify> imNotifies = new CopyOnWriteArrayList<>();
        final List<GroupChatMsgNotify> groupNotifies = new CopyOnWriteArrayList<>();
        /** onRecordUpdate / onRecordRemove, which report resent pending IM / group messages: {peer or group, token, msgId, ok 1/0} */
        final List<long[]> records = new CopyOnWriteArrayList<>();
        final List<long[]> groupRecords = new CopyOnWriteArrayList<>();
        volatile int reconnects;
        volatile Long signedIn;
        volatile Integer failure;

        Client() {
            service = Robolectric.buildService(XChatService.class).create().get();
            binder = (IChatRemoteCallback) service.onBind(new Intent(service, XChatService.class));
        }

        /** The caller's start: token, user, session callback, then login. */
        Client signIn(long uid, String token) throws RemoteException {
            binder.setUserToken(token);
            binder.onUserConnected(uid);
            binder.bindUserSession(new UserSessionCallback.Stub() {
                @Override
                public void onChatMessage(IMChatMessage message) {
                }

                @Override
                public void onGroupChatNotify(GroupChatMsgNotify notify) {
                    groupNotifies.add(notify);
                }

                @Override
                public void onImChatNotify(ImChatMsgNotify notify) {
                    imNotifies.add(notify);
                }

                @Override
                public void onSessionOpened(long seqId) {
                }

                @Override
                public void onRecordUpdate(long recordId, long seqId, long msgId, String content, boolean posted) {
                    records.add(new long[] {recordId, seqId, msgId, posted ? 1 : 0});
                }

                @Override
                public void onRecordRemove(long recordId, long seqId, long msgId, String content, boolean posted) {
                    groupRecords.add(new long[] {recordId, seqId, msgId, posted ? 1 : 0});
                }

                @Override
                public void onDisconnected() {
                }

                @Override
                public void onStateChanged(int state, boolean retain) {
                    states.add(state);
                }

                @Override
                public void onConnected() {
                    reconnects++;
                }
            }, uid);
            binder.registerConnectionStateListener(new LoginCallback.LoginCallbackStub() {
                @Override
                public void onLoginSuccess(long id) {
                    signedIn = id;
                }

                @Override
                public void onLoginFailure(int code, String msg) {
                    failure = code;
                }
            });
            return this;
        }

        /** registerNotificationListener: the caller's logout; true once the logout is answered. */
        boolean signOut() throws RemoteException {
            final boolean[] done = {false};
            binder.registerNotificationListener(new LogoutCallback.LogoutCallbackStub() {
                @Override
                public void onLogoutComplete(long uid) {
                    done[0] = true;
                }

                @Override
                public void onLogoutResult(long uid, int code) {
                }
            });
            return waitFor(() -> done[0]);
        }

        int state() {
            return states.isEmpty() ? 0 : states.get(states.size() - 1);
        }

        /** The local session list, as registerSessionListener delivers it (the last batch is flagged). */
        List<SessionInfo> sessions() {
            final List<SessionInfo> sessions = new ArrayList<>();
            final boolean[] done = {false};
            call(() -> binder.registerSessionListener(new GetLocalSessionInfoCallback.GetLocalSessionInfoCallbackStub() {
                @Override
                public void onSessions(List<SessionInfo> list, boolean isLast) {
                    sessions.addAll(list);
                    done[0] = isLast;
                }

                @Override
                public void onComplete() {
                    done[0] = true;
                }
            }));
            waitFor(() -> done[0]);
            return sessions;
        }

        /** The messages with the peer kept locally (cancelMessageTask), newest first. */
        List<IMChatMessage> local(long peer) {
            final List<IMChatMessage> messages = new ArrayList<>();
            final boolean[] done = {false};
            call(() -> binder.cancelMessageTask(peer, Long.MAX_VALUE, 50, new GetHistoryCallback.GetHistoryCallbackStub() {
                @Override
                public void onMessages(List<IMChatMessage> list) {
                    if (list != null) {
                        messages.addAll(list);
                    }
                    done[0] = true;
                }

                @Override
                public void onStatus(int status) {
                    done[0] = true;
                }
            }));
            waitFor(() -> done[0]);
            return messages;
        }

        /** New messages from the server (registerStatusListener), as a caller fetches them after a notify. */
        List<IMChatMessage> fetchNew() {
            final List<IMChatMessage> messages = new ArrayList<>();
            final boolean[] done = {false};
            call(() -> binder.registerStatusListener(0, new GetNewImMsgListCallback.Stub() {
                @Override
                public void onLoaded(List<IMChatMessage> list, long maxId) {
                    if (list != null) {
                        messages.addAll(list);
                    }
                    done[0] = true;
                }

                @Override
                public void onError(int code, String msg) {
                    done[0] = true;
                }
            }));
            waitFor(() -> done[0]);
            return messages;
        }

        /** sendIMMessageWithAck; the server's message id once acknowledged, else -1. */
        long send(IMChatMessage message) {
            final long[] msgId = {-1};
            final boolean[] done = {false};
            call(() -> binder.sendIMMessageWithAck(message, Long.parseLong(message.sessionId.substring(2)),
                    new SendImMessageCallback.Stub() {
                        @Override
                        public void onSendSucceeded(long sendUid, long id, String content) {
                            msgId[0] = id;
                            done[0] = true;
                        }

                        @Override
                        public void onSendFailed(long sendUid, int code, String msg) {
                            done[0] = true;
                        }
                    }));
            waitFor(() -> done[0]);
            return msgId[0];
        }

        SessionInfo session(String sessionId) {
            for (SessionInfo session : sessions()) {
                if (sessionId.equals(session.sessionId)) {
                    return session;
                }
            }
            return null;
        }
    }
}

/*
 * Binder calls on the stub take one of two paths. Most are forwarded to the ChatClient, and its
 * later result is relayed back to the caller's callback. Local database edits are instead handed
 * to ChatStore on the TaskExecutor pool, so the binder call returns at once. The user id, token
 * and last connection state are copied into the private XChat shared preferences, and
 * reloginToXChat reads them back after a drop; it is reached from status changes, connectivity
 * broadcasts and onStartCommand. retryCount decides whether a relogin runs at once or after a
 * delay. Logging out clears the stored id and token before calling the client, and a logout
 * timeout or failure stops the service when its uid matches the one the last explicit login
 * returned.
 */
package com.ximalaya.android.xchat;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ximalaya.android.xchat.db.ChatStore;
import com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupFileCallback;
import com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupActionCallback;
import com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupReadCallback;
import com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback;
import com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback;
import com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback;
import com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback;
import com.ximalaya.android.xchat.groupchat.callback.GetGroupChatHistoryCallback;
import com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback;
import com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupNewChatlogCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupListCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupMemberListCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupSettingCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupChatlogCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupRecordCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupSessionCallback;
import com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupDetailCallback;
import com.ximalaya.android.xchat.groupchat.callback.UpdateLocalGroupMemberListCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupMemberSaveCallback;
import com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupSendCallback;
import com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupListSaveCallback;
import com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupMemberSetCallback;
import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.groupchat.model.GroupChatMsgNotify;
import com.ximalaya.android.xchat.groupchat.model.GroupInfo;
import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;
import com.ximalaya.android.xchat.groupchat.model.GroupRecentSessionInfo;
import com.ximalaya.android.xchat.imchat.callback.LoginMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback;
import com.ximalaya.android.xchat.imchat.callback.GetNewImMsgListCallback;
import com.ximalaya.android.xchat.imchat.callback.GetImKeyMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.DeleteMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.KeyMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.NewMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.ResetUnreadCallback;
import com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback;
import com.ximalaya.android.xchat.imchat.callback.SendMessageListener;
import com.ximalaya.android.xchat.imchat.model.ImChatMsgNotify;
import com.ximalaya.android.xchat.model.IMChatMessage;
import com.ximalaya.android.xchat.model.SessionInfo;
import com.ximalaya.android.xchat.threadpool.TaskExecutor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound service that exposes the chat client through the ChatRemoteCallback binder. It fans client
 * events out to every registered UserSessionCallback and logs in again after the connection drops.
 */
public class XChatService extends Service {
    private static final String LOG_TAG = ChatUtils.logTagOf(XChatService.class);
    /**
     * Registered client callbacks, keyed by the clientId passed to bindUserSession; a second bind
     * with the same id replaces the earlier entry. Binder threads add and remove entries while
     * client events iterate the map, and a ConcurrentHashMap key iterator tolerates that without
     * throwing ConcurrentModificationException.
     */
    private ConcurrentHashMap<Long, UserSessionCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Created in onCreate, or in reloginToXChat if still unset, and never cleared in this class.
     * Most binder methods still check it for null and then do nothing, leaving the caller's
     * callback uncalled.
     */
    private ChatClient chatClient;
    /**
     * Bound to the main looper and used only to post delayed relogins; onDestroy removes them, so
     * none run after the service is gone.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while the connectivity receiver is registered. The null checks in register
     * and unregister keep it from being registered twice or unregistered when absent.
     */
    private ConnectivityReceiver networkReceiver;
    /**
     * Counts relogin attempts made by reloginToXChat since the last reset, and onStatusChanged
     * reads it to choose an immediate or a delayed retry. It returns to 0 when the state becomes 1
     * and on every onStartCommand.
     */
    private int retryCount;
    /**
     * Value returned by the last chatClient.login made through registerConnectionStateListener.
     * Logout timeouts and failures stop the service only when their uid equals it; relogins from
     * reloginToXChat do not update it.
     */
    private long loginUid;

    /**
     * Binder handed out by onBind. Each method runs on a binder thread of this process and either
     * calls into ChatClient, whose results come back through the anonymous listeners, or queues a
     * TaskExecutor job and returns before that job runs. Each relay catches a RemoteException from
     * the caller's callback, which is thrown when the caller's process has died, and only prints
     * it.
     */
    private final IChatRemoteCallback.ChatRemoteCallbackStub binder = new IChatRemoteCallback.ChatRemoteCallbackStub() {
        @Override
        public void setUserToken(String userToken) throws RemoteException {
            // Sets the token on the live client and also persists it, so reloginToXChat can log in
            // again with it after the connection drops or the service is recreated.
            XChatService.this.chatClient.setUserToken(userToken);
            XChatService.this.saveToken(userToken);
        }

        @Override
        public void onUserConnected(long uid) throws RemoteException {
            // Same pairing as setUserToken, for the uid. A stored uid above 0 is one of the
            // conditions that reloginToXChat and registerConnectionStateListener check.
            XChatService.this.chatClient.setUserId(uid);
            XChatService.this.saveUid(uid);
        }

        @Override
        public void removeUserToken(String cachedText) throws RemoteException {
            // Passes the string to the client as its session key. Unlike the token and uid, it is
            // not written to preferences, so it does not survive a service restart.
            XChatService.this.chatClient.setSessionKey(cachedText);
        }

        @Override
        public void bindUserSession(UserSessionCallback callback, long clientId) throws RemoteException {
            // A null callback is ignored. ConcurrentHashMap rejects null values, so putting one
            // would throw NullPointerException.
            if (callback != null) {
                XChatService.this.callbacks.put(clientId, callback);
                ChatUtils.logInfo(XChatService.LOG_TAG, "callback added,clientId:" + clientId);
            }
        }

        @Override
        public void removeSession(long clientId) throws RemoteException {
            // The containsKey check only gates the log line, since remove on a missing key does
            // nothing. Entries are not dropped when a client dies, so in this class removeSession
            // is the only call that shrinks the map.
            if (XChatService.this.callbacks.containsKey(clientId)) {
                XChatService.this.callbacks.remove(clientId);
                ChatUtils.logInfo(XChatService.LOG_TAG, "callback removed,clientId:" + clientId);
            }
        }

        @Override
        public void registerConnectionStateListener(LoginCallback callback) throws RemoteException {
            // getUid prefers the live client uid and falls back to the stored one. So savedUid is
            // 0 or below only when the client has no positive uid and none is stored.
            long savedUid = XChatService.this.getUid();
            // A new login starts unless all three hold: a positive uid, the client's uid equal to
            // it, and a connection state of 1 or 4. Example: uid 42 on both sides in state 4 skips
            // the login, while the same uid in state 2 logs in again.
            if (savedUid <= 0 || XChatService.this.chatClient.getUserId() != savedUid || !(XChatService.this.chatClient.getConnectionState() == 1 || XChatService.this.chatClient.getConnectionState() == 4)) {
                // The return value of login is kept in loginUid so the later logout callbacks can
                // tell whether their result belongs to this login.
                XChatService.this.loginUid = XChatService.this.chatClient.login(new StatusCallback() {
                    @Override
                    public void onSuccess(long uid) {
                        ChatUtils.logInfo(XChatService.LOG_TAG, "service , login success");
                        if (callback != null) {
                            ChatUtils.logInfo(XChatService.LOG_TAG, "service , c!=null");
                            try {
                                // Relays the uid the client reported; the already-connected branch
                                // below passes 0 instead.
                                callback.onLoginSuccess(uid);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int m, String msg) {
                        ChatUtils.logInfo(XChatService.LOG_TAG, "service , login fail " + m);
                        if (callback != null) {
                            try {
                                callback.onLoginFailure(m, msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // Reached when the account is already in state 1 or 4, so no login call is made.
                ChatUtils.logInfo(XChatService.LOG_TAG, "Account " + savedUid + " in state: " + XChatService.this.chatClient.getConnectionState() + ", return");
                // Only state 1 reports success, with uid 0; in state 4 this method makes no call
                // on the caller's callback.
                if (XChatService.this.chatClient.getConnectionState() == 1 && callback != null) {
                    callback.onLoginSuccess(0L);
                }
            }
        }

        @Override
        public void registerNotificationListener(LogoutCallback callback) throws RemoteException {
            // The stored uid and token are cleared before the logout call. reloginToXChat needs a
            // positive uid and a non-empty token, so a status change or connectivity broadcast
            // during the logout cannot log the user back in.
            XChatService.this.saveUid(-1L);
            XChatService.this.saveToken("");
            // Of the three outcomes, timeout and failure stop the service when the uid matches
            // loginUid. Success only removes the recent_chat file and leaves the service running.
            XChatService.this.chatClient.logout(new LoginCallback2() {
                @Override
                public void onTimeout(long uid) {
                    if (callback != null) {
                        try {
                            // onTimeout is relayed as onLogoutComplete, so the caller learns of a
                            // timeout through the same call it gets for a finished logout.
                            callback.onLogoutComplete(uid);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Compares against the uid from the last explicit login; a logout result for
                    // any other uid leaves the service running.
                    if (uid == XChatService.this.loginUid) {
                        XChatService.this.stopSelf();
                    }
                }

                @Override
                public void onFailure(long uid, int error) {
                    if (callback != null) {
                        try {
                            // A failure passes both the uid and the error code on through
                            // onLogoutResult.
                            callback.onLogoutResult(uid, error);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    if (uid == XChatService.this.loginUid) {
                        XChatService.this.stopSelf();
                    }
                }

                @Override
                public void onSuccess(long uid) {
                    // The null check guards only the log line; the file is deleted either way.
                    if (XChatService.this.chatClient != null) {
                        ChatUtils.logInfo(XChatService.LOG_TAG, "clear recent chat");
                    }
                    // Context.deleteFile removes the named file from this app's private files
                    // directory and returns false instead of throwing if the file is absent.
                    XChatService.this.deleteFile("recent_chat");
                }
            });
        }

        @Override
        public long sendIMMessageWithAck(IMChatMessage item, long testId, SendImMessageCallback callback) throws RemoteException {
            // Returns at once whatever id sendImMessageWithRetry produces; the delivery outcome
            // arrives later through the listener. The true argument is passed unchanged to the
            // client.
            return XChatService.this.chatClient.sendImMessageWithRetry(item, testId, true, new SendMessageListener() {
                @Override
                public void onSendSucceeded(long userId, long channelId, String sourceTag) {
                    if (callback != null) {
                        try {
                            callback.onSendSucceeded(userId, channelId, sourceTag);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSendFailed(long userId, int code, String data) {
                    if (callback != null) {
                        try {
                            callback.onSendFailed(userId, code, data);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public int getUnreadCount() throws RemoteException {
            // Returns the live client's connection state rather than a count. With no client it
            // falls back to the state stored by saveState, passing through state 3 only and
            // mapping every other stored value to 0.
            if (XChatService.this.chatClient != null) {
                return XChatService.this.chatClient.getConnectionState();
            }
            int savedState = XChatService.getSavedState(XChatService.this);
            // Example: with no client and a stored state of 2 this returns 0; with a stored state
            // of 3 it returns 3.
            if (savedState == 3) {
                return savedState;
            }
            return 0;
        }

        @Override
        public long getCurrentUserId() throws RemoteException {
            // Returns the live client uid when it is positive, otherwise the stored one, which is
            // -1 after logout or before any uid was saved.
            return XChatService.this.getUid();
        }

        @Override
        public String getUserName() throws RemoteException {
            // Returns the result of getToken, which prefers the client's token and falls back to
            // preferences; it can be null when neither holds one.
            return XChatService.this.getToken();
        }

        @Override
        public void deleteIMMessage(IMChatMessage message) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Forwards the message to chatClient.sendIMMessage; with no client the call is
                // dropped silently.
                XChatService.this.chatClient.sendIMMessage(message);
            }
        }

        @Override
        public void unsubscribeChannel(String channel, long takeTime) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Passes the channel and time to sendImReadAck; nothing is reported back to the
                // caller.
                XChatService.this.chatClient.sendImReadAck(channel, takeTime);
            }
        }

        @Override
        public void registerSessionListener(GetLocalSessionInfoCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Results come in two steps: onSessions with the data, then onFinished, which is
                // relayed as onComplete.
                XChatService.this.chatClient.loadSessionList(new SessionListener() {
                    @Override
                    public void onSessions(List<SessionInfo> sessions) {
                        try {
                            if (callback != null) {
                                // A null list and an empty list are handled alike: the caller
                                // receives one empty batch flagged as last, so it still gets
                                // exactly one final call.
                                if (sessions != null && sessions.size() != 0) {
                                    // Deliver the sessions in batches of 4000; only the last batch is flagged as final
                                    int batches = (sessions.size() + 4000 - 1) / 4000;
                                    // Example: 9000 sessions give (9000 + 3999) / 4000 = 3 batches
                                    // covering indexes 0–3999, 4000–7999 and 8000–8999, and only
                                    // the third is flagged last. Each subList is a view of the
                                    // original list, and each binder call carries at most 4000
                                    // entries.
                                    for (int i = 0; i < batches; i++) {
                                        int start = i * 4000;
                                        List<SessionInfo> sublist = sessions.subList(start,
                                                i == batches - 1 ? sessions.size() : start + 4000);
                                        callback.onSessions(sublist, i == batches - 1);
                                    }
                                } else {
                                    callback.onSessions(Collections.emptyList(), true);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinished() {
                        if (callback != null) {
                            try {
                                // onFinished from the client arrives as its own onComplete call,
                                // independent of the last-batch flag set in onSessions.
                                callback.onComplete();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void registerSessionCallback(String tag, GetLocalSessionInfoCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Unlike registerSessionListener, the sessions matching tag go out in one call
                // that is always flagged last, with no batching and no substitution of an empty
                // list.
                XChatService.this.chatClient.loadSessionListByKey(tag, new SessionListener() {
                    @Override
                    public void onSessions(List<SessionInfo> innerSessions) {
                        if (callback != null) {
                            try {
                                callback.onSessions(innerSessions, true);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        if (callback != null) {
                            try {
                                callback.onComplete();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void registerTextCallback(String sessionIds, DeleteLocalSessionCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Deletes the sessions named by the string. onConnected from the client is relayed
                // as onSuccess and onDisconnected as onFailure.
                XChatService.this.chatClient.deleteSession(sessionIds, new ChatSessionCallback() {
                    @Override
                    public void onConnected() {
                        if (callback != null) {
                            try {
                                callback.onSuccess();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onDisconnected() {
                        if (callback != null) {
                            try {
                                callback.onFailure();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void fetchMessages(long userId, long sessionId, int length, GetHistoryCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Loads history for the given ids and length, and relays the list and the status
                // in whatever order the client produces them.
                XChatService.this.chatClient.loadHistoryMessages(userId, sessionId, length, new MessageListener2() {
                    @Override
                    public void onMessages(List<IMChatMessage> list) {
                        if (callback != null) {
                            try {
                                callback.onMessages(list);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onStatus(int status) {
                        if (callback != null) {
                            try {
                                callback.onStatus(status);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void setAutoLogin(boolean autoLogin) throws RemoteException {
            // The flag is passed straight to ChatConfig.setTestMode; nothing in this class reads
            // it back.
            ChatConfig.setTestMode(autoLogin);
        }

        @Override
        public void updateGroupAlias(long orderNum, String orderUrl, long orderTime) {
            // The store write runs on the TaskExecutor pool. The binder call returns before the
            // failed messages are deleted, and the caller is not told when the delete finishes.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.deleteFailedImMessages(XChatService.this, orderNum, orderUrl, orderTime);
                }
            });
        }

        @Override
        public void updateSession(SessionInfo session) throws RemoteException {
            // Same pattern as updateGroupAlias: ChatStore.updateSession runs later on the pool
            // with the session object the caller sent.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateSession(XChatService.this, session);
                }
            });
        }

        @Override
        public void updateSessionList(List<SessionInfo> sessions) throws RemoteException {
            // Batch form of updateSession; the whole list is written in one pool job.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateSessions(XChatService.this, sessions);
                }
            });
        }

        @Override
        public void cancelMessageTask(long sessionId, long orderNum, int s, GetHistoryCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Runs queryLocalMessages for the session and relays its list and status the same
                // way fetchMessages does.
                XChatService.this.chatClient.queryLocalMessages(sessionId, orderNum, s, new MessageListener2() {
                    @Override
                    public void onMessages(List<IMChatMessage> list) {
                        if (callback != null) {
                            try {
                                callback.onMessages(list);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onStatus(int status) {
                        if (callback != null) {
                            try {
                                callback.onStatus(status);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void registerNoticeListener(long userId, IGetLocalGroupListCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Loads the groups for userId. Success carries the list to onGroupListLoaded and
                // failure carries the code to onResult.
                XChatService.this.chatClient.loadGroupList(userId, new GroupListCallback() {
                    @Override
                    public void onSuccess(List<GroupInfo> infoList) {
                        if (callback != null) {
                            try {
                                callback.onGroupListLoaded(infoList);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        if (callback != null) {
                            try {
                                callback.onResult(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void syncGroupInfos(long userId, List<GroupInfo> infoList, IUpdateLocalGroupListCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Hands the caller's list to saveGroupList. Completion maps to onUpdated and
                // failure to onResult.
                XChatService.this.chatClient.saveGroupList(userId, infoList, new GroupListSaveCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            try {
                                callback.onUpdated();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int error) {
                        if (callback != null) {
                            try {
                                callback.onResult(error);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void registerQueryListener(long userId, IGetLocalGroupMemberListCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Loads group members for userId, relaying the list to onGroupMemberListLoaded and
                // any failure code to onResult.
                XChatService.this.chatClient.loadGroupMembers(userId, new GroupMemberListCallback() {
                    @Override
                    public void onSuccess(List<GroupMemberInfo> infoList) {
                        if (callback != null) {
                            try {
                                callback.onGroupMemberListLoaded(infoList);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        if (callback != null) {
                            try {
                                callback.onResult(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void loadGroupMembers(List<GroupMemberInfo> member, long userId, int start, boolean isAdmin,
                UpdateLocalGroupMemberListCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Saves the given members, passing the start offset and the isAdmin flag
                // unchanged. Completion maps to onUpdate and failure to onUpdateWithCode.
                XChatService.this.chatClient.saveGroupMembers(member, userId, start, isAdmin, new GroupMemberSaveCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            try {
                                callback.onUpdate();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        if (callback != null) {
                            try {
                                callback.onUpdateWithCode(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void registerRoleListener(long userId, IGetLocalGroupInfoVersionCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // getGroupStatus reports an int on both paths, and each is passed on unchanged.
                XChatService.this.chatClient.getGroupStatus(userId, new GroupDetailCallback() {
                    // onSuccess is relayed as onVersionUpdated and onFailure as
                    // onVersionFailed. Keep this pairing when changing either interface.
                    @Override
                    public void onSuccess(int code) {
                        if (callback != null) {
                            try {
                                callback.onVersionUpdated(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        if (callback != null) {
                            try {
                                callback.onVersionFailed(status);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void updateGroupMember(GroupMemberInfo info, ISaveSingleMemberCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Passes the member to removeGroupMember. Completion is relayed as onSaved and
                // failure as onResult.
                XChatService.this.chatClient.removeGroupMember(info, new GroupMemberSetCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            try {
                                callback.onSaved();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        if (callback != null) {
                            try {
                                callback.onResult(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void sendGroupMessageWithCallback(GPChatMessage chatMessage, ISendGroupMsgCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // The log line reads chatMessage.userId before the send, so the sender id is
                // logged even when the send later fails.
                ChatUtils.logInfo(XChatService.LOG_TAG, "Can do XChat Send GPMsg, XChat is built! SendUid:" + chatMessage.userId);
                XChatService.this.chatClient.sendGroupChatMessage(chatMessage, new GroupSendCallback() {
                    // onSendSucceeded is relayed as onGroupMsgSent and onSendFailed as
                    // onGroupMsgFailed. Keep this pairing when changing either interface.
                    @Override
                    public void onSendSucceeded(long orderNum, long orderTime, String orderUrl) {
                        if (callback != null) {
                            try {
                                callback.onGroupMsgSent(orderNum, orderTime, orderUrl);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Logged after the caller is notified and outside the try, so a
                        // RemoteException from the caller does not skip the log line.
                        ChatUtils.logInfo(XChatService.LOG_TAG, "Send group Msg Success, sendUid: " + orderNum + ", msgId: " + orderTime);
                    }

                    @Override
                    public void onSendFailed(long orderNum, int errorCode, String orderUrl) {
                        if (callback != null) {
                            try {
                                callback.onGroupMsgFailed(orderNum, errorCode, orderUrl);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        ChatUtils.logInfo(XChatService.LOG_TAG, "Send group Msg Fail, sendUid: " + orderNum + ", errorCode: " + errorCode);
                    }
                });
            }
        }

        @Override
        public void fetchGroupChatSessions(long primary, long groupId, int nPages, GetGroupChatSessionCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Forwards primary, groupId and nPages to loadGroupRecentSessions; success and
                // failure map one to one onto the caller's callback.
                XChatService.this.chatClient.loadGroupRecentSessions(primary, groupId, nPages, new GroupSessionCallback() {
                    @Override
                    public void onSuccess(List<GroupRecentSessionInfo> sessionInfos) {
                        if (callback != null) {
                            try {
                                callback.onSuccess(sessionInfos);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        if (callback != null) {
                            try {
                                callback.onFailure(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void inviteGroupMembers(long userId, long groupId, long takeTime, int type, GetGroupChatNewMsgCallback callback)
                throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Calls syncGroupMessages with the user, group, time and type, and relays the
                // messages it returns or the failure code.
                XChatService.this.chatClient.syncGroupMessages(userId, groupId, takeTime, type, new GroupNewChatlogCallback() {
                    @Override
                    public void onSuccess(List<GPChatMessage> messages) {
                        if (callback != null) {
                            try {
                                callback.onSuccess(messages);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        if (callback != null) {
                            try {
                                callback.onFailure(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void setGroupMute(long userId, long groupId, int status, int isMute, boolean isAdmin, GetGroupChatHistoryCallback callback)
                throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Calls loadGroupHistory with all five arguments unchanged and relays the
                // resulting messages or the failure code.
                XChatService.this.chatClient.loadGroupHistory(userId, groupId, status, isMute, isAdmin, new GroupChatlogCallback() {
                    @Override
                    public void onSuccess(List<GPChatMessage> messages) {
                        if (callback != null) {
                            try {
                                callback.onSuccess(messages);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        if (callback != null) {
                            try {
                                callback.onFailure(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void sendGroupMessage(GPChatMessage message) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Passes the message to sendGroupReadAck; no result is reported back.
                XChatService.this.chatClient.sendGroupReadAck(message);
            }
        }

        @Override
        public void updateSessionWithId(SessionInfo sessionInfo, long accountId) throws RemoteException {
            // Variant of updateSession that also passes accountId to ChatStore; it runs on the
            // pool after the binder call returns.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateSessionFields(XChatService.this, sessionInfo, accountId);
                }
            });
        }

        @Override
        public void updateSessionListWithId(List<SessionInfo> sessionInfos, long accountId) throws RemoteException {
            // List form of updateSessionWithId, written in one pool job.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateSessionsFields(XChatService.this, sessionInfos, accountId);
                }
            });
        }

        @Override
        public void fetchGroupList(long userId, long groupId, IGetSingleLocalGroupMemberCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Loads one member for userId and groupId. Success relays that member and failure
                // relays the code through onResult.
                XChatService.this.chatClient.loadGroupMember(userId, groupId, new GroupSettingCallback() {
                    @Override
                    public void onSuccess(GroupMemberInfo info) {
                        if (callback != null) {
                            try {
                                callback.onGroupMemberLoaded(info);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        if (callback != null) {
                            try {
                                callback.onResult(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void subscribeChannel(String channel, long takeTime) throws RemoteException {
            // Stores the channel and time through ChatStore.setSessionBillBoard on the pool;
            // nothing is reported back.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.setSessionBillBoard(XChatService.this, channel, takeTime);
                }
            });
        }

        @Override
        public void requestGroupHistory(long userId, long groupId, int orderNum, GetGroupChatLocalMsgCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Three-argument overload of loadGroupMessages; only a successful load reaches the
                // caller.
                XChatService.this.chatClient.loadGroupMessages(userId, groupId, orderNum, new GroupRecordCallback() {
                    @Override
                    public void onSuccess(List<GPChatMessage> messages) {
                        if (callback != null) {
                            try {
                                callback.onSuccess(messages);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // GetGroupChatLocalMsgCallback has no failure call, so a failure is not relayed.
                    @Override
                    public void onFailure(int code) {
                    }
                });
            }
        }

        @Override
        public void requestGroupMessages(long userId, long groupId, int orderNum, int orderTime, GetGroupChatLocalMsgCallback callback)
                throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Four-argument overload that adds orderTime; as above, a failure leaves the
                // caller without any call.
                XChatService.this.chatClient.loadGroupMessages(userId, groupId, orderNum, orderTime, new GroupRecordCallback() {
                    @Override
                    public void onSuccess(List<GPChatMessage> messages) {
                        if (callback != null) {
                            try {
                                callback.onSuccess(messages);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // GetGroupChatLocalMsgCallback has no failure call, so a failure is not relayed.
                    @Override
                    public void onFailure(int code) {
                    }
                });
            }
        }

        @Override
        public void bindSession(long uid, long sessionId) throws RemoteException {
            // Records the uid and sessionId through ChatStore.updateGroupEnterTime on the pool.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateGroupEnterTime(XChatService.this, uid, sessionId);
                }
            });
        }

        @Override
        public long allocateGroupId(long primary, GetGroupLastEnterTimeCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // The group id is delivered only through the callback, once the client replies.
                XChatService.this.chatClient.getGroupId(primary, new GroupFileCallback() {
                    @Override
                    public void onSuccess(long groupId) {
                        if (callback != null) {
                            try {
                                callback.onSuccess(groupId);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        if (callback != null) {
                            try {
                                callback.onFailure(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            // Returned whether or not the client exists, so this value carries no group id; the
            // real id comes only through the callback.
            return 0L;
        }

        @Override
        public void updateGroupName(long uid, String channel, long topTime) throws RemoteException {
            // Calls ChatStore.deleteGroupMessages with uid, channel and topTime on the pool.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.deleteGroupMessages(XChatService.this, uid, channel, topTime);
                }
            });
        }

        @Override
        public void sendTextMessage(long sessionId, long orderNum, String extra) throws RemoteException {
            // Calls ChatStore.updateGroupMemberNickname with the three arguments on the pool;
            // nothing is reported back.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateGroupMemberNickname(XChatService.this, sessionId, orderNum, extra);
                }
            });
        }

        @Override
        public void deleteGroupMessage(GPChatMessage message) throws RemoteException {
            // Saves the message through its own saveMessage method on the pool, with the service
            // as the Context.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    message.saveMessage(XChatService.this);
                }
            });
        }

        @Override
        public void deleteChannelItems(String channel, long topTime, long delTime, long takeTime) throws RemoteException {
            // Passes the channel and the three times to ChatStore.updateGroupSessionEmptyRange on
            // the pool.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateGroupSessionEmptyRange(XChatService.this, channel, topTime, delTime, takeTime);
                }
            });
        }

        @Override
        public void registerConnectionListener(GetImKeyMsgCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Starts sendSyncRequest. onLoaded relays the list and number unchanged, and
                // onFailed is relayed as onError.
                XChatService.this.chatClient.sendSyncRequest(new KeyMsgCallback() {
                    @Override
                    public void onLoaded(List<IMChatMessage> li, long c) {
                        if (callback != null) {
                            try {
                                callback.onLoaded(li, c);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        if (callback != null) {
                            try {
                                callback.onError(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void unbindSession(long uid, long sessionId) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Passes uid and sessionId to sendReadKeyAck, with no callback.
                XChatService.this.chatClient.sendReadKeyAck(uid, sessionId);
            }
        }

        @Override
        public void sendIMMessageCallback(IMChatMessage item, boolean isClean, DeleteImMsgCallback deleteImMsgCallback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Only a message of kind 1000 that was sent successfully and has non-empty content
                // goes through the remote delete first. Every other message goes straight to the
                // local step in sendChatMessage.
                if (item.msgKind == 1000 && item.isSendSuccess && !TextUtils.isEmpty(item.content)) {
                    // The remote step must finish before the local one. onComplete continues into
                    // sendChatMessage, while onFailed reports onDeleteError and never reaches the
                    // local step.
                    XChatService.this.chatClient.deleteRemoteImMessage(item, isClean, new DeleteMsgCallback() {
                        @Override
                        public void onComplete() {
                            XChatService.this.sendChatMessage(item, isClean, deleteImMsgCallback);
                        }

                        @Override
                        public void onFailed(int m) {
                            if (deleteImMsgCallback != null) {
                                try {
                                    deleteImMsgCallback.onDeleteError(m);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // Messages that skip the remote step land here, and the caller then hears only
                    // the local outcome.
                    XChatService.this.sendChatMessage(item, isClean, deleteImMsgCallback);
                }
            }
        }

        @Override
        public int getMessageCount(long sessionId, long orderNum, int count, long orderTime) throws RemoteException {
            // Updates the session's last message through ChatStore on the pool.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateSessionLastMessage(XChatService.this, sessionId, orderNum, count, orderTime);
                }
            });
            // Always 0, because the binder call returns before the pool job runs and no count is
            // computed here.
            return 0;
        }

        @Override
        public void updateChannelStatus(String sessionKey, long orderNum, long orderTime) throws RemoteException {
            // Passes sessionKey, orderNum and orderTime to ChatStore.updateGroupVoiceListened on
            // the pool.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateGroupVoiceListened(XChatService.this, sessionKey, orderNum, orderTime);
                }
            });
        }

        @Override
        public void queryRecords(String channel, int type, long userId, long takeTime) throws RemoteException {
            // Calls ChatStore.updateImWendaState with the four arguments on the pool.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateImWendaState(XChatService.this, channel, type, userId, takeTime);
                }
            });
        }

        @Override
        public void fetchChannelItems(String channel, long status, long takeTime, IGetLocalGPVoiceListenStateCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Calls checkGroup and relays its boolean result as onListenStateChanged, or a
                // failure code as onResult.
                XChatService.this.chatClient.checkGroup(channel, status, takeTime, new GroupReadCallback() {
                    @Override
                    public void onResult(boolean isBlackListed) {
                        if (callback != null) {
                            try {
                                callback.onListenStateChanged(isBlackListed);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int m) {
                        if (callback != null) {
                            try {
                                callback.onResult(m);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void requestChannelAdmin(String channel, long limit, DelGroupMsgCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Calls groupAction with channel and limit; completion and failure map directly
                // onto the caller's callback.
                XChatService.this.chatClient.groupAction(channel, limit, new GroupActionCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            try {
                                callback.onComplete();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        if (callback != null) {
                            try {
                                callback.onFailure(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void registerTypingListener(long uid, LoginLoadImMsgsCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Loads offline messages for uid. The list and unread count go to onLoaded, and an
                // error code with its message goes to onError.
                XChatService.this.chatClient.loadOfflineMessages(uid, new LoginMsgCallback() {
                    @Override
                    public void onMessagesReceived(List<IMChatMessage> messages, long unreadCount) {
                        if (callback != null) {
                            try {
                                callback.onLoaded(messages, unreadCount);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        if (callback != null) {
                            try {
                                callback.onError(error, msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void registerStatusListener(long count, GetNewImMsgListCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Calls queryNewImMessages with count. The list and status go to onLoaded, and a
                // failure's code and message go to onError.
                XChatService.this.chatClient.queryNewImMessages(count, new NewMsgCallback() {
                    @Override
                    public void onLoaded(List<IMChatMessage> list, long status) {
                        if (callback != null) {
                            try {
                                callback.onLoaded(list, status);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        if (callback != null) {
                            try {
                                callback.onError(code, msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void sendIMMessage(IMChatMessage message) throws RemoteException {
            // Saves the message through its own saveMessage on the pool, the same pattern as
            // deleteGroupMessage.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    message.saveMessage(XChatService.this);
                }
            });
        }

        @Override
        public void removeGroup(long sessionId) throws RemoteException {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the pool rather than the binder thread and passes 100 as the second
                    // argument to retryPendingMessages.
                    XChatService.this.chatClient.retryPendingMessages(sessionId, 100);
                }
            });
        }

        @Override
        public void registerStringListCallback(List<String> tags, DeleteLocalSessionCallback callback) throws RemoteException {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The user id is read from the client when the pool job runs, not when the
                    // binder call arrives, so it is whichever user is set at that moment.
                    ChatStore.deleteSessions(XChatService.this, tags, XChatService.this.chatClient.getUserId());
                }
            });
        }

        @Override
        public void registerReadListener(long count, ResetUnreadMsgCallback callback) throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Calls resetUnreadCount with count. Completion maps to onUnreadReset and failure
                // to onUnreadResetWithCode.
                XChatService.this.chatClient.resetUnreadCount(count, new ResetUnreadCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            try {
                                callback.onUnreadReset();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        if (callback != null) {
                            try {
                                callback.onUnreadResetWithCode(code);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void removeChannelItems(String sessionKey, long orderNum, long orderTime) throws RemoteException {
            // IM counterpart of updateChannelStatus; it calls ChatStore.updateImVoiceListened on
            // the pool.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ChatStore.updateImVoiceListened(XChatService.this, sessionKey, orderNum, orderTime);
                }
            });
        }

        @Override
        public void queryRecordsWithCallback(String channel, int type, long userId, long takeTime, IGetLocalGPVoiceListenStateCallback callback)
                throws RemoteException {
            if (XChatService.this.chatClient != null) {
                // Same relay as fetchChannelItems, but through updateGroupFlag with the four
                // arguments passed unchanged.
                XChatService.this.chatClient.updateGroupFlag(channel, type, userId, takeTime, new GroupReadCallback() {
                    @Override
                    public void onResult(boolean isBlackListed) {
                        if (callback != null) {
                            try {
                                callback.onListenStateChanged(isBlackListed);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int m) {
                        if (callback != null) {
                            try {
                                callback.onResult(m);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Final, local step of sendIMMessageCallback: saveImMessage runs with the isDelete flag, and
     * its outcome becomes onDeleteSuccess or onDeleteError. It reads chatClient directly, relying
     * on the check already made in sendIMMessageCallback.
     */
    private void sendChatMessage(IMChatMessage message, boolean isDelete, DeleteImMsgCallback deleteImMsgCallback) {
        this.chatClient.saveImMessage(message, isDelete, new DeleteMsgCallback() {
            @Override
            public void onComplete() {
                if (deleteImMsgCallback != null) {
                    try {
                        deleteImMsgCallback.onDeleteSuccess();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(int m) {
                if (deleteImMsgCallback != null) {
                    try {
                        deleteImMsgCallback.onDeleteError(m);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. apply writes to disk asynchronously, but the in-memory
     * preferences already hold the new value for later reads.
     */
    private void saveState(int state) {
        getSharedPreferences("XChat", 0).edit().putInt("XCHAT_state", state).apply();
    }

    /**
     * Static so it can be read through any Context; it returns 0 when no state has been saved.
     */
    public static int getSavedState(Context context) {
        return context.getSharedPreferences("XChat", 0).getInt("XCHAT_state", 0);
    }

    /**
     * Stores the uid. Logout writes -1, which matches the default that getSavedUid returns.
     */
    private void saveUid(long uid) {
        getSharedPreferences("XChat", 0).edit().putLong("XCHAT_uid", uid).apply();
    }

    /**
     * Returns -1 when nothing is stored, which fails the positive-uid checks in reloginToXChat and
     * registerConnectionStateListener.
     */
    public static long getSavedUid(Context context) {
        return context.getSharedPreferences("XChat", 0).getLong("XCHAT_uid", -1L);
    }

    /**
     * Stores the token. The empty string written on logout makes the TextUtils.isEmpty check in
     * reloginToXChat fail.
     */
    private void saveToken(String token) {
        getSharedPreferences("XChat", 0).edit().putString("XCHAT_token", token).apply();
    }

    /**
     * A client uid of 0 or below counts as unset, so the stored uid is used instead.
     */
    public long getUid() {
        if (this.chatClient != null) {
            long uid = this.chatClient.getUserId();
            if (uid <= 0) {
                return getSavedUid(this);
            }
            return uid;
        }
        return getSavedUid(this);
    }

    /**
     * An empty or null client token counts as unset, and the result can still be null when nothing
     * is stored.
     */
    public String getToken() {
        if (this.chatClient != null) {
            String token = this.chatClient.getUserToken();
            if (TextUtils.isEmpty(token)) {
                token = getSavedToken();
            }
            return token;
        }
        return getSavedToken();
    }

    /**
     * Defaults to null when no token has been saved.
     */
    private String getSavedToken() {
        return getSharedPreferences("XChat", 0).getString("XCHAT_token", null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        ChatUtils.logInfo(LOG_TAG, "XChat service on bind");
        // Every binding receives the same stub instance.
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returns the superclass result, which is false, so clients that bind again are not routed
        // through onRebind.
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ChatUtils.logInfo(LOG_TAG, "XChat service create");
        // The client and its listener are set up once; the check stops a repeated onCreate from
        // adding a second listener to an existing client.
        if (this.chatClient == null) {
            this.chatClient = new ChatClient(this);
            // Each client event below is fanned out to every callback in the map whose binder is
            // alive. Dead entries are skipped but stay in the map.
            this.chatClient.addListener(new ChatMessageListener() {
                @Override
                public void onChatMessage(IMChatMessage msg) {
                    // Each incoming message is marked unread before it is handed to the callbacks.
                    msg.isRead = false;
                    if (XChatService.this.callbacks != null) {
                        try {
                            for (Long id : XChatService.this.callbacks.keySet()) {
                                // get can return null if removeSession ran between the key
                                // iteration and this lookup, which is why the check below tests
                                // for null.
                                UserSessionCallback cb = XChatService.this.callbacks.get(id);
                                // isBinderAlive returns false for a callback whose process has
                                // died, so no call is attempted on it.
                                if (cb != null && cb.asBinder().isBinderAlive()) {
                                    cb.onChatMessage(msg);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onGroupNotify(GroupChatMsgNotify notification) {
                    if (XChatService.this.callbacks != null) {
                        try {
                            for (Long id : XChatService.this.callbacks.keySet()) {
                                UserSessionCallback cb = XChatService.this.callbacks.get(id);
                                if (cb != null && cb.asBinder().isBinderAlive()) {
                                    cb.onGroupChatNotify(notification);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAck(long clientId) {
                    if (XChatService.this.callbacks != null) {
                        try {
                            for (Long id : XChatService.this.callbacks.keySet()) {
                                UserSessionCallback cb = XChatService.this.callbacks.get(id);
                                if (cb != null && cb.asBinder().isBinderAlive()) {
                                    // onAck is relayed to every client as onSessionOpened, with
                                    // the clientId the client supplied.
                                    cb.onSessionOpened(clientId);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onImNotify(ImChatMsgNotify notification) {
                    if (XChatService.this.callbacks != null) {
                        try {
                            for (Long id : XChatService.this.callbacks.keySet()) {
                                UserSessionCallback cb = XChatService.this.callbacks.get(id);
                                if (cb != null && cb.asBinder().isBinderAlive()) {
                                    cb.onImChatNotify(notification);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRoomMessage(long xm_rm_id, long seqId, long msgId, String payload, boolean posted) {
                    if (XChatService.this.callbacks != null) {
                        try {
                            for (Long id : XChatService.this.callbacks.keySet()) {
                                UserSessionCallback cb = XChatService.this.callbacks.get(id);
                                if (cb != null && cb.asBinder().isBinderAlive()) {
                                    // The room message fields are passed through unchanged as
                                    // onRecordUpdate.
                                    cb.onRecordUpdate(xm_rm_id, seqId, msgId, payload, posted);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRoomMessageFailed(long xm_rm_id, long seqId, long msgId, String payload, boolean posted) {
                    if (XChatService.this.callbacks != null) {
                        try {
                            for (Long id : XChatService.this.callbacks.keySet()) {
                                UserSessionCallback cb = XChatService.this.callbacks.get(id);
                                if (cb != null && cb.asBinder().isBinderAlive()) {
                                    // The failed variant carries the same fields and is relayed as
                                    // onRecordRemove.
                                    cb.onRecordRemove(xm_rm_id, seqId, msgId, payload, posted);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onDisconnected() {
                    if (XChatService.this.callbacks != null) {
                        try {
                            for (Long id : XChatService.this.callbacks.keySet()) {
                                UserSessionCallback cb = XChatService.this.callbacks.get(id);
                                if (cb != null && cb.asBinder().isBinderAlive()) {
                                    // This handler only informs the clients; relogin after a drop
                                    // is driven by onStatusChanged, not by this event.
                                    cb.onDisconnected();
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStatusChanged(int state, boolean retain) {
                    // Saved first, so getSavedState and the state-3 check in reloginToXChat see
                    // the new state.
                    XChatService.this.saveState(state);
                    ChatUtils.logInfo(XChatService.LOG_TAG, "state changed to: " + state);
                    // A retry happens only when retain is true, the state is 2 and a network is
                    // available. Any other combination leaves recovery to the connectivity
                    // receiver or onStartCommand.
                    if (retain && state == 2 && ChatUtils.isNetworkAvailable(XChatService.this)) {
                        // Example: while retryCount is 0 to 4, each drop triggers an immediate
                        // relogin, and the count rises by one each time reloginToXChat passes its
                        // checks.
                        if (XChatService.this.retryCount < 5) {
                            ChatUtils.logInfo(XChatService.LOG_TAG, "retry < 5, Relogin quickly!");
                            XChatService.this.reloginToXChat();
                        } else {
                            // Back off by 5s per retry, capped at 40s from the 8th retry on
                            long delay = XChatService.this.retryCount >= 8 ? 40000 : (XChatService.this.retryCount * 5 + 5) * 1000;
                            // Example: retryCount 5 waits (5 * 5 + 5) * 1000 = 30000 ms, 6 waits
                            // 35000 ms, and 7 or more waits 40000 ms. The delay is fixed when
                            // posted, and the count rises only when the delayed run reaches
                            // reloginToXChat.
                            XChatService.this.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ChatUtils.logInfo(XChatService.LOG_TAG, "retry > 5, Relogin After time delayed: " + delay + "!");
                                    XChatService.this.reloginToXChat();
                                }
                            }, delay);
                        }
                    }
                    // Reaching state 1 clears the count after the retry decision above, so the
                    // next drop starts again with immediate retries.
                    if (state == 1) {
                        XChatService.this.retryCount = 0;
                    }
                    if (XChatService.this.callbacks != null) {
                        try {
                            for (Long id : XChatService.this.callbacks.keySet()) {
                                UserSessionCallback cb = XChatService.this.callbacks.get(id);
                                if (cb != null && cb.asBinder().isBinderAlive()) {
                                    // Clients hear of the change after the service has saved it
                                    // and, where needed, started or scheduled a relogin.
                                    cb.onStateChanged(state, retain);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Called on every onCreate; the null check in registerNetworkReceiver keeps it to a single
        // registration.
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        if (this.networkReceiver == null) {
            this.networkReceiver = new ConnectivityReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // CONNECTIVITY_CHANGE is the ConnectivityManager broadcast action, and the receiver
            // checks the action again before acting.
            registerReceiver(this.networkReceiver, filter);
        }
    }

    private void unregisterNetworkReceiver() {
        if (this.networkReceiver != null) {
            // Cleared after unregistering so a later registerNetworkReceiver can register a fresh
            // receiver.
            unregisterReceiver(this.networkReceiver);
            this.networkReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ChatUtils.logInfo(LOG_TAG, "XChat service onstartcommand");
        // A start request triggers a relogin at once only when the client exists, is in state 2
        // and a network is available.
        if (this.chatClient != null && this.chatClient.getConnectionState() == 2 && ChatUtils.isNetworkAvailable(this)) {
            reloginToXChat();
        }
        // The count is reset after any relogin above, so that attempt does not count toward the
        // next back-off.
        this.retryCount = 0;
        // 1 is Service.START_STICKY: if the process is killed, the system recreates the service
        // and calls onStartCommand again, possibly with a null intent.
        return 1;
    }

    @Override
    public void onDestroy() {
        ChatUtils.logInfo(LOG_TAG, "XChat service destroy");
        unregisterNetworkReceiver();
        // Drops any delayed relogin posted by onStatusChanged; passing null removes every callback
        // and message on this handler.
        this.mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called from onStatusChanged, from delayed handler runs, from the connectivity receiver and
     * from onStartCommand, so it can run on different threads. The account it logs into comes only
     * from stored preferences.
     */
    public void reloginToXChat() {
        if (this.chatClient == null) {
            // A client created here gets no event listener; only the instance made in onCreate has
            // one.
            this.chatClient = new ChatClient(this);
        }
        // The credentials come from preferences, so the uid and token saved by setUserToken and
        // onUserConnected are used, and the values cleared at logout stop the relogin.
        long savedUid = getSavedUid(this);
        String token = getSavedToken();
        int savedState = getSavedState(this);
        // All four must hold: a positive uid, a non-empty token, a stored state other than 3, and
        // a client not already in state 1. Example: after logout the uid is -1, so nothing happens
        // and retryCount is not raised.
        if (savedUid > 0 && !TextUtils.isEmpty(token) && savedState != 3 && this.chatClient.getConnectionState() != 1) {
            this.chatClient.setUserId(savedUid);
            this.chatClient.setUserToken(token);
            // The client receives the stored uid and token right before login. Unlike
            // registerConnectionStateListener, this login's return value is not kept in loginUid.
            this.chatClient.login(new StatusCallback() {
                @Override
                public void onSuccess(long clientId) {
                    if (XChatService.this.callbacks != null) {
                        try {
                            for (Long id : XChatService.this.callbacks.keySet()) {
                                UserSessionCallback cb = XChatService.this.callbacks.get(id);
                                if (cb != null && cb.asBinder().isBinderAlive()) {
                                    // Success is broadcast to every live callback as onConnected.
                                    cb.onConnected();
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A failure is not relayed to clients here; they still learn of state changes
                // through onStateChanged.
                @Override
                public void onFailure(int error, String message) {
                }
            });
            // Counted once per login started here, before its result is known, so the back-off in
            // onStatusChanged counts attempts, not failures.
            this.retryCount++;
            ChatUtils.logInfo(LOG_TAG, "relogin to xchat");
        }
    }

    /**
     * Static nested class that holds the service through an explicit field. It is registered in
     * onCreate and unregistered in onDestroy, so it keeps the service reachable only while
     * registered.
     */
    static class ConnectivityReceiver extends BroadcastReceiver {
        private XChatService service;

        public ConnectivityReceiver(XChatService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on a connectivity broadcast that arrives while the client is in state 2
            // and a network is up; a broadcast for a lost network does nothing.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && this.service != null && this.service.chatClient != null
                    && this.service.chatClient.getConnectionState() == 2 && ChatUtils.isNetworkAvailable(context)) {
                ChatUtils.logInfo(XChatService.LOG_TAG, "network change");
                this.service.reloginToXChat();
            }
        }
    }
}

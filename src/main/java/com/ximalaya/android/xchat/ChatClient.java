/*
 * Runs an Android chat client on top of a socket dispatcher. Each request takes a token from
 * ChatUtils.nextId, stores its callback under that token in a map kept for that kind of request,
 * and submits a task to ChatDispatcher; many requests also schedule the task with a handler code
 * for failure or timeout. Results come back as integer what codes to messageHandler on the main
 * looper, which removes the matching callback and calls it. Login runs in a fixed order: code 0
 * opens a ChatConnection, code 4 starts receiving and the server login, and code 20 sets state 1
 * and posts the heartbeat. Outgoing IM and group messages stay in retry maps keyed by sendUid
 * until they succeed, fail or reach the retry limit.
 */
package com.ximalaya.android.xchat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.android.xchat.groupchat.callback.GroupActionCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupChatlogCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupDetailCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupFileCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupListCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupListSaveCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupMemberListCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupMemberSaveCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupMemberSetCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupNewChatlogCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupReadCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupRecordCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupSendCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupSessionCallback;
import com.ximalaya.android.xchat.groupchat.callback.GroupSettingCallback;
import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.groupchat.model.GPChatRetryItem;
import com.ximalaya.android.xchat.groupchat.model.GroupChatMsgNotify;
import com.ximalaya.android.xchat.groupchat.model.GroupInfo;
import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;
import com.ximalaya.android.xchat.groupchat.model.GroupRecentSessionInfo;
import com.ximalaya.android.xchat.groupchat.task.CheckGroupTask;
import com.ximalaya.android.xchat.groupchat.task.GroupActionTask;
import com.ximalaya.android.xchat.groupchat.task.GetGroupIdTask;
import com.ximalaya.android.xchat.groupchat.task.SyncMessageTask;
import com.ximalaya.android.xchat.groupchat.task.LoadGroupListTask;
import com.ximalaya.android.xchat.groupchat.task.LoadGroupMembersTask;
import com.ximalaya.android.xchat.groupchat.task.LoadGroupMessagesTask;
import com.ximalaya.android.xchat.groupchat.task.ReportGroupStateTask;
import com.ximalaya.android.xchat.groupchat.task.LoadGroupMemberTask;
import com.ximalaya.android.xchat.groupchat.task.GetGroupStatusTask;
import com.ximalaya.android.xchat.groupchat.task.SaveGroupListTask;
import com.ximalaya.android.xchat.groupchat.task.SaveGroupMembersTask;
import com.ximalaya.android.xchat.groupchat.task.SendGroupChatMessageTask;
import com.ximalaya.android.xchat.groupchat.task.RemoveGroupMemberTask;
import com.ximalaya.android.xchat.groupchat.task.SyncGroupInfoTask;
import com.ximalaya.android.xchat.groupchat.task.UpdateGroupFlagTask;
import com.ximalaya.android.xchat.imchat.callback.DeleteMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.KeyMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.LoginMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.NewMsgCallback;
import com.ximalaya.android.xchat.imchat.callback.ResetUnreadCallback;
import com.ximalaya.android.xchat.imchat.callback.SendMessageListener;
import com.ximalaya.android.xchat.imchat.model.ChatMsgHolder;
import com.ximalaya.android.xchat.imchat.model.ImChatMsgNotify;
import com.ximalaya.android.xchat.imchat.task.DeleteRemoteMsgTask;
import com.ximalaya.android.xchat.imchat.task.ImPingTask;
import com.ximalaya.android.xchat.imchat.task.LoadKeyMsgTask;
import com.ximalaya.android.xchat.imchat.task.LoadNewMsgTask;
import com.ximalaya.android.xchat.imchat.task.LoadOfflineMsgTask;
import com.ximalaya.android.xchat.imchat.task.ResetUnreadTask;
import com.ximalaya.android.xchat.imchat.task.SaveImMessageTask;
import com.ximalaya.android.xchat.imchat.task.SendKeyMsgAckTask;
import com.ximalaya.android.xchat.model.IMChatMessage;
import com.ximalaya.android.xchat.db.ChatStore;
import com.ximalaya.android.xchat.heartbeat.HeartBeatTask;
import com.ximalaya.android.xchat.imsend.SendImMessageTask;
import com.ximalaya.android.xchat.session.DeleteSessionTask;
import com.ximalaya.android.xchat.session.LoadSessionListTask;
import com.ximalaya.android.xchat.session.LoadSessionTask;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.message.LoginCSInfo;
import app.message.GroupSessionInfo;
import app.message.MsgType;
import app.message.MessageNotification;
import app.message.ResultCode;
import app.group.IMGroupMessage;
import app.group.GroupUnreadResponse;
import app.group.GroupSessionRsp;
import app.group.NotifyUnreadResponse;
import app.im.privatechat.proto.PrivateChatHistoryRsp;
import app.im.privatechat.proto.PrivateChatMsg;
import app.im.privatechat.proto.PrivateChatMsgRsp;
import app.im.IMKeyMessage;
import app.im.IMKeyMessageRsp;
import app.im.message.ChatMsgDeleteRsp;
import app.im.message.LoginResponse2;
import app.im.message.LogoutRsp;

/**
 * Every handler case runs on the main looper, while the request methods run on whatever thread
 * calls them. The plain HashMap callback tables are shared between the two, and a request meets
 * its reply only through its token key.
 */
public final class ChatClient {
    private static final String TAG = ChatUtils.logTagOf(ChatClient.class);
    /**
     * Built in the constructor around messageHandler. Every task goes through submitTask, and the
     * code passed to scheduleTask is one of this handler's failure or timeout cases, such as 52
     * for a group send or 92 for an IM send.
     */
    private ChatDispatcher socketClient;
    /**
     * Null until case 0 builds it, and set back to null only by the kick in case 22. Cases 2 and
     * 11 close it but keep the reference, so the null checks in the request methods still pass
     * after a logout. Both send paths also test isConnected().
     */
    private ChatConnection session;
    /**
     * Non-null while a login is running, so a second login() call returns the current loginToken
     * instead of starting another task. Cases 1, 5, 20 and 21 clear it.
     */
    private LoginTask loginConnection;
    private long userId;
    /**
     * Created on the first addListener call and null before that, which is why every broadcast
     * checks it first. Copy-on-write lets listeners be added while a case is iterating over them.
     */
    private CopyOnWriteArrayList<ChatMessageListener> listeners;
    private Context context;
    // Connection states: 0 logged out, 1 connected, 2 disconnected, 3 kicked, 4 connecting
    private int connectionState = 0;
    /**
     * A new id for each login attempt. It is handed to the LoginTask and to
     * session.setHeartbeatTime in case 0, and reused as the seq id of the logout ping and as the
     * id in the logout failure callback.
     */
    private long loginToken;
    /**
     * Used once per login: cases 1 and 20 call it and then set it to null. Cases 5 and 21 call
     * onFailure without clearing it, so the same callback can still receive a later result.
     */
    private StatusCallback loginCallback;
    /**
     * Kept after use; cases 2 and 11 report through it each time a logout result arrives.
     */
    private LoginCallback2 logoutCallback;
    private String userToken;
    /**
     * Passed to LoginCsTask in case 4, so setSessionKey must run before the socket connection
     * completes to take effect for that login.
     */
    private String sessionKey;
    /**
     * Set in case 0 and read by case 4 and logout; only the first loginCsInfo entry is ever used.
     */
    private LoginResponse2 loginResponse;
    /**
     * Receives every task result from ChatDispatcher. msg.what selects the kind of result, and
     * msg.obj carries a response object, a ChatResult for failures, or a Long token for plain
     * completions.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Login succeeded: opens a ChatConnection to the first server entry and submits a
                // ConnectTask, whose outcome comes back as code 4 or 5.
                case 0: {
                    ChatUtils.logInfo(TAG, "login success");
                    ChatAddress loginResult = (ChatAddress) msg.obj;
                    loginResponse = loginResult.endpoint;
                    // An empty loginCsInfo list throws IndexOutOfBoundsException here, and no
                    // connection is attempted.
                    LoginCSInfo loginCsInfo = loginResponse.loginCsInfo.get(0);
                    // A non-empty label overrides the host. With an empty label the address is
                    // csIp, otherwise it is the label; the port is csPort in both cases.
                    session = new ChatConnection(socketClient, userId,
                            TextUtils.isEmpty(loginResult.label) ? loginCsInfo.csIp : loginResult.label, loginCsInfo.csPort);
                    session.setHeartbeatTime(loginToken);
                    ConnectTask connectTask = new ConnectTask(socketClient, session);
                    socketClient.submitTask(connectTask);
                    break;
                }
                // Login failed before any socket existed. Result code 15 sends needToast false to
                // the listeners; every other code sends true.
                case 1: {
                    loginConnection = null;
                    ChatResult loginFailResult = (ChatResult) msg.obj;
                    boolean notify = loginFailResult.code != 15;
                    // The two-argument overload never posts a heartbeat, unlike the one-argument
                    // one.
                    setConnectionState(2, notify);
                    ChatUtils.logInfo(TAG, "login fail, error code: " + loginFailResult.code + ", error msg " + loginFailResult.message);
                    if (loginCallback != null) {
                        loginCallback.onFailure(loginFailResult.code, loginFailResult.message);
                        loginCallback = null;
                    }
                    break;
                }
                // Logout failure: the session is closed whatever the payload. connectionState is
                // left unchanged here, unlike in case 11.
                case 2: {
                    if (session != null) {
                        session.close();
                    }

                    ChatResult logoutResult = (ChatResult) msg.obj;
                    // A null payload only closes the session and reports nothing.
                    if (logoutResult != null) {
                        ChatUtils.logInfo(TAG, "logout fail, error code: " + logoutResult.code);
                        if (logoutCallback != null) {
                            logoutCallback.onFailure(logoutResult.id, logoutResult.code);
                        }
                    }
                    break;
                }
                // Socket connected: receiving starts before the server login is sent, so the login
                // reply can be read. Both tasks share the imChatMessages and gpChatMessages maps.
                case 4: {
                    ChatUtils.logInfo(TAG, "connect to communication server success");
                    ReceiveTask receiveTask = new ReceiveTask(context, socketClient, session, imChatMessages, gpChatMessages);
                    socketClient.submitTask(receiveTask);
                    LoginCSInfo cs = loginResponse.loginCsInfo.get(0);
                    LoginCsTask loginCsTask = new LoginCsTask(context, socketClient, session, cs.loginCSToken, sessionKey);
                    socketClient.submitTask(loginCsTask);
                    // Code 21 is the server-login failure case, so the same task is armed to
                    // report there.
                    socketClient.scheduleTask(loginCsTask, 21);
                    break;
                }
                // Connection failed. The callback always gets 8, not connResult.code, and
                // loginCallback stays set.
                case 5: {
                    loginConnection = null;
                    setConnectionState(2);
                    ChatResult connResult = (ChatResult) msg.obj;
                    ChatUtils.logInfo(TAG, "connect to communication server fail, error code: "
                            + connResult.code + ", error msg: " + connResult.message);
                    if (loginCallback != null) {
                        loginCallback.onFailure(8, connResult.message);
                    }
                    break;
                }
                // Logout reply: closes the session. Only when a LogoutRsp is present does it move
                // to state 0 and report through logoutCallback.
                case 11: {
                    if (session != null) {
                        session.close();
                    }
                    LogoutRsp logoutRsp = (LogoutRsp) msg.obj;
                    if (logoutRsp != null) {
                        setConnectionState(0);
                        long token = logoutRsp.token;
                        if (null != logoutCallback) {
                            // An OK result goes to onTimeout with the reply token; any other
                            // result goes to onFailure with code 6.
                            if (logoutRsp.resultCode == ResultCode.RESULT_CODE_OK) {
                                logoutCallback.onTimeout(token);
                            } else {
                                logoutCallback.onFailure(token, 6);
                            }
                        }
                    }
                    break;
                }
                // Server login accepted. State 1 is set through the one-argument overload, which
                // posts the heartbeat. msg.obj must be a Long, or the unboxing cast throws.
                case 20: {
                    ChatUtils.logInfo(TAG, "Login to cs server success");
                    loginConnection = null;
                    setConnectionState(1);
                    long statusId = (Long) msg.obj;
                    if (loginCallback != null) {
                        ChatUtils.logInfo(TAG, "login callback");
                        loginCallback.onSuccess(statusId);
                        loginCallback = null;
                    }
                    break;
                }
                // Server login rejected or timed out: state 2 is set and the callback is told, but
                // not cleared.
                case 21: {
                    loginConnection = null;
                    setConnectionState(2);
                    ChatUtils.logInfo(TAG, "Login to cs server fail");
                    ChatResult csResult = (ChatResult) msg.obj;
                    if (loginCallback != null) {
                        loginCallback.onFailure(csResult.code, csResult.message);
                    }
                    ChatUtils.logInfo(TAG, "Login to cs server fail, error code: " + csResult.code + ", error msg: "
                            + csResult.message);
                    break;
                }
                // Kicked: after the state change to 3, listeners hear onDisconnected, then the
                // session is closed and dropped. Every method that checks session throws
                // NotConnectedException until the next login.
                case 22:
                    setConnectionState(3);
                    ChatUtils.logInfo(TAG, "Login kick");
                    if (listeners != null) {
                        for (ChatMessageListener listener : listeners) {
                            listener.onDisconnected();
                        }
                    }
                    if (session != null) {
                        session.close();
                        session = null;
                    }
                    break;
                // Lets a task report a raw connection state; msg.obj must be an Integer.
                case 23: {
                    int state = (Integer) msg.obj;
                    setConnectionState(state);
                    break;
                }
                // Local history query result, matched by requestId. A null message list is
                // reported as status 6 rather than as an empty list.
                case 36: {
                    QueryMessagesTask.MessageListResult messageListResult = (QueryMessagesTask.MessageListResult) msg.obj;
                    if (messageListResult != null && localHistoryCallbacks != null) {
                        MessageListener2 listener = localHistoryCallbacks.remove(messageListResult.requestId);
                        if (listener != null) {
                            if (messageListResult.messages != null) {
                                listener.onMessages(messageListResult.messages);
                            } else {
                                listener.onStatus(6);
                            }
                        }
                    }
                    break;
                }
                // Local history failure, matched by ChatResult.id and reported with its code.
                case 37: {
                    ChatResult localResult = (ChatResult) msg.obj;
                    if (localResult != null) {
                        ChatUtils.logInfo(TAG, "get local history message fail, error code: " + localResult.code);
                        if (localHistoryCallbacks != null) {
                            MessageListener2 messageListener = localHistoryCallbacks.remove(localResult.id);
                            if (null != messageListener) {
                                messageListener.onStatus(localResult.code);
                            }
                        }
                    }
                    break;
                }
                // Session list loaded. The result token selects the listener, which is removed so
                // it fires only once.
                case 43: {
                    LoadSessionListTask.SessionListResult result =
                            (LoadSessionListTask.SessionListResult) msg.obj;
                    if (result != null && sessionCallbacks != null && sessionCallbacks.size() > 0) {
                        SessionListener sessionListener = sessionCallbacks.remove(result.token);
                        if (sessionListener != null) {
                            sessionListener.onSessions(result.sessions);
                        }
                    }
                    break;
                }
                // Session load failed: the listener only hears onFinished and gets no error code.
                case 44: {
                    ChatResult sessionResult = (ChatResult) msg.obj;
                    if (sessionResult != null) {
                        ChatUtils.logInfo(TAG, "get local session fail, error code: " + sessionResult.code);
                        if (sessionCallbacks != null) {
                            SessionListener sessionListener = sessionCallbacks.remove(sessionResult.id);
                            if (null != sessionListener) {
                                sessionListener.onFinished();
                            }
                        }
                    }
                    break;
                }
                // Session deleted: msg.obj is the Long token, and success is reported through
                // onConnected.
                case 45:
                    if (msg.obj != null) {
                        long ackId = (Long) msg.obj;
                        if (deleteSessionCallbacks != null) {
                            ChatUtils.logInfo(TAG, "delete local session sucess");
                            ChatSessionCallback chatSessionCallback = deleteSessionCallbacks.remove(ackId);
                            if (chatSessionCallback != null) {
                                chatSessionCallback.onConnected();
                            }
                        }
                    }
                    break;
                // A delete failure is reported through onDisconnected.
                case 46: {
                    ChatResult deleteResult = (ChatResult) msg.obj;
                    if (deleteResult != null) {
                        ChatUtils.logInfo(TAG, "delete local session fail, error code: " + deleteResult.code);
                        if (deleteSessionCallbacks != null) {
                            ChatSessionCallback chatSessionCallback = deleteSessionCallbacks.remove(deleteResult.id);
                            if (chatSessionCallback != null) {
                                chatSessionCallback.onDisconnected();
                            }
                        }
                    }
                    break;
                }
                // Group session reply. The callback is removed before the result code is checked,
                // so it gets at most one answer: either the converted sessions or a mapped error
                // code.
                case 47: {
                    GroupSessionRsp groupSessionRsp = (GroupSessionRsp) msg.obj;
                    if (groupSessionRsp != null) {
                        GroupSessionCallback groupCallback = null;
                        ChatUtils.logInfo(TAG, "get group session rsp!");
                        if (groupSessionCallbacks != null) {
                            groupCallback = groupSessionCallbacks.remove(groupSessionRsp.token);
                        }
                        if (groupSessionRsp.resultCode == ResultCode.RESULT_CODE_OK) {
                            List<GroupRecentSessionInfo> infos;
                            ChatUtils.logInfo(TAG, "get group session sucess!");
                            if (groupCallback != null) {
                                // Each GroupSessionInfo becomes one GroupRecentSessionInfo, in the
                                // same order. Nothing is converted when no callback is waiting.
                                infos = new ArrayList<>(groupSessionRsp.sessionInfo.size());
                                for (GroupSessionInfo sessionInfo : groupSessionRsp.sessionInfo) {
                                    infos.add(new GroupRecentSessionInfo(sessionInfo));
                                }
                                groupCallback.onSuccess(infos);
                            }
                        } else {
                            if (groupCallback != null) {
                                int errCode = ErrorCodeMapper.toErrorCode(groupSessionRsp.resultCode);
                                groupCallback.onFailure(errCode);
                            }
                            ChatUtils.logInfo(TAG, "get group session fail! errResCode:" + groupSessionRsp
                                    .resultCode);

                        }
                    }
                    break;
                }
                // Failure and timeout share one path that reports ChatResult.code; 49 is the code
                // armed by loadGroupRecentSessions.
                case 48:
                case 49: {
                    ChatResult groupSessionResult = (ChatResult) msg.obj;
                    if (groupSessionResult != null) {
                        ChatUtils.logInfo(TAG, "get GP session list fail, error code: " + groupSessionResult.code);
                        if (groupSessionCallbacks != null) {
                            GroupSessionCallback sessionListener = groupSessionCallbacks.remove(groupSessionResult.id);
                            if (sessionListener != null) {
                                sessionListener.onFailure(groupSessionResult.code);
                            }
                        }
                    }
                    break;
                }
                // Group send succeeded. The callback under sendUid is the wrapper installed by the
                // first sendGroupChatMessage call; it clears the retry item, saves the message and
                // forwards to the caller.
                case 50: {
                    GPChatMessage gpMsg = (GPChatMessage) msg.obj;
                    if (gpMsg != null) {
                        Long sendUid = gpMsg.sendUid;

                        if (groupSendCallbacks != null) {
                            GroupSendCallback gpSendLis = groupSendCallbacks.remove(sendUid);
                            if (gpSendLis != null) {
                                gpSendLis.onSendSucceeded(sendUid.longValue(), gpMsg.msgId, gpMsg.content);
                            }
                        }
                        ChatUtils.logInfo(TAG, "Send GP Msg Succes , token:" + sendUid +
                                ", msgId: " + gpMsg.msgId);
                    }
                    break;
                }
                // Group send failed. With fewer than 10 retries and no resend flag, the message is
                // sent again after timeoutSec seconds; otherwise the wrapper reports the final
                // failure. A failure for a token with no retry item is ignored.
                case 51: {
                    ChatResult groupMsgResult = (ChatResult) msg.obj;
                    long sendUid = groupMsgResult.id;
                    final GPChatRetryItem retryHolder = groupRetryMessages.get(sendUid);
                    if (null != retryHolder) {
                        if (retryHolder.retryCount >= 10 || groupMsgResult.resend) {
                            if (groupSendCallbacks != null) {
                                GroupSendCallback listener = groupSendCallbacks.remove(groupMsgResult.id);
                                if (listener != null) {
                                    listener.onSendFailed(groupMsgResult.id, groupMsgResult.code, groupMsgResult.message);
                                }
                            }
                        } else {
                            // The resend passes a null callback. The wrapper registered on the
                            // first send stays in groupSendCallbacks, and sendGroupChatMessage
                            // raises retryCount and timeoutSec before sending.
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendGroupChatMessage(retryHolder.message, null);
                                }
                            }, retryHolder.timeoutSec * 1000L);
                        }
                    }
                    break;
                }
                // Group send timeout: sets the item to status 3 and counts the timeout. The ping
                // round in scheduleSendRetry runs on every timeout.
                case 52: {
                    long sendHolderUid = ((ChatResult) msg.obj).id;
                    final GPChatRetryItem sendRetryItem = groupRetryMessages.get(sendHolderUid);
                    if (null != sendRetryItem) {
                        sendRetryItem.status = 3;
                        sendRetryItem.timeoutCount += 1;
                        // Every third timeout schedules a resend and resets the count to 0, so a
                        // token that keeps timing out resends on its 3rd, 6th and 9th timeout.
                        if (sendRetryItem.timeoutCount >= 3) {
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendGroupChatMessage(sendRetryItem.message, null);
                                }
                            }, sendRetryItem.timeoutSec * 1000L);
                            sendRetryItem.timeoutCount = 0;
                        }
                    }
                    scheduleSendRetry();
                    break;
                }
                // Group message list: callbacks run first, then each item whose token matches a
                // pending send is reposted through postGroupMessage.
                case 53:
                    handleGroupResult(msg);
                    if (msg.obj instanceof GroupUnreadResponse) {
                        GroupUnreadResponse msgRsp = (GroupUnreadResponse) msg.obj;
                        ackGroupMessages(msgRsp);
                    }
                    break;
                // Failure (54) or timeout (55) of a group chatlog request. loadGroupHistory and
                // syncGroupMessages both arm 55, so the token is tried in both maps.
                case 54:
                case 55: {
                    ChatResult groupChatResult = (ChatResult) msg.obj;
                    if (groupChatResult != null) {
                        if (null != groupChatlogCallbacks) {
                            GroupChatlogCallback groupChatListener = groupChatlogCallbacks.remove(groupChatResult.id);
                            if (null != groupChatListener) {
                                ChatUtils.logInfo(TAG, "get group history chatlog fail, error code: " + groupChatResult.code);
                                groupChatListener.onFailure(groupChatResult.code);
                            }
                        }
                        if (null != groupNewChatlogCallbacks) {
                            GroupNewChatlogCallback groupChatListener = groupNewChatlogCallbacks.remove
                                    (groupChatResult.id);
                            if (null != groupChatListener) {
                                ChatUtils.logInfo(TAG, "get group new chatlog fail, error code: " + groupChatResult.code);
                                groupChatListener.onFailure(groupChatResult.code);
                            }
                        }
                    }
                    break;
                }
                // Server notification. Group kinds may confirm a pending group send and always
                // reach onGroupNotify; key-message kinds reach onAck.
                case 56: {
                    MessageNotification notifyMsg = (MessageNotification) msg.obj;
                    if (notifyMsg != null) {
                        if (notifyMsg.msgType == MsgType.MSG_TYPE_GROUP ||
                                notifyMsg.msgType == MsgType.MSG_TYPE_GROUP_ADMIN ||
                                notifyMsg.msgType == MsgType.MSG_TYPE_SINGLE_NOTIFY) {
                            // When the notification token is a pending sendUid, the server msgId
                            // is copied into the stored message before it is reposted.
                            GPChatRetryItem retryItem = groupRetryMessages.get(notifyMsg.token);
                            if (retryItem != null) {
                                retryItem.message.msgId = notifyMsg.msgId;
                                socketClient.postGroupMessage(retryItem.message);
                            }

                            if (listeners != null) {
                                for (ChatMessageListener listener : listeners) {
                                    listener.onGroupNotify(new GroupChatMsgNotify(notifyMsg));
                                }
                            }
                            ChatUtils.logInfo(TAG, "receive new group notification!");
                            // return ends handleMessage just as break would, because nothing
                            // follows the switch.
                            return;
                        }

                        if (notifyMsg.msgType == MsgType.MSG_TYPE_KEY) {
                            if (listeners != null) {
                                for (ChatMessageListener listener : listeners) {
                                    listener.onAck(notifyMsg.msgId.longValue());
                                }
                            }
                            ChatUtils.logInfo(TAG, "receive new imchat keymsg notification!");
                        }
                    }
                    break;
                }
                // Local group list loaded; msg.obj is a LoadGroupListTask.Result matched by
                // requestId.
                case 57:
                    if (msg.obj != null) {
                        LoadGroupListTask.Result rsp = (LoadGroupListTask.Result) msg.obj;
                        if (groupListCallbacks != null) {
                            GroupListCallback listener = groupListCallbacks.remove(rsp.requestId);
                            if (null != listener) {
                                listener.onSuccess(rsp.groups);
                            }
                        }
                    }
                    break;
                case 58: {
                    ChatResult joinedResult = (ChatResult) msg.obj;
                    if (joinedResult != null && groupListCallbacks != null) {
                        GroupListCallback listener = groupListCallbacks.remove(joinedResult.id);
                        if (null != listener) {
                            listener.onFailure(joinedResult.code);
                        }
                        ChatUtils.logInfo(TAG, "get local group list fail");
                    }
                    break;
                }
                // Group list saved; msg.obj is the Long token given out by saveGroupList.
                case 59:
                    if (msg.obj != null) {
                        long listId = (Long) msg.obj;
                        if (updateGroupListCallbacks != null) {
                            GroupListSaveCallback groupListener =
                                    updateGroupListCallbacks.remove(listId);
                            if (null != groupListener) {
                                groupListener.onComplete();
                            }
                        }
                    }
                    break;
                case 60: {
                    ChatResult saveGroupResult = (ChatResult) msg.obj;
                    if (saveGroupResult != null && updateGroupListCallbacks != null) {
                        GroupListSaveCallback groupListener = updateGroupListCallbacks.remove(saveGroupResult.id);
                        if (null != groupListener) {
                            groupListener.onFailure(saveGroupResult.code);
                        }
                        ChatUtils.logInfo(TAG, "update local group list fail");
                    }
                    break;
                }
                // Stored group members loaded, matched by requestId.
                case 61: {
                    LoadGroupMembersTask.Result listRsp = (LoadGroupMembersTask.Result) msg.obj;
                    if (listRsp != null && groupMemberListCallbacks != null) {
                        GroupMemberListCallback listener = groupMemberListCallbacks.remove(listRsp.requestId);
                        if (null != listener) {
                            listener.onSuccess(listRsp.members);
                        }
                    }
                    break;
                }
                case 62: {
                    ChatResult memListResult = (ChatResult) msg.obj;
                    if (memListResult != null && groupMemberListCallbacks != null) {
                        GroupMemberListCallback listener = groupMemberListCallbacks.remove(memListResult.id);
                        if (null != listener) {
                            listener.onFailure(memListResult.code);
                        }
                        ChatUtils.logInfo(TAG, "get local group member list fail");
                    }
                    break;
                }
                // Group members saved; msg.obj is the Long token from saveGroupMembers.
                case 63:
                    if (msg.obj != null) {
                        long memListId = (Long) msg.obj;
                        GroupMemberSaveCallback memberListener = groupMemberUpdateCallbacks.remove(memListId);
                        if (null != memberListener) {
                            memberListener.onComplete();
                        }
                    }
                    break;
                case 64: {
                    ChatResult memSaveResult = (ChatResult) msg.obj;
                    if (memSaveResult != null && groupMemberUpdateCallbacks != null) {
                        GroupMemberSaveCallback memberListener = groupMemberUpdateCallbacks.remove(memSaveResult.id);
                        if (null != memberListener) {
                            memberListener.onFailure(memSaveResult.code);
                        }
                        ChatUtils.logInfo(TAG, "update local group member list fail");
                    }
                    break;
                }
                // Group status read, matched by requestId; 66 is its failure.
                case 65: {
                    GetGroupStatusTask.Result statusRsp = (GetGroupStatusTask.Result) msg.obj;
                    if (statusRsp != null && groupDetailCallbacks != null) {
                        GroupDetailCallback listener = groupDetailCallbacks.remove(statusRsp.requestId);
                        if (null != listener) {
                            listener.onSuccess(statusRsp.status);
                        }
                    }
                    break;
                }
                case 66: {
                    ChatResult loadStatusResult = (ChatResult) msg.obj;
                    if (loadStatusResult != null && groupDetailCallbacks != null) {
                        GroupDetailCallback listener = groupDetailCallbacks.remove(loadStatusResult.id);
                        if (null != listener) {
                            listener.onFailure(loadStatusResult.code);
                        }
                    }
                    break;
                }
                // Member removal finished; the token comes from removeGroupMember.
                case 67:
                    if (msg.obj != null) {
                        long settingId = (Long) msg.obj;
                        if (groupSetMemberCallbacks != null) {
                            GroupMemberSetCallback listener = groupSetMemberCallbacks.remove(settingId);
                            if (null != listener) {
                                listener.onComplete();
                            }
                        }
                    }
                    break;
                case 68: {
                    ChatResult setMemResult = (ChatResult) msg.obj;
                    if (setMemResult != null && groupSetMemberCallbacks != null) {
                        GroupMemberSetCallback listener = groupSetMemberCallbacks.remove(setMemResult.id);
                        if (null != listener) {
                            listener.onFailure(setMemResult.code);
                        }
                    }
                    break;
                }
                // Stored group messages loaded by either loadGroupMessages overload.
                case 69: {
                    LoadGroupMessagesTask.Result chatLogsRsp = (LoadGroupMessagesTask.Result) msg.obj;
                    if (chatLogsRsp != null && groupRecordCallbacks != null) {
                        GroupRecordCallback listener = groupRecordCallbacks.remove(chatLogsRsp.requestId);
                        if (null != listener) {
                            listener.onSuccess(chatLogsRsp.messages);
                        }
                    }
                    break;
                }
                case 70: {
                    ChatResult loadRecResult = (ChatResult) msg.obj;
                    if (loadRecResult != null && groupRecordCallbacks != null) {
                        GroupRecordCallback recordListener = groupRecordCallbacks.remove(loadRecResult.id);
                        if (null != recordListener) {
                            recordListener.onFailure(loadRecResult.code);
                        }
                    }
                    break;
                }
                // A single member loaded by loadGroupMember.
                case 71: {
                    LoadGroupMemberTask.Result settingRsp = (LoadGroupMemberTask.Result) msg.obj;
                    if (settingRsp != null && groupSettingCallbacks != null) {
                        GroupSettingCallback listener = groupSettingCallbacks.remove(settingRsp.requestId);
                        if (null != listener) {
                            listener.onSuccess(settingRsp.member);
                        }
                    }
                    break;
                }
                case 72: {
                    ChatResult loadSettingResult = (ChatResult) msg.obj;
                    if (loadSettingResult != null && groupSettingCallbacks != null) {
                        GroupSettingCallback listener = groupSettingCallbacks.remove(loadSettingResult.id);
                        if (null != listener) {
                            listener.onFailure(loadSettingResult.code);
                        }
                    }
                    break;
                }
                // Group id lookup result from getGroupId.
                case 73: {
                    GetGroupIdTask.Result groupFileRsp = (GetGroupIdTask.Result) msg.obj;
                    if (groupFileRsp != null && groupFileCallbacks != null) {
                        GroupFileCallback listener = groupFileCallbacks.remove(groupFileRsp.requestId);
                        if (null != listener) {
                            listener.onSuccess(groupFileRsp.groupId);
                        }
                    }
                    break;
                }
                case 74: {
                    ChatResult loadFileResult = (ChatResult) msg.obj;
                    if (loadFileResult != null && groupFileCallbacks != null) {
                        GroupFileCallback listener = groupFileCallbacks.remove(loadFileResult.id);
                        if (null != listener) {
                            listener.onFailure(loadFileResult.code);
                        }
                    }
                    break;
                }
                // Key message reply; the callback is removed first. On OK, an empty or null list
                // gives onLoaded(null, maxId), otherwise the converted messages with maxId. maxId
                // is unboxed, so a null maxId throws.
                case 75: {
                    IMKeyMessageRsp keyMsgRsp = (IMKeyMessageRsp) msg.obj;
                    if (keyMsgRsp != null) {
                        Long keyToken = keyMsgRsp.token;
                        KeyMsgCallback msgLis = null;
                        if (imKeyMsgCallbacks != null) {
                            msgLis = imKeyMsgCallbacks.remove(keyToken);
                        }
                        if (keyMsgRsp.resultCode == ResultCode.RESULT_CODE_OK) {
                            if (keyMsgRsp.msgList == null || keyMsgRsp.msgList.isEmpty()) {
                                if (null != msgLis) {
                                    msgLis.onLoaded(null, keyMsgRsp.maxId.longValue());
                                }
                            } else {
                                List<IMChatMessage> msgs = toImMessages(keyMsgRsp.msgList);
                                if (null != msgLis) {
                                    msgLis.onLoaded(msgs, keyMsgRsp.maxId.longValue());
                                }
                            }
                        } else {
                            if (msgLis != null) {
                                // Server result codes are mapped to client error codes before they
                                // reach callbacks, the same way in every response case.
                                int errCode = ErrorCodeMapper.toErrorCode(keyMsgRsp.resultCode);
                                msgLis.onFailed(errCode);
                                ChatUtils.logInfo(TAG, "get new im KeyMsg fail! errResCode:" + keyMsgRsp.resultCode);
                            }
                        }
                    }
                    break;
                }
                // Failure (76) or timeout (77, armed by sendSyncRequest) of the key message
                // request.
                case 76:
                case 77: {
                    ChatResult imMsgResult = (ChatResult) msg.obj;
                    if (imMsgResult != null && imKeyMsgCallbacks != null) {
                        KeyMsgCallback msgLis = imKeyMsgCallbacks.remove(imMsgResult.id);
                        if (null != msgLis) {
                            msgLis.onFailed(imMsgResult.code);
                        }
                    }
                    break;
                }
                // Local IM save finished. saveImMessage registers in imDeleteCallbacks, so saves
                // and deletes share that map.
                case 78:
                    if (msg.obj != null) {
                        long updateId = (Long) msg.obj;
                        if (imDeleteCallbacks != null) {
                            ChatUtils.logInfo(TAG, "delete local imchat msg sucess");
                            DeleteMsgCallback deleteListener = imDeleteCallbacks.remove(updateId);
                            if (deleteListener != null) {
                                deleteListener.onComplete();
                            }
                        }
                    }
                    break;
                case 79: {
                    ChatResult updateIMMsgResult = (ChatResult) msg.obj;
                    if (updateIMMsgResult != null) {
                        ChatUtils.logInfo(TAG, "delete local imchat msg fail, error code: " + updateIMMsgResult.code);
                        if (imDeleteCallbacks != null) {
                            DeleteMsgCallback deleteListener = imDeleteCallbacks.remove(updateIMMsgResult.id);
                            if (deleteListener != null) {
                                deleteListener.onFailed(updateIMMsgResult.code);
                            }
                        }
                    }
                    break;
                }
                // Remote delete reply, matched by uniqueId. OK reports onComplete; any other code
                // reports a mapped failure.
                case 80: {
                    ChatMsgDeleteRsp baseRsp = (ChatMsgDeleteRsp) msg.obj;
                    if (baseRsp != null) {
                        Long deleteId = baseRsp.uniqueId;
                        DeleteMsgCallback deleteListener = null;
                        if (imDeleteCallbacks != null) {
                            deleteListener = imDeleteCallbacks.remove(deleteId);
                        }

                        if (deleteListener != null) {
                            if (ResultCode.RESULT_CODE_OK == baseRsp.resultCode) {
                                deleteListener.onComplete();
                            } else {
                                int errCode = ErrorCodeMapper.toErrorCode(baseRsp.resultCode);
                                deleteListener.onFailed(errCode);
                                ChatUtils.logInfo(TAG, "delete local imchat msg fail, error code: " + baseRsp.resultCode);
                            }
                        }
                    }
                    break;
                }
                // Failure (81) or timeout (82, armed by deleteRemoteImMessage) of a remote delete.
                case 81:
                case 82: {
                    ChatResult delIMMsgResult = (ChatResult) msg.obj;
                    if (delIMMsgResult != null) {
                        ChatUtils.logInfo(TAG, "delete remote imchat msg fail, error code: " + delIMMsgResult.code);
                        if (imDeleteCallbacks != null) {
                            DeleteMsgCallback deleteListener = imDeleteCallbacks.remove(delIMMsgResult.id);
                            if (deleteListener != null) {
                                deleteListener.onFailed(delIMMsgResult.code);
                            }
                        }
                    }
                    break;
                }
                // Key message pushed by the server: converted for this userId and broadcast to
                // every listener; nothing is saved here.
                case 83: {
                    ChatUtils.logInfo(TAG, "received im message");
                    IMKeyMessage receivedItem = (IMKeyMessage) msg.obj;
                    IMChatMessage receivedMessage = new IMChatMessage(receivedItem, userId);
                    if (listeners != null) {
                        for (ChatMessageListener listener : listeners) {
                            listener.onChatMessage(receivedMessage);
                        }
                    }
                    break;
                }
                // checkGroup and updateGroupFlag both register in groupReadCallbacks, so their
                // results share cases 84 and 85.
                case 84: {
                    CheckGroupTask.Result ackRsp = (CheckGroupTask.Result) msg.obj;
                    if (ackRsp != null) {
                        long ackId = ackRsp.requestId;
                        if (groupReadCallbacks != null) {
                            GroupReadCallback ackCallback = groupReadCallbacks.remove(ackId);
                            if (ackCallback != null) {
                                ackCallback.onResult(ackRsp.result);
                            }
                        }
                    }
                    break;
                }
                case 85: {
                    ChatResult ackResult = (ChatResult) msg.obj;
                    if (ackResult != null) {
                        long ackId = ackResult.id;
                        if (groupReadCallbacks != null) {
                            GroupReadCallback ackCallback = groupReadCallbacks.remove(ackId);
                            if (ackCallback != null) {
                                ackCallback.onFailure(ackResult.code);
                            }
                        }
                    }
                    break;
                }
                // New IM messages. Echoes of this client's own pending sends are resolved first,
                // and their msgids are then left out of what the new-message callback receives.
                case 86: {
                    PrivateChatMsgRsp imNewMsgRsp = (PrivateChatMsgRsp) msg.obj;
                    List<Long> ackedMsgId = collectAckedMsgIds(imNewMsgRsp);
                    handleImMsgRsp(imNewMsgRsp, ackedMsgId);
                    break;
                }
                // A new-message failure is reported with its code and message.
                case 87: {
                    ChatResult imNewMsgResult = (ChatResult) msg.obj;
                    if (imNewMsgResult != null) {
                        ChatUtils.logInfo(TAG, "Get IMChat New msgs fail, error code: " + imNewMsgResult.code);
                        if (imNewMsgCallbacks != null) {
                            NewMsgCallback msgResult = imNewMsgCallbacks.remove(imNewMsgResult.id);
                            if (msgResult != null) {
                                msgResult.onFailed(imNewMsgResult.code, imNewMsgResult.message);
                            }
                        }
                    }
                    break;
                }
                // New-message timeout. Only imNewMsgCallbacks is consulted, so an entry from
                // loadOfflineMessages, which arms the same code, stays in imLoginCallbacks. The
                // ping round then starts.
                case 88: {
                    ChatResult imNewMsgTimeOut = (ChatResult) msg.obj;
                    if (imNewMsgTimeOut != null) {
                        ChatUtils.logInfo(TAG, "Get IMChat New msgs TimeOut!!");
                        if (imNewMsgCallbacks != null) {
                            NewMsgCallback msgResult = imNewMsgCallbacks.remove(imNewMsgTimeOut.id);
                            if (msgResult != null) {
                                msgResult.onFailed(imNewMsgTimeOut.code, imNewMsgTimeOut.message);
                            }
                        }
                    }

                    scheduleSendRetry();
                    break;
                }
                // Single-chat notification. With isIgnore true it only confirms a pending send
                // whose sendUid equals the token; otherwise listeners get onImNotify.
                case 89: {
                    MessageNotification imNotifyMsg = (MessageNotification) msg.obj;
                    if (imNotifyMsg != null && imNotifyMsg.msgType == MsgType.MSG_TYPE_CHAT_SINGLE) {
                        if (imNotifyMsg.isIgnore != null && imNotifyMsg.isIgnore) {
                            ChatMsgHolder imRetryHolder = imRetryMessages.get(imNotifyMsg.token);
                            if (imRetryHolder != null) {
                                imRetryHolder.message.msgId = imNotifyMsg.msgId;
                                socketClient.postImMessage(imRetryHolder.message);
                            }
                        } else if (listeners != null) {
                            for (ChatMessageListener listener : listeners) {
                                listener.onImNotify(new ImChatMsgNotify(imNotifyMsg));
                            }
                        }
                        ChatUtils.logInfo(TAG, "receive new imchat msg notification!");
                    }
                    break;
                }
                // IM send succeeded; the wrapper under sendUid saves the message and calls the
                // caller's listener.
                case 90: {
                    IMChatMessage imChatMessage = (IMChatMessage) msg.obj;
                    if (imChatMessage != null) {
                        Long sendToken = imChatMessage.sendUid;
                        if (imSendCallbacks != null) {
                            SendMessageListener sendListener = imSendCallbacks.remove(sendToken);
                            if (sendListener != null) {
                                sendListener.onSendSucceeded(sendToken.longValue(), imChatMessage.msgId, imChatMessage.content);
                            }
                        }
                        ChatUtils.logInfo(TAG, "Send IM Msg Succes , token:" + sendToken + ", msgId: "
                                + imChatMessage.msgId);
                    }
                    break;
                }
                // IM send failed. Below 10 retries and without the resend flag, the message goes
                // back through sendImMessageWithRetry after timeoutSeconds. Otherwise the wrapper
                // reports the failure and removes the holder.
                case 91: {
                    ChatResult imMsgFailResult = (ChatResult) msg.obj;
                    long token = imMsgFailResult.id;
                    final ChatMsgHolder imRetryHolder = imRetryMessages.get(token);
                    if (imRetryHolder != null) {
                        // A retryCount of 100, set when retries run out or a message is too old,
                        // also takes this branch.
                        if (imRetryHolder.retryCount >= 10 || imMsgFailResult.resend) {
                            if (imSendCallbacks != null) {
                                SendMessageListener sendListener = imSendCallbacks.remove(token);
                                if (sendListener != null) {
                                    sendListener.onSendFailed(token, imMsgFailResult.code, imMsgFailResult.message);
                                }
                            }
                            ChatUtils.logInfo(TAG, "Send IM Msg Fail ,Stop retry, token:" + token + ", retryTimes: " + imRetryHolder.retryCount + ", ErrCode: " + imMsgFailResult.code);
                        } else {
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendImMessageWithRetry(imRetryHolder.message, imRetryHolder.messageId, false, null);
                                }
                            }, imRetryHolder.timeoutSeconds * 1000L);
                            ChatUtils.logInfo(TAG, "Send IM Msg Fail ,Do Again, token:" + token + ", retryTimes: " + imRetryHolder.retryCount);
                        }
                    }
                    break;
                }
                // IM send timeout. State 3 marks the holder for case 94, and the ping round starts
                // on every timeout.
                case 92: {
                    long timeoutToken = ((ChatResult) msg.obj).id;
                    final ChatMsgHolder timeoutHolder = imRetryMessages.get(timeoutToken);
                    if (timeoutHolder != null) {
                        timeoutHolder.state = 3;
                        timeoutHolder.timeoutCount++;
                        // Resends on timeouts 3, 6, 9 and so on. Unlike case 52 the count is not
                        // reset here, so the modulo is what spaces the resends.
                        if (timeoutHolder.timeoutCount >= 3 && timeoutHolder.timeoutCount % 3 == 0) {
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendImMessageWithRetry(timeoutHolder.message, timeoutHolder.messageId, false, null);
                                }
                            }, timeoutHolder.timeoutSeconds * 1000L);
                        }
                    }
                    scheduleSendRetry();
                    break;
                }
                // Starts a ping round. Sending is marked paused until case 94, case 95 or any
                // setConnectionState call clears it.
                case 93:
                    imSendPaused = true;
                    sendRetryPing();
                    break;
                // Ping round ended by code 94: each holder that timed out (state 3) is set to 2,
                // and its stored send task is re-armed with code 92 rather than resubmitted. When
                // no pause is in force, nothing is done.
                case 94:
                    if (imSendPaused) {
                        imSendPaused = false;
                        if (!imRetryMessages.isEmpty()) {
                            for (Long key : imRetryMessages.keySet()) {
                                ChatMsgHolder retryHolder = imRetryMessages.get(key);
                                if (retryHolder.state == 3) {
                                    retryHolder.state = 2;
                                    socketClient.scheduleTask(retryHolder.sendTask, 92);
                                }
                            }
                        }
                    }
                    break;
                // Ping timed out: the pause ends and the connection is treated as lost.
                case 95:
                    imSendPaused = false;
                    setConnectionState(2);
                    break;
                // IM history reply. Messages are built with the third constructor argument false,
                // saved on a background task and handed to the listener; an empty reply gives the
                // listener null.
                case 96: {
                    PrivateChatHistoryRsp imMsgRsp = (PrivateChatHistoryRsp) msg.obj;
                    if (imMsgRsp != null) {
                        long hToken = imMsgRsp.token;
                        List<IMChatMessage> imMessages = null;
                        if (imMsgRsp.msglist != null && imMsgRsp.msglist.size() > 0) {
                            imMessages = new ArrayList<>(imMsgRsp.msglist.size());
                            for (PrivateChatMsg historyItem : imMsgRsp.msglist) {
                                IMChatMessage msg0 = new IMChatMessage(historyItem, userId, false);
                                imMessages.add(msg0);
                            }
                            new SaveMsgTask(context, 0, imMessages, null, getUserId()).execute();
                        }

                        if (imHistoryCallbacks != null) {
                            MessageListener2 listener = imHistoryCallbacks.remove(hToken);
                            if (listener != null) {
                                listener.onMessages(imMessages);
                            }
                        }
                    }
                    break;
                }
                // A history failure is reported as a status code.
                case 97: {
                    ChatResult histResult = (ChatResult) msg.obj;
                    if (histResult != null) {
                        ChatUtils.logInfo(TAG, "Get IMChat History msgs fail, error code: " + histResult.code);
                        if (imHistoryCallbacks != null) {
                            MessageListener2 listener = imHistoryCallbacks.remove(histResult.id);
                            if (listener != null) {
                                listener.onStatus(histResult.code);
                            }
                        }
                    }
                    break;
                }
                // History timeout (armed by loadHistoryMessages), followed by the ping round.
                case 98: {
                    ChatResult histTimeOut = (ChatResult) msg.obj;
                    if (histTimeOut != null) {
                        ChatUtils.logInfo(TAG, "Get IMChat History msgs TimeOut!!");
                        if (imHistoryCallbacks != null) {
                            MessageListener2 listener = imHistoryCallbacks.remove(histTimeOut.id);
                            if (listener != null) {
                                listener.onStatus(histTimeOut.code);
                            }
                        }
                    }

                    scheduleSendRetry();
                    break;
                }
                // Group action finished; msg.obj is the Long token from groupAction.
                case 99:
                    if (null != msg.obj) {
                        long actionId = (Long) msg.obj;
                        if (null != groupTaskCallbacks) {
                            GroupActionCallback listener = groupTaskCallbacks.remove(actionId);
                            if (null != listener) {
                                listener.onComplete();
                            }
                        }
                    }
                    break;
                case 100: {
                    ChatResult actionResult = (ChatResult) msg.obj;
                    if (actionResult != null) {
                        long actionId = actionResult.id;
                        if (groupTaskCallbacks != null) {
                            GroupActionCallback listener = groupTaskCallbacks.remove(actionId);
                            if (null != listener) {
                                listener.onFailure(actionResult.code);
                            }
                        }
                    }
                    break;
                }
                // Unread reset finished; msg.obj is the Long token from resetUnreadCount.
                case 200:
                    if (msg.obj != null) {
                        long imID = (Long) msg.obj;
                        if (imUnreadCallbacks != null) {
                            ChatUtils.logInfo(TAG, "reset All unread msg sucess");
                            ResetUnreadCallback resetListener = imUnreadCallbacks.remove(imID);
                            if (resetListener != null) {
                                resetListener.onComplete();
                            }
                        }
                    }
                    break;
                case 201: {
                    ChatResult resetImMsgResult = (ChatResult) msg.obj;
                    if (resetImMsgResult != null) {
                        ChatUtils.logInfo(TAG, "reset All unread msgs fail, error code: " + resetImMsgResult.code);
                        if (imUnreadCallbacks != null) {
                            ResetUnreadCallback resetListener = imUnreadCallbacks.remove(resetImMsgResult.id);
                            if (resetListener != null) {
                                resetListener.onFailed(resetImMsgResult.code);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Shared by loadSessionList and loadSessionListByKey and drained by cases 43 and 44.
     */
    private HashMap<Long, SessionListener> sessionCallbacks;
    /**
     * Filled by deleteSession and drained by cases 45 and 46.
     */
    private HashMap<Long, ChatSessionCallback> deleteSessionCallbacks;

    /**
     * Creates the four concurrent maps up front. The callback tables stay null until first use,
     * which is why each handler case checks for null first.
     */
    public ChatClient(Context context, long userId, String userToken) {
        this.context = context;
        this.userId = userId;
        this.userToken = userToken;
        socketClient = new ChatDispatcher(messageHandler);
        imChatMessages = new ConcurrentHashMap<Long, IMChatMessage>();
        gpChatMessages = new ConcurrentHashMap<Long, GPChatMessage>();
        imRetryMessages = new ConcurrentHashMap<Long, ChatMsgHolder>();
        groupRetryMessages = new ConcurrentHashMap<Long, GPChatRetryItem>();
    }

    /**
     * userId stays 0 and userToken null until the setters run; login() reads both when it builds
     * its LoginTask.
     */
    public ChatClient(Context context) {
        this(context, 0L, null);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * No duplicate check: a listener added twice receives every event twice.
     */
    public void addListener(ChatMessageListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<ChatMessageListener>();
        }
        listeners.add(listener);
    }

    /**
     * Starts a login, or reports the one already running; either way state 4 is set and loginToken
     * is returned. The result passes through codes 0/1, then 4/5, then 20/21, and loginCallback
     * hears only the final outcome.
     */
    public long login(StatusCallback callback) {
        if (loginConnection != null) {
            setConnectionState(4);
            return loginToken;
        }

        ChatUtils.logInfo(TAG, "login," + (callback == null ? " null" : "not null"));
        this.loginToken = ChatUtils.nextId();
        // The current session, null on the first login, goes to the LoginTask, and setUserId
        // receives loginToken, not userId.
        loginConnection = new LoginTask(context, session, socketClient, userId, userToken);
        loginConnection.setUserId(loginToken);
        this.loginCallback = callback;
        socketClient.submitTask(loginConnection);
        setConnectionState(4);

        return loginToken;
    }


    /**
     * Needs a finished login. Without one, the callback gets onFailure(loginToken, 4) and
     * ChatRemoteException is also thrown.
     */
    public void logout(LoginCallback2 callback) throws ChatRemoteException {
        if (loginResponse == null || session == null) {
            if (callback != null) {
                callback.onFailure(this.loginToken, 4);
            }
            throw new ChatRemoteException();
        }

        PingTask task = new PingTask(socketClient, session);
        task.setSeqId(this.loginToken);
        this.logoutCallback = callback;
        socketClient.submitTask(task);
        // Code 2 is the logout failure case. onSuccess(userId) is called at once, before the
        // server answers; the reply later reaches the same callback through case 11 or 2.
        socketClient.scheduleTask(task, 2);
        if (callback != null) {
            callback.onSuccess(userId);
        }
    }

    /**
     * Used for login failures so needToast can be false. It clears the send pause on every call,
     * notifies listeners only when the state actually changes, and never posts a heartbeat.
     */
    private void setConnectionState(int connectionState, boolean needToast) {
        imSendPaused = false;
        if (this.connectionState != connectionState) {
            this.connectionState = connectionState;
            if (listeners != null) {
                for (ChatMessageListener listener : listeners) {
                    listener.onStatusChanged(this.connectionState, needToast);
                }
            }
        }
    }

    /**
     * Most state changes from handler cases pass through here. Clearing imSendPaused ends any ping
     * round, and entering state 1 from another state posts a HeartBeatTask on the current session.
     * Listeners always get needToast true.
     */
    private void setConnectionState(int connectionState) {
        imSendPaused = false;
        if (this.connectionState != connectionState) {

            if (connectionState == 1) {
                HeartBeatTask heartBeatTask = new HeartBeatTask(context, socketClient, session);
                socketClient.postHeartBeat(heartBeatTask, 270000L);
            }

            this.connectionState = connectionState;
            if (listeners != null) {
                for (ChatMessageListener listener : listeners) {
                    listener.onStatusChanged(this.connectionState, true);
                }
            }
        }
    }

    /**
     * A local query that needs no session. With a null callback the task still runs, and its
     * result is dropped in case 43.
     */
    public void loadSessionList(SessionListener callback) {
        long token = ChatUtils.nextId();
        LoadSessionListTask task = new LoadSessionListTask(context, socketClient, 200, userId);
        task.setSeqId(token);
        if (null == sessionCallbacks) {
            sessionCallbacks = new HashMap<Long, SessionListener>();
        }
        if (callback != null) {
            sessionCallbacks.put(token, callback);
        }
        socketClient.submitTask(task);
    }

    /**
     * Same flow as loadSessionList, for one session id.
     */
    public void loadSessionListByKey(String sessionId, SessionListener callback) {
        long token = ChatUtils.nextId();
        LoadSessionTask task = new LoadSessionTask(context, socketClient, sessionId, userId);
        task.setSeqId(token);
        if (null == sessionCallbacks) {
            sessionCallbacks = new HashMap<Long, SessionListener>();
        }
        if (callback != null) {
            sessionCallbacks.put(token, callback);
        }
        socketClient.submitTask(task);
    }

    /**
     * The deletion result comes back as 45 (onConnected) or 46 (onDisconnected).
     */
    public void deleteSession(String sessionId, ChatSessionCallback callback) {
        long token = ChatUtils.nextId();
        DeleteSessionTask task = new DeleteSessionTask(context, socketClient, sessionId, userId);
        task.setSeqId(token);
        if (deleteSessionCallbacks == null) {
            deleteSessionCallbacks = new HashMap<Long, ChatSessionCallback>();
        }
        if (callback != null) {
            deleteSessionCallbacks.put(token, callback);
        }
        socketClient.submitTask(task);
    }

    /**
     * Treats an incoming message whose token equals a pending sendUid as this client's own send
     * echoed back: the server msgid is copied in, the message is reposted and the msgid collected.
     * Example: pending token 7 and incoming tokens 7 and 9 give a list holding only item 7's
     * msgid.
     */
    private List<Long> collectAckedMsgIds(PrivateChatMsgRsp imNewMsgRsp) {
        List<Long> ackedMsgIds = new ArrayList<Long>();
        if (imNewMsgRsp == null
                || imNewMsgRsp.msglist == null || imNewMsgRsp.msglist.size() == 0
                || imRetryMessages == null || imRetryMessages.isEmpty()) {
            return ackedMsgIds;
        }

        for (PrivateChatMsg msgItem : imNewMsgRsp.msglist) {
            ChatMsgHolder retryHolder = imRetryMessages.get(msgItem.token);
            if (retryHolder != null) {
                retryHolder.message.msgId = msgItem.msgid;
                socketClient.postImMessage(retryHolder.message);
                ackedMsgIds.add(msgItem.msgid);
            }
        }
        return ackedMsgIds;
    }


    /**
     * Unlike the overload taking PrivateChatMsg, an empty input gives an empty list. Case 75 never
     * passes a null or empty list.
     */
    private List<IMChatMessage> toImMessages(List<IMKeyMessage> keyMsgList) {
        List<IMChatMessage> msgs = new ArrayList<IMChatMessage>();
        for (IMKeyMessage item : keyMsgList) {
            IMChatMessage imChatMessage = new IMChatMessage(item, userId);
            msgs.add(imChatMessage);
        }
        return msgs;
    }

    /**
     * Calls ChatStore.failSendingMessages first, then loads up to limit recent IM and group
     * messages for historyAccount. Each is sent again with its own listener, which reports back to
     * every ChatMessageListener.
     */
    public void retryPendingMessages(long historyAccount, int limit) {
        ChatStore.failSendingMessages(context, historyAccount, userId);
        ArrayList<IMChatMessage>
                imMsgList = ChatStore.loadRecentImMessages(context, historyAccount, limit, userId);
        ArrayList<GPChatMessage>
                groupMsgList = ChatStore.loadRecentGroupMessages(context, historyAccount, limit,
                userId);

        if (imMsgList != null && !imMsgList.isEmpty()) {
            for (IMChatMessage msg : imMsgList) {
                // sessionId is two prefix characters followed by the decimal peer id: a
                // prefix plus "1001" yields 1001. A key without a numeric tail throws
                // NumberFormatException and ends the whole method.
                final long peerId = Long.parseLong(msg.sessionId.substring(2));
                // isAlarm true makes this a first send. If a holder for the same sendUid already
                // exists, the call returns -1 and nothing is sent.
                sendImMessageWithRetry(msg, peerId, true, new SendMessageListener() {
                    @Override
                    public void onSendSucceeded(long token, long msgId, String key) {
                        if (listeners == null) {
                            return;
                        }
                        for (ChatMessageListener listener : listeners) {
                            listener.onRoomMessage(peerId, token, msgId, key, true);
                        }
                    }

                    @Override
                    public void onSendFailed(long token, int code, String errorMsg) {
                        if (listeners == null) {
                            return;
                        }
                        for (ChatMessageListener listener : listeners) {
                            listener.onRoomMessage(peerId, token, 0L, null, false);
                        }
                    }
                });
            }
        }

        if (groupMsgList != null && !groupMsgList.isEmpty()) {
            for (GPChatMessage msg : groupMsgList) {
                final long groupId = msg.groupId;
                // Group resends report both success and failure through onRoomMessageFailed, told
                // apart by the last flag; a failure passes msgId 0 and a null key.
                sendGroupChatMessage(msg, new GroupSendCallback() {
                    @Override
                    public void onSendSucceeded(long sendUid, long msgId, String key) {
                        if (listeners == null) {
                            return;
                        }
                        for (ChatMessageListener listener : listeners) {
                            listener.onRoomMessageFailed(groupId, sendUid, msgId, key, true);
                        }
                    }

                    @Override
                    public void onSendFailed(long id, int code, String errMsg) {
                        if (listeners == null) {
                            return;
                        }
                        for (ChatMessageListener listener : listeners) {
                            listener.onRoomMessageFailed(groupId, id, 0L, null, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs a session. The message goes through SendReadAckTask with type argument 1001; no
     * callback is registered and no retry holder is created.
     */
    public void sendIMMessage(IMChatMessage message) throws NotConnectedException {
        if (session == null) {
            throw new NotConnectedException("Disconnect");
        }
        SendReadAckTask task = new SendReadAckTask(context, socketClient, session, message, 1001);
        long seqId = ChatUtils.nextId();
        task.setSeqId(seqId);
        socketClient.submitTask(task);
    }

    // Send IMChatMessage Ack to the Server
    public void sendImReadAck(String conversationKey, long msgId) throws NotConnectedException {
        if (session == null) {
            throw new NotConnectedException("Disconnect");
        }
        // Builds a bare message from the conversation key, parsing the characters after the first
        // two as the peer id, and sends it with type argument 1002.
        IMChatMessage msg = new IMChatMessage();
        msg.userId = Long.parseLong(conversationKey.substring(2));
        msg.msgId = msgId;
        msg.sessionId = conversationKey;
        msg.ownerUserId = this.userId;
        SendReadAckTask task = new SendReadAckTask(context, socketClient, session, msg, 1002);
        long seqId = ChatUtils.nextId();
        task.setSeqId(seqId);
        socketClient.submitTask(task);
    }

    /**
     * A local lookup with no session check; the reply comes back as 36 or 37 through
     * localHistoryCallbacks.
     */
    public void queryLocalMessages(long peerId, long msgId, int direction, MessageListener2 callback) {
        long token = ChatUtils.nextId();
        QueryMessagesTask task = new QueryMessagesTask(context, socketClient, peerId, msgId, direction, userId);
        task.setSeqId(token);
        if (localHistoryCallbacks == null) {
            localHistoryCallbacks = new HashMap<Long, MessageListener2>();
        }
        if (callback != null) {
            localHistoryCallbacks.put(token, callback);
        }
        socketClient.submitTask(task);
    }

    /**
     * Filled by loadGroupRecentSessions and drained by cases 47 to 49.
     */
    private HashMap<Long, GroupSessionCallback> groupSessionCallbacks;

    /**
     * Without a session the callback gets onFailure(4) and NotConnectedException is also thrown,
     * so the caller sees the failure twice. Otherwise the reply arrives as 47, with 49 armed as
     * the timeout.
     */
    public void loadGroupRecentSessions(long groupId, long createTime,
                                        int rows, GroupSessionCallback callback) throws NotConnectedException {

        if (session == null) {
            if (null != callback) {
                callback.onFailure(4);
            }
            throw new NotConnectedException("Disconnect");
        }

        if (groupSessionCallbacks == null) {
            groupSessionCallbacks = new HashMap<Long, GroupSessionCallback>();
        }

        long token = ChatUtils.nextId();
        ReportGroupStateTask rsTask = new ReportGroupStateTask(socketClient, session, groupId, createTime, rows);
        rsTask.setSeqId(token);
        if (callback != null) {
            groupSessionCallbacks.put(token, callback);
        }
        socketClient.submitTask(rsTask);
        socketClient.scheduleTask(rsTask, 49);
    }

    // Send GPChatMessage to Group
    public long sendGroupChatMessage(GPChatMessage msg, final GroupSendCallback callback) {
        // sendUid is the token for the retry item, the callback map and the task seq id. The first
        // call for a token installs the wrapper callback. Later calls are retries: they raise
        // retryCount, set timeoutSec and ignore their callback argument.
        long sendToken = msg.sendUid;
        GPChatRetryItem retryHolder = groupRetryMessages.get(sendToken);

        boolean isFirst = false;
        if (retryHolder == null) {
            isFirst = true;
            retryHolder = new GPChatRetryItem(msg);
            groupRetryMessages.put(sendToken, retryHolder);
            ChatUtils.logInfo(TAG, "First Send GP Msg, token:" + sendToken + ", retryTimes: " + retryHolder.retryCount);
        } else {
            retryHolder.retryCount++;
            // Delay before the next resend: retryCount 1 gives 7 seconds, 5 gives 15, and 6 or
            // more is capped at 25.
            retryHolder.timeoutSec = retryHolder.retryCount > 5 ? 25 :
                    retryHolder.retryCount * 2 + 5;
            ChatUtils.logInfo(TAG, "Retry Send GP Msg, token:" + sendToken + ", retryTimes: " + retryHolder.retryCount);
        }

        if (isFirst) {
            GroupSendCallback sendListener = new GroupSendCallback() {
                @Override
                public void onSendSucceeded(long sendUid, long msgId, String key) {
                    // Success
                    if (null != groupRetryMessages) {
                        // remove(sendUid) must still find the item, because .message is read
                        // without a null check. saveMessage stores the final state with the server
                        // msgId.
                        GPChatMessage sentMsg = groupRetryMessages.remove(sendUid).message;
                        sentMsg.isSendSuccess = true;
                        sentMsg.sendStatus = 0;
                        sentMsg.msgId = msgId;
                        sentMsg.saveMessage(context);
                        if (callback != null) {
                            callback.onSendSucceeded(sendUid, msgId, sentMsg.content);
                        }

                    }
                    ChatUtils.logInfo(TAG, "Send group Msg Step7 Send Success SaveDB & do CallBack, sendUid: " + sendUid + ", msgId: " + msgId);

                }

                @Override
                public void onSendFailed(long sendUid, int code, String key) {
                    if (null != groupRetryMessages) {
                        GPChatMessage failedMsg = groupRetryMessages.remove(sendUid).message;
                        failedMsg.isSendSuccess = false;
                        failedMsg.sendStatus = 1;
                        failedMsg.saveMessage(context);
                    }

                    if (null != callback) {
                        callback.onSendFailed(sendUid, code, key);
                    }
                    ChatUtils.logInfo(TAG, "Send group Msg Step7 Send Fail SaveDB & do CallBack, sendUid: " + sendUid);

                }
            };
            if (null == groupSendCallbacks) {
                groupSendCallbacks = new HashMap<Long, GroupSendCallback>();
            }
            groupSendCallbacks.put(sendToken, sendListener);
        }

        // When connected, the task is stored on the retry item, submitted and armed with timeout
        // code 52. Otherwise a ChatResult with code 4 is posted for this token and the state drops
        // to 2.
        if (session != null && session.isConnected()) {
            SendGroupChatMessageTask sgTask = new SendGroupChatMessageTask(context, socketClient, session, msg, groupRetryMessages);
            sgTask.setSeqId(sendToken);
            groupRetryMessages.get(sendToken).sendTask = sgTask;

            socketClient.submitTask(sgTask);
            socketClient.scheduleTask(sgTask, 52);
        } else {
            ChatResult result = new ChatResult(sendToken, 4);
            socketClient.postChatStatus(result);

            setConnectionState(2);
        }

        return sendToken;
    }

    /**
     * Reposts the stored message for each listed item whose token matches a pending group send. An
     * empty list or an empty retry map does nothing.
     */
    private void ackGroupMessages(GroupUnreadResponse msgRsp) {
        if (null == msgRsp || null == msgRsp.msgList
                || msgRsp.msgList.size() == 0
                || null == groupRetryMessages || groupRetryMessages.isEmpty()) {
            return;
        }

        for (IMGroupMessage msgItem : msgRsp.msgList) {
            GPChatRetryItem retryHolder = groupRetryMessages.get(msgItem.token);
            if (retryHolder != null) {
                socketClient.postGroupMessage(retryHolder.message);
            }
        }
    }

    /**
     * Uses the group variant of SendReadAckTask, written out in full because the unqualified name
     * resolves to the same-package class that sendIMMessage uses.
     */
    public void sendGroupReadAck(GPChatMessage msg) throws NotConnectedException {
        if (session == null) {
            throw new NotConnectedException("Disconnect");
        }

        com.ximalaya.android.xchat.groupchat.task.SendReadAckTask task = new com.ximalaya.android.xchat.groupchat.task.SendReadAckTask(context, socketClient, session, msg);
        long seqId = ChatUtils.nextId();
        task.setSeqId(seqId);
        socketClient.submitTask(task);
    }

    /**
     * A history page request over the socket. The list reply is handled by handleGroupResult in
     * case 53, and 55 is armed as the timeout.
     */
    public void loadGroupHistory(long groupId, long msgId, int count, int msgTag, boolean newToOld, GroupChatlogCallback callback)
            throws NotConnectedException {
        if (session == null) {
            if (null != callback) {
                callback.onFailure(4);
            }

            throw new NotConnectedException("Disconnect");
        }

        if (groupChatlogCallbacks == null) {
            groupChatlogCallbacks = new HashMap<Long, GroupChatlogCallback>();
        }

        long token = ChatUtils.nextId();
        SyncMessageTask clTask = new SyncMessageTask(socketClient, session, groupId, msgId,
                count, msgTag, newToOld);
        clTask.setSeqId(token);
        if (callback != null) {
            groupChatlogCallbacks.put(token, callback);
        }
        socketClient.submitTask(clTask);
        socketClient.scheduleTask(clTask, 55);
    }

    /**
     * Same flow as loadGroupHistory with its own callback map. Both arm 55, and both maps are
     * searched on every reply.
     */
    public void syncGroupMessages(long groupId, long lastMsgId, long fromUid, int myHoldTime, GroupNewChatlogCallback callback) throws
            NotConnectedException {
        if (session == null) {
            if (null != callback) {
                callback.onFailure(4);
            }
            throw new NotConnectedException("Disconnect");
        }

        if (groupNewChatlogCallbacks == null) {
            groupNewChatlogCallbacks = new HashMap<Long, GroupNewChatlogCallback>();
        }

        long token = ChatUtils.nextId();
        SyncGroupInfoTask csTask = new SyncGroupInfoTask(socketClient, session, groupId, lastMsgId, fromUid, myHoldTime);
        csTask.setSeqId(token);
        if (callback != null) {
            groupNewChatlogCallbacks.put(token, callback);
        }
        socketClient.submitTask(csTask);
        socketClient.scheduleTask(csTask, 55);
    }

    /**
     * A local group list query with no session check. The callback is registered before the task
     * is submitted, and the result comes back as 57 or 58.
     */
    public void loadGroupList(long myUid, GroupListCallback callback) {
        if (groupListCallbacks == null) {
            groupListCallbacks = new HashMap<Long, GroupListCallback>();
        }

        long token = ChatUtils.nextId();
        if (callback != null) {
            groupListCallbacks.put(token, callback);
        }
        LoadGroupListTask joinedTask = new LoadGroupListTask(context, socketClient, myUid);
        joinedTask.setSeqId(token);
        socketClient.submitTask(joinedTask);
    }

    /**
     * Saves infoList locally for uid; completion comes back as 59 with the token, failure as 60.
     */
    public void saveGroupList(long uid, List<GroupInfo> infoList, GroupListSaveCallback callback) {
        if (updateGroupListCallbacks == null) {
            updateGroupListCallbacks = new HashMap<Long, GroupListSaveCallback>();
        }
        long token = ChatUtils.nextId();
        if (callback != null) {
            updateGroupListCallbacks.put(token, callback);
        }
        SaveGroupListTask joinedTask = new SaveGroupListTask(socketClient, context, uid, infoList);
        joinedTask.setSeqId(token);
        socketClient.submitTask(joinedTask);
    }

    /**
     * Loads the stored members of groupId; results come back as 61 or 62.
     */
    public void loadGroupMembers(long groupId, GroupMemberListCallback callback) {
        if (groupMemberListCallbacks == null) {
            groupMemberListCallbacks = new HashMap<Long, GroupMemberListCallback>();
        }

        long token = ChatUtils.nextId();
        if (callback != null) {
            groupMemberListCallbacks.put(token, callback);
        }
        LoadGroupMembersTask memTask = new LoadGroupMembersTask(socketClient, context, groupId);
        memTask.setSeqId(token);
        socketClient.submitTask(memTask);
    }

    /**
     * startIdx and hasMore are passed to SaveGroupMembersTask unchanged; results come back as 63
     * or 64.
     */
    public void saveGroupMembers(List<GroupMemberInfo> infoList, long groupId, int startIdx, boolean hasMore,
                                 GroupMemberSaveCallback callback) {
        if (groupMemberUpdateCallbacks == null) {
            groupMemberUpdateCallbacks = new HashMap<Long, GroupMemberSaveCallback>();
        }
        long token = ChatUtils.nextId();
        if (callback != null) {
            groupMemberUpdateCallbacks.put(token, callback);
        }
        SaveGroupMembersTask joinedTask = new SaveGroupMembersTask(socketClient, context, infoList, groupId, startIdx, hasMore);
        joinedTask.setSeqId(token);
        socketClient.submitTask(joinedTask);
    }

    /**
     * Reads the stored status of gid; results come back as 65 or 66.
     */
    public void getGroupStatus(long gid, GroupDetailCallback callback) {
        if (groupDetailCallbacks == null) {
            groupDetailCallbacks = new HashMap<Long, GroupDetailCallback>();
        }
        long token = ChatUtils.nextId();
        if (callback != null) {
            groupDetailCallbacks.put(token, callback);
        }
        GetGroupStatusTask statusTask = new GetGroupStatusTask(socketClient, context, gid);
        statusTask.setSeqId(token);
        socketClient.submitTask(statusTask);
    }

    /**
     * Removes memberInfo through a local task; results come back as 67 or 68.
     */
    public void removeGroupMember(GroupMemberInfo memberInfo, GroupMemberSetCallback callback) {
        if (groupSetMemberCallbacks == null) {
            groupSetMemberCallbacks = new HashMap<Long, GroupMemberSetCallback>();
        }
        long token = ChatUtils.nextId();
        if (callback != null) {
            groupSetMemberCallbacks.put(token, callback);
        }

        RemoveGroupMemberTask memTask = new RemoveGroupMemberTask(socketClient, context, memberInfo);
        memTask.setSeqId(token);
        socketClient.submitTask(memTask);
    }

    /**
     * Reads stored group messages from msgId, up to limit, for this userId; results come back as
     * 69 or 70.
     */
    public void loadGroupMessages(long groupId, long msgId, int limit,
                                  GroupRecordCallback callback) {
        long token = ChatUtils.nextId();
        LoadGroupMessagesTask recordTask = new LoadGroupMessagesTask(context, socketClient, groupId, msgId, limit, userId);
        recordTask.setSeqId(token);
        if (null == groupRecordCallbacks) {
            groupRecordCallbacks = new HashMap<Long, GroupRecordCallback>();
        }
        if (callback != null) {
            groupRecordCallbacks.put(token, callback);
        }

        socketClient.submitTask(recordTask);
    }

    /**
     * Same as the overload above, with a direction argument added for LoadGroupMessagesTask.
     */
    public void loadGroupMessages(long groupId, long msgId, int limit, int direction,
                                  GroupRecordCallback callback) {
        long token = ChatUtils.nextId();
        LoadGroupMessagesTask recordTask = new LoadGroupMessagesTask(context, socketClient, groupId, msgId, limit, userId, direction);
        recordTask.setSeqId(token);
        if (null == groupRecordCallbacks) {
            groupRecordCallbacks = new HashMap<Long, GroupRecordCallback>();
        }
        if (callback != null) {
            groupRecordCallbacks.put(token, callback);
        }

        socketClient.submitTask(recordTask);
    }

    /**
     * Loads one member's record; results come back as 71 or 72.
     */
    public void loadGroupMember(long groupId, long uid, GroupSettingCallback
            callback) {
        long token = ChatUtils.nextId();
        LoadGroupMemberTask sgTask = new LoadGroupMemberTask(socketClient, context, groupId, uid);
        sgTask.setSeqId(token);
        if (null == groupSettingCallbacks) {
            groupSettingCallbacks = new HashMap<Long, GroupSettingCallback>();
        }
        if (callback != null) {
            groupSettingCallbacks.put(token, callback);
        }
        socketClient.submitTask(sgTask);
    }

    /**
     * Looks up a group id from httpId; results come back as 73 or 74.
     */
    public void getGroupId(long httpId, GroupFileCallback callback) {
        if (groupFileCallbacks == null) {
            groupFileCallbacks = new HashMap<Long, GroupFileCallback>();
        }

        long token = ChatUtils.nextId();
        if (callback != null) {
            groupFileCallbacks.put(token, callback);
        }
        GetGroupIdTask fileTask = new GetGroupIdTask(socketClient, context, httpId);
        fileTask.setSeqId(token);
        socketClient.submitTask(fileTask);
    }

    /**
     * Runs action against httpId; completion comes back as 99, failure as 100.
     */
    public void groupAction(String action, long httpId, GroupActionCallback callback) {
        if (groupTaskCallbacks == null) {
            groupTaskCallbacks = new HashMap<Long, GroupActionCallback>();
        }
        long token = ChatUtils.nextId();
        if (callback != null) {
            groupTaskCallbacks.put(token, callback);
        }
        GroupActionTask actionTask = new GroupActionTask(socketClient, context, action, httpId);
        actionTask.setSeqId(token);
        socketClient.submitTask(actionTask);
    }

    /**
     * Results come back as 84 with a requestId, or 85 with a ChatResult.
     */
    public void checkGroup(String validateMsg, long groupId, long hostServerId, GroupReadCallback callback) {
        if (groupReadCallbacks == null) {
            groupReadCallbacks = new HashMap<Long, GroupReadCallback>();
        }
        long token = ChatUtils.nextId();
        if (callback != null) {
            groupReadCallbacks.put(token, callback);
        }
        CheckGroupTask scTask = new CheckGroupTask(socketClient, context, validateMsg, groupId, hostServerId);
        scTask.setSeqId(token);
        socketClient.submitTask(scTask);
    }

    /**
     * Shares groupReadCallbacks with checkGroup. tokenSeq is only a task argument and is separate
     * from the map token.
     */
    public void updateGroupFlag(String action, int timeLimit, long tokenSeq, long groupId, GroupReadCallback callback) {
        if (groupReadCallbacks == null) {
            groupReadCallbacks = new HashMap<Long, GroupReadCallback>();
        }
        long token = ChatUtils.nextId();
        if (callback != null) {
            groupReadCallbacks.put(token, callback);
        }
        UpdateGroupFlagTask sfTask = new UpdateGroupFlagTask(socketClient, context, action, timeLimit, tokenSeq, groupId);
        sfTask.setSeqId(token);
        socketClient.submitTask(sfTask);
    }

    /**
     * One callback table per request kind, each created on first use. An entry lives from
     * registration until the matching success or failure case removes it; a reply for an unknown
     * token is dropped.
     */
    private HashMap<Long, GroupSendCallback> groupSendCallbacks;
    private HashMap<Long, GroupChatlogCallback> groupChatlogCallbacks;
    private HashMap<Long, GroupRecordCallback> groupRecordCallbacks;
    private HashMap<Long, GroupSettingCallback> groupSettingCallbacks;
    private HashMap<Long, GroupMemberSetCallback> groupSetMemberCallbacks;
    private HashMap<Long, GroupDetailCallback> groupDetailCallbacks;
    private HashMap<Long, GroupMemberSaveCallback> groupMemberUpdateCallbacks;
    private HashMap<Long, GroupMemberListCallback> groupMemberListCallbacks;
    private HashMap<Long, GroupListCallback> groupListCallbacks;
    private HashMap<Long, GroupReadCallback> groupReadCallbacks;
    private HashMap<Long, GroupFileCallback> groupFileCallbacks;
    private HashMap<Long, GroupActionCallback> groupTaskCallbacks;
    private HashMap<Long, GroupListSaveCallback> updateGroupListCallbacks;
    private HashMap<Long, GroupNewChatlogCallback> groupNewChatlogCallbacks;
    /**
     * Pending group sends keyed by sendUid. The map is passed into SendGroupChatMessageTask and
     * read by cases 51, 52, 53 and 56.
     */
    private ConcurrentHashMap<Long, GPChatRetryItem> groupRetryMessages;
    /**
     * Shared with the ReceiveTask started in case 4.
     */
    private Map<Long, GPChatMessage> gpChatMessages;

    /**
     * Handles both list results (GroupUnreadResponse) and single results (NotifyUnreadResponse). The token is
     * tried in both the history and the new-message callback maps, and each callback is removed
     * before it is called.
     */
    public void handleGroupResult(Message msg) {
        if (msg.obj instanceof GroupUnreadResponse) {
            GroupUnreadResponse msgRsp = (GroupUnreadResponse) msg.obj;
            Long token = msgRsp.token;
            if (msgRsp.resultCode == ResultCode.RESULT_CODE_OK) {
                // An OK response with no items reports an empty list to the callbacks.
                List<GPChatMessage> msgs = new ArrayList<GPChatMessage>();
                if (msgRsp.msgList != null) {
                    for (IMGroupMessage msgItem : msgRsp.msgList) {
                        GPChatMessage item = new GPChatMessage(msgItem, userId);
                        msgs.add(item);
                    }
                }
                if (!msgs.isEmpty()) {
                    // Saving runs on an AsyncTask, so the callbacks below can run before the rows
                    // are stored.
                    new SaveMsgTask(context, 1, null, msgs, getUserId()).execute();
                }
                if (groupChatlogCallbacks != null) {
                    GroupChatlogCallback callback = groupChatlogCallbacks.remove(token);
                    if (callback != null) {
                        ChatUtils.logInfo(TAG, "get group history chatlog success!");
                        callback.onSuccess(msgs);
                    }
                }

                if (groupNewChatlogCallbacks != null) {
                    GroupNewChatlogCallback callback = groupNewChatlogCallbacks.remove(token);
                    if (callback != null) {
                        ChatUtils.logInfo(TAG, "get group new chatlog success!");
                        callback.onSuccess(msgs);
                    }
                }

            } else {
                int errCode = ErrorCodeMapper.toErrorCode(msgRsp.resultCode);
                if (groupChatlogCallbacks != null) {
                    GroupChatlogCallback callback = groupChatlogCallbacks.remove(token);
                    if (callback != null) {
                        ChatUtils.logInfo(TAG, "get group history chatlog Fail, errCode: " + errCode);
                        callback.onFailure(errCode);
                    }

                }
                if (groupNewChatlogCallbacks != null) {
                    GroupNewChatlogCallback callback = groupNewChatlogCallbacks.remove(token);
                    if (callback != null) {
                        ChatUtils.logInfo(TAG, "get group new chatlog success!");
                        callback.onFailure(errCode);
                    }
                }
            }
        } else if (msg.obj instanceof NotifyUnreadResponse) {
            NotifyUnreadResponse msgRsp = (NotifyUnreadResponse) msg.obj;
            // Also prints the response to standard output.
            System.out.print(msgRsp.toString());
            Long token = msgRsp.token;
            if (msgRsp.resultCode == ResultCode.RESULT_CODE_OK) {
                // The single-result path sizes the list from msgList without a null check, and
                // saves each message synchronously on the main thread.
                List<GPChatMessage> msgs = new ArrayList<GPChatMessage>(msgRsp.msgList.size());
                for (IMGroupMessage item : msgRsp.msgList) {
                    GPChatMessage msg0 = new GPChatMessage(item, userId);
                    msg0.saveMessage(context);
                    // Type 1 messages also set the stored state of session "gp" plus groupId to 1.
                    if (msg0.msgType == 1) {
                        ChatStore.updateSessionGroupState(context, "gp" + msg0.groupId, 1, userId);
                    }
                    msgs.add(msg0);
                }

                if (groupChatlogCallbacks != null) {
                    GroupChatlogCallback callback = groupChatlogCallbacks.remove(token);
                    if (callback != null) {
                        ChatUtils.logInfo(TAG, "get group history single chatlog success!");
                        callback.onSuccess(msgs);
                    }
                }
                if (groupNewChatlogCallbacks != null) {
                    GroupNewChatlogCallback callback = groupNewChatlogCallbacks.remove(token);
                    if (callback != null) {
                        ChatUtils.logInfo(TAG, "get group new chatlog single success!");
                        callback.onSuccess(msgs);
                    }
                }
            } else {
                int errCode = ErrorCodeMapper.toErrorCode(msgRsp.resultCode);
                if (groupChatlogCallbacks != null) {
                    GroupChatlogCallback callback = groupChatlogCallbacks.remove(token);
                    if (callback != null) {
                        ChatUtils.logInfo(TAG, "get group history chatlog single Fail, errCode: " + errCode);
                        callback.onFailure(errCode);
                    }
                }
                if (groupNewChatlogCallbacks != null) {
                    GroupNewChatlogCallback callback = groupNewChatlogCallbacks.remove(token);
                    if (callback != null) {
                        ChatUtils.logInfo(TAG, "get group new chatlog single Fail, errCode: " + errCode);
                        callback.onFailure(errCode);
                    }
                }
            }
        } else {
            // Any other payload is only logged; callbacks for its token stay registered.
            ChatUtils.logInfo(TAG, "get group history chatlog Fail, errCode: 6");
        }
    }

    /**
     * Set by case 93 and cleared by cases 94 and 95 and by every setConnectionState call. While it
     * is set, scheduleSendRetry does nothing.
     */
    private boolean imSendPaused = false;
    /**
     * Pending IM sends keyed by sendUid. Each holder carries retryCount, timeoutCount, state,
     * timeoutSeconds and its send task. Entries leave through the send wrapper or through
     * saveImMessage.
     */
    private Map<Long, ChatMsgHolder> imRetryMessages;
    /**
     * Shared with the ReceiveTask started in case 4.
     */
    private final Map<Long, IMChatMessage> imChatMessages;

    /**
     * Filled by queryLocalMessages and drained by cases 36 and 37.
     */
    private HashMap<Long, MessageListener2>
            localHistoryCallbacks;
    /**
     * Holds the wrappers from sendImMessageWithRetry, keyed by sendUid, for cases 90 and 91.
     */
    private HashMap<Long, SendMessageListener> imSendCallbacks;
    /**
     * Filled by loadHistoryMessages and drained by cases 96 to 98.
     */
    private HashMap<Long, MessageListener2>
            imHistoryCallbacks;
    /**
     * Filled by sendSyncRequest and drained by cases 75 to 77.
     */
    private HashMap<Long, KeyMsgCallback> imKeyMsgCallbacks;
    /**
     * Filled by loadOfflineMessages and drained only in handleImMsgRsp.
     */
    private HashMap<Long, LoginMsgCallback> imLoginCallbacks;
    /**
     * Shared by saveImMessage and deleteRemoteImMessage for cases 78 to 82.
     */
    private HashMap<Long, DeleteMsgCallback> imDeleteCallbacks;
    /**
     * Filled by queryNewImMessages and drained by handleImMsgRsp and cases 87 and 88.
     */
    private HashMap<Long, NewMsgCallback> imNewMsgCallbacks;
    /**
     * Filled by resetUnreadCount and drained by cases 200 and 201.
     */
    private HashMap<Long, ResetUnreadCallback> imUnreadCallbacks;
    /**
     * Age limit in milliseconds for a pending IM send, measured from message.time in
     * scheduleSendRetry. 360000 ms is six minutes.
     */
    private long imSendTimeoutMillis = 360000L;

    /**
     * Fetches messages from the larger of lastAckedMsgId and the highest stored msgId. Example:
     * lastAckedMsgId 120 with 150 stored asks from 150; lastAckedMsgId 200 with 150 stored asks
     * from 200.
     */
    public void loadOfflineMessages(long lastAckedMsgId, LoginMsgCallback callback)
            throws NotConnectedException {
        if (session == null) {
            throw new NotConnectedException("Disconnect exception");
        }

        final long refToken = ChatUtils.nextId();
        if (null == imLoginCallbacks) {
            imLoginCallbacks = new HashMap<Long, LoginMsgCallback>();
        }
        if (callback != null) {
            imLoginCallbacks.put(refToken, callback);
        }

        long maxMsgId = ChatStore.loadMaxImMsgId(context, userId);
        long timestamp = lastAckedMsgId;
        if (lastAckedMsgId <= maxMsgId) {
            timestamp = maxMsgId;
        }

        LoadOfflineMsgTask showTask = new LoadOfflineMsgTask(context,
                socketClient, userId, session, timestamp);
        showTask.setSeqId(refToken);
        socketClient.submitTask(showTask);
        // The reply arrives as 86 and reaches the callback through handleImMsgRsp.
        socketClient.scheduleTask(showTask, 88);
    }

    /**
     * New-message fetch from fromId. The reply (86) has this client's own echoes filtered out
     * before it reaches the callback.
     */
    public void queryNewImMessages(long fromId, NewMsgCallback callback) throws NotConnectedException {
        if (session == null) {
            throw new NotConnectedException("Disconnect exception");
        }

        long token = ChatUtils.nextId();
        if (null == imNewMsgCallbacks) {
            imNewMsgCallbacks = new HashMap<Long, NewMsgCallback>();
        }
        if (callback != null) {
            imNewMsgCallbacks.put(token, callback);
        }

        LoadNewMsgTask showTask = new LoadNewMsgTask(context, socketClient, userId, session, fromId);
        showTask.setSeqId(token);
        socketClient.submitTask(showTask);
        socketClient.scheduleTask(showTask, 88);
    }

    /**
     * A token is looked up first as a new-message request and then as an offline load. A match in
     * the first map returns before the second map is tried.
     */
    private void handleImMsgRsp(PrivateChatMsgRsp imMsgRsp, List<Long> ackedMsgIds) {
        if (imMsgRsp == null || imMsgRsp.msglist == null) {
            return;
        }

        Long token = imMsgRsp.token;
        List<PrivateChatMsg> keyMsgList = imMsgRsp.msglist;
        List<PrivateChatMsg> newMsgList = new ArrayList<PrivateChatMsg>();

        for (PrivateChatMsg msgItem : keyMsgList) {
            if (!ackedMsgIds.contains(msgItem.msgid)) {
                newMsgList.add(msgItem);
            }
        }

        if (imNewMsgCallbacks != null) {
            NewMsgCallback callback = imNewMsgCallbacks.remove(token);
            if (callback != null) {
                // retcode is unboxed and mapped to a ResultCode, so a null retcode throws.
                ResultCode retcode = ResultCode.fromValue(imMsgRsp.retcode.intValue());
                if (ResultCode.RESULT_CODE_OK == retcode) {
                    // With echoes left out, messages are converted with markRead false and saved
                    // on a background task. onLoaded gets the first message's msgId, or null and 0
                    // when nothing is left.
                    List<IMChatMessage> msgs = toImMessages(newMsgList, false);
                    if (msgs == null || msgs.isEmpty()) {
                        callback.onLoaded(null, 0L);
                    } else {
                        new SaveMsgTask(context, 0, msgs, null, getUserId()).execute();
                        callback.onLoaded(msgs, msgs.get(0).msgId);
                    }
                    ChatUtils.logInfo(TAG, "Get new imchat msg success!");
                } else {
                    int errCode = ErrorCodeMapper.toErrorCode(retcode);
                    callback.onFailed(errCode, "");

                    ChatUtils.logInfo(TAG, "Get new imchat msg fail, error code: " + retcode);
                }

                return;
            }
        }

        if (imLoginCallbacks != null) {
            LoginMsgCallback callback = imLoginCallbacks.remove(token);
            if (callback != null) {
                ResultCode retcode = ResultCode.fromValue(imMsgRsp.retcode.intValue());
                if (ResultCode.RESULT_CODE_OK == retcode) {
                    // The offline path keeps every item, echoes included, marks them read, and
                    // saves them synchronously before calling the callback.
                    List<IMChatMessage> msgs = toImMessages(keyMsgList, true);
                    if (msgs == null || msgs.isEmpty()) {
                        callback.onMessagesReceived(null, 0L);
                    } else {
                        ChatStore.saveImMessages(context, msgs);
                        callback.onMessagesReceived(msgs, msgs.get(0).msgId);
                    }
                    ChatUtils.logInfo(TAG, "Login load new imchat msg Success!");
                } else {
                    int errCode = ErrorCodeMapper.toErrorCode(retcode);
                    callback.onError(errCode, "");

                    ChatUtils.logInfo(TAG, "Login load new imchat msg fail, error code: " + retcode);
                }
            }
        }
    }

    /**
     * handleImMsgRsp tests the result for null as well as for empty, because null comes back for
     * null or empty input.
     */
    private List<IMChatMessage> toImMessages(List<PrivateChatMsg> keyMsgList, boolean markRead) {
        List<IMChatMessage> msgs = new ArrayList<IMChatMessage>();
        if (keyMsgList != null && !keyMsgList.isEmpty()) {
            for (PrivateChatMsg item : keyMsgList) {
                IMChatMessage imChatMessage = new IMChatMessage(item, userId, markRead);
                msgs.add(imChatMessage);
            }
        } else {
            msgs = null;
        }
        return msgs;
    }

    /**
     * Three modes: isAlarm true with no holder is a first send, and isAlarm false with a holder is
     * a retry; any other combination returns -1 without sending. msgId is passed to
     * SendImMessageTask, and the listener is used only on a first send.
     */
    public long sendImMessageWithRetry(IMChatMessage message, long msgId, boolean isAlarm,
                                       final SendMessageListener listener) {
        long sendToken = message.sendUid;
        ChatMsgHolder retryHolder = imRetryMessages.get(sendToken);

        boolean isFirst = false;
        if (isAlarm && retryHolder == null) {
            isFirst = true;
            retryHolder = new ChatMsgHolder(message);
            imRetryMessages.put(sendToken, retryHolder);
            ChatUtils.logInfo(TAG, "First Send IM Msg, token:" + sendToken + ", retryTimes: " + retryHolder.retryCount);
        } else if (!isAlarm && retryHolder != null) {
            // Out of retries: retryCount becomes 100 and error code 6 is posted. A later failure
            // for this token then meets retryCount >= 10 in case 91.
            if (retryHolder.retryCount >= 10) {
                ChatUtils.logInfo(TAG, "Send IM Msg Fail ,Stop retry, token:" + sendToken + ", retryTimes: " + retryHolder.retryCount + ", timeOut: " + retryHolder.timeoutCount);
                retryHolder.retryCount = 100;
                ChatResult result = new ChatResult(sendToken, 6);
                socketClient.postPrivateChatSendError(result);
                return sendToken;
            }
            // retryCount grows only while in state 1, so retries made while disconnected do not
            // use up the 10 attempts. timeoutSeconds follows the group rule: count 2 gives 9
            // seconds, and a count above 5 gives 25.
            if (connectionState == 1) {
                retryHolder.retryCount++;
            }

            retryHolder.timeoutSeconds = retryHolder.retryCount > 5 ?
                    25 : retryHolder.retryCount * 2 + 5;
            ChatUtils.logInfo(TAG, "Retry Send IM Msg, token:" + sendToken + ", retryTimes: " + retryHolder.retryCount);
        } else {
            return -1L;
        }

        if (isFirst) {
            // Wrapper stored under the message token. It removes the retry holder and saves the
            // final state: visible with the server msgId on success, hidden with sendStatus 1 on
            // failure. Then it calls the caller's listener. The holder must still be in
            // imRetryMessages when this runs, because remove(token).message is read without a null
            // check.
            SendMessageListener sendListener = new SendMessageListener() {
                @Override
                public void onSendSucceeded(long token, long msgId, String key) {
                    // Success
                    if (null != imRetryMessages) {
                        IMChatMessage sentMsg = imRetryMessages.remove(token).message;
                        sentMsg.isSendSuccess = true;
                        sentMsg.sendStatus = 0;
                        sentMsg.msgId = msgId;
                        sentMsg.saveMessage(context);

                        if (listener != null) {
                            listener.onSendSucceeded(token, msgId, sentMsg.content);
                        }
                    }
                }

                @Override
                public void onSendFailed(long token, int code, String key) {
                    if (null != imRetryMessages) {
                        IMChatMessage failedMsg = imRetryMessages.remove(token).message;
                        failedMsg.isSendSuccess = false;
                        failedMsg.sendStatus = 1;
                        failedMsg.saveMessage(context);
                    }

                    if (null != listener) {
                        listener.onSendFailed(token, code, key);
                    }
                }
            };
            if (null == imSendCallbacks) {
                imSendCallbacks = new HashMap<Long, SendMessageListener>();
            }
            imSendCallbacks.put(sendToken, sendListener);
        }

        // When connected, the task is stored on the holder so case 94 can re-arm it, then
        // submitted and armed with timeout code 92.
        if (session != null && session.isConnected()) {
            SendImMessageTask sgTask = new SendImMessageTask(context, socketClient, session, imRetryMessages, msgId, message);
            sgTask.setSeqId(sendToken);
            imRetryMessages.get(sendToken).sendTask = sgTask;

            socketClient.submitTask(sgTask);
            socketClient.scheduleTask(sgTask, 92);
        } else {
            ChatResult result = new ChatResult(sendToken, 4);
            socketClient.postPrivateChatSendError(result);
            long currentUserId = getUserId();
            String netType = "";
            int operator = -1;
            String imChatMessageJson = "";
            // Any exception while collecting network details or serialising leaves the message
            // JSON and the network type empty; operator keeps whatever value was set before the
            // exception.
            try {
                netType = NetworkType.getNetWorkType(context).getName();
                operator = NetworkType.getOperator(context);
                imChatMessageJson = new Gson().toJson(message);
            } catch (Exception e) {
                e.printStackTrace();
                imChatMessageJson = "";
                netType = "";
            }
            String logContent = "XChatSocketError uid = " + currentUserId + ", token = ***, netType = "
                    + netType + ", operator(0中国移动|1中国联通|2中国电信) = " + operator + " ImChatMessage = " + imChatMessageJson;
            ChatUtils.sendMonitorLog("XChatSocketError", logContent);

            setConnectionState(2);
        }

        return sendToken;
    }

    /**
     * Socket history request. Without a session, onStatus(4) is called and the exception is thrown
     * as well. The reply comes back as 96 or 97, with 98 as the timeout.
     */
    public void loadHistoryMessages(long sinceId, long conversationUid, int limit, MessageListener2 callback)
            throws NotConnectedException {
        if (session == null) {
            if (callback != null) {
                callback.onStatus(4);
            }

            throw new NotConnectedException("Disconnect");
        }

        if (imHistoryCallbacks == null) {
            imHistoryCallbacks = new HashMap<Long, MessageListener2>();
        }
        long token = ChatUtils.nextId();
        MessageSendTask hsTask = new MessageSendTask(socketClient, session, sinceId, conversationUid, limit);
        hsTask.setSeqId(token);
        if (callback != null) {
            imHistoryCallbacks.put(token, callback);
        }
        socketClient.submitTask(hsTask);
        socketClient.scheduleTask(hsTask, 98);
    }

    /**
     * Requests pending key messages: the reply comes as 75, failure as 76, timeout as 77.
     */
    public void sendSyncRequest(KeyMsgCallback callback) throws NotConnectedException {
        if (session == null) {
            if (null != callback) {
                callback.onFailed(4);
            }
            throw new NotConnectedException("Disconnect");
        }

        if (imKeyMsgCallbacks == null) {
            imKeyMsgCallbacks = new HashMap<Long, KeyMsgCallback>();
        }

        long token = ChatUtils.nextId();
        LoadKeyMsgTask csTask = new LoadKeyMsgTask(context, socketClient, userId, session);
        csTask.setSeqId(token);
        if (callback != null) {
            imKeyMsgCallbacks.put(token, callback);
        }
        socketClient.submitTask(csTask);
        socketClient.scheduleTask(csTask, 77);
    }

    /**
     * No session check: a null session is handed straight to SendKeyMsgAckTask, and no callback is
     * kept.
     */
    public void sendReadKeyAck(long msgId, long peerId) {
        SendKeyMsgAckTask task = new SendKeyMsgAckTask(context, socketClient, session, msgId, peerId);
        long seqId = ChatUtils.nextId();
        task.setSeqId(seqId);
        socketClient.submitTask(task);
    }

    /**
     * Saves locally through SaveImMessageTask, which reports through imDeleteCallbacks as 78 or
     * 79. The retry holder is dropped right after submitting, which ends retries for that sendUid.
     */
    public void saveImMessage(IMChatMessage message, boolean needRetry, DeleteMsgCallback callback) {
        long token = ChatUtils.nextId();
        SaveImMessageTask msgSelection = new SaveImMessageTask(context, socketClient, session, message, needRetry);
        msgSelection.setSeqId(token);
        if (null == imDeleteCallbacks) {
            imDeleteCallbacks = new HashMap<Long, DeleteMsgCallback>();
        }
        if (null != callback) {
            imDeleteCallbacks.put(token, callback);
        }

        socketClient.submitTask(msgSelection);

        // Delete the Retry Message
        if (imRetryMessages != null) {
            imRetryMessages.remove(message.sendUid);
        }
    }

    /**
     * The peer id is parsed from the sessionId after its first two characters. deleteAll passes 0
     * in place of msgId as the first id, while msgId is still passed last. The reply comes as 80,
     * failure as 81, timeout as 82.
     */
    public void deleteRemoteImMessage(IMChatMessage message, boolean deleteAll, DeleteMsgCallback callback) throws NotConnectedException {
        if (session == null) {
            if (null != callback) {
                callback.onFailed(4);
            }
            throw new NotConnectedException("Disconnect");
        }

        long token = ChatUtils.nextId();
        DeleteRemoteMsgTask msgSelection = new DeleteRemoteMsgTask(context, socketClient, session, session.getUserId(),
                Long.parseLong(message.sessionId.substring(2)), deleteAll ? 0L :
                message.msgId, message.msgId);
        msgSelection.setSeqId(token);
        if (null == imDeleteCallbacks) {
            imDeleteCallbacks = new HashMap<Long, DeleteMsgCallback>();
        }
        if (null != callback) {
            imDeleteCallbacks.put(token, callback);
        }

        socketClient.submitTask(msgSelection);
        socketClient.scheduleTask(msgSelection, 82);
    }

    /**
     * The session is only checked, not passed to ResetUnreadTask; results come back as 200 or 201.
     */
    public void resetUnreadCount(long imID, ResetUnreadCallback callback) throws NotConnectedException {
        if (session == null) {
            if (callback != null) {
                callback.onFailed(4);
            }
            throw new NotConnectedException("Disconnect");
        }

        long token = ChatUtils.nextId();
        ResetUnreadTask rpTask = new ResetUnreadTask(context, socketClient, imID);
        rpTask.setSeqId(token);
        if (null == imUnreadCallbacks) {
            imUnreadCallbacks = new HashMap<Long, ResetUnreadCallback>();
        }
        if (null != callback) {
            imUnreadCallbacks.put(token, callback);
        }
        socketClient.submitTask(rpTask);
    }

    /**
     * Runs from the timeout cases 52, 88, 92 and 98. If code 93 is already queued, or a pause is
     * in force, it returns at once, so only one ping round runs at a time. Code 93 pauses IM
     * sending and sends a ping. The pause ends in case 94 or 95, or in any setConnectionState
     * call. The scan that follows fails pending IM sends that are too old. With
     * imSendTimeoutMillis at 360000, a message whose time is more than six minutes back gets
     * retryCount 100 and result code 6.
     */
    private synchronized void scheduleSendRetry() {
        if (messageHandler.hasMessages(93) || imSendPaused) {
            return;
        }

        // Code 93 is queued before the scan, so hasMessages(93) blocks a second round that starts
        // before the handler runs this one.
        messageHandler.sendEmptyMessage(93);
        long currentTime = System.currentTimeMillis();
        if (imRetryMessages == null || imRetryMessages.isEmpty()) {
            return;
        }

        for (Long key : imRetryMessages.keySet()) {
            ChatMsgHolder retryHolder = imRetryMessages.get(key);
            // Age is measured from message.time. With the limit at 360000, a message stamped
            // 400000 before now is failed, while one 300000 old is kept. The holder stays in the
            // map.
            if (currentTime - retryHolder.message.time > imSendTimeoutMillis) {
                ChatUtils.logInfo(TAG, "Send IM Msg Fail ,Stop retry, token:" + key + ", retryTimes: " + retryHolder.retryCount + ", timeOut: " + retryHolder.timeoutCount);
                retryHolder.retryCount = 100;
                ChatResult result = new ChatResult(key, 6);
                socketClient.postPrivateChatSendError(result);
            }
        }

    }

    /**
     * Pings on the current session and arms code 95 with a delay of 10000; case 94 or 95 ends the
     * round.
     */
    private void sendRetryPing() {
        long token = ChatUtils.nextId();
        ImPingTask rpTask = new ImPingTask(context, socketClient, session);
        rpTask.setSeqId(token);
        socketClient.submitTask(rpTask);
        socketClient.scheduleTaskWithDelay(rpTask, 95, 10000L);
    }

    /**
     * Static, so it keeps no reference to ChatClient and works only from the context, lists and
     * userId captured at construction. execute() runs saveMessages on an AsyncTask worker.
     */
    private static class SaveMsgTask extends AsyncTask<String, Integer, String> {
        private Context context;

        private int taskType;
        private List<IMChatMessage> imMessages;
        private List<GPChatMessage> groupMessages;
        private long userId;

        public SaveMsgTask(Context context, int type, List<IMChatMessage> msgs,
                           List<GPChatMessage> grpMsgs, long userId) {
            this.context = context;
            this.taskType = type;
            this.imMessages = msgs;
            this.groupMessages = grpMsgs;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(String... params) {
            return saveMessages(params);
        }

        protected String saveMessages(String... params) {
            // Task type 0 saves IM messages, 1 saves group messages
            if (taskType == 0) {
                if (imMessages != null && imMessages.size() > 0) {
                    ChatStore.saveImMessages(context, imMessages);
                }
            } else if (1 == taskType) {
                if (null != groupMessages && groupMessages.size() > 0) {
                    ChatStore.saveGroupMessages(groupMessages, context);

                    // After a group save, session rows keyed "gp" plus groupId are updated per
                    // message: type 134 sets state 2, type 129 from this userId sets state 0, and
                    // type 135 whose userId differs from ownerUserId sets the billboard.
                    for (GPChatMessage msg : groupMessages) {
                        if (msg.msgType == 134) {
                            ChatStore.updateSessionGroupState(context, "gp" + msg.groupId, 2, userId);
                        }

                        if (msg.msgType == 129
                                && msg.userId == userId) {
                            ChatStore.updateSessionGroupState(context, "gp" + msg.groupId, 0, userId);
                        }

                        if (msg.msgType == 135
                                && msg.userId != msg.ownerUserId) {
                            ChatStore.setSessionBillBoard(context, "gp" + msg.groupId, userId);
                        }
                    }
                }
            } else {
                // Any task type other than 0 or 1 is only logged, and nothing is saved.
                ChatUtils.logInfo(TAG, "Save Msg Task Happen Exception, TaskType is Wrong!");
            }
            return null;
        }
    }
}

/*
 * Bridges background work and a single Android Handler. Tasks run on a two-thread pool, and each
 * outcome they report becomes a Handler message whose what field is a fixed integer code and whose
 * obj is the payload. A request that expects a server reply can be registered in pendingTasks
 * together with a delayed timeout runnable. When a reply or error carrying the same token or id is
 * posted, removePendingTask drops the entry and cancels that runnable before the message is sent.
 * If nothing arrives in time, the runnable posts a ChatResult under the code chosen at scheduling.
 */
package com.ximalaya.android.xchat;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.im.message.ChatMsgDeleteRsp;
import app.im.message.Heartbeat;
import app.im.message.LogoutRsp;
import app.group.GroupSessionRsp;
import app.group.GroupUnreadResponse;
import app.group.NotifyUnreadResponse;
import app.im.IMKeyMessage;
import app.im.IMKeyMessageRsp;
import app.message.MessageNotification;
import app.message.ResultCode;
import app.im.privatechat.proto.PrivateChatHistoryRsp;
import app.im.privatechat.proto.PrivateChatMsgError;
import app.im.privatechat.proto.PrivateChatMsgRsp;
import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.groupchat.task.CheckGroupTask;
import com.ximalaya.android.xchat.groupchat.task.GetGroupIdTask;
import com.ximalaya.android.xchat.groupchat.task.GetGroupStatusTask;
import com.ximalaya.android.xchat.groupchat.task.LoadGroupListTask;
import com.ximalaya.android.xchat.groupchat.task.LoadGroupMemberTask;
import com.ximalaya.android.xchat.groupchat.task.LoadGroupMembersTask;
import com.ximalaya.android.xchat.groupchat.task.LoadGroupMessagesTask;
import com.ximalaya.android.xchat.model.IMChatMessage;
import com.ximalaya.android.xchat.heartbeat.HeartBeatTask;
import com.ximalaya.android.xchat.session.LoadSessionListTask;
import app.net.message.AnchorCongratulationsNotify;
import app.net.message.ExperienceUpdate;
import app.net.message.KickNotify;
import app.net.message.LoginResponse;
import app.net.message.RoomJoinResponse;
import app.net.message.RoomLeaveResponse;
import app.net.message.RoomMessageNotify;
import app.net.message.RoomMessageRsp;
import app.net.room.RoomRequestRsp;
import app.net.message.UserJoinRoomNotify;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ChatDispatcher {
    private final static String TAG = ChatUtils.logTagOf(ChatDispatcher.class);
    /**
     * Every outgoing message and every delayed runnable goes through this one instance, so
     * obtainMessage, postDelayed and removeCallbacks all act on the same queue and results and
     * timeouts are handled in order on its looper.
     */
    private Handler handler;
    private ThreadPoolExecutor executor;
    private String threadName;
    /**
     * Names each pool thread after threadName when it is set, otherwise XChat, so both pool
     * threads carry the same name.
     */
    private ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, (threadName == null) ? "XChat" : threadName);
        }
    };
    /**
     * Keyed by a task's sequence id. Entries are written by scheduleTask on the caller's thread
     * and removed both by the posting threads and by the timeout runnable on the handler thread,
     * which is why a concurrent map is used.
     */
    private Map<Long, PendingTask> pendingTasks;

    public ChatDispatcher(Handler handler) {
        this.handler = handler;
        // Core and maximum size are both 2 and the queue is unbounded, so at most two tasks run at
        // once and further submissions wait in order instead of being rejected. The zero
        // keep-alive has no effect because no thread above the core size is ever created.
        executor = new ThreadPoolExecutor(2, 2,
                0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        pendingTasks = new ConcurrentHashMap<>();
    }

    /**
     * Tasks shown here report back by calling this dispatcher's post methods from the pool thread
     * that runs them.
     */
    public void submitTask(BaseTask task) {
        if (executor != null) {
            executor.submit(task);
        }
    }

    /**
     * Code 0 carries an address. Like most posters here, this method is synchronized on the
     * dispatcher, so postings and pending removals from several threads do not interleave.
     */
    public synchronized void postAddress(ChatAddress address) {
        handler.sendMessage(handler.obtainMessage(0, address));
    }


    public synchronized void postResult(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(1, result));
    }

    /**
     * Cancels the timeout registered under the reply's token, if it has not yet run, before
     * posting code 11.
     */
    public synchronized void postLogoutRsp(LogoutRsp rsp) {
        removePendingTask(rsp.token);
        handler.sendMessage(handler.obtainMessage(11, rsp));
    }

    /**
     * Code 2 is the id-matched form of code 1: the result's id is used as the sequence id of a
     * scheduled task whose timeout is cancelled.
     */
    public synchronized void postResultWithId(ChatResult result) {
        removePendingTask(result.id);
        handler.sendMessage(handler.obtainMessage(2, result));
    }

    public synchronized void postStop() {
        handler.sendMessage(handler.obtainMessage(4));
    }

    public synchronized void postClosed(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(5, result));
    }

    /**
     * Clears only the entry under the fixed key -1, not the given id. The id is boxed into a Long
     * as the object of code 20.
     */
    public synchronized void postIdRemoval(long id) {
        removePendingTask(-1);
        handler.sendMessage(handler.obtainMessage(20, id));
    }

    /**
     * The result always has id -1, and its message stays the empty default unless non-empty text
     * is given. For example, postErrorResult(7, null) posts id -1, code 7, message "" under code
     * 21.
     */
    public synchronized void postErrorResult(int errorCode, String message) {
        removePendingTask(-1);
        ChatResult result = new ChatResult(-1, errorCode);
        if (!TextUtils.isEmpty(message)) {
            result.message = message;
        }
        handler.sendMessage(handler.obtainMessage(21, result));
    }

    public synchronized void postReset() {
        handler.sendMessage(handler.obtainMessage(22));
    }

    /**
     * The int is boxed into an Integer in obj rather than placed in arg1, so the receiver must
     * read obj.
     */
    public synchronized void postCode(int code) {
        handler.sendMessage(handler.obtainMessage(23, code));
    }

    /**
     * Not synchronized, unlike most posters here; it touches no pending entry and only hands the
     * update to the handler as code 111.
     */
    protected void postExperienceUpdate(ExperienceUpdate user) {
        handler.sendMessage(handler.obtainMessage(111, user));
    }

    /**
     * Reached from QueryMessagesTask on a pool thread; no pending entry is cleared for local
     * queries.
     */
    public synchronized void postMessageListResult(QueryMessagesTask.MessageListResult result) {
        handler.sendMessage(handler.obtainMessage(36, result));
    }

    public synchronized void postMessageListError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(37, result));
    }

    public synchronized void postSessionListResult(LoadSessionListTask.SessionListResult result) {
        handler.sendMessage(handler.obtainMessage(43, result));
    }

    public synchronized void postSessionListError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(44, result));
    }

    /**
     * The long session id is boxed into obj, so the receiver reads it as a Long.
     */
    public synchronized void postSessionIdResult(long sessionId) {
        handler.sendMessage(handler.obtainMessage(45, sessionId));
    }

    public synchronized void postSessionIdError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(46, result));
    }

    /**
     * Unlike postLoginError, a successful login response clears no pending entry.
     */
    public synchronized void postLoginResponse(LoginResponse loginResp) {
        handler.sendMessage(handler.obtainMessage(26, loginResp));
    }

    public synchronized void postLoginError(ChatResult result) {
        removePendingTask(result.id);
        handler.sendMessage(handler.obtainMessage(27, result));
    }

    /**
     * Clears the entry under the fixed key -2 whatever the response holds, so it cancels only a
     * join task scheduled with sequence id -2.
     */
    public synchronized void postRoomJoinResponse(RoomJoinResponse joinRoom) {
        removePendingTask(-2l);
        handler.sendMessage(handler.obtainMessage(28, joinRoom));
    }

    /**
     * Follows the same pattern with the fixed key -3 for leaving a room.
     */
    public synchronized void postRoomLeaveRsp(RoomLeaveResponse leaveRoom) {
        removePendingTask(-3l);
        handler.sendMessage(handler.obtainMessage(31, leaveRoom));
    }

    /**
     * The pending entry is matched by the response's requestId.
     */
    public synchronized void postRoomRequestRsp(RoomRequestRsp roomReqRsp) {
        removePendingTask(roomReqRsp.requestId);
        handler.sendMessage(handler.obtainMessage(32, roomReqRsp));

    }

    public synchronized void postRoomMessageNotify(RoomMessageNotify recvMessage) {
        handler.sendMessage(handler.obtainMessage(34, recvMessage));
    }

    public synchronized void postKickNotify(KickNotify kickNotify) {
        handler.sendMessage(handler.obtainMessage(38, kickNotify));
    }

    public synchronized void postRoomMessageRsp(RoomMessageRsp roomMessageRsp) {
        // A room code of its own: 47 is the group session reply, which the client casts to
        // GroupSessionRsp.
        handler.sendMessage(handler.obtainMessage(33, roomMessageRsp));
    }

    /**
     * Not synchronized and clears no pending entry; it only forwards the notification as code 110.
     */
    protected void postUserJoinRoomNotify(UserJoinRoomNotify userJoinRoomNotify) {
        handler.sendMessage(handler.obtainMessage(110, userJoinRoomNotify));
    }

    /**
     * Not synchronized either; it forwards the notification as code 112 without touching
     * pendingTasks.
     */
    public void postAnchorNotify(AnchorCongratulationsNotify notify) {
        handler.sendMessage(handler.obtainMessage(112, notify));
    }

    public synchronized void postGroupSessionRsp(GroupSessionRsp groupSessionRsp) {
        removePendingTask(groupSessionRsp.token);
        handler.sendMessage(handler.obtainMessage(47, groupSessionRsp));
    }

    public synchronized void postGroupSendError(ChatResult result) {
        removePendingTask(result.id);
        handler.sendMessage(handler.obtainMessage(48, result));
    }

    /**
     * The pending entry is looked up by the sender's uid, so a timeout is cancelled here only if
     * its task was scheduled with that uid as its sequence id.
     */
    public synchronized void postGroupMessage(GPChatMessage message) {
        removePendingTask(message.sendUid);
        handler.sendMessage(handler.obtainMessage(50, message));
    }

    public synchronized void postChatStatus(ChatResult result) {
        removePendingTask(result.id);
        handler.sendMessage(handler.obtainMessage(51, result));
    }

    public synchronized void postGroupUnread(GroupUnreadResponse message) {
        removePendingTask(message.token);
        handler.sendMessage(handler.obtainMessage(53, message));
    }

    /**
     * Shares code 53 with postGroupUnread, so the receiver has to tell the two apart by the
     * object's type, GroupUnreadResponse or NotifyUnreadResponse.
     */
    public synchronized void postNotifyUnread(NotifyUnreadResponse message) {
        removePendingTask(message.token);
        handler.sendMessage(handler.obtainMessage(53, message));
    }

    public synchronized void postGroupReadError(ChatResult result) {
        removePendingTask(result.id);
        handler.sendMessage(handler.obtainMessage(54, result));
    }

    public synchronized void postGroupNotifyMessage(MessageNotification message) {
        handler.sendMessage(handler.obtainMessage(56, message));
    }

    /**
     * None of the group posters from here through postGroupDismissError touch pendingTasks. Each
     * result code is followed by its error code, for example 57 and 58, or 99 and 100.
     */
    public synchronized void postGroupListResult(LoadGroupListTask.Result result) {
        handler.sendMessage(handler.obtainMessage(57, result));
    }

    public synchronized void postGroupListError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(58, result));
    }

    /**
     * The group id is boxed into a Long in obj.
     */
    public synchronized void postGroupInfoResult(long groupId) {
        handler.sendMessage(handler.obtainMessage(59, groupId));
    }

    public synchronized void postGroupInfoError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(60, result));
    }

    public synchronized void postGroupMembersResult(LoadGroupMembersTask.Result result) {
        handler.sendMessage(handler.obtainMessage(61, result));
    }

    public synchronized void postGroupMembersError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(62, result));
    }

    public synchronized void postGroupMemberChangeResult(long result) {
        handler.sendMessage(handler.obtainMessage(63, result));
    }

    public synchronized void postGroupMemberChangeError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(64, result));
    }

    public synchronized void postGroupStatusResult(GetGroupStatusTask.Result result) {
        handler.sendMessage(handler.obtainMessage(65, result));
    }

    public synchronized void postGroupStatusError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(66, result));
    }

    public synchronized void postGroupUpdateResult(long result) {
        handler.sendMessage(handler.obtainMessage(67, result));
    }

    public synchronized void postGroupUpdateError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(68, result));
    }

    public synchronized void postGroupMemberResult(LoadGroupMemberTask.Result result) {
        handler.sendMessage(handler.obtainMessage(71, result));
    }

    public synchronized void postGroupMemberError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(72, result));
    }

    public synchronized void postGroupMessagesResult(LoadGroupMessagesTask.Result result) {
        handler.sendMessage(handler.obtainMessage(69, result));
    }

    public synchronized void postGroupMessagesError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(70, result));
    }

    public synchronized void postGroupIdResult(GetGroupIdTask.Result result) {
        handler.sendMessage(handler.obtainMessage(73, result));
    }

    public synchronized void postGroupIdError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(74, result));
    }

    public synchronized void postGroupCheckResult(CheckGroupTask.Result result) {
        handler.sendMessage(handler.obtainMessage(84, result));
    }

    public synchronized void postGroupCheckError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(85, result));
    }

    public synchronized void postGroupDismissed(long groupId) {
        handler.sendMessage(handler.obtainMessage(99, groupId));
    }

    public synchronized void postGroupDismissError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(100, result));
    }

    /**
     * The key reply clears its pending entry by token. The unsolicited key message posted as code
     * 83 below clears nothing.
     */
    public synchronized void postImKeyRsp(IMKeyMessageRsp message) {
        removePendingTask(message.token);
        handler.sendMessage(handler.obtainMessage(75, message));
    }

    public synchronized void postImKeyMessage(IMKeyMessage imKeyMessage) {
        handler.sendMessage(handler.obtainMessage(83, imKeyMessage));
    }

    public synchronized void postImKeyError(ChatResult result) {
        removePendingTask(result.id);
        handler.sendMessage(handler.obtainMessage(76, result));
    }

    /**
     * The peer uid is boxed into a Long as the object of code 78.
     */
    public synchronized void postChatKeysResult(long peerUid) {
        handler.sendMessage(handler.obtainMessage(78, peerUid));
    }

    public synchronized void postChatKeysError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(79, result));
    }

    /**
     * The pending entry is matched by the reply's uniqueId.
     */
    public synchronized void postChatMsgDeleteRsp(ChatMsgDeleteRsp message) {
        removePendingTask(message.uniqueId);
        handler.sendMessage(handler.obtainMessage(80, message));
    }

    public synchronized void postImNewMsgError(ChatResult result) {
        removePendingTask(result.id);
        handler.sendMessage(handler.obtainMessage(87, result));
    }

    public synchronized void postChatMsgDeleteError(ChatResult result) {
        removePendingTask(result.id);
        handler.sendMessage(handler.obtainMessage(81, result));
    }

    /**
     * Waits interval milliseconds on the handler's looper, then hands the task to the pool, so the
     * heartbeat itself runs on a pool thread rather than the handler thread. The logged hash code
     * tells repeated posts of the same task apart.
     */
    public void postHeartBeat(@NonNull final HeartBeatTask task, long interval) {
        ChatUtils.logInfo(TAG, "post heart beat task, HeartBeat hashCode:" + task.hashCode());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.submit(task);
            }
        }, interval);

    }

    // A response arrived in time, so its pending timeout is cancelled.
    private void removePendingTask(long token) {
        // Removing the entry and then calling removeCallbacks undoes what scheduleTask set up. If
        // the entry is missing, because it already timed out or was never scheduled, nothing
        // happens and the caller still sends its message.
        PendingTask pendingTask = pendingTasks.remove(token);
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask.timeoutRunnable);
        }
    }

    /**
     * Registers the task under its sequence id and posts the timeout 5000 ms later. The entry must
     * exist before the matching response is posted; otherwise removePendingTask finds nothing and
     * the timeout still fires. messageCode becomes the what of the timeout result.
     */
    public void scheduleTask(BaseTask task, int messageCode) {
        PendingTask pendingTask = new PendingTask(task, messageCode, this);
        pendingTasks.put(task.getSeqId(), pendingTask);
        handler.postDelayed(pendingTask.timeoutRunnable, 5000);
    }

    /**
     * Works like scheduleTask but takes a caller-chosen delay in milliseconds.
     */
    public void scheduleTaskWithDelay(BaseTask task, int messageCode, long delay) {
        PendingTask pendingTask = new PendingTask(task, messageCode, this);
        pendingTasks.put(task.getSeqId(), pendingTask);
        handler.postDelayed(pendingTask.timeoutRunnable, delay);
    }

    /**
     * A successful send is reported as code 86. Send failures arrive instead as code 91 through
     * the two private-chat error posters below.
     */
    public synchronized void postPrivateChatMsgRsp(PrivateChatMsgRsp privateChatMsgRsp) {
        removePendingTask(privateChatMsgRsp.token);
        handler.sendMessage(handler.obtainMessage(86, privateChatMsgRsp));
    }

    public synchronized void postLowPriorityNotify(MessageNotification message) {
        handler.sendMessage(handler.obtainMessage(89, message));
    }

    /**
     * Like postGroupMessage, the pending entry is looked up by the sender's uid.
     */
    public synchronized void postImMessage(IMChatMessage imChatMessage) {
        removePendingTask(imChatMessage.sendUid);
        handler.sendMessage(handler.obtainMessage(90, imChatMessage));
    }


    /**
     * Builds the result keyed by the failed request's token and marks it for resend. The server
     * text replaces the empty default only when present.
     */
    public synchronized void postPrivateChatError(PrivateChatMsgError error) {
        removePendingTask(error.token);
        // The server's raw error number is converted to a ResultCode and then mapped to a local
        // error code through ErrorCodeMapper.
        ResultCode serverReturnCode = ResultCode.fromValue(error.errnum);
        ChatResult result = new ChatResult(error.token, ErrorCodeMapper.toErrorCode(serverReturnCode));
        result.resend = true;
        if (error.errmsg != null && !TextUtils.isEmpty(error.errmsg)) {
            result.message = error.errmsg;
        }
        handler.sendMessage(handler.obtainMessage(91, result));

    }

    /**
     * Shares code 91 with postPrivateChatError but posts the caller's result unchanged, without
     * setting resend.
     */
    public synchronized void postPrivateChatSendError(ChatResult chatResult) {
        removePendingTask(chatResult.id);
        handler.sendMessage(handler.obtainMessage(91, chatResult));
    }

    /**
     * Pairs with MessageSendTask: the reply's token is the task's sequence id, so this cancels
     * that request's pending timeout.
     */
    public synchronized void postPrivateChatHistory(PrivateChatHistoryRsp response) {
        removePendingTask(response.token);
        handler.sendMessage(handler.obtainMessage(96, response));
    }

    public synchronized void postHistoryError(ChatResult result) {
        removePendingTask(result.id);
        handler.sendMessage(handler.obtainMessage(97, result));
    }

    /**
     * Only the token is used here; code 94 is posted without an object.
     */
    public synchronized void postHeartbeat(Heartbeat heartbeat) {
        removePendingTask(heartbeat.token);
        handler.sendMessage(handler.obtainMessage(94));

    }


    /**
     * Uses the same codes 84 and 85 as the group check posters, so the receiver handles both
     * through one path.
     */
    public synchronized void postUpdateGroupFlagResult(CheckGroupTask.Result result) {
        handler.sendMessage(handler.obtainMessage(84, result));
    }

    public synchronized void postUpdateGroupFlagError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(85, result));

    }

    /**
     * The long is boxed into obj for code 200; errors go out as 201.
     */
    public synchronized void postClearHistoryResult(long l) {
        handler.sendMessage(handler.obtainMessage(200, l));

    }

    public synchronized void postClearHistoryError(ChatResult result) {
        handler.sendMessage(handler.obtainMessage(201, result));

    }

    // Sends a timeout result for the task unless its response removes this entry first.
    static class PendingTask {

        /**
         * Kept so the timeout can read the task's sequence id and class name when it fires.
         */
        private BaseTask task;
        private ChatDispatcher owner;
        /**
         * The what code the timeout result is posted under.
         */
        public int messageCode;
        public Runnable timeoutRunnable;

        public PendingTask(BaseTask task, int messageCode, ChatDispatcher owner) {
            this.task = task;
            this.messageCode = messageCode;
            this.owner = owner;
            // Built once per pending task, so removeCallbacks can match the exact runnable
            // instance the scheduler posted.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Drops its own entry first, so a reply arriving afterwards finds nothing to
                    // cancel and just posts its message.
                    owner.pendingTasks.remove(PendingTask.this.task.getSeqId());
                    // Uses result code 0 and the task's sequence id as id, so the receiver can
                    // match the timeout to its request.
                    final ChatResult result = new ChatResult(PendingTask.this.task.getSeqId(), 0);
                    // The actual delay is whatever scheduleTask or scheduleTaskWithDelay was given.
                    result.message = PendingTask.this.task.getClass().getSimpleName()
                            + "，ERROR_TIMEOUT，超时时间(单位：秒) = 5";
                    // Posted on the owning dispatcher's handler, with the code chosen when the
                    // task was scheduled.
                    owner.handler.sendMessage(owner.handler.obtainMessage(PendingTask.this.messageCode, result));
                }
            };
        }
    }
}

/*
 * Runs a read loop on the shared connection for as long as it reports connected, taking one
 * decoded message per pass and passing it by concrete type to the matching listener callback. A
 * few types also act on the connection itself: a login kick resets listener state and closes it,
 * and an OK logout response closes it before the loop condition is checked again. Group acks
 * become ChatResults keyed by their token, and message notifications are routed by message type.
 * Read errors decide whether the loop goes on: I/O and unexpected exceptions close the connection
 * and post code 2, while not-connected and frame errors are only logged.
 */
package com.ximalaya.android.xchat;

import android.content.Context;
import android.text.TextUtils;

import app.group.GroupSessionRsp;
import app.group.GroupUnreadResponse;
import app.group.IMGroupMessageAck;
import app.group.NotifyUnreadResponse;
import app.im.IMKeyMessage;
import app.im.IMKeyMessageRsp;
import app.im.message.ChatMsgDeleteRsp;
import app.im.message.Heartbeat;
import app.im.message.LoginKickNotify;
import app.im.message.LoginResponse;
import app.im.message.LogoutRsp;
import app.im.privatechat.proto.PrivateChatHistoryRsp;
import app.im.privatechat.proto.PrivateChatMsgError;
import app.im.privatechat.proto.PrivateChatMsgRsp;
import app.message.MessageNotification;
import app.message.MsgType;
import app.message.ResultCode;
import app.net.message.AnchorCongratulationsNotify;
import app.net.message.ExperienceUpdate;
import app.net.message.KickNotify;
import app.net.room.RoomRequestRsp;
import app.net.message.RoomJoinResponse;
import app.net.message.RoomLeaveResponse;
import app.net.message.RoomMessageNotify;
import app.net.message.RoomMessageRsp;
import app.net.message.UserJoinRoomNotify;

import com.squareup.wire.Message;
import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.model.IMChatMessage;

import java.io.IOException;
import java.util.Map;

/**
 * 数据接收
 */
public class ReceiveTask extends BaseTask {

    private static final String TAG = ChatUtils.logTagOf(ReceiveTask.class);
    private final Map<Long, IMChatMessage> imMessages;
    private final Map<Long, GPChatMessage> groupMessages;
    private ChatConnection connection;
    private final Context context;

    public ReceiveTask(Context context, ChatDispatcher dispatcher, ChatConnection connection,
                       Map<Long, IMChatMessage> imMessages, Map<Long, GPChatMessage> groupMessages) {
        super(dispatcher);
        this.context = context;
        this.connection = connection;
        // The maps are stored as given, so this task and its creator share the same instances.
        this.imMessages = imMessages;
        this.groupMessages = groupMessages;
    }

    @Override
    public void run() {
        // The condition is checked again after each message and after each handled exception, so a
        // close made inside the loop is seen on the next pass.
        while (connection.isConnected()) {
            try {
                ChatUtils.logInfo(TAG, "Read task is working");
                // A message that matches none of the types below, null included, falls through
                // every branch and is dropped.
                Message message = connection.receive();
                // The checks run in order and only the first matching type is dispatched.
                if (message instanceof RoomJoinResponse) {
                    listener.postRoomJoinResponse((RoomJoinResponse) message);
                } else if (message instanceof RoomLeaveResponse) {
                    listener.postRoomLeaveRsp((RoomLeaveResponse) message);
                } else if (message instanceof RoomRequestRsp) {
                    listener.postRoomRequestRsp((RoomRequestRsp) message);
                } else if (message instanceof RoomMessageNotify) {
                    listener.postRoomMessageNotify((RoomMessageNotify) message);
                } else if (message instanceof KickNotify) {
                    listener.postKickNotify((KickNotify) message);
                } else if (message instanceof RoomMessageRsp) {
                    listener.postRoomMessageRsp((RoomMessageRsp) message);
                } else if (message instanceof UserJoinRoomNotify) {
                    listener.postUserJoinRoomNotify((UserJoinRoomNotify) message);
                } else if (message instanceof ExperienceUpdate) {
                    listener.postExperienceUpdate((ExperienceUpdate) message);
                } else if (message instanceof AnchorCongratulationsNotify) {
                    listener.postAnchorNotify((AnchorCongratulationsNotify) message);
                } else if (message instanceof LoginResponse) {
                    LoginResponse lr = (LoginResponse) message;
                    if (lr.resultCode == ResultCode.RESULT_CODE_OK) {
                        // An OK login response posts removal of id 0; any other result code posts
                        // error code 6 with the code's string form.
                        listener.postIdRemoval(0L);
                    } else {
                        listener.postErrorResult(6, lr.resultCode.toString());
                    }
                } else if (message instanceof LoginKickNotify) {
                    // The reset is posted before the connection is closed, so listeners learn of
                    // the kick even though reading then stops.
                    listener.postReset();
                    connection.close();
                } else if (message instanceof LogoutRsp) {
                    LogoutRsp lr = (LogoutRsp) message;
                    // Only an OK logout closes the connection, but the response is posted to the
                    // listener either way.
                    if (lr.resultCode == ResultCode.RESULT_CODE_OK) {
                        connection.close();
                    }
                    listener.postLogoutRsp((LogoutRsp) message);
                } else if (message instanceof GroupSessionRsp) {
                    listener.postGroupSessionRsp((GroupSessionRsp) message);
                } else if (message instanceof IMGroupMessageAck) {
                    //处理群发消息响应
                    IMGroupMessageAck ack = (IMGroupMessageAck) message;
                    // The ack token becomes the result id and its result code is mapped through
                    // ErrorCodeMapper; a non-empty msg is also set as the result message.
                    ChatResult chatResult = new ChatResult(ack.token,
                            ErrorCodeMapper.toErrorCode(ack.resultCode));
                    if (!(ack.msg == null || TextUtils.isEmpty(ack.msg))) {
                        chatResult.message = ack.msg;
                    }
                    listener.postChatStatus(chatResult);
                } else if (message instanceof GroupUnreadResponse) {
                    listener.postGroupUnread((GroupUnreadResponse) message);
                } else if (message instanceof NotifyUnreadResponse) {
                    listener.postNotifyUnread((NotifyUnreadResponse) message);
                } else if (message instanceof IMKeyMessageRsp) {
                    listener.postImKeyRsp((IMKeyMessageRsp) message);
                } else if (message instanceof IMKeyMessage) {
                    listener.postImKeyMessage((IMKeyMessage) message);
                } else if (message instanceof ChatMsgDeleteRsp) {
                    listener.postChatMsgDeleteRsp((ChatMsgDeleteRsp) message);
                } else if (message instanceof PrivateChatMsgRsp) {
                    listener.postPrivateChatMsgRsp((PrivateChatMsgRsp) message);
                    ChatUtils.logInfo(TAG, "Receive IMPrivateChatMsgRsp !");
                } else if (message instanceof PrivateChatMsgError) {
                    listener.postPrivateChatError((PrivateChatMsgError) message);
                    ChatUtils.logInfo(TAG, "Receive IMPrivateChatMsgError !");
                } else if (message instanceof PrivateChatHistoryRsp) {
                    //获取历史消息
                    listener.postPrivateChatHistory((PrivateChatHistoryRsp) message);
                    ChatUtils.logInfo(TAG, "Receive IMPrivateChatHistoryRsp !");
                } else if (message instanceof MessageNotification) {
                    ChatUtils.logInfo(TAG, "Receive MessageNotification");
                    MessageNotification messageNotification = (MessageNotification) message;
                    GPChatMessage chatMessage = groupMessages.get(messageNotification.token);
                    // Group, group-admin, single-notify and key types go to the group notification
                    // path, and single chat goes to the low-priority path; any other type is only
                    // logged.
                    if (messageNotification.msgType == MsgType.MSG_TYPE_GROUP
                            || messageNotification.msgType == MsgType.MSG_TYPE_GROUP_ADMIN
                            || messageNotification.msgType == MsgType.MSG_TYPE_SINGLE_NOTIFY
                            || messageNotification.msgType == MsgType.MSG_TYPE_KEY) {
                        listener.postGroupNotifyMessage(messageNotification);
                        ChatUtils.logInfo(TAG, "Receive MessageNotification");
                    } else if (messageNotification.msgType == MsgType.MSG_TYPE_CHAT_SINGLE) {
                        listener.postLowPriorityNotify(messageNotification);
                        ChatUtils.logInfo(TAG, "Receive MessageNotification As New IM msg Notify!");
                    }
                } else if (message instanceof Heartbeat) {
                    //接收心跳信息
                    listener.postHeartbeat((Heartbeat) message);
                    ChatUtils.logInfo(TAG, "Receive IMHeartbeat to prove Net OK!");
                }
            } catch (NotConnectedException e) {
                // A not-connected error only logs, and the loop goes on while the connection still
                // reports connected.
                e.printStackTrace();
                ChatUtils.logInfo(TAG, "Read task happen exception: " + e.toString());
            } catch (IOException e) {
                // An I/O failure closes the connection and posts code 2 for the listener.
                e.printStackTrace();
                connection.close();
                listener.postCode(2);
                ChatUtils.logInfo(TAG, "Read task happen exception: " + e.toString());
            } catch (FrameException e) {
                // A bad frame is logged and skipped without closing, so reading continues with the
                // next frame.
                e.printStackTrace();
                ChatUtils.logInfo(TAG, "Read task happen exception: " + e.toString());
            } catch (Exception e) {
                // Any other exception is handled like an I/O failure: the connection is closed and
                // code 2 is posted.
                e.printStackTrace();
                ChatUtils.logInfo(TAG, "Read task happen exception: " + e.toString());
                connection.close();
                listener.postCode(2);
            }
        }
    }
}

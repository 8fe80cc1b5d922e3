/*
 * Receiver for chat events: acks by seqId, room messages and their failures, IM chat messages, IM
 * and group notifications, disconnection, and changes of a numbered status flag.
 */
package com.ximalaya.android.xchat;

import com.ximalaya.android.xchat.groupchat.model.GroupChatMsgNotify;
import com.ximalaya.android.xchat.imchat.model.ImChatMsgNotify;
import com.ximalaya.android.xchat.model.IMChatMessage;

public interface ChatMessageListener {
    void onAck(long seqId);

    void onRoomMessage(long msgId, long seq, long ts, String content, boolean shouldDispatchToWeb);

    void onRoomMessageFailed(long msgId, long seq, long ts, String errorCode, boolean failedBroadcast);

    void onChatMessage(IMChatMessage msg);

    void onImNotify(ImChatMsgNotify notify);

    void onGroupNotify(GroupChatMsgNotify notify);

    void onDisconnected();

    void onStatusChanged(int status, boolean value);
}

/*
 * Holds one group chat message in public fields and moves it between processes as a Parcelable.
 * One constructor fills it from a server IMGroupMessage for a given owner. The Parcel constructor
 * and writeToParcel mirror each other field by field, and CREATOR exposes the read side.
 * saveMessage hands the object to ChatStore.saveGroupMessage together with a Context.
 */
package com.ximalaya.android.xchat.groupchat.model;

import android.content.Context;

import app.group.IMGroupMessage;

import com.ximalaya.android.xchat.db.ChatStore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group chat message; field names follow the columns of tb_xchat_group_chat_msg.
 */
public class GPChatMessage implements Parcelable {
    public long userId;
    public long groupId;
    public long msgId;
    public int msgType;
    public int groupMsgType;
    public long time;
    public String content;
    public boolean isRead;
    public int sendStatus;
    public boolean isSendSuccess;
    public long sendUid;
    public String sessionId;
    public boolean isAtMe;
    public boolean isAtAll;
    public boolean isGetGift;
    public boolean isVoiceListened;
    public boolean isRetreat;
    public long ownerUserId;

    public GPChatMessage() {
    }

    /**
     * A message from the server; the owner's own messages count as read.
     */
    public GPChatMessage(IMGroupMessage proto, long ownerUserId) {
        // Fields this constructor does not set, such as sendUid, sendStatus and the at, gift,
        // voice and retreat flags, keep the Java defaults 0, false or null.
        userId = proto.userId;
        groupId = proto.groupId;
        // A null msgId from the server becomes 0 instead of failing on unboxing.
        msgId = proto.msgId != null ? proto.msgId : 0;
        msgType = proto.msgType;
        groupMsgType = proto.groupmsgtype;
        // seconds to milliseconds, as IMChatMessage does
        time = proto.time != null ? proto.time * 1000L : 0;
        content = proto.msgContent;
        // With ownerUserId 7, a proto userId of 7 gives true and a userId of 8 gives false.
        isRead = userId == ownerUserId;
        // Messages built from server data are treated as sent successfully.
        isSendSuccess = true;
        // The session key is gp followed by the group id; for example, group 42 gives gp42.
        sessionId = "gp" + groupId;
        this.ownerUserId = ownerUserId;
    }

    public boolean isTextMessage() {
        // Only msgType 1 counts as text.
        return msgType == 1;
    }

    public void saveMessage(Context context) {
        ChatStore.saveGroupMessage(context, this);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Each boolean is one byte, and any
     * nonzero value means true.
     */
    protected GPChatMessage(Parcel in) {
        userId = in.readLong();
        groupId = in.readLong();
        msgId = in.readLong();
        msgType = in.readInt();
        groupMsgType = in.readInt();
        time = in.readLong();
        content = in.readString();
        isRead = in.readByte() != 0;
        sendStatus = in.readInt();
        isSendSuccess = in.readByte() != 0;
        sendUid = in.readLong();
        sessionId = in.readString();
        isAtMe = in.readByte() != 0;
        isAtAll = in.readByte() != 0;
        isGetGift = in.readByte() != 0;
        isVoiceListened = in.readByte() != 0;
        isRetreat = in.readByte() != 0;
        ownerUserId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads back in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(groupId);
        dest.writeLong(msgId);
        dest.writeInt(msgType);
        dest.writeInt(groupMsgType);
        dest.writeLong(time);
        dest.writeString(content);
        // Booleans go out as a single byte, 1 or 0, because the Parcel constructor decodes bytes.
        dest.writeByte(isRead ? (byte) 1 : (byte) 0);
        dest.writeInt(sendStatus);
        dest.writeByte(isSendSuccess ? (byte) 1 : (byte) 0);
        dest.writeLong(sendUid);
        dest.writeString(sessionId);
        dest.writeByte(isAtMe ? (byte) 1 : (byte) 0);
        dest.writeByte(isAtAll ? (byte) 1 : (byte) 0);
        dest.writeByte(isGetGift ? (byte) 1 : (byte) 0);
        dest.writeByte(isVoiceListened ? (byte) 1 : (byte) 0);
        dest.writeByte(isRetreat ? (byte) 1 : (byte) 0);
        dest.writeLong(ownerUserId);
    }

    /**
     * Readers such as Parcel.createTypedArrayList use CREATOR to rebuild messages; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<GPChatMessage> CREATOR = new Creator<GPChatMessage>() {
        @Override
        public GPChatMessage createFromParcel(Parcel source) {
            return new GPChatMessage(source);
        }

        @Override
        public GPChatMessage[] newArray(int size) {
            return new GPChatMessage[size];
        }
    };
}

/*
 * Copies the sender id, group id, message id and time of a MessageNotification into a Parcelable
 * so they can cross a process boundary. The Parcel constructor reads the four longs back in the
 * order writeToParcel writes them.
 */
package com.ximalaya.android.xchat.groupchat.model;

import app.message.MessageNotification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding the ids of a group MessageNotification, like ImChatMsgNotify.
 */
public class GroupChatMsgNotify implements Parcelable {
    public long senderId;
    public long groupId;
    public long msgId;
    public long time;

    public GroupChatMsgNotify() {
    }

    public GroupChatMsgNotify(MessageNotification notification) {
        senderId = notification.senderId;
        // The notification's receiverId is what this class exposes as groupId.
        groupId = notification.receiverId;
        msgId = notification.msgId;
        time = notification.time;
    }

    protected GroupChatMsgNotify(Parcel in) {
        // All four values are longs, so swapping two reads or writes would mix up ids without any
        // error.
        senderId = in.readLong();
        groupId = in.readLong();
        msgId = in.readLong();
        time = in.readLong();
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
        dest.writeLong(senderId);
        dest.writeLong(groupId);
        dest.writeLong(msgId);
        dest.writeLong(time);
    }

    /**
     * Used by Parcel readers to rebuild instances; newArray only allocates.
     */
    public static final Creator<GroupChatMsgNotify> CREATOR = new Creator<GroupChatMsgNotify>() {
        @Override
        public GroupChatMsgNotify createFromParcel(Parcel source) {
            return new GroupChatMsgNotify(source);
        }

        @Override
        public GroupChatMsgNotify[] newArray(int size) {
            return new GroupChatMsgNotify[size];
        }
    };
}

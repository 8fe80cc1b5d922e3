/*
 * Holds one group session reported by the server, with its group id, newest and last-read message
 * ids, and message type, and moves it across processes as a Parcelable. It is built either from
 * the proto GroupSessionInfo or from a Parcel, in the order writeToParcel uses.
 */
package com.ximalaya.android.xchat.groupchat.model;

import app.message.GroupSessionInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group session as the server reports it: the newest and the last read message id.
 */
public class GroupRecentSessionInfo implements Parcelable {
    public long groupId;
    public long maxMsgId;
    public long readMsgId;
    public int groupMsgType;

    public GroupRecentSessionInfo() {
    }

    public GroupRecentSessionInfo(GroupSessionInfo info) {
        groupId = info.groupId;
        maxMsgId = info.maxMsgId;
        // The ids are copied as reported, and nothing here checks how readMsgId relates to
        // maxMsgId.
        readMsgId = info.readMsgId;
        // The proto's groupmsgtype becomes groupMsgType.
        groupMsgType = info.groupmsgtype;
    }

    protected GroupRecentSessionInfo(Parcel in) {
        // Reads three longs, then an int, matching the write order.
        groupId = in.readLong();
        maxMsgId = in.readLong();
        readMsgId = in.readLong();
        groupMsgType = in.readInt();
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
        dest.writeLong(groupId);
        dest.writeLong(maxMsgId);
        dest.writeLong(readMsgId);
        dest.writeInt(groupMsgType);
    }

    /**
     * CREATOR rebuilds instances for Parcel readers; newArray only allocates.
     */
    public static final Creator<GroupRecentSessionInfo> CREATOR = new Creator<GroupRecentSessionInfo>() {
        @Override
        public GroupRecentSessionInfo createFromParcel(Parcel source) {
            return new GroupRecentSessionInfo(source);
        }

        @Override
        public GroupRecentSessionInfo[] newArray(int size) {
            return new GroupRecentSessionInfo[size];
        }
    };
}

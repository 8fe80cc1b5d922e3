/*
 * Holds one group member's uid, group id, avatar, role, VIP flag, app name and name in the group,
 * and passes them between processes as a Parcelable. Reads and writes use one fixed field order.
 */
package com.ximalaya.android.xchat.groupchat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One member of a group, as the local store keeps it.
 */
public class GroupMemberInfo implements Parcelable {
    public long uid;
    public long groupId;
    public String avatar;
    public int roleType;
    public boolean isVip;
    public String appName;
    public String nameInGroup;

    public GroupMemberInfo() {
    }

    /**
     * Reads two longs, a string, an int, a byte and two strings, in the order writeToParcel writes
     * them.
     */
    protected GroupMemberInfo(Parcel in) {
        uid = in.readLong();
        groupId = in.readLong();
        avatar = in.readString();
        roleType = in.readInt();
        // The VIP flag comes back from a single byte, and any nonzero value counts as true,
        // matching the 1 or 0 that writeToParcel writes.
        isVip = in.readByte() != 0;
        appName = in.readString();
        nameInGroup = in.readString();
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
        dest.writeLong(uid);
        dest.writeLong(groupId);
        dest.writeString(avatar);
        dest.writeInt(roleType);
        dest.writeByte(isVip ? (byte) 1 : (byte) 0);
        dest.writeString(appName);
        dest.writeString(nameInGroup);
    }

    /**
     * CREATOR is used by Parcel readers to rebuild members; newArray only allocates.
     */
    public static final Creator<GroupMemberInfo> CREATOR = new Creator<GroupMemberInfo>() {
        @Override
        public GroupMemberInfo createFromParcel(Parcel source) {
            return new GroupMemberInfo(source);
        }

        @Override
        public GroupMemberInfo[] newArray(int size) {
            return new GroupMemberInfo[size];
        }
    };
}

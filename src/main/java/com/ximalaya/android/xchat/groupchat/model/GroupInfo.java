/*
 * Holds one group's id, name, intro, cover path and four int attributes, and carries them across
 * processes as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.ximalaya.android.xchat.groupchat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One group of the signed-in user, as the local store keeps it.
 */
public class GroupInfo implements Parcelable {
    public long groupId;
    public String groupName;
    public String groupIntro;
    public String coverPath;
    public int openType;
    public int memberCount;
    public int roleType;
    public int infoVersion;

    public GroupInfo() {
    }

    /**
     * The layout is one long, three strings, then four ints. A string written as null by
     * writeString reads back as null.
     */
    protected GroupInfo(Parcel in) {
        groupId = in.readLong();
        groupName = in.readString();
        groupIntro = in.readString();
        coverPath = in.readString();
        // The four ints are positional only, so the order openType, memberCount, roleType,
        // infoVersion must match writeToParcel.
        openType = in.readInt();
        memberCount = in.readInt();
        roleType = in.readInt();
        infoVersion = in.readInt();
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
        dest.writeString(groupName);
        dest.writeString(groupIntro);
        dest.writeString(coverPath);
        dest.writeInt(openType);
        dest.writeInt(memberCount);
        dest.writeInt(roleType);
        dest.writeInt(infoVersion);
    }

    /**
     * CREATOR is the entry point Parcel readers use to rebuild a GroupInfo; newArray only
     * allocates an empty array.
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}

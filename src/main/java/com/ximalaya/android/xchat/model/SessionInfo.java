package com.ximalaya.android.xchat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One conversation list entry, passed between components as a Parcelable.
 */
public class SessionInfo implements Parcelable {

    public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel source) {
            return new SessionInfo(source);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };
    /** 会话ID */
    public long sessionId;
    //会话类型
    public int sessionType;
    //会话状态
    public int status;
    public int level;
    /** 未读消息条数 */
    public int unreadCount;
    public int flags;
    /** 最新一条消息的时间 */
    public long lastMsgTime;
    /** 会话创建时间  */
    public long createTime;
    /** 会话更新时间  */
    public long updateTime;
    /** 最后阅读时间  */
    public long readTime;
    public String title;
    public long peerId;
    /** 最新一条消息摘要 */
    public String lastContent;
    /** 发布人头像 */
    public String avatarUrl;
    public int count;
    public long muteTime;
    public String extra;
    /** 是否已置顶 */
    public boolean isTop;
    /** 置顶开关打开的最新时间*/
    public long topTime;
    /** 是否屏蔽通知 */
    public boolean isMuted;
    /** 是否隐藏 */
    public boolean isHidden;
    /** 是否在列表中被删除*/
    public boolean isDeleted;
    /** 草稿更新时间 */
    public long draftTime;
    /** 草稿类型 */
    public int draftType;
    /** 最新一次同步的时间*/
    public long syncTime;
    /** 服务器时间 */
    public long serverTime;
    /** 版本号*/
    public int version;
    /** 是否被封了*/
    public boolean isBlocked;
    /** 群类型*/
    public int groupType;
    /** 群Id*/
    public long groupId;
    /** 最大群人数*/
    public int memberCount;
    /** 用户在群中的角色*/
    public int role;
    /** 加入群的时间*/
    public long joinTime;


    /**
     * All fields start as 0, false or null.
     */
    public SessionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is not the declaration order. level and count follow peerId, and
        // muteTime follows isMuted. The Parcel constructor mirrors this order, so new fields must
        // be appended in the same place in both.
        dest.writeLong(sessionId);
        dest.writeInt(sessionType);
        dest.writeInt(status);
        dest.writeInt(unreadCount);
        dest.writeInt(this.flags);
        dest.writeLong(lastMsgTime);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeLong(readTime);
        dest.writeString(title);
        dest.writeLong(peerId);
        dest.writeInt(level);
        dest.writeInt(count);
        dest.writeString(lastContent);
        dest.writeString(avatarUrl);
        dest.writeString(extra);

        // Each boolean is written as a single byte, 1 or 0.
        dest.writeByte(isTop ? (byte) 1 : (byte) 0);
        dest.writeLong(topTime);
        dest.writeByte(isMuted ? (byte) 1 : (byte) 0);
        dest.writeLong(muteTime);

        dest.writeByte(isHidden ? (byte) 1 : (byte) 0);
        dest.writeByte(isDeleted ? (byte) 1 : (byte) 0);

        dest.writeLong(draftTime);
        dest.writeInt(draftType);

        dest.writeLong(syncTime);
        dest.writeLong(serverTime);
        dest.writeInt(version);

        dest.writeByte(isBlocked ? (byte) 1 : (byte) 0);
        dest.writeInt(groupType);
        dest.writeLong(groupId);
        dest.writeInt(memberCount);
        dest.writeInt(role);
        dest.writeLong(joinTime);
    }

    /**
     * Reads fields in the order writeToParcel writes them, not in the order they are declared.
     */
    protected SessionInfo(Parcel in) {
        sessionId = in.readLong();
        sessionType = in.readInt();
        status = in.readInt();
        unreadCount = in.readInt();
        flags = in.readInt();
        lastMsgTime = in.readLong();
        createTime = in.readLong();
        updateTime = in.readLong();
        readTime = in.readLong();
        title = in.readString();
        peerId = in.readLong();
        level = in.readInt();
        count = in.readInt();
        lastContent = in.readString();
        avatarUrl = in.readString();
        extra = in.readString();

        isTop = in.readByte() != 0;
        topTime = in.readLong();
        isMuted = in.readByte() != 0;
        muteTime = in.readLong();

        isHidden = in.readByte() != 0;
        isDeleted = in.readByte() != 0;

        draftTime = in.readLong();
        draftType = in.readInt();

        syncTime = in.readLong();
        serverTime = in.readLong();
        version = in.readInt();
        isBlocked = in.readByte() != 0;
        groupType = in.readInt();
        groupId = in.readLong();
        memberCount = in.readInt();
        role = in.readInt();
        joinTime = in.readLong();

    }
}

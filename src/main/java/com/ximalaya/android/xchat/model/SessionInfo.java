/*
 * Holds the state of one chat session: its name and avatar, message id fields, unread and message
 * counts, a summary of the last message, and mention and gift flags. It moves this state between
 * components as a Parcelable. The class has no logic of its own. Its values come from whoever
 * fills the fields, and CREATOR rebuilds an instance through the protected Parcel constructor.
 */
package com.ximalaya.android.xchat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionInfo implements Parcelable {

    /**
     * createFromParcel rebuilds an instance through the protected Parcel constructor; newArray
     * returns an array of nulls of the requested size.
     */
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
    public String sessionId;
    public String sessionName;
    public String sessionAvatar;
    public int showType;
    /**
     * The max and min message id fields are independent longs; nothing in this class keeps a max
     * at or above its min.
     */
    public long maxCommMsgId;
    public long minCommMsgId;
    public long maxPushMsgId;
    public long maxKeyMsgId;
    /** 会话更新时间 */
    public long updateTime;
    public int msgCount;
    /** 未读消息条数 */
    public int unreadNum;
    /** 会话类型 */
    public int sessionType;
    /** 最新一条消息摘要 */
    public String lastMsgContent;
    public int lastMsgType;
    public int lastGroupMsgType;
    public long lastMsgUid;
    /**
     * Each mention or gift flag sits beside a message id (atMsgId, atAllMsgId, getGiftMsgId), but
     * this class never sets one from the other.
     */
    public boolean isAtMe;
    public long atMsgId;
    public boolean isAtAll;
    public long atAllMsgId;
    public boolean isBillBoard;
    public boolean isGetGift;
    public long getGiftMsgId;
    public long emptyMaxMsgId;
    public long emptyMinMsgId;
    public int groupState;
    public boolean hasMyMsg;
    public int notifyAskAnswer;
    public long lastCheckTime;
    public int anchorGrade;
    public int verifyType;
    public long ownerUserId;


    /**
     * Leaves strings null, numbers 0 and flags false until the caller fills them.
     */
    public SessionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor mirrors this order, so new fields must be appended in the same
        // place in both. Each boolean is written as a single byte, 1 or 0.
        dest.writeString(sessionId);
        dest.writeString(sessionName);
        dest.writeString(sessionAvatar);
        dest.writeInt(showType);
        dest.writeLong(maxCommMsgId);
        dest.writeLong(minCommMsgId);
        dest.writeLong(maxPushMsgId);
        dest.writeLong(maxKeyMsgId);
        dest.writeLong(updateTime);
        dest.writeInt(msgCount);
        dest.writeInt(unreadNum);
        dest.writeInt(sessionType);
        dest.writeString(lastMsgContent);
        dest.writeInt(lastMsgType);
        dest.writeInt(lastGroupMsgType);
        dest.writeLong(lastMsgUid);
        dest.writeByte(isAtMe ? (byte) 1 : (byte) 0);
        dest.writeLong(atMsgId);
        dest.writeByte(isAtAll ? (byte) 1 : (byte) 0);
        dest.writeLong(atAllMsgId);
        dest.writeByte(isBillBoard ? (byte) 1 : (byte) 0);
        dest.writeByte(isGetGift ? (byte) 1 : (byte) 0);
        dest.writeLong(getGiftMsgId);
        dest.writeLong(emptyMaxMsgId);
        dest.writeLong(emptyMinMsgId);
        dest.writeInt(groupState);
        dest.writeByte(hasMyMsg ? (byte) 1 : (byte) 0);
        dest.writeInt(notifyAskAnswer);
        dest.writeLong(lastCheckTime);
        dest.writeInt(anchorGrade);
        dest.writeInt(verifyType);
        dest.writeLong(ownerUserId);
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected SessionInfo(Parcel in) {
        // A reordered or dropped read shifts every later value. If the sessionName read were
        // dropped, sessionName would receive the avatar string and showType would read the next
        // bytes as an int.
        sessionId = in.readString();
        sessionName = in.readString();
        sessionAvatar = in.readString();
        showType = in.readInt();
        maxCommMsgId = in.readLong();
        minCommMsgId = in.readLong();
        maxPushMsgId = in.readLong();
        maxKeyMsgId = in.readLong();
        updateTime = in.readLong();
        msgCount = in.readInt();
        unreadNum = in.readInt();
        sessionType = in.readInt();
        lastMsgContent = in.readString();
        lastMsgType = in.readInt();
        lastGroupMsgType = in.readInt();
        lastMsgUid = in.readLong();
        // readByte() != 0 turns the byte written as 1 back into true.
        isAtMe = in.readByte() != 0;
        atMsgId = in.readLong();
        isAtAll = in.readByte() != 0;
        atAllMsgId = in.readLong();
        isBillBoard = in.readByte() != 0;
        isGetGift = in.readByte() != 0;
        getGiftMsgId = in.readLong();
        emptyMaxMsgId = in.readLong();
        emptyMinMsgId = in.readLong();
        groupState = in.readInt();
        hasMyMsg = in.readByte() != 0;
        notifyAskAnswer = in.readInt();
        lastCheckTime = in.readLong();
        anchorGrade = in.readInt();
        verifyType = in.readInt();
        ownerUserId = in.readLong();
    }
}

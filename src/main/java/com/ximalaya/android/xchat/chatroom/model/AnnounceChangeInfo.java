/*
 * Holds one announcement's id, title, content and start, end and update times as a Parcelable.
 * This lets Android flatten it into a Parcel and rebuild it from one through CREATOR.
 */
package com.ximalaya.android.xchat.chatroom.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AnnounceChangeInfo implements Parcelable {
    public long announceId;
    public String title;
    public String content;
    public long startTime;
    public long endTime;
    public long updateTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor exactly, so adding or
        // moving a field means changing both.
        dest.writeLong(this.announceId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeLong(startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.updateTime);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; a mismatch would silently shift values
     * between fields.
     */
    protected AnnounceChangeInfo(Parcel in) {
        this.announceId = in.readLong();
        this.title = in.readString();
        this.content = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.updateTime = in.readLong();
    }

    public static final Creator<AnnounceChangeInfo> CREATOR = new Creator<AnnounceChangeInfo>() {
        @Override
        public AnnounceChangeInfo createFromParcel(Parcel source) {
            return new AnnounceChangeInfo(source);
        }

        @Override
        public AnnounceChangeInfo[] newArray(int size) {
            return new AnnounceChangeInfo[size];
        }
    };
}

/*
 * Carries a slide's id, start time, end time and sequence number across Android Parcels, written
 * and read in the same fixed order.
 */
package com.ximalaya.android.xchat.chatroom.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SlideInfo implements Parcelable {

    public long slideId;
    public long startTime;
    public long endTime;
    public long sequence;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.slideId);
        dest.writeLong(startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.sequence);
    }

    /**
     * Private, so instances are built only inside this class, here through CREATOR from a Parcel;
     * reads must follow writeToParcel's order exactly.
     */
    private SlideInfo(Parcel in) {
        this.slideId = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.sequence = in.readLong();
    }

    public static final Creator<SlideInfo> CREATOR = new Creator<SlideInfo>() {
        @Override
        public SlideInfo createFromParcel(Parcel source) {
            return new SlideInfo(source);
        }

        @Override
        public SlideInfo[] newArray(int size) {
            return new SlideInfo[size];
        }
    };
}

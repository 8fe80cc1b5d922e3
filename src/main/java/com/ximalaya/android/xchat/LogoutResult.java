/*
 * Parcelable that carries a single timestamp long. The constructor is private, so instances come
 * only from CREATOR reading a Parcel; writeToParcel and that constructor must keep the same
 * one-long layout, or a reader gets a wrong value.
 */
package com.ximalaya.android.xchat;

import android.os.Parcel;
import android.os.Parcelable;

public class LogoutResult implements Parcelable {
    public static final Creator<LogoutResult> CREATOR = new Creator<LogoutResult>() {
        @Override
        public LogoutResult createFromParcel(Parcel parcel) {
            return new LogoutResult(parcel);
        }

        @Override
        public LogoutResult[] newArray(int i) {
            return new LogoutResult[i];
        }
    };

    private long timestamp;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(timestamp);
    }

    private LogoutResult(Parcel source) {
        timestamp = source.readLong();
    }
}

// Stand-in for the maker's SDK model Album (Gson reads it; JSON keys = field names); parcelled as its JSON.
package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.pay.AlbumPriceTypeDetail;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * isFinished 2 = finished; albumTags is a comma-separated list; times in ms.
 */
public class Album implements Parcelable {
    @Getter @Setter private long id;
    @Getter @Setter private String albumTitle;
    @Getter private String albumIntro;
    @Getter private String albumTags;
    @Getter @Setter private String coverUrlSmall;
    @Getter @Setter private String coverUrlMiddle;
    @Getter @Setter private String coverUrlLarge;
    @Getter private long includeTrackCount;
    @Getter private int isFinished;
    @Getter private long playCount;
    @Getter @Setter private LastUpTrack lastUptrack;
    @Getter private boolean isPaid;
    @Getter private double discountRate;
    @Getter private boolean freeListen;
    @Getter private long freeListenStart;
    @Getter private long freeListenEnd;
    @Getter private AlbumPriceTypeDetail priceDetail;
    @Getter private List<AlbumPriceTypeDetail> priceTypeInfos;
    @Getter private String saleIntro;

    public void setIsPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), Album.class);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}

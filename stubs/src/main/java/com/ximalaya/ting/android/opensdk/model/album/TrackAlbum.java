// Stand-in for the maker's SDK model TrackAlbum (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import lombok.Getter;

/**
 * The album a track belongs to, as the track carries it.
 */
public class TrackAlbum {
    @Getter private long albumId;
    @Getter private String albumTitle;
    @Getter private String coverUrlSmall;
    @Getter private String coverUrlMiddle;
    @Getter private String coverUrlLarge;
}

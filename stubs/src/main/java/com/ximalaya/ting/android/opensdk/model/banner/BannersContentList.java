// Stand-in for the maker's SDK model BannersContentList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.banner;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

import lombok.Getter;

public class BannersContentList {
    @Getter private List<Album> albumList;
    @Getter private List<Track> trackList;
}

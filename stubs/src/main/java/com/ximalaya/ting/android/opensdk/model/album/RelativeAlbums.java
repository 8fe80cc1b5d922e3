// Stand-in for the maker's SDK model RelativeAlbums (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

import lombok.Getter;

public class RelativeAlbums {
    @Getter private List<Album> relativeAlbumList;
    @Getter private int totalPage;
}

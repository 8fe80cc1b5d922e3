// Stand-in for the maker's SDK model RecommendCollectAlbumList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

import lombok.Getter;

public class RecommendCollectAlbumList {
    @Getter private List<Album> albumList;
}

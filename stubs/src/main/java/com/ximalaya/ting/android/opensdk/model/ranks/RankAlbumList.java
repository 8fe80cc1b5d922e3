// Stand-in for the maker's SDK model RankAlbumList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.ranks;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

import lombok.Getter;

public class RankAlbumList {
    @Getter private List<Album> rankAlbumList;
    @Getter private int totalPage;
}

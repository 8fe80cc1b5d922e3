// Stand-in for the maker's SDK model RecommendDownload (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.download;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

import lombok.Getter;

public class RecommendDownload {
    @Getter private List<Album> albums;
}

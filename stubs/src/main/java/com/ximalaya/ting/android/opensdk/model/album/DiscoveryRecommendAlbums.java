// Stand-in for the maker's SDK model DiscoveryRecommendAlbums (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

import lombok.Getter;

public class DiscoveryRecommendAlbums {
    @Getter private List<Album> albumList;
    @Getter private String categoryId;
    @Getter private String categoryName;
    @Getter private boolean needAddHighQualityTag;
}

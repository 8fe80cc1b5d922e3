// Stand-in for the maker's SDK model DiscoveryRecommendAlbumsList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

import lombok.Getter;

public class DiscoveryRecommendAlbumsList {
    @Getter private List<DiscoveryRecommendAlbums> discoveryRecommendAlbumses;
    @Getter private int total_page;
}

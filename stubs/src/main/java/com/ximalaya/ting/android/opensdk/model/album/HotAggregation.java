// Stand-in for the maker's SDK model HotAggregation (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

import lombok.Getter;

public class HotAggregation {
    @Getter private List<Album> albums;
    @Getter private int categoryId;
    @Getter private String tagName;
}

// Stand-in for the maker's SDK model Rank (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.ranks;

import java.util.List;

import lombok.Getter;

/**
 * rankContentType "album" or "track".
 */
public class Rank {
    @Getter private String rankKey;
    @Getter private String rankTitle;
    @Getter private String coverUrl;
    @Getter private String rankContentType;
    @Getter private List<RankItem> rankItemList;
}

// Stand-in for the maker's SDK model RankList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.ranks;

import java.util.List;

import lombok.Getter;

public class RankList {
    @Getter private List<Rank> rankList;
}

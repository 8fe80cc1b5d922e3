// Stand-in for the maker's SDK model SuggestWords (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.word;

import java.util.List;

import lombok.Getter;

public class SuggestWords {
    @Getter private List<AlbumResult> albumList;
    @Getter private List<QueryResult> keyWordList;
}

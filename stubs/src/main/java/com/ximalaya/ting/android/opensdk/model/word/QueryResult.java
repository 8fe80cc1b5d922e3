// Stand-in for the maker's SDK model QueryResult (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.word;

import lombok.Getter;

public class QueryResult {
    @Getter private String keyword;
    @Getter private String highlightKeyword;
}

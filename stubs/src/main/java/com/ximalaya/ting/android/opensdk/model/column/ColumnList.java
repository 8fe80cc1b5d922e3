// Stand-in for the maker's SDK model ColumnList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.column;

import java.util.List;

import lombok.Getter;

public class ColumnList {
    @Getter private List<Column> columns;
    @Getter private int totalPage;
}

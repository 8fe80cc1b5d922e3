// Stand-in for the maker's SDK model UpdateBatchList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

import lombok.Getter;

public class UpdateBatchList {
    @Getter private List<UpdateBatch> list;
}

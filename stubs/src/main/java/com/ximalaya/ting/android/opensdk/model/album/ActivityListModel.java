// Stand-in for the maker's SDK model ActivityListModel (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

import lombok.Getter;

public class ActivityListModel {
    @Getter private List<ActivityModel> records;
}

// Stand-in for the maker's SDK model ActivityModel (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import lombok.Getter;
import lombok.Setter;

/**
 * activityType 1 = discount, 2 = limited free; activityContent = comma-separated album ids.
 */
public class ActivityModel {
    @Getter @Setter private int activityType;
    @Getter @Setter private long startAt;
    @Getter @Setter private long endAt;
    @Getter private String activityContent;
}

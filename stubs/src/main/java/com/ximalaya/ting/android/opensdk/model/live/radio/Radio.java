// Stand-in for the maker's SDK model Radio (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

import lombok.Getter;
import lombok.Setter;

public class Radio extends PlayableModel {
    @Getter private String radioName;
    @Getter private long scheduleID;
    @Getter @Setter private long updateAt;
}

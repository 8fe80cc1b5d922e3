// Stand-in for the maker's SDK model LastUpTrack (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import lombok.Getter;
import lombok.Setter;

public class LastUpTrack {
    @Getter @Setter private long trackId;
    @Getter @Setter private String trackTitle;
    @Getter @Setter private long updatedAt;
}

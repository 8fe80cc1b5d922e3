// Stand-in for the maker's SDK base of playable items (tracks, radios); equal by class and id.
package com.ximalaya.ting.android.opensdk.model;

import lombok.Getter;
import lombok.Setter;

public class PlayableModel {
    @Getter @Setter private long dataId;
    @Getter @Setter private String kind;

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((PlayableModel) o).dataId == dataId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(dataId);
    }
}

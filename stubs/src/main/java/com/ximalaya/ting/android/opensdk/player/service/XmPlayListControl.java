// Stand-in for the maker's SDK play list: the tracks, their paging params, the current index and the order.
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmPlayListControl {
    List<Track> playList = new ArrayList<>();
    Map<String, String> params;
    int currIndex = -1;
    /** true once permutePlayList has turned the list around */
    boolean reversed;

    public List<Track> getPlayList() {
        return playList;
    }

    /**
     * A copy: HistoryManager adds its own keys to what it saves.
     */
    public Map<String, String> getParams() {
        return params == null ? null : new HashMap<>(params);
    }

    public int getCurrIndex() {
        return currIndex;
    }

    public boolean getPlayListOrder() {
        return reversed;
    }

    Track getCurrTrack() {
        return currIndex >= 0 && currIndex < playList.size() ? playList.get(currIndex) : null;
    }
}

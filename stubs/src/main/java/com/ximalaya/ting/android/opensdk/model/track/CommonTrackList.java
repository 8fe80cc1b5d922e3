// Stand-in for the maker's SDK track page; params carry the request (and track_base_url, total_page) for paging.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class CommonTrackList<T> {
    @Getter @Setter private List<T> tracks;
    @Getter @Setter private Map<String, String> params;
    @Getter private int totalPage;
    @Getter private int totalCount;

    public CommonTrackList() {
    }

    public static <T> CommonTrackList<T> newInstance() {
        CommonTrackList<T> list = new CommonTrackList<>();
        list.tracks = new ArrayList<>();
        return list;
    }

    /**
     * Takes the paging state of a newly loaded page (its tracks stay where they are).
     */
    public void updateCommonParams(TrackList data) {
        params = data.getParams();
        totalPage = data.getTotalPage();
        totalCount = data.getTotalCount();
    }
}

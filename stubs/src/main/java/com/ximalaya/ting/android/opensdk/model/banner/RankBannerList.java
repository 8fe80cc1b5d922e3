// Stand-in for the maker's SDK model RankBannerList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.banner;

import java.util.List;

import lombok.Getter;

public class RankBannerList {
    @Getter private List<Banner> bannerList;
}

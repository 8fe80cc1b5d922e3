// Stand-in for the maker's SDK model CategoryBannerList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.banner;

import java.util.List;

import lombok.Getter;

public class CategoryBannerList {
    @Getter private List<Banner> bannerList;
}

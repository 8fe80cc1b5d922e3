// Stand-in for the maker's SDK model DiscoveryBannerList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.banner;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class DiscoveryBannerList {
    @Getter @Setter private List<Banner> bannerList;
}

/*
 * Bundles the recommended album groups and the banner list into one holder; each field stays null
 * until its setter is called, and the getters return the stored references.
 */
package com.ximalaya.ting.android.aliyun.model;

import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.banner.DiscoveryBannerList;

import java.util.List;

/**
 * 发现页对应的实体类
 */
public class DiscoveryPageData {
    private List<DiscoveryRecommendAlbums> albums;
    private DiscoveryBannerList bannerList;

    public List<DiscoveryRecommendAlbums> getAlbums() {
        return albums;
    }

    public void setAlbums(List<DiscoveryRecommendAlbums> albums) {
        this.albums = albums;
    }

    public DiscoveryBannerList getBannerList() {
        return bannerList;
    }

    public void setBannerList(DiscoveryBannerList bannerList) {
        this.bannerList = bannerList;
    }
}

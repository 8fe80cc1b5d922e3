/*
 * Holds one parsed trace configuration: per-page ConfigModel entries, a map from numeric ids to
 * path strings, dialog definitions and version fields. initLogicPages runs initScrollPages first,
 * which turns each page's numeric scroll ids into path strings through pathMap and stores a
 * PageScrollModel per pageId. It then asks every ConfigModel to collect its logic-page prefixes.
 * pageScrollModels is static, so all instances share it, and entries from earlier loads stay until
 * the same pageId is written again.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.model.album.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 基准库的配置信息
 */
public class ConfigDataModel extends BaseModel {


    @SerializedName("configs")
    public List<ConfigModel> configModels;
    public String version;
    public String appVersion;
    /**
     * pageId映射到该页面的滚动信息
     */
    public static Map<String, PageScrollModel> pageScrollModels = new HashMap<String, ConfigDataModel.PageScrollModel>();
    public String platform ;
    /**
     * id映射到classPath
     */
    public Map<String, String> pathMap;
    public List<ConfigModel.DialogView> dialogs;

    /**
     * 每个逻辑页下的页面滚动事件
     */
    public static class PageScrollModel {
        public String pageId;
        public String pageName;
        /**
         * 滚动控件的路径
         */
        public List<String> scrollPaths;
        /**
         * Groups the Scroll events by the resolved path they reference, so one path can lead to
         * several events.
         */
        public Map<String, List<ConfigModel.Scroll>> scrIncludeTrace;

        public PageScrollModel(String pageId, String pageName) {
            this.pageId = pageId;
            this.pageName = pageName;
            this.scrollPaths = new ArrayList<String>();
            scrIncludeTrace = new HashMap<>();
        }

        /**
         * 判断页面是否包含这个滚动控件
         */
        public boolean existScrollview(String listviewPath) {
            boolean result = false;
            if (scrollPaths == null || scrollPaths.size() == 0) {
                return false;
            }
            Iterator<String> it = scrollPaths.iterator();
            while (it.hasNext()) {
                String scrollPath = it.next();
                if (scrollPath != null && scrollPath.equals(listviewPath)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

    }

    /**
     * Scroll pages must be built before the per-page logic pages; returning this lets the call be
     * chained right after parsing.
     */
    public ConfigDataModel initLogicPages() {
        initScrollPages();
        if (configModels != null) {

            for (ConfigModel configModel : configModels) {
                configModel.findLogicPages();
            }
        }
        return this;
    }

    public void initScrollPages() {
        // Nothing is built unless both configModels and pathMap are non-empty.
        if (configModels != null && configModels.size() > 0 && pathMap != null && pathMap.size() > 0) {
            for (ConfigModel configModel : configModels) {
                if (configModel.scrolls != null && configModel.scrolls.size() != 0) {
                    PageScrollModel pageScrollModel = new PageScrollModel(configModel.pageId, configModel.pageName);
                    for (ConfigModel.Scroll scrollTrackModel : configModel.scrolls) {
                        if (scrollTrackModel.scrollPaths != null) {
                            for (Integer p : scrollTrackModel.scrollPaths) {
                                // pathMap is keyed by decimal strings, so id 12 is looked up as
                                // "12".
                                String strPath = pathMap.get("" + p);
                                if (!TextUtils.isEmpty(strPath)) {
                                    // The contains check keeps scrollPaths free of duplicates when
                                    // several Scroll events share a path.
                                    if (!pageScrollModel.scrollPaths.contains(strPath)) {
                                        pageScrollModel.scrollPaths.add(strPath);
                                    }
                                }
                                // This grouping also runs when strPath is null or empty. HashMap
                                // accepts a null key, so events whose id has no mapping end up
                                // together under that key.
                                List<ConfigModel.Scroll> scrollTracks = pageScrollModel.scrIncludeTrace.get(strPath);
                                if (scrollTracks == null) {
                                    scrollTracks = new ArrayList<>();
                                }
                                scrollTracks.add(scrollTrackModel);
                                pageScrollModel.scrIncludeTrace.put(strPath, scrollTracks);
                            }

                        }
                    }
                    // One PageScrollModel per page; a later config with the same pageId overwrites
                    // the earlier one.
                    pageScrollModels.put(configModel.pageId, pageScrollModel);
                }
            }
        }
    }

}

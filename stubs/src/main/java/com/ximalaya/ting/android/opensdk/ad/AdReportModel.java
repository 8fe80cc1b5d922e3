// Stand-in for the maker's SDK ad report settings (log type, position, frame, category filters).
package com.ximalaya.ting.android.opensdk.ad;

import com.ximalaya.ting.android.opensdk.player.advertis.XmAdsRecord;

import lombok.Getter;
import lombok.Setter;

public class AdReportModel {
    private final String logType;
    @Getter @Setter private String positionName;
    @Setter private int frames;
    @Setter private int categoryId;
    @Setter private int subcategoryId;
    @Setter private String keywordId;

    private AdReportModel(String logType, String positionName) {
        this.logType = logType;
        this.positionName = positionName;
    }

    public static Builder newBuilder(String logType, String positionName) {
        return new Builder(logType, positionName);
    }

    public static class Builder {
        private final String logType;
        private final String positionName;

        public Builder(String logType, String positionName) {
            this.logType = logType;
            this.positionName = positionName;
        }

        public AdReportModel build() {
            return new AdReportModel(logType, positionName);
        }
    }

    /**
     * No builder option makes the product-manager style here.
     */
    public boolean isProductManagerStyle() {
        return false;
    }

    public XmAdsRecord createAdCollectData() {
        XmAdsRecord record = new XmAdsRecord();
        record.setLogType(logType);
        record.setPositionName(positionName);
        record.setFrames(frames);
        record.setCategoryId(categoryId);
        record.setSubcategoryId(subcategoryId);
        record.setKeywordId(keywordId);
        return record;
    }
}

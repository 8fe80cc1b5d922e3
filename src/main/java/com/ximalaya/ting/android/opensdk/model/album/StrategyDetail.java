package com.ximalaya.ting.android.opensdk.model.album;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 收听攻略
 */

public class StrategyDetail extends BaseModel {

    /**
     * 攻略ID
     */
    private String strategyDetailId;
    /**
     * 延迟时间
     */
    private long   delayTime;
    /**
     * 链接类型
     * 1 专辑
     * 2 声音
     * 3 听单详情
     * 4 h5
     * 5 榜单
     * 6 分类页
     */
    private int linkMainType;
    /**
     * 链接参数
     */
    private ForwardLinkInfo forwardLinkInfo;
    /**
     * 封面图
     */
    private String coverUrl;
    /**
     * 链接内容
     */
    private String linkContent;

    /**
     * Picks a URL template by linkMainType and fills it from forwardLinkInfo. A missing
     * forwardLinkInfo and an unknown type both yield an empty string rather than null.
     */
    public String getIting() {
        String ret = "";
        if (forwardLinkInfo == null) {
            return ret;
        }
        // Values go in through %s as they are (the h5 url is encoded first), so a null field shows up as the text "null" inside
        // the link.
        switch (linkMainType) {
            case 1:
                ret = String.format("itingbp://ximalaya/open/album?id=%s&isPaid=%b", forwardLinkInfo.getId(), forwardLinkInfo.isPaid());
                break;
            case 2:
                ret = String.format("itingbp://ximalaya/open/track?id=%s", forwardLinkInfo.getId());
                break;
            case 3:
                ret = String.format("itingbp://ximalaya/open/listenDetail?id=%s&type=%s&title=%s",
                        forwardLinkInfo.getId(), forwardLinkInfo.getType(), forwardLinkInfo.getTitle());
                break;
            case 4:
                // Only the h5 target is percent-encoded because it is a whole URL nested as one
                // query value. Unencoded, its own ? and & would split the outer query.
                ret = String.format("itingbp://ximalaya/open/h5?url=%s&isExternal=%b", Uri.encode(forwardLinkInfo.getUrl()), forwardLinkInfo.isExternal());
                break;
            case 5:
                ret = String.format("itingbp://ximalaya/open/rank?key=%s&title=%s&type=%s&isPaid=%b",
                        forwardLinkInfo.getKey(), forwardLinkInfo.getTitle(), forwardLinkInfo.getType(), forwardLinkInfo.isPaid());
                break;
            case 6:
                // needAddHighQualityTag is fixed at true rather than read from forwardLinkInfo.
                ret = String.format("itingbp://ximalaya/open/category?id=%s&name=%s&needAddHighQualityTag=true"
                        , forwardLinkInfo.getId(), forwardLinkInfo.getName());
                break;
            // Any type outside 1 to 6, including the int default 0, leaves ret as the empty
            // string.
            default:
                break;
        }
        return ret;
    }

    public String getStrategyDetailId() {
        return strategyDetailId;
    }

    public void setStrategyDetailId(String strategyDetailId) {
        this.strategyDetailId = strategyDetailId;
    }

    public int getLinkMainType() {
        return linkMainType;
    }

    public void setLinkMainType(int linkMainType) {
        this.linkMainType = linkMainType;
    }

    public ForwardLinkInfo getForwardLinkInfo() {
        return forwardLinkInfo;
    }

    public void setForwardLinkInfo(ForwardLinkInfo forwardLinkInfo) {
        this.forwardLinkInfo = forwardLinkInfo;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getLinkContent() {
        return linkContent;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }

    /**
     * Returned as stored; nothing in this class reads it or gives it a unit.
     */
    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }


}

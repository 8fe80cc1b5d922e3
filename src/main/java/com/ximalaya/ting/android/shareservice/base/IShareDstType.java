/*
 * Contract for a share destination: doShareAction starts a share, shareSuccess or shareFail report
 * the outcome, and releaseData drops held state. It also defines IShareTypeEnum for a
 * destination's display data, and CommonShareType, which binds each common destination to an icon,
 * a Chinese title, an index and one of the SHARE_TYPE key strings.
 */
package com.ximalaya.ting.android.shareservice.base;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.android.shareservice.ShareResource;

import java.io.Serializable;

public interface IShareDstType extends Serializable {

    void doShareAction(Activity activity , ShareContent shareContent, IShareResultCallBack shareResultCallBack);

    void shareSuccess();

    void shareFail(ShareFailMsg failMsg);

    void releaseData();

    interface IShareTypeEnum{
        int getIconResId();
        String getTitle();
        int getIndex();
        String getEnName();
    }

    /**
     * 常用的分享类型枚举
     */
    public enum CommonShareType implements IShareTypeEnum{
        /**
         * These constants can refer to SHARE_TYPE_* declared further down because interface fields
         * are implicitly static final constants.
         */
        TYPE_WX_CIRCLE(ShareResource.Drawable2.share_sv_main_share_weixin_circle, "微信朋友圈", 1, SHARE_TYPE_WX_CIRCLE),
        TYPE_WX(ShareResource.Drawable2.share_sv_main_share_weixin, "微信好友", 2,SHARE_TYPE_WX_FRIEND),
        TYPE_SINA_WB(ShareResource.Drawable2.share_sv_main_share_weibo, "新浪微博", 3,SHARE_TYPE_SINA_WB),
        TYPE_QQ(ShareResource.Drawable2.share_sv_main_share_qq_friend, "QQ好友", 4,SHARE_TYPE_QQ),
        TYPE_QZONE(ShareResource.Drawable2.share_sv_main_share_qq_zone, "QQ空间", 5,SHARE_TYPE_QZONE);
        public int iconResId;
        public String title;
        /**
         * Indexes run from 1 to 5 in declaration order, starting with the WeChat moments entry.
         */
        public int index;
        public String enName;

        CommonShareType(int iconResId,String title,int index,String enName){
            this.iconResId = iconResId;
            this.title = title;
            this.index = index;
            this.enName = enName;
        }

        @Override
        public int getIconResId() {
            return iconResId;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String getEnName() {
            return enName;
        }
    }

    /**
     * These strings are the enName values of CommonShareType. Being interface fields, they are
     * implicitly public static final.
     */
    String SHARE_TYPE_WX_FRIEND = "weixin";
    String SHARE_TYPE_WX_CIRCLE = "weixinGroup";
    String SHARE_TYPE_SINA_WB = "tSina";
    String SHARE_TYPE_QQ = "qq";
    String SHARE_TYPE_QZONE = "qzone";
}

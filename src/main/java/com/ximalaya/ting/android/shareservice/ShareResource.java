/*
 * Holds fixed drawable resource IDs for the share buttons and a few related images.
 * IShareDstType.CommonShareType takes its destination icons from here.
 */
package com.ximalaya.ting.android.shareservice;

public final class ShareResource {
    /**
     * These are compile-time int constants, so any class that reads them gets the value inlined at
     * compile time rather than looked up at run time.
     */
    public static final class Drawable2 {
        public static final int retry_btn_default = 2130838148;
        public static final int retry_btn_press = 2130838149;
        public static final int retry_btn_selector = 2130838150;
        /**
         * Icons come in pairs per destination, one plain and one with a _land suffix.
         * CommonShareType refers only to the plain ones.
         */
        public static final int share_sv_main_share_qq_friend = 2130838170;
        public static final int share_sv_main_share_qq_friend_land = 2130838171;
        public static final int share_sv_main_share_qq_zone = 2130838172;
        public static final int share_sv_main_share_qq_zone_land = 2130838173;
        public static final int share_sv_main_share_weibo = 2130838174;
        public static final int share_sv_main_share_weibo_land = 2130838175;
        public static final int share_sv_main_share_weixin = 2130838176;
        public static final int share_sv_main_share_weixin_circle = 2130838177;
        public static final int share_sv_main_share_weixin_circle_land = 2130838178;
        public static final int share_sv_main_share_weixin_land = 2130838179;
        public static final int weibosdk_common_shadow_top = 2130838240;
        public static final int weibosdk_empty_failed = 2130838241;
    }
}

/*
 * Collects the resource ids that framework code uses into nested classes grouped by resource kind,
 * so framework classes such as ImageManager refer to FrameworkResourceIds instead of naming the
 * app's R directly.
 */
package com.ximalaya.ting.android.framework;

import com.ximalaya.ting.android.huawei.R;

/**
 * The framework's resource ids, taken from the app's R (the framework's resources are compiled
 * with the app's).
 */
public class FrameworkResourceIds {

    /**
     * Each constant below is copied from the app's R field of the same name, so a renamed or
     * removed resource has to be changed here as well or this class stops compiling.
     */
    public static class AnimRes {
        public static final int framework_slide_in_right = R.anim.framework_slide_in_right;
        public static final int framework_slide_out_right = R.anim.framework_slide_out_right;
    }

    /**
     * Besides drawables, this group holds one colour id, so code that reads every member here as a
     * drawable id would be wrong.
     */
    public static class DrawableRes {
        public static final int framework_shape_window_dim = R.drawable.framework_shape_window_dim;
        public static final int framework_transparent_gray = R.drawable.framework_transparent_gray;
        /**
         * A colour resource: callers use it as a @ColorRes background.
         */
        public static final int framework_white_ffffff = R.color.framework_white_ffffff;
    }

    /**
     * View ids, including the keys for View.setTag(int, Object), which requires keys that are ids
     * declared in resources. ImageManager stores under framework_tag_first the URL a view is meant
     * to show, and drops a late result whose URL no longer matches.
     */
    public static class IdRes {
        public static final int framework_tag_first = R.id.framework_tag_first;
        public static final int framework_tag_second = R.id.framework_tag_second;
        public static final int framework_tag_third = R.id.framework_tag_third;
        public static final int framework_tag_isrecycle = R.id.framework_tag_isrecycle;
        public static final int framework_view_holder = R.id.framework_view_holder;
        public static final int framework_view_holder_data = R.id.framework_view_holder_data;
        public static final int framework_view_holder_position = R.id.framework_view_holder_position;
        public static final int framework_content = R.id.framework_content;
        public static final int framework_pulldown_widget = R.id.framework_pulldown_widget;
        public static final int base_manage_layout = R.id.base_manage_layout;
        public static final int ui_footer_loading_bar = R.id.ui_footer_loading_bar;
        public static final int ui_footer_loading_tv = R.id.ui_footer_loading_tv;
    }

    public static class LayoutRes {
        public static final int framework_act_fragment = R.layout.framework_act_fragment;
        public static final int framework_fra_manage = R.layout.framework_fra_manage;
        public static final int framework_view_footer_refresh = R.layout.framework_view_footer_refresh;
    }

    /**
     * String ids, to be resolved through Context.getString rather than used as text.
     */
    public static class StringIds {
        public static final int framework_title_bar_contentDescription = R.string.framework_title_bar_contentDescription;
        public static final int framework_ui_load_more = R.string.framework_ui_load_more;
        public static final int framework_ui_loading_more = R.string.framework_ui_loading_more;
        public static final int framework_ui_loading_none = R.string.framework_ui_loading_none;
    }
}

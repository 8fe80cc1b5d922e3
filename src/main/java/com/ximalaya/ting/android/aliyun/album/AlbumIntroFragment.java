/*
 * Shows an album's title and introduction text, taken from the fragment's "title" and "intro"
 * arguments. It makes no requests and has no loading or empty view. Fixed fallback text is shown
 * when either argument is missing.
 */
package com.ximalaya.ting.android.aliyun.album;

import android.os.Bundle;
import com.ximalaya.ting.android.huawei.R;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;

public class AlbumIntroFragment extends BaseFragment{

    private String title;
    private String intro;

    public AlbumIntroFragment(){
        super(true,null);
    }

    @Override
    protected View createLoadingView() {
        return null;
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    @Override
    protected void initView(Bundle bundle) {
        // Both fields stay null when there are no arguments, and the fallbacks below then apply.
        Bundle args = getArguments();
        if(args != null){
             title = args.getString("title");
             intro = args.getString("intro");
        }

        // API 19 and up: the title view is padded down by the status bar height, presumably so it
        // sits below the status bar.
        if (android.os.Build.VERSION.SDK_INT > 18) {//4.4及以上才处理
            int statusBarHeight =
                    DisplayUtil.getStatusBarHeight(getActivity());
            View statusView = findViewInContent(R.id.title);
            statusView.setPadding(0,statusBarHeight,0,0);
        }

        TextView title_tv = (TextView) findViewInContent(com.ximalaya.ting.android.huawei.R.id.title_tv);
        TextView intro_title= (TextView) findViewInContent(com.ximalaya.ting.android.huawei.R.id.intro_title);
        TextView short_intro= (TextView) findViewInContent(com.ximalaya.ting.android.huawei.R.id.short_intro);
        // A missing title shows "专辑名称" in the header but an empty string in the intro heading; a
        // missing intro shows an empty string.
        title_tv.setText(title==null?"专辑名称":title);
        intro_title.setText(title==null?"":title);
        short_intro.setText(intro==null?"":intro);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public int getLayoutId() {
        return com.ximalaya.ting.android.huawei.R.layout.album_intro;
    }
}

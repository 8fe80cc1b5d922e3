/*
 * Hosts the main screen: a header with search and settings buttons above a two-page ViewPager of
 * Discover and Mine, linked to a sliding tab strip. initView builds the pages and turns on
 * MainActivity's play bar. loadData then attaches the page listener that reports page views and
 * keeps the play bar enabled. onResume reports the current page again and may show the play bar
 * depending on a preference that onDestroy resets. Attachment requires a MainActivity host, which
 * is kept until detach.
 */
package com.ximalaya.ting.android.aliyun.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.discover.DiscoverFragment;
import com.ximalaya.ting.android.aliyun.mine.MineFragment;
import com.ximalaya.ting.android.aliyun.search2.SearchFragment;
import com.ximalaya.ting.android.aliyun.settings.SettingFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.EventReporter;
import com.ximalaya.ting.android.aliyun.helper.StoragePermissionHelper;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MainTabFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private SharedPreferencesUtil prefs;
    private MainActivity mainActivity;

    /**
     * fragment相关
     */

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host is not a MainActivity, so this fragment must only be
        // attached to one.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        mainActivity = null;
        super.onDetach();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // On API levels above 18 the header is pushed down by the status bar height, and the main
        // layout's padding is cleared.
        if (Build.VERSION.SDK_INT > 18) {
            findViewInContent(R.id.view_header).setPadding(0, DisplayUtil.getStatusBarHeight(getActivity()), 0, 0);
        }

        prefs = SharedPreferencesUtil.getInstance(getActivity());

        tabStrip = (PagerSlidingTabStrip) findViewInContent(R.id.tabs);
        viewPager = (ViewPager) findViewInContent(R.id.content);

        // Page order matters: index 0 is Discover and index 1 is Mine, and both onPageSelected and
        // onResume rely on it.
        List<TabPagerAdapter.PageInfo> pageInfos = new ArrayList<>();
        pageInfos.add(new TabPagerAdapter.PageInfo(DiscoverFragment.class, "发现"));
        pageInfos.add(new TabPagerAdapter.PageInfo(MineFragment.class, "我的"));

        // The child fragment manager owns the page fragments, so they live and die with this
        // fragment.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pageInfos);
        viewPager.setAdapter(tabPagerAdapter);
        tabStrip.setViewPager(viewPager);
        View searchView = findViewInContent(R.id.search);
        View settingView = findViewInContent(R.id.setting);
        searchView.setOnClickListener(this);
        settingView.setOnClickListener(this);

        if (Build.VERSION.SDK_INT > 18) {
            getActivity().findViewById(R.id.main_layout).setPadding(0, 0, 0, 0);
        }

        ((MainActivity) hostActivity).setPlayBarEnabled(true);
        updateMainView();
    }

    @Override
    protected void loadData() {
        // Page-change reporting starts only once loadData has run, and only actual selection
        // changes are reported.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both branches enable the play bar, but only the Discover page also shows it
                // right away through updateMainView.
                if (position == 0) {
                    ((MainActivity) mainActivity).setPlayBarEnabled(true);
                    updateMainView();
                    EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "",
                            "from_page", 10, "Find", "Null", 0.0);
                } else {
                    ((MainActivity) mainActivity).setPlayBarEnabled(true);
                    EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "",
                            "from_page", 10, "Personal", "Null", 0.0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        if (prefs != null) {
            // The play bar is shown again on resume only when the "playbar_to_visible" preference
            // is true.
            if (prefs.getBoolean("playbar_to_visible")) {
                updateMainView();
            }
        }

        // Reports the page visible at resume time, because the page listener does not fire for a
        // page that is already selected; this needs viewPager, which initView assigns.
        switch (viewPager.getCurrentItem()) {
            case 0:
                EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "",
                        "from_page", 10, "Find", "Null", 0.0);
                break;
            case 1:
                EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "",
                        "from_page", 10, "Personal", "Null", 0.0);
                break;
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        //恢复播放条状态
        prefs.saveBoolean("playbar_to_visible", false);
        super.onDestroy();
    }

    /***
     * fragment相关
     **/
    @Override
    public int getLayoutId() {
        return R.layout.fra_main;
    }

    @Override
    protected View createLoadingView() {
        // Returns no state view, overriding the inflated views BaseFragment provides; the error
        // and empty views below do the same.
        return null;
    }

    @Override
    protected View createErrorView() {
        return null;
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting: {
                // From Android M onward, storage permission must be granted before settings open;
                // denial shows a toast instead. Older versions open settings directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StoragePermissionHelper.requestStoragePermission((MainActivity) hostActivity, new StoragePermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            addMainFragment(new SettingFragment());
                            CommonUtils.trackEvent(getActivity(), "setting_click");
                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(context, "尚未获得内存卡读取权限！请授权！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    addMainFragment(new SettingFragment());
                    CommonUtils.trackEvent(getActivity(), "setting_click");
                }

                break;
            }
            case R.id.search: {
                // Search opens with no permission check.
                addMainFragment(new SearchFragment());
                CommonUtils.trackEvent(getActivity(), "search_click");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * Narrows the framework adapter to this fragment's use, without adding any behaviour of its
     * own.
     */
    private class TabPagerAdapter
            extends com.ximalaya.ting.android.framework.adapter.TabPagerAdapter {
        TabPagerAdapter(FragmentManager fm,
                        List<PageInfo> pageInfoList) {
            super(fm, pageInfoList);
        }
    }
}

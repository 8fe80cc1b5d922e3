/*
 * Pager adapter that builds each tab's fragment from a PageInfo, taking the fragment class,
 * optional arguments and title from it. Each created fragment is kept in its PageInfo through a
 * soft reference, which getCachedFragment reads back. Errors from finishUpdate are rethrown in
 * debug builds and reported to crash reporting otherwise.
 */
package com.ximalaya.ting.android.framework.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.tencent.bugly.crashreport.CrashReport;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签页适配器，按PageInfo创建每页的Fragment
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private List<PageInfo> pageInfos = new ArrayList<PageInfo>();

    public TabPagerAdapter(FragmentManager fm, List<PageInfo> pageInfos) {
        super(fm);
        // The given list replaces the default empty one and is used as is, so a null list makes
        // getCount fail.
        this.pageInfos = pageInfos;
    }

    @Override
    public Fragment getItem(int position) {
        PageInfo pageInfo = pageInfos.get(position);
        if (pageInfo.fragmentClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor. On any failure, or when
                // no class is set, an empty Fragment is returned and the cached reference is left
                // unchanged.
                Fragment fragment = pageInfo.fragmentClass.newInstance();
                if (pageInfo.args != null)
                    fragment.setArguments(pageInfo.args);
                pageInfo.fragmentRef = new SoftReference<Fragment>(fragment);
                return fragment;
            } catch (Exception e) {
                // 创建失败时返回空的Fragment
            }
        }
        return new Fragment();
    }

    @Override
    public int getCount() {
        return pageInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageInfo pageInfo = pageInfos.get(position);
        String title = pageInfo.title;
        return title != null ? title : "";
    }

    @Nullable
    public Fragment getCachedFragment(int position){
        // Returns null for a position past the end, a page not created yet, or a fragment the
        // garbage collector has cleared; a negative position throws.
        PageInfo pageInfo= pageInfos.size() > position ? pageInfos.get(position) : null;
        return pageInfo != null ? pageInfo.fragmentRef != null ? pageInfo.fragmentRef.get(): null:null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
            if (ConstantsOpenSdk.isDebug) {
                throw e;
            } else {
                CrashReport.postCatchedException(e);
            }
        }
    }

    public static class PageInfo {
        public Class<? extends Fragment> fragmentClass;
        public String title;
        public Bundle args;
        public SoftReference<Fragment> fragmentRef;

        public PageInfo(Class<? extends Fragment> fragmentClazz, String title) {
            this.fragmentClass = fragmentClazz;
            this.title = title;
        }

        public PageInfo(Class<? extends Fragment> fragmentClazz, String title, Bundle args) {
            this.fragmentClass = fragmentClazz;
            this.title = title;
            this.args = args;
        }
    }
}

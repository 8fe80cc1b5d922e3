/*
 * Hosts the discover screen as a ViewPager of four fixed tabs under a tab strip, with an optional
 * server-provided activity tab inserted in front. initView fills tabItems in a fixed order. That
 * order is what the event switches in onResume and onPageSelected, and PageTracker, treat as
 * indexes 0 to 3. loadData asks for the activity tab and, if it is valid, inserts a web page at
 * index 0 and refreshes both the adapter and the strip. Every later position is then shifted by
 * tabItems.size() - 4. DiscoverTabAdapter returns POSITION_NONE so that this insertion rebuilds
 * the pages.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.ximalaya.ting.android.aliyun.category.fragment.CategoryListFragment;
import com.ximalaya.ting.android.aliyun.fragment.web.WebViewFragment;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.EventReporter;
import com.ximalaya.ting.android.framework.adapter.TabPagerAdapter;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.ActivityTab;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverFragment extends BaseFragment{


	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private ArrayList<TabPagerAdapter.PageInfo> tabItems;
	/**
	 * Shifted index of the last selected tab, starting at 0 for 推荐; it is passed to PageTracker as
	 * the old page and replaced after each selection.
	 */
	private int currentPage = 0;
	private DiscoverTabAdapter pagerAdapter;

	@Override
	protected View createLoadingView() {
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
	public void onResume() {
		SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance(getActivity());
		// updateMainView runs only when the stored playbar_to_visible flag is true. The switch
		// below reads viewPager and tabItems, so onResume relies on initView having run first.
		if (preferencesUtil!= null && preferencesUtil.getBoolean("playbar_to_visible")) {
			updateMainView();
		}

		// Reports a view of whichever tab is showing each time the screen resumes; indices 0 to 3
		// follow the order tabItems is filled in initView, counted after an activity tab in front,
		// and any other index reports nothing.
		switch (viewPager.getCurrentItem() - (tabItems.size() - 4)) {
			case 0:
				EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "", "from_page", 10, "Find", "Recommend", 0.0d);
				break;
			case 1:
				EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "", "from_page", 10, "Find", "Classify", 0.0d);
				break;
			case 2:
				EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "", "from_page", 10, "Find", "SoundList", 0.0d);
				break;
			case 3:
				EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "", "from_page", 10, "Find", "RankingList", 0.0d);
				break;
			default:
				break;
		}
		super.onResume();
	}

	@Override
	protected void initView(Bundle bundle) {
		tabStrip = (PagerSlidingTabStrip) findViewInContent(R.id.tabs);
		tabStrip.setTextSizeId(R.dimen.text_size_14);
		viewPager = (ViewPager) findViewInContent(R.id.content);
		// Tabs are appended in this order, and the event code depends on it, so reordering these
		// lines changes which event each tab reports.
		tabItems = new ArrayList<>();
		tabItems.add(new TabPagerAdapter.PageInfo(DiscoverRecommendFragment.class, "推荐"));
		tabItems.add(new TabPagerAdapter.PageInfo(CategoryListFragment.class, "分类"));
		tabItems.add(new TabPagerAdapter.PageInfo(ColumnListFragment.class, "听单"));
		tabItems.add(new TabPagerAdapter.PageInfo(RankIndexFragment.class, "排行"));
		pagerAdapter= new DiscoverTabAdapter(getChildFragmentManager(), tabItems);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// A limit equal to the page count keeps every tab's page alive once the user has
				// switched tabs at least once.
				viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
				tabStrip.setTabSwitch(true);
				// Counted from the first fixed tab, so an activity tab in front is -1.
				position -= tabItems.size() - 4;

				if (position == 0) {
					EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "", "from_page", 10, "Find", "Recommend", 0.0d);
				} else if (position == 3) {
					EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "", "from_page", 10, "Find", "RankingList", 0.0d);
				} else if (position == 1) {
					EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "", "from_page", 10, "Find", "Classify", 0.0d);
				} else if (position == 2) {
					EventReporter.getInstance(getActivity().getApplicationContext()).saveEvent(hostActivity, "", "2101", 230, "", "from_page", 10, "Find", "SoundList", 0.0d);
				}
				// With an activity tab in front, selecting it passes -1, which PageTracker maps to
				// no show event; only the previous tab's exit is sent.
				PageTracker.getInstance().onPageChanged(position, currentPage);
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tabStrip.updateActivateTab(0);
	}

	@Override
	public void onVisibilityAndResumeChanged(boolean visibility, boolean resume) {

	}

	private void setTabIcon(int position,Bitmap icon){
		tabStrip.setTvBackgroundByPositionRes(position,icon);
	}

	@Override
	protected void loadData() {
		Map<String, String> map = new HashMap<String, String>();
		// No parameters are sent, and onError is empty, so on failure the four fixed tabs remain
		// unchanged.
		CommonRequest.getActivityTab(map, new IDataCallBack<ActivityTab>() {
			@Override
			public void onSuccess(@Nullable ActivityTab object) {
				showActivityTab(object);
			}

			@Override
			public void onError(int code, String message) {
			}

			private void showActivityTab(@Nullable ActivityTab tabDetail) {
				// The strip stops expanding tabs to fill its width once a fifth tab is added; the
				// tab title falls back to "活动" when the name is empty.
				if (tabDetail != null && tabDetail.isValid()) {
					Bundle bundle = new Bundle();
					bundle.putString("ExtraUrl",tabDetail.getActivityUrl());
					bundle.putBoolean("show_title",false);
					tabStrip.setShouldExpand(false);
					tabItems.add(0,new TabPagerAdapter.PageInfo(WebViewFragment.class,TextUtils.isEmpty(tabDetail.getTabName()) ? "活动":tabDetail.getTabName(),bundle));
					pagerAdapter.notifyDataSetChanged();
					tabStrip.notifyDataSetChanged();
					// The icon loads asynchronously and is applied to position 0, where the
					// activity tab was just inserted; no icon is requested for an empty URL.
					if(!TextUtils.isEmpty(tabDetail.getTabIconUrl())) {
						ImageManager.getInstance(getContext()).loadBitmap(tabDetail.getTabIconUrl(), new ImageManager.LoadListener() {
							@Override
							public void onBitmapLoaded(String url,Bitmap icon) {
								setTabIcon(0,icon);
							}
						});
					}
				}
			}

		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_content;
	}

	/**
	 * getFixedCount is the position of the 分类 tab, behind an activity tab when there is one, so
	 * this scrolls smoothly to it; it does nothing before initView has run.
	 */
	public void restoreCurrentItem(){
		if (viewPager != null && pagerAdapter != null) {
			int index = pagerAdapter.getFixedCount();
			if (index >= 0) {
				viewPager.setCurrentItem(index,true);
			}
		}
	}

	/**
	 * Tab adapter whose pages are the shared tabItems list, so an insertion into tabItems followed
	 * by notifyDataSetChanged changes its pages.
	 */
	private class DiscoverTabAdapter extends TabPagerAdapter{

		public DiscoverTabAdapter(FragmentManager fm, List<TabPagerAdapter.PageInfo> pages) {
			super(fm, pages);
		}

		/**
		 * With 4 pages this returns 1 and with 5 pages returns 2.
		 */
		int getFixedCount(){
			return getCount() - 3;
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			return POSITION_NONE;
		}
	}
}

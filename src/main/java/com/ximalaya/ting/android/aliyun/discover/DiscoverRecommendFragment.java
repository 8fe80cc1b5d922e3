/*
 * Builds a recommendation tab: a list whose header stacks a banner carousel, views from
 * DiscountActivityView and LimitFreeView, and guess-like and treasures sections of three albums
 * each, and whose rows are category groups of three albums above a footer. loadData first shows
 * recommendations and banners parsed from bundled asset JSON on a background task, then replaces
 * them with network results. The guess-like and treasures requests reveal their hidden sections
 * only when at least three albums arrive. Load-more pages through recommendations with pageNo and
 * appends to recommendAlbums, the list RecommendAdapter reads. Between onResume and onPause, a
 * Runnable posted to the list view advances the carousel every five seconds, and clicks on covers
 * or "more" links open album or category pages and send trace events.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.aliyun.adapter.AlbumViewHolder;
import com.ximalaya.ting.android.aliyun.adapter.BannerPagerAdapter;
import com.ximalaya.ting.android.aliyun.account.FreeTrackIds;
import com.ximalaya.ting.android.aliyun.account.PromotionPeriod;
import com.ximalaya.ting.android.aliyun.album.AlbumContentFragment;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.category.fragment.CategoryContentFragment;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.model.DiscoveryPageData;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DialogState;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.framework.view.FixedDurationScroller;
import com.ximalaya.ting.android.framework.view.ViewPagerInScroll;
import com.ximalaya.ting.android.framework.view.pageindicator.CirclePageIndicator;
import com.ximalaya.ting.android.framework.view.refreshload.LoadMoreCallback;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;
import com.ximalaya.ting.android.opensdk.model.banner.Banner;
import com.ximalaya.ting.android.opensdk.model.banner.DiscoveryBannerList;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmtrace.XmTraceApi.TraceEventBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the more links and the more-category footer, and as the list's
 * LoadMoreCallback so reaching the end fetches the next recommendation page.
 */
public class DiscoverRecommendFragment extends BaseFragment implements View.OnClickListener, LoadMoreCallback {
	private final static String TAG = DiscoverRecommendFragment.class.getSimpleName();

	private ViewPagerInScroll viewPager;

	private CirclePageIndicator indicator;

	private RecommendAdapter adapter;

	private LayoutInflater inflater;

	private RefreshLoadMoreListView listView;
	private ImageView focusBg;
	private PagerAdapter bannerAdapter;
	/**
	 * Handed to BannerPagerAdapter in addFocusBanner and never reassigned; it is cleared and
	 * refilled in place before notifyDataSetChanged, and holds one empty Banner until real banners
	 * arrive.
	 */
	private ArrayList<Banner> banners = new ArrayList<Banner>();
	/**
	 * Pager index set by a swipe or an auto-scroll tick; a value of 0 makes refreshBannerView jump
	 * near the middle of the pager range instead.
	 */
	private int bannerPosition = 0;

	/**
	 * Filled from assets first, cleared when network page 1 arrives, appended to for each later
	 * page, and pruned of groups with fewer than three albums before each display.
	 */
	private List<DiscoveryRecommendAlbums> recommendAlbums = new ArrayList<DiscoveryRecommendAlbums>();

	private LinearLayout contentLayout;
	private View focusView;
	private View moreCategoryView;
	/**
	 * Once set, loadData re-shows the lists already held in fields instead of reading the assets
	 * again; onDestroyView resets it.
	 */
	private boolean recommendDataLoaded = false;
	private View guessLikeView;
	/**
	 * Limits requestGuessLike to one request per fragment instance, since nothing clears it.
	 */
	private boolean guessLikeRequested = false;
	/**
	 * Current recommendation page, starting at 1; page 1 replaces the list and later pages append.
	 */
	private int pageNo = 1;

	/**
	 * Latest banner list, stored even when the view can't be updated so a later loadData call can
	 * show it.
	 */
	private DiscoveryBannerList bannerList;
	/**
	 * Tells refreshBannerView that banners holds two copies of the real set; refreshBannerView
	 * clears it after one use.
	 */
	private boolean bannerDuplicated = false;

	@Override
	public int getLayoutId() {
		return R.layout.fra_list_with_refresh;
	}

	private View treasuresView;

	@Override
	protected void initView(Bundle bundle) {
		inflater = LayoutInflater.from(getActivity());

		listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
		listView.setOnRefreshLoadMoreListener(this);
		listView.setPullToRefreshEnabled(false);

		// The header sections stack in this vertical layout, which becomes a single list header;
		// the order of the add calls below is their top-to-bottom order.
		contentLayout = new LinearLayout(getActivity());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
		addFocusBanner(inflater);
		addHeaderSections();
		addGuessLikeSection(inflater);
		addTreasuresSection(inflater);
		listView.getRefreshableView().addHeaderView(contentLayout);

		// The footer stacks the more-category link, a logo view and a 6dp strip in the background
		// color.
		moreCategoryView = inflater.inflate(R.layout.view_more_category, listView, false);
		moreCategoryView.setOnClickListener(this);
		View logoView = inflater.inflate(R.layout.view_ximalaya_logo, listView, false);
		LinearLayout footerLayout = new LinearLayout(getActivity());
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.addView(moreCategoryView);
		footerLayout.addView(logoView);
		View grayView = new View(getActivity());
		grayView.setBackgroundResource(R.color.bg_color);
		footerLayout.addView(grayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(getActivity(), 6)));
		listView.getRefreshableView().addFooterView(footerLayout);
		// Rows come from RecommendAdapter, which shows nothing until loadData fills
		// recommendAlbums.
		adapter = new RecommendAdapter();
		listView.setAdapter(adapter);

		showState(LoadState.OK);
		PageTracker.getInstance().onPageChanged(0, -1);
	}

	private void addHeaderSections() {
		View discountActivityView = new DiscountActivityView(this).createView();
		contentLayout.addView(discountActivityView);

		View limitFreeView = new LimitFreeView(this).createView();
		contentLayout.addView(limitFreeView);
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request and is lowered again if the request fails.
		pageNo++;
		requestRecommendAlbums();
	}

	@Override
	protected void loadData() {
		// Nothing is requested while the view can't be updated.
		if (!isSafeToUpdate()) {
			return;
		}
		showState(LoadState.LOADING);

		// Guess-like is skipped after its first request, while treasures is requested on every
		// call.
		requestGuessLike();
		requestTreasures();

		// The first call reads the assets, whose task then starts the network requests; later
		// calls re-show what the fields already hold.
		if (!recommendDataLoaded) {
			loadLocalRecommend();
		} else {
			showState(LoadState.OK);
			if (recommendAlbums != null) {
				showRecommendAlbums(recommendAlbums);
			}
			if (bannerList != null) {
				showBanners(bannerList);
			}
		}

		Logger.e("recoo", "loaddata");
		loadPresenterData();
	}

	private void loadPresenterData() {
		// Strategy display runs only while the page is visible; the presenter is created on first
		// use and reused by later calls from loadData and onShow.
		if (!isVisibleToUser()) {
			return;
		}
		if (presenter == null) {
			presenter = new StrategyPresenter();
		}
		presenter.showStrategy(this);
	}

	private StrategyPresenter presenter;

	@Override
	public void onShow() {
		super.onShow();
		Logger.e("recoo", "onmyresume");
		loadPresenterData();

	}

	private void requestGuessLike() {
		if (guessLikeRequested) {
			return;
		}
		guessLikeRequested = true;
		Map<String, String> params = new HashMap<String, String>();
		// Prefers the AliYun UUID and falls back to the SDK device id; if that call throws, the
		// first value is sent unchanged.
		String deviceId = CommonRequest.getInstanse().getAliYunUuid();
		if (TextUtils.isEmpty(deviceId)) {
			try {
				deviceId = CommonRequest.getInstanse().getDeviceId();
			} catch (XimalayaException e) {
				e.printStackTrace();
			}
		}
		params.put("device_id", deviceId);
		// Asks for 20 albums, though the section shows only the first three.
		params.put("like_count", "20");
		params.put("contains_paid", "true");

		CommonRequest.getGuessLikeAlbum(params, new IDataCallBack<GussLikeAlbumList>() {
			@Override
			public void onSuccess(GussLikeAlbumList o) {
				handleGuessLike(o);
			}

			private void handleGuessLike(GussLikeAlbumList guessLike) {
				// Fewer than three albums leaves the section hidden, since showGuessLike fills
				// exactly three slots from indexes 0 to 2.
				if (guessLike == null || guessLike.getAlbumList() == null || guessLike.getAlbumList().size() < 3) {
					return;
				}
				if (!isSafeToUpdate()) {
					return;
				}
				showGuessLike(guessLike.getAlbumList());
			}

			@Override
			public void onError(int i, String s) {
				Log.e("cf_test", "cf" + s);
			}
		});
	}

	private void requestTreasures() {
		Map<String, String> params = new HashMap<String, String>();
		// Asks for one page of three albums with a fixed category and tag, matching the three
		// slots of the treasures section.
		params.put("category_id", "33");
		params.put("tag_name", "成长");
		params.put("page", "1");
		params.put("count", "3");
		CommonRequest.getPaidAlbumByTag(params, new IDataCallBack() {
			@Override
			public void onSuccess(final Object o) {
				handleTreasures((AlbumList) o);
			}

			private void handleTreasures(AlbumList albumList) {
				if (albumList == null) {
					return;
				}
				List<Album> albums = albumList.getAlbums();
				// Fewer than three albums leaves the section hidden, as showTreasures reads
				// indexes 0 to 2 without checks.
				if (albums == null || albums.size() < 3) {
					return;
				}
				if (!isSafeToUpdate()) {
					return;
				}
				showTreasures(albums);
			}

			@Override
			public void onError(int i, String s) {
				Logger.e(TAG, "Failed to load treasures data due to error " + i + "(" + s + ")");
			}
		});
	}

	/**
	 * Binds into the same inflated section on every result; the size check repeats the caller's so
	 * that indexes 0 to 2 exist.
	 */
	private void showGuessLike(List<Album> albumList) {
		if (albumList.size() >= 3) {
			SectionHolder holder = new SectionHolder();
			holder.coverLeft = AlbumViewHolder.from(guessLikeView.findViewById(R.id.sect_1));
			holder.coverCenter = AlbumViewHolder.from(guessLikeView.findViewById(R.id.sect_2));
			holder.coverRight = AlbumViewHolder.from(guessLikeView.findViewById(R.id.sect_3));
			holder.titleView = (TextView) guessLikeView.findViewById(R.id.title_tv);
			holder.moreView = guessLikeView.findViewById(R.id.tv_more);

			setSectionHeights(holder.coverLeft, holder.coverCenter, holder.coverRight);

			// Passing true selects the guess-like style: album titles and the first tag, not track
			// titles.
			bindAlbumItem("猜你喜欢", true, holder.coverLeft, albumList.get(0), 0);
			bindAlbumItem("猜你喜欢", true, holder.coverCenter, albumList.get(1), 1);
			bindAlbumItem("猜你喜欢", true, holder.coverRight, albumList.get(2), 2);

			holder.titleView.setText("猜你喜欢");
			holder.moreView.setVisibility(View.VISIBLE);
			holder.moreView.setTag("more_guesslike");
			holder.moreView.setOnClickListener(this);
			guessLikeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Title and more link were set once in addTreasuresSection, so only the three covers are bound
	 * here before the section is revealed.
	 */
	private void showTreasures(List<Album> albumList) {
		SectionHolder holder = new SectionHolder();
		holder.coverLeft = AlbumViewHolder.from(treasuresView.findViewById(R.id.sect_1));
		holder.coverCenter = AlbumViewHolder.from(treasuresView.findViewById(R.id.sect_2));
		holder.coverRight = AlbumViewHolder.from(treasuresView.findViewById(R.id.sect_3));

		setSectionHeights(holder.coverLeft, holder.coverCenter, holder.coverRight);

		String treasureName = getString(R.string.treasures);
		bindAlbumItem(treasureName, false, holder.coverLeft, albumList.get(0), 0);
		bindAlbumItem(treasureName, false, holder.coverCenter, albumList.get(1), 1);
		bindAlbumItem(treasureName, false, holder.coverRight, albumList.get(2), 2);

		treasuresView.setVisibility(View.VISIBLE);

	}

	/**
	 * Inflated hidden, with its more link tagged "more_guesslike" for onClick; showGuessLike
	 * reveals it when data arrives.
	 */
	private void addGuessLikeSection(LayoutInflater inflater) {
		guessLikeView = inflater.inflate(R.layout.view_recommend_section_horizontal, contentLayout, false);
		TextView moreView = (TextView) guessLikeView.findViewById(R.id.tv_more);
		moreView.setOnClickListener(this);
		moreView.setTag("more_guesslike");
		guessLikeView.setVisibility(View.GONE);
		contentLayout.addView(guessLikeView);
	}

	/**
	 * Uses the same layout as guess-like and stays hidden until showTreasures runs; the
	 * "treasures" tag routes its more link in onClick.
	 */
	private void addTreasuresSection(LayoutInflater inflater) {
		treasuresView = inflater.inflate(R.layout.view_recommend_section_horizontal, contentLayout, false);
		TextView title = (TextView) treasuresView.findViewById(R.id.title_tv);
		title.setText(R.string.treasures);
		View moreView = treasuresView.findViewById(R.id.tv_more);
		moreView.setOnClickListener(this);
		moreView.setTag("treasures");
		treasuresView.setVisibility(View.GONE);
		contentLayout.addView(treasuresView);

	}

	/**
	 * 发现频道本地缓存读取
	 */
	private void loadLocalRecommend() {
		showState(LoadState.LOADING);
		new MyAsyncTask<Void, Void, DiscoveryPageData>() {
			@Override
			@SuppressWarnings("unchecked")
			protected DiscoveryPageData doInBackground(Void... params) {
				// Returns null when the activity is gone or the view can't be updated;
				// onPostExecute then keeps the current fields but still marks data as loaded and
				// starts the network requests.
				if (getActivity() == null || getActivity().isFinishing() || !isSafeToUpdate()) {
					return null;
				}
				Context applicationContext = getActivity().getApplicationContext();
				DiscoveryPageData pageData = new DiscoveryPageData();
				// Each asset is parsed only if its text is non-empty; a missing one leaves that
				// part of pageData unset.
				String recommedJson = StorageUtil.readAssetFile(applicationContext, "recommend.json");
				if (!TextUtils.isEmpty(recommedJson)) {
					List<DiscoveryRecommendAlbums> discoveryRecommends = new Gson().fromJson(recommedJson,
							new TypeToken<List<DiscoveryRecommendAlbums>>() {
							}.getType());
					pageData.setAlbums(discoveryRecommends);
				}

				String bannerJson = StorageUtil.readAssetFile(applicationContext,
						"discovery_focus_image.json");
				if (!TextUtils.isEmpty(bannerJson)) {
					List<Banner> banners = new Gson().fromJson(bannerJson, new TypeToken<List<Banner>>() {
					}.getType());
					DiscoveryBannerList discoveryBannerList = new DiscoveryBannerList();
					discoveryBannerList.setBannerList(banners);
					pageData.setBannerList(discoveryBannerList);
				}

				return pageData;
			}

			@Override
			protected void onPostExecute(DiscoveryPageData result) {
				applyRecommendData(result);
			}

			private void applyRecommendData(DiscoveryPageData result) {
				showState(LoadState.OK);
				recommendDataLoaded = true;
				if (result != null) {
					recommendAlbums = result.getAlbums();
					bannerList = result.getBannerList();
				}
				// Shows the asset data before the network replies, so the page isn't blank;
				// handleRecommend and handleBanners overwrite it later.
				showRecommendAlbums(recommendAlbums);
				showBanners(bannerList);
				// 获取最新的
				requestRecommendAlbums();
				requestBanners();
			}

		}.execute();
	}

	/**
	 * Requests page pageNo with three groups per page and three albums per group.
	 */
	private void requestRecommendAlbums() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("display_count", "3");
		params.put("contains_paid", "true");
		params.put("need_show_high_quality_tag", "true");
		params.put("need_recommend", "true");
		params.put("page", String.valueOf(pageNo));
		params.put("count", "3");

		CommonRequest.getDiscoveryRecommendAlbums(params, new IDataCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleRecommend((DiscoveryRecommendAlbumsList) o);
			}

			@Override
			public void onError(int i, String s) {
				// Page 1 is never lowered, so a failed first load retries page 1.
				if (pageNo > 1) {
					pageNo--;
				}
				if (isSafeToUpdate()) {
					// Failure reports completion with true, the same value used while more pages
					// remain.
					listView.refreshComplete(true);
				}
			}

			private void handleRecommend(DiscoveryRecommendAlbumsList recommend) {
				if (!isSafeToUpdate() || recommend == null) {
					return;
				}
				// Page 1 replaces earlier content, including the asset data; later pages append.
				if (pageNo == 1) {
					recommendAlbums.clear();
				}

				if (recommend.getDiscoveryRecommendAlbumses() == null
						|| recommend.getDiscoveryRecommendAlbumses().size() == 0) {
					// An empty page passes false, as the last page does, and re-shows the list,
					// which may just have been cleared.
					listView.refreshComplete(false);
					showRecommendAlbums(recommendAlbums);
					return;
				}
				recommendAlbums.addAll(recommend.getDiscoveryRecommendAlbumses());
				// With getTotal_page() of 3, for example, pages 1 and 2 pass true and page 3
				// passes false.
				listView.refreshComplete(pageNo >= recommend.getTotal_page() ? false : true);
				showRecommendAlbums(recommendAlbums);
			}
		});
	}

	/**
	 * 显示推荐数据
	 */
	private void showRecommendAlbums(List<DiscoveryRecommendAlbums> recommendList) {
		if (!isSafeToUpdate()) {
			return;
		}
		showState(LoadState.OK);
		// Pruning happens in place before the notify, so getView always finds three albums per
		// group.
		removeIncompleteAlbums(recommendList);
		// The adapter is recreated when null, as onDestroyView leaves it; otherwise the rows are
		// refreshed.
		if (adapter == null) {
			adapter = new RecommendAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The more-category footer shows from the first display of recommendation data onward.
		if (moreCategoryView.getVisibility() != View.VISIBLE) {
			moreCategoryView.setVisibility(View.VISIBLE);
		}
	}

	private void requestBanners() {
		// No banner request is made without a live activity.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("banner_content_type", "0");
		params.put("scope", "2");
		params.put("is_paid", "-1");
		params.put("sort_by", "desc");
		// Asks for up to ten banners; onError leaves the current carousel unchanged.
		params.put("count", "10");
		CommonRequest.getDiscoveryBannerList(params, new IDataCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleBanners((DiscoveryBannerList) o);
			}

			@Override
			public void onError(int i, String s) {

			}

			private void handleBanners(DiscoveryBannerList bannerList) {
				// Saved before the update check so a later loadData call can still show it.
				DiscoverRecommendFragment.this.bannerList = bannerList;
				if (!isSafeToUpdate()) {
					return;
				}
				showBanners(bannerList);
			}
		});
	}

	/**
	 * Removes, in place, any group whose album list is null or has fewer than three entries; with
	 * group sizes 3, 2 and 5, the first and third remain.
	 */
	private void removeIncompleteAlbums(List<DiscoveryRecommendAlbums> recommendList) {
		if (recommendList == null) {
			return;
		}
		// Removal goes through the iterator, so changing the list during the loop doesn't throw
		// ConcurrentModificationException.
		Iterator<DiscoveryRecommendAlbums> it = recommendList.iterator();
		while (it.hasNext()) {
			DiscoveryRecommendAlbums recoAlbums = it.next();
			if (recoAlbums.getAlbumList() == null || recoAlbums.getAlbumList().size() < 3) {
				it.remove();
			}
		}
	}

	private void addFocusBanner(LayoutInflater inflater) {
		// The banner area starts hidden, with one empty page and a no-network image; showBanners
		// reveals it.
		focusView = inflater.inflate(R.layout.view_focus_image, listView, false);
		focusView.setPadding(DisplayUtil.dp2px(getActivity(), 15), 0, DisplayUtil.dp2px(getActivity(), 15), 0);
		contentLayout.addView(focusView);
		focusView.setVisibility(View.GONE);

		viewPager = (ViewPagerInScroll) focusView.findViewById(R.id.pager);
		viewPager.setDisallowInterceptTouchEventView((ViewGroup) viewPager.getParent());
		indicator = (CirclePageIndicator) focusView.findViewById(R.id.indicator_dot);
		focusBg = (ImageView) focusView.findViewById(R.id.viewpager_bg);

		// Height is 40 percent of the screen's short side, so a short side of 1080 px gives 432
		// px.
		ViewGroup.LayoutParams layoutParams = focusView.getLayoutParams();
		int screenWidth = DisplayUtil.getScreenShortSide(getActivity());
		layoutParams.width = screenWidth;
		layoutParams.height = (int) (screenWidth * 0.4f);
		focusView.setLayoutParams(layoutParams);
		// Replaces the pager's scroller with a fixed-duration one, so page changes animate on a
		// decelerating curve.
		FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext(),
				new DecelerateInterpolator());
		DialogState.setViewPagerScroller(viewPager, scroller);
		bannerAdapter = new BannerPagerAdapter(this, banners, 0);
		((BannerPagerAdapter) bannerAdapter).setCircular(true);
		viewPager.setAdapter(bannerAdapter);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps auto-scroll in step with manual swipes.
				bannerPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The empty banner keeps banners non-empty, so refreshBannerView never takes a modulo by
		// zero.
		addPlaceholderBanner();

		focusBg.setImageResource(R.drawable.focus_img_nonet);
		focusBg.setVisibility(View.VISIBLE);

	}

	/**
	 * 显示新的轮播图
	 */
	private void showBanners(DiscoveryBannerList newBannerList) {
		// Null or empty input keeps the current carousel, including the initial empty page.
		if (newBannerList == null || newBannerList.getBannerList() == null
				|| newBannerList.getBannerList().isEmpty()) {
			return;
		}
		List<Banner> newList = BannerPagerAdapter.filterBanners(newBannerList.getBannerList());
		// During a promotion period a local banner goes first, even when filtering left nothing.
		newList = addLocalBanner(newList);
		if (newList == null || newList.isEmpty()) {
			return;
		}
		// Refilling in place drops the initial empty page.
		banners.clear();
		banners.addAll(newList);

		((BannerPagerAdapter) bannerAdapter).setFinite(newList.size() == 1);
		// Two or three banners are appended a second time, so A B becomes A B A B, and the
		// indicator then counts 4 / 2 = 2.
		if (newList.size() == 2 || newList.size() == 3) {
			// 2 或 3 张时复制一份，指示器按一半计数
			bannerDuplicated = true;
			banners.addAll(newList);
		}

		focusView.setVisibility(View.VISIBLE);
		refreshBannerView();
	}

	/**
	 * 添加本地banner
	 */
	private List<Banner> addLocalBanner(List<Banner> bannerList) {
		// Inserts a banner with URL "local" and content type 51 at index 0 of the given list,
		// creating the list when null, only while the promotion period is active.
		boolean promotionPeriod = PromotionPeriod.getInstance().isWithinPromotionPeriod();
		if (promotionPeriod) {
			if (bannerList == null) {
				bannerList = new ArrayList<Banner>();
			}
			Banner banner = new Banner();
			banner.setBannerUrl("local");
			banner.setBannerContentType(51);
			bannerList.add(0, banner);
		}
		return bannerList;
	}

	private void refreshBannerView() {
		// Clears the fallback background once pages exist.
		focusBg.setImageBitmap(null);
		focusBg.setVisibility(View.GONE);

		// Indicator counts real banners: half the list when it was duplicated, otherwise its full
		// size.
		if (bannerDuplicated) {
			indicator.setPagerRealCount(banners.size() / 2);
		} else {
			indicator.setPagerRealCount(banners.size());
		}
		bannerDuplicated = false;
		bannerAdapter.notifyDataSetChanged();
		// Integer.MAX_VALUE / 2 is 1073741823; with 4 banners, 1073741823 % 4 = 3, so the pager
		// starts at 1073741820, a multiple of the list size.
		if (bannerPosition == 0) {
			// 从中间且对齐到第一张的位置开始
			viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % banners.size());
		} else {
			// Otherwise the pager stays at the last selected or auto-scrolled index.
			viewPager.setCurrentItem(bannerPosition);
		}
	}

	private void addPlaceholderBanner() {
		// Gives the pager one empty page before any data loads.
		Banner banner = new Banner();
		banners.add(banner);
		refreshBannerView();
	}

	/**
	 * Rows map one to one onto recommendAlbums, and each row shows a category title, three covers
	 * and a more link.
	 */
	private class RecommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return recommendAlbums == null ? 0 : recommendAlbums.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendAlbums == null ? null : recommendAlbums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SectionHolder holder;
			// A row is inflated once and its views are cached in a SectionHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.view_recommend_section_horizontal, null);
				holder = new SectionHolder();
				holder.coverLeft = AlbumViewHolder.from(convertView.findViewById(R.id.sect_1));
				holder.coverCenter = AlbumViewHolder.from(convertView.findViewById(R.id.sect_2));
				holder.coverRight = AlbumViewHolder.from(convertView.findViewById(R.id.sect_3));
				holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
				holder.moreView = convertView.findViewById(R.id.tv_more);
				convertView.setTag(holder);
			} else {
				holder = (SectionHolder) convertView.getTag();
			}
			setSectionHeights(holder.coverLeft, holder.coverCenter, holder.coverRight);
			DiscoveryRecommendAlbums recommendAlbums = DiscoverRecommendFragment.this.recommendAlbums.get(position);
			// Indexes 0 to 2 are safe only because removeIncompleteAlbums ran before the adapter
			// was notified.
			bindAlbumItem(recommendAlbums.getCategoryName(), false, holder.coverLeft, recommendAlbums.getAlbumList().get(0), 0);
			bindAlbumItem(recommendAlbums.getCategoryName(), false, holder.coverCenter, recommendAlbums.getAlbumList().get(1), 1);
			bindAlbumItem(recommendAlbums.getCategoryName(), false, holder.coverRight, recommendAlbums.getAlbumList().get(2), 2);

			holder.titleView.setText(recommendAlbums.getCategoryName() == null ? "" : recommendAlbums.getCategoryName());

			holder.moreView.setVisibility(View.VISIBLE);
			// The group itself becomes the tag, which onClick uses to open its category page.
			holder.moreView.setTag(recommendAlbums);
			holder.moreView.setOnClickListener(DiscoverRecommendFragment.this);

			return convertView;
		}
	}

	/**
	 * Holds the views of one three-album section; the treasures section leaves titleView and
	 * moreView unset.
	 */
	private class SectionHolder {
		AlbumViewHolder coverLeft;
		AlbumViewHolder coverCenter;
		AlbumViewHolder coverRight;

		TextView titleView;
		View moreView;
	}

	/**
	 * With isListenTimes set, the name is the album title and the description the first tag,
	 * hidden if there are no tags; otherwise the name is the getLastUptrack() title and the
	 * description the album title.
	 */
	private void bindAlbumItem(final String categoryName, boolean isListenTimes, AlbumViewHolder holder, final Album album, final int position) {
		ImageManager.getInstance(getActivity()).displayImage(this, holder.cover, album.getCoverUrlMiddle(),
				R.drawable.bg_cover);

		if (isListenTimes) {
			String albumTitle = album.getAlbumTitle() == null ? "" : album.getAlbumTitle();
			holder.name.setText(albumTitle);
		} else {
			String title = album.getLastUptrack() != null && !TextUtils.isEmpty(album.getLastUptrack().getTrackTitle()) ? album.getLastUptrack().getTrackTitle() : "";
			holder.name.setText(title);
		}
		if (isListenTimes) {
			if (TextUtils.isEmpty(album.getAlbumTags())) {
				holder.desc.setVisibility(View.GONE);
			} else {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(CommonUtils.firstItem(album.getAlbumTags()));
			}
		} else {
			holder.desc.setText(album.getAlbumTitle() == null ? "" : album.getAlbumTitle());
		}
		holder.playIcon.setVisibility(View.GONE);
		// Paid albums show the half-price icon when FreeTrackIds lists the album id and the paid
		// icon otherwise, and they hide the completion mark.
		if (album.isPaid()) {
			long albumId = album.getId();
			if (FreeTrackIds.getInstance().isFreeTrack(albumId)) {
				holder.paidFlag.setImageResource(R.drawable.ic_half_price);
			} else {
				holder.paidFlag.setImageResource(R.drawable.icon_paid);
			}
			holder.paidFlag.setVisibility(View.VISIBLE);
			holder.albumComplete.setVisibility(View.GONE);
		} else {
			// INVISIBLE keeps the flag's space in the layout; the completion mark shows only when
			// getIsFinished() returns 2.
			holder.paidFlag.setVisibility(View.INVISIBLE);
			int isFinished = album.getIsFinished();
			holder.albumComplete.setVisibility(isFinished == 2 ? View.VISIBLE : View.GONE);
		}
		// The cover's tag holds the album, so a click on a recycled view opens the album bound to
		// it last.
		holder.cover.setTag(album);
		holder.cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickThrottle.getInstance().isClickAllowed(v)) {
					return;
				}

				CommonUtils.trackEvent(getActivity(), "find_default_content", "Category", categoryName);

				Album clickedAlbum = (Album) v.getTag();
				if (clickedAlbum != null) {
					DiscoverRecommendFragment.this.openAlbumPage(clickedAlbum);
					new TraceEventBuilder().click(30797)
							.putParam("albumId", String.valueOf(album.getId()))
							.putParam("albumTitle", album.getAlbumTitle())
							.putParam("categoryName", categoryName)
							.putParam("position", String.valueOf(position + 1))
							.putParam("currPage", "recAlbums")
							.send();
				}
			}
		});

		// An exposure event goes out on every bind, so rows rebound during scrolling send it
		// again.
		new TraceEventBuilder().setMetaId(30798).setServiceId("slipPage")
				.putParam("albumId", String.valueOf(album.getId()))
				.putParam("albumTitle", album.getAlbumTitle())
				.putParam("categoryName", categoryName)
				.putParam("position", String.valueOf(position + 1))
				.putParam("currPage", "recAlbums")
				.send();
	}

	/**
	 * Each cover's height is (short screen side - 40dp) / 3: with 1080 px and 40dp converting to
	 * 120 px, that is 320 px. The cast requires each cover to sit in a RelativeLayout.
	 */
	private void setSectionHeights(AlbumViewHolder coverLeft, AlbumViewHolder coverCenter, AlbumViewHolder coverRight) {
		int screenWidth = DisplayUtil.getScreenShortSide(getActivity());
		int itemHeight = (screenWidth - DisplayUtil.dp2px(getActivity(), 40)) / 3;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverLeft.cover.getLayoutParams();
		layoutParams.height = itemHeight;
		coverLeft.cover.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) coverCenter.cover.getLayoutParams();
		layoutParams.height = itemHeight;
		coverCenter.cover.setLayoutParams(layoutParams);

		layoutParams = (RelativeLayout.LayoutParams) coverRight.cover.getLayoutParams();
		layoutParams.height = itemHeight;
		coverRight.cover.setLayoutParams(layoutParams);
	}

	private void openAlbumPage(Album album) {
		addMainFragment(AlbumDetailFragment.newInstance(album));
	}

	@Override
	public void onClick(View v) {
		if (!ClickThrottle.getInstance().isClickAllowed(v)) {
			return;
		}
		switch (v.getId()) {
		case R.id.more_category:
			CommonUtils.trackEvent(getActivity(), "find_default_more");
			// Only a DiscoverFragment parent is asked to restore its current item.
			if (getParentFragment() instanceof DiscoverFragment) {
				((DiscoverFragment) getParentFragment()).restoreCurrentItem();
			}
			break;
		case R.id.tv_more:
			// A tv_more link carries one of three tags: a recommendation group, "more_guesslike"
			// or "treasures".
			if (v.getTag() != null) {
				if (v.getTag() instanceof DiscoveryRecommendAlbums) {
					DiscoveryRecommendAlbums recommendItem = (DiscoveryRecommendAlbums) v.getTag();
					CommonUtils.trackEvent(getActivity(), "find_default_content_more", "Category", recommendItem.getCategoryName());

					try {
						// A non-numeric category id is logged and opens no page, but the trace
						// below still runs.
						addMainFragment(CategoryContentFragment.newInstance(Integer.parseInt(recommendItem.getCategoryId()), recommendItem.getCategoryName(), recommendItem.isNeedAddHighQualityTag()));
					} catch (NumberFormatException e) {
						Logger.e(TAG, "", e);
					}

					trackCategoryClick(recommendItem.getCategoryName());
				} else if (v.getTag().equals("more_guesslike")) {
					addMainFragment(AlbumContentFragment.newGuessLikeInstance());

					trackCategoryClick("猜你喜欢");
				} else if (v.getTag().equals("treasures")) {
					// Opens category 33, the same id the treasures request uses.
					addMainFragment(CategoryContentFragment.newInstance(33, getString(R.string.paid_execellent_product), false));

					trackCategoryClick("精品");
				}
			}

			break;
		}
	}

	private void trackCategoryClick(String categoryName) {
		new TraceEventBuilder().click(30799)
				.putParam("categoryName", categoryName)
				.putParam("currPage", "recAlbums")
				.send();
	}

	private Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Removing any pending post first keeps at most one copy of this runnable queued.
			stopAutoScroll();
			if (viewPager.getVisibility() == View.VISIBLE && bannerAdapter.getCount() > 0) {
				// Each tick moves bannerPosition one ahead and then shows it. The wrap to 0 happens
				// only once the position reaches the adapter count. onPageSelected also writes
				// bannerPosition, so manual swipes change where the next tick goes.
				bannerPosition++;
				if (bannerPosition >= bannerAdapter.getCount()) {
					bannerPosition = 0;
				}
				viewPager.setCurrentItem(bannerPosition);
			}
			// Reposts every 5 seconds whether or not the pager is visible, until stopAutoScroll
			// removes it.
			listView.postDelayed(this, 5000);
		}
	};

	/**
	 * onResume posts this and onPause removes it, so the carousel moves only while the fragment is
	 * resumed.
	 */
	private void startAutoScroll() {
		if (listView != null) {
			listView.postDelayed(autoScrollRunnable, 5000);
		}
	}

	private void stopAutoScroll() {
		if (listView != null) {
			listView.removeCallbacks(autoScrollRunnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startAutoScroll();
		// Banners are fetched again on each resume.
		requestBanners();
	}

	@Override
	public void onPause() {
		stopAutoScroll();
		super.onPause();
	}

	/**
	 * Resetting recommendDataLoaded makes a recreated view reload from the assets, and detaching the
	 * adapter lets go of the list views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recommendDataLoaded = false;
		// The next load starts from page 1 again.
		pageNo = 1;
		listView.setAdapter(null);
		adapter = null;
		inflater = null;
	}

	@Override
	public void onVisibilityAndResumeChanged(boolean b, boolean b1) {

	}
}

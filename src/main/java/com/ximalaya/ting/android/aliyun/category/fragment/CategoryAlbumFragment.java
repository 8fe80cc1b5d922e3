/*
 * Shows one category's content as a list: a banner carousel header, album groups, and a footer
 * grid of tags. The newInstance method packs the category id and tag names into arguments, and
 * initView unpacks them and builds the header, footer and empty list adapter. The loadData method
 * defers fetching to the slide listener's callback. That callback either redraws cached results or
 * requests banners and hot groups in parallel, each landing in showBanners or showHotAggregations.
 * A self-reposting runnable advances the carousel every interval between onResume and onPause,
 * sharing currentBannerIndex with the pager's page listener.
 */
package com.ximalaya.ting.android.aliyun.category.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.adapter.BannerPagerAdapter;
import com.ximalaya.ting.android.aliyun.adapter.category.AggregationAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.AppInfoUtil;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.FixedDurationScroller;
import com.ximalaya.ting.android.framework.view.GridViewInScrollView;
import com.ximalaya.ting.android.framework.view.ViewPagerInScroll;
import com.ximalaya.ting.android.framework.view.pageindicator.CirclePageIndicator;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.HotAggregation;
import com.ximalaya.ting.android.opensdk.model.album.HotAggregationList;
import com.ximalaya.ting.android.opensdk.model.banner.Banner;
import com.ximalaya.ting.android.opensdk.model.banner.CategoryBannerList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAlbumFragment extends BaseFragment {

    private ListView listView;
    private AggregationAdapter listAdapter;

    private String categoryId;
    /**
     * Tag names from the arguments; initView replaces a missing list with an empty one, so later
     * code can iterate it without a null check.
     */
    private ArrayList<String> tags = new ArrayList<>();

    private View focusImageContainer;
    private ViewPagerInScroll focusPager;
    private CirclePageIndicator pageIndicator;
    private PagerAdapter pagerAdapter;
    private ArrayList<Banner> banners = new ArrayList<>();
    /**
     * Set by showBanners when the banner list was doubled, so refreshBannerPager can give the
     * indicator half the entry count; refreshBannerPager then clears it.
     */
    private boolean duplicatedBanners = false;
    private ImageView focusBackground;
    /**
     * Pager position, not a banner index: the circular adapter lets positions run far past the
     * banner count, and onPageSelected stores the raw position here.
     */
    private int currentBannerIndex = 0;

    private View navigationView;
    private GridViewInScrollView categoryGrid;

    private static long autoScrollIntervalMs = 5 * 1000;
    /**
     * Reposts itself on the list view, so it runs on the UI thread until stopAutoScroll removes
     * it.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Removing any queued copy first keeps only one pending run, even if this task and
            // startAutoScroll both queue it.
            stopAutoScroll();
            if (focusPager.getVisibility() == View.VISIBLE && pagerAdapter.getCount() > 0) {
                // This advances the index and then shows the page at currentBannerIndex.
                // onPageSelected also overwrites the index, so a manual swipe moves where
                // auto-scroll continues from.
                currentBannerIndex++;
                if (currentBannerIndex >= pagerAdapter.getCount()) {
                    currentBannerIndex = 0;
                }
                focusPager.setCurrentItem(currentBannerIndex);
            }
            listView.postDelayed(this, autoScrollIntervalMs);
        }
    };

    /**
     * Together with the cached lists below, lets loadData redisplay earlier results instead of
     * requesting them again when its callback fires a second time.
     */
    private boolean hotLoaded = false;
    private HotAggregationList hotAggregationList;
    private CategoryBannerList categoryBannerList;

    /**
     * The int id is stored as a string and the Tag objects are reduced to their names, so the
     * arguments hold only bundle-friendly types; a null tag list becomes an empty one.
     */
    public static CategoryAlbumFragment newInstance(int categoryId, List<Tag> tags) {
        CategoryAlbumFragment fragment = new CategoryAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category_id", "" + categoryId);
        ArrayList<String> tagNames = new ArrayList<>();
        if (tags != null) {
            for (Tag tag : tags) {
                tagNames.add(tag.getTagName());
            }
        }
        bundle.putStringArrayList("tags", tagNames);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Resetting here means a rebuilt view starts as not loaded.
        hotLoaded = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("category_id");
            tags = bundle.getStringArrayList("tags");
            if (tags == null) {
                tags = new ArrayList<>();
            }
        }
        listView = (ListView) findViewInContent(R.id.listview);
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The 70dp bottom padding with clipping turned off lets the last rows scroll up past
            // that strip instead of being cut off by it.
            listView.setPadding(0, 0, 0, DisplayUtil.dp2px(getActivity(), 70.0F));
            listView.setClipToPadding(false);
        }

        // This must run after listView is found, because it adds the banner header to it; the
        // header is added before the footer and before setAdapter.
        setupFocusImage();
        navigationView = LayoutInflater.from(getActivity()).inflate(R.layout.view_grid_category_navi, listView, false);
        TextView titleView = (TextView) navigationView.findViewById(R.id.title_tv);
        titleView.setText("更多类别");
        // The tag grid and its heading stay hidden until showTagNavigation has a non-empty tag
        // list.
        navigationView.findViewById(R.id.header_grid).setVisibility(View.GONE);
        categoryGrid = (GridViewInScrollView) navigationView.findViewById(R.id.gv_category);
        categoryGrid.setVisibility(View.GONE);
        listView.addFooterView(navigationView);

        // Starts empty; showHotAggregations later refills the adapter's own item list in place.
        listAdapter = new AggregationAdapter(getActivity(), new ArrayList<>(), this);
        listView.setAdapter(listAdapter);
        setListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (categoryGrid != null) {
            // Drops the grid's anonymous listener, which holds a reference to this fragment, when
            // the view is torn down.
            categoryGrid.setOnItemClickListener(null);
        }
    }

    private void setListeners() {
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid item's tag is the tag name set in TagGridAdapter.getView; selection is
                // delegated to the parent only when that parent is a CategoryContentFragment.
                if (ClickThrottle.getInstance().isClickAllowed(view) && view.getTag() instanceof String
                        && getParentFragment() instanceof CategoryContentFragment) {
                    ((CategoryContentFragment) getParentFragment()).selectTagByName((String) view.getTag());
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickThrottle.getInstance().isClickAllowed(view)) {
                    // List positions count the banner header first, so the header count is
                    // subtracted. The range check also rejects the footer, whose index equals the
                    // adapter count.
                    int index = position - listView.getHeaderViewsCount();
                    if (index >= 0 && index < listAdapter.getCount()) {
                        Object o = listAdapter.getItem(index);
                        // Rows are a mix of aggregation headings and albums; only album rows open
                        // a detail page.
                        if (o instanceof Album) {
                            addMainFragment(AlbumDetailFragment.newInstance((Album) o));
                        }
                    }
                }
            }
        });

    }

    private void startAutoScroll() {
        listView.postDelayed(autoScrollTask, autoScrollIntervalMs);
    }

    private void stopAutoScroll() {
        if (listView != null && autoScrollTask != null) {
            listView.removeCallbacks(autoScrollTask);
        }
    }

    private void refreshBannerPager() {
        Logger.log("updateFocusImageBar mFocusIndex =" + currentBannerIndex);
        focusBackground.setVisibility(View.GONE);
        focusBackground.setImageBitmap(null);

        if (duplicatedBanners) {
            // With doubled banners, e.g. 3 real banners stored as 6 entries, the indicator shows 3
            // dots.
            pageIndicator.setPagerRealCount(banners.size() / 2);
        } else {
            pageIndicator.setPagerRealCount(banners.size());
        }
        duplicatedBanners = false;
        pagerAdapter.notifyDataSetChanged();

        if (currentBannerIndex == 0) {
            // Starts near the middle of the int range so the circular pager can scroll both ways.
            // The start is a multiple of the entry count so it lands on the first banner: for 6
            // entries, 1073741823 % 6 = 3, giving position 1073741820.
            focusPager.setCurrentItem((Integer.MAX_VALUE / 2) - ((Integer.MAX_VALUE / 2) % banners.size()));
        } else {
            focusPager.setCurrentItem(currentBannerIndex);
        }
    }

    private void setupFocusImage() {
        // A plain vertical wrapper is the list header, so the inner container can be hidden
        // without removing the header itself.
        LinearLayout viewCustomHeaderContainer = new LinearLayout(getActivity());
        viewCustomHeaderContainer.setPadding(0, 0, 0, 0);
        viewCustomHeaderContainer.setOrientation(LinearLayout.VERTICAL);

        focusImageContainer = LayoutInflater.from(getActivity()).inflate(R.layout.view_focus_image, viewCustomHeaderContainer, false);
        viewCustomHeaderContainer.addView(focusImageContainer);
        focusImageContainer.setPadding(DisplayUtil.dp2px(getActivity(), 15.0F), 0, DisplayUtil.dp2px(getActivity(), 15.0F), 0);
        // Hidden until showBanners has at least one usable banner.
        focusImageContainer.setVisibility(View.GONE);
        focusPager = (ViewPagerInScroll) focusImageContainer.findViewById(R.id.pager);
        focusPager.setDisallowInterceptTouchEventView((ViewGroup) focusPager.getParent());
        pageIndicator = (CirclePageIndicator) focusImageContainer.findViewById(R.id.indicator_dot);
        focusBackground = (ImageView) focusImageContainer.findViewById(R.id.viewpager_bg);
        listView.addHeaderView(viewCustomHeaderContainer);

        ViewGroup.LayoutParams params = focusImageContainer.getLayoutParams();
        params.width = DisplayUtil.getScreenShortSide(getActivity());
        // Height is a fixed fraction of the short screen side, e.g. a width of 1080 gives (int)
        // 506.25 = 506.
        params.height = (int) ((float) params.width * 0.46875F);
        focusImageContainer.setLayoutParams(params);

        // Replace the pager's scroller to control the page switch animation
        try {
            // ViewPager keeps its scroller in a private field, so reflection swaps it for one with
            // a fixed duration; any failure is caught and the default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(focusPager.getContext(), new DecelerateInterpolator());
            mScroller.set(focusPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pagerAdapter = new BannerPagerAdapter(CategoryAlbumFragment.this, banners);
        ((BannerPagerAdapter) pagerAdapter).setCircular(true);
        focusPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(focusPager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentBannerIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Six references to one empty Banner fill the pager before real data arrives, so
        // refreshBannerPager has a non-zero size to work with.
        Banner defaultBanner = new Banner();
        banners.add(defaultBanner);
        banners.add(defaultBanner);
        banners.add(defaultBanner);
        banners.add(defaultBanner);
        banners.add(defaultBanner);
        banners.add(defaultBanner);
        refreshBannerPager();
    }

    @Override
    protected void loadData() {
        // The load runs inside the slide listener's callback rather than directly here, so it
        // happens when the base class fires that callback.
        setSlideListener(new BackPressListener() {
            @Override
            public void onBackPress() {
                if (isSafeToUpdate()) {
                    // Cached data is redisplayed without a network call; showBanners hides the
                    // header if the cached banner list is null.
                    if (hotAggregationList != null || hotLoaded) {
                        showState(LoadState.OK);
                        showHotAggregations(hotAggregationList);
                        showBanners(categoryBannerList);
                    } else {
                        // The banner request runs independently of the hot-list request below, so
                        // either may finish first.
                        requestBannerList();

                        Map<String, String> map = new HashMap<>();
                        map.put("category_id", categoryId);
                        map.put("contains_paid", "true");
                        CommonRequest.getHotAggregationList(map, new IDataCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                handleHotAggregations((HotAggregationList) object);
                            }

                            @Override
                            public void onError(int code, String message) {
                                // Only a failure of the hot-list request shows the network error
                                // state; banner failures are ignored.
                                showState(LoadState.NETWOEKERROR);
                            }

                            public void handleHotAggregations(HotAggregationList hotAggregationList) {
                                // The result is applied only while the fragment can still update
                                // its views; otherwise it is dropped and hotLoaded stays false.
                                if (isSafeToUpdate()) {
                                    CategoryAlbumFragment.this.hotAggregationList = hotAggregationList;
                                    showState(LoadState.OK);
                                    hotLoaded = true;
                                    showHotAggregations(CategoryAlbumFragment.this.hotAggregationList);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void requestBannerList() {
        Map map = new HashMap();
        map.put("image_scale", "2");
        // Needs an attached activity at call time, for both the application context and the
        // version name.
        map.put("channel", CommonUtils.getChannel(getActivity().getApplicationContext()));
        map.put("app_version", AppInfoUtil.getVersionName(getActivity()));
        map.put("category_id", "" + categoryId);
        map.put("content_type", "album");
        map.put("contains_paid", "true");
        CommonRequest.getCategoryBannerList(map, new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleCategoryBannerList((CategoryBannerList) o);
            }

            @Override
            public void onError(int i, String s) {

            }

            public void handleCategoryBannerList(CategoryBannerList categoryBannerList) {
                // Cached before the safety check, so a response that arrives while views can't be
                // updated is still shown by the cached path later.
                CategoryAlbumFragment.this.categoryBannerList = categoryBannerList;
                if (isSafeToUpdate()) {
                    showBanners(categoryBannerList);
                }
            }
        });
    }

    private void showBanners(CategoryBannerList categoryBannerList) {
        if (categoryBannerList == null || categoryBannerList.getBannerList() == null || categoryBannerList.getBannerList().isEmpty()) {
            focusImageContainer.setVisibility(View.GONE);
            return;
        }
        List<Banner> list = categoryBannerList.getBannerList();
        if (list != null && list.size() > 0) {
            // The adapter's filter may drop entries, so emptiness is checked again after
            // filtering.
            list = BannerPagerAdapter.filterBanners(list);
            if (list.isEmpty()) {
                focusImageContainer.setVisibility(View.GONE);
            } else {
                focusImageContainer.setVisibility(View.VISIBLE);
                banners.clear();
                banners.addAll(list);
                if (list.size() == 1) {
                    ((BannerPagerAdapter) pagerAdapter).setFinite(true);
                }
                if (list.size() == 2 || list.size() == 3) {
                    //2张或者3张需要做镜像处理
                    duplicatedBanners = true;
                    // The same list is appended a second time, so 2 banners become 4 entries and 3
                    // become 6, with duplicatedBanners telling the indicator the real count.
                    banners.addAll(list);
                }
                refreshBannerPager();
            }
        }
    }

    private void showHotAggregations(HotAggregationList hotAggregationList) {
        List items = new ArrayList<>();
        if (hotAggregationList != null && hotAggregationList.getList() != null && !hotAggregationList.getList().isEmpty()) {
            List<HotAggregation> hotAggregations = hotAggregationList.getList();
            // Flattens the groups into one row list: each group with albums contributes its
            // heading followed by its albums. Groups with 3 and 0 albums yield 4 rows, and a null
            // or empty input yields no rows.
            for (int i = 0; i != hotAggregations.size(); i++) {
                HotAggregation hotAggregation = hotAggregations.get(i);
                if (hotAggregation.getAlbums() != null && hotAggregation.getAlbums().size() > 0) {
                    items.add(hotAggregation);
                    items.addAll(hotAggregation.getAlbums());
                }
            }
        }
        // Replaces the adapter's contents in place rather than creating a new adapter.
        listAdapter.getItems().clear();
        listAdapter.getItems().addAll(items);
        listAdapter.notifyDataSetChanged();
        // The tag footer is shown only after album data is in, on both the fresh and the cached
        // path.
        showTagNavigation(tags);

    }

    private void showTagNavigation(List<String> tags) {
        // With no tags the footer keeps its grid hidden; with tags a new adapter is built on every
        // call.
        if (tags != null && !tags.isEmpty()) {
            navigationView.findViewById(R.id.btn_more).setVisibility(View.GONE);
            navigationView.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
            navigationView.findViewById(R.id.header_grid).setVisibility(View.VISIBLE);
            categoryGrid.setVisibility(View.VISIBLE);
            TagGridAdapter tagAdapter = new TagGridAdapter(tags, getActivity());
            categoryGrid.setAdapter(tagAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the carousel only advances while the fragment is resumed.
        startAutoScroll();
    }

    @Override
    public void onPause() {
        stopAutoScroll();
        super.onPause();
    }

    /**
     * Fills the footer grid with one text cell per tag name, keeping the name on the cell for the
     * click handler.
     */
    private static class TagGridAdapter extends BaseAdapter {

        private List<String> tags = new ArrayList<>();
        private Context context;

        public TagGridAdapter(List<String> tags, Context context) {
            this.tags.clear();
            // Copies the caller's list, then removes only the first entry equal to the literal tag
            // name, so the caller's list is left unchanged.
            this.tags.addAll(tags);
            this.tags.remove("推荐");
            this.context = context;
        }

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags == null ? null : tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell on every call instead of reusing convertView, which is why the
            // lint warning is suppressed.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category_grid, parent, false);
            TextView tv = ((TextView) convertView.findViewById(R.id.title));
            tv.setText(tags.get(position));
            // The grid click listener reads this tag to learn which name was tapped.
            convertView.setTag(tags.get(position));
            return convertView;
        }
    }

    @Override
    public int getLayoutId() {
        // Layout the base class inflates, which must contain the list view looked up in initView.
        return R.layout.fra_list_no_title_no_refresh;
    }
}

/*
 * Shows the tags of one category as swipeable pages: initView reads the arguments and binds views,
 * loadData fetches the tags, and setupViewPager turns them into a tab strip over a ViewPager whose
 * pages CategoryPagerAdapter builds, one per tag. A pull-down drawer shows the same tags as a
 * grid. Opening it builds the grid once and highlights the current page's tag, and picking a tag
 * closes the drawer and then moves the pager. selectedTag is shared by the grid, the tab highlight
 * and TagAdapter. The slide gesture from getSlideView is switched off while the drawer is open or
 * a page other than the first is showing, and a back press closes an open drawer before anything
 * else.
 */
package com.ximalaya.ting.android.aliyun.category.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.album.AlbumContentFragment;
import com.ximalaya.ting.android.aliyun.album.TagAlbumFragment;
import com.ximalaya.ting.android.aliyun.search2.SearchFragment;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.MultiDirectionSlidingDrawer;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryContentFragment extends BaseFragment implements View.OnClickListener {

    private ImageView backButton;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MultiDirectionSlidingDrawer drawer;
    private TextView moreText, infoView;
    private GridView tagGrid;
    /**
     * Tab labels that selectTab recolours; the entry whose index equals the chosen tab is lit and
     * the rest are reset.
     */
    private ArrayList<TextView> tabViews;
    private CategoryPagerAdapter pagerAdapter;
    private TagAdapter tagAdapter;
    /**
     * Index shared by the pager, the grid and TagAdapter: the grid cell at this position is drawn
     * highlighted, and a grid click moves the pager to it.
     */
    private int selectedTag;

    private int categoryId;
    /**
     * Set once the grid gets its adapter, so later calls to setupTagGrid keep the first adapter
     * and click listener.
     */
    private boolean tagsLoaded;
    /**
     * When true, setupViewPager inserts an extra "精品" tab.
     */
    private boolean needHighQualityTag;
    /**
     * Tag name to switch to once the pager is set up; null or empty means the pager stays on the
     * first tab.
     */
    private String jumpToTag;
    /**
     * True only for category id 33, which makes requestTags use the paid endpoint, drops the "推荐"
     * tab and makes every page a TagAlbumFragment.
     */
    private boolean isPaid;
    private int pageFrom;
    private String title;

    public CategoryContentFragment() {
        super(true, null);
    }

    /**
     * Shorthand that passes no tag to jump to and a page-from value of 1.
     */
    public static CategoryContentFragment newInstance(int categoryId, String categoryName, boolean needHighQualityTag) {
        return newInstance(categoryId, categoryName, needHighQualityTag, null, 1);
    }

    /**
     * The values go into the arguments Bundle rather than into fields, so initView can read them
     * back, including after the system recreates the fragment.
     */
    public static CategoryContentFragment newInstance(int categoryId, String categoryName, boolean needHighQualityTag, String jumpToTag, int pageFrom) {
        CategoryContentFragment fragment = new CategoryContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", categoryId);
        bundle.putString("title", categoryName);
        bundle.putBoolean("need_add_high_quality_tag", needHighQualityTag);
        bundle.putString("jump_to_tag", jumpToTag);
        bundle.putInt("page_from",pageFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // 标题栏顶部留出状态栏的高度

        if (Build.VERSION.SDK_INT > 18) {
            View topView = findViewInContent(R.id.title_bar);

            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());

            topView.setPadding(0, statusBarHeight, 0, 0);
        }

        if (bundle != null) {
            categoryId = bundle.getInt("category_id");
            // Id 33 marks the paid category; the category list screen inserts an entry with this
            // id.
            isPaid = categoryId == 33;
            title = bundle.getString("title");
            needHighQualityTag = bundle.getBoolean("need_add_high_quality_tag");
            jumpToTag = bundle.getString("jump_to_tag");
            pageFrom = bundle.getInt("page_from");
        }

        // A missing or empty name falls back to "分类", so the title bar and the trace events get a
        // value.
        if (TextUtils.isEmpty(title)) {
            title = "分类";
        }

        tabViews = new ArrayList<>();
        infoView = (TextView) findViewInContent(R.id.info);
        TextView titleView = (TextView) findViewInContent(R.id.title);
        backButton = (ImageView) findViewInContent(R.id.ib_back);
        tabStrip = (PagerSlidingTabStrip) findViewInContent(R.id.tabs);
        tabStrip.setTabPaddingLeftRight(DisplayUtil.dp2px(getActivity(), 17.0F));
        tabStrip.setDisallowInterceptTouchEventView((ViewGroup) tabStrip.getParent());
        viewPager = (ViewPager) findViewInContent(R.id.framework_content);
        drawer = (MultiDirectionSlidingDrawer) findViewInContent(R.id.framework_pulldown_container);
        drawer.setDelegateIntercept(true);
        tagGrid = (GridView) findViewInContent(R.id.panel);
        // Tapping the cancel area closes the drawer only when it is open; a closed drawer is left
        // alone.
        findViewInContent(R.id.cancelLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer != null && drawer.isOpened()) {
                    toggleDrawer();
                }

            }
        });
        moreText = (TextView) findViewInContent(R.id.more_txt);

        titleView.setText(title);
        setListeners();

        // The loading state stays until loadData's request answers with OK, NOCONTENT or
        // NETWOEKERROR.
        showState(LoadState.LOADING);
        reportPageShow();
    }

    /**
     * Sends a page-view trace event tagged with the category title; onDestroy sends the matching
     * exit event.
     */
    private void reportPageShow() {
        new XmTraceApi.TraceEventBuilder().pageView(30805, "categoryMore")
                .putParam("categoryName", title).putParam("currPage", "categoryMore").send();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportPageExit();
    }

    private void reportPageExit() {
        new XmTraceApi.TraceEventBuilder().pageExit(30806).putParam("categoryName", title).send();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        // The search view is looked up through getView and may be absent from the layout, so it
        // gets the listener only if it is found.
        if (getView() != null && getView().findViewById(R.id.search) != null) {
            getView().findViewById(R.id.search).setOnClickListener(this);
        }
        moreText.setOnClickListener(this);
        // 切换tab时候动态调整侧滑
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (getSlideView() != null) {
                    // The slide gesture is enabled on page 0 and disabled on every other page.
                    if (i == 0) {
                        getSlideView().setSlide(true);
                    } else {
                        getSlideView().setSlide(false);
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        drawer.setCallback(new MultiDirectionSlidingDrawer.Callback2() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onOpened() {
                // Nothing happens until the pager adapter exists, so opening the drawer before
                // setupViewPager has run changes nothing.
                if (pagerAdapter != null) {
                    // Builds the grid from the adapter's tag list, which already holds any
                    // inserted tabs; after the first successful call this is a no-op.
                    setupTagGrid(pagerAdapter.getTags());
                    // showMainPanel runs 400 ms later, and only if the fragment can still update
                    // its views.
                    tagGrid.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isSafeToUpdate()) {
                                showMainPanel();
                            }
                        }
                    }, 400);
                    infoView.setVisibility(View.VISIBLE);
                    tabStrip.setVisibility(View.INVISIBLE);
                    moreText.setText("收起");
                    moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tabbar_close, 0);
                    // Syncs selectedTag with the pager, so the grid highlights the page being
                    // shown.
                    refreshTagSelection();

                    // Sliding stays off while the drawer is open; onClosed turns it back on.
                    getSlideView().setSlide(false);


                }
            }

            @Override
            public void onClosed() {

                // updateMainView runs 400 ms after the close, with the same guard as the open
                // path.
                drawer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSafeToUpdate()) {
                            updateMainView();
                        }
                    }
                }, 400);
                infoView.setVisibility(View.INVISIBLE);
                moreText.setText("更多");
                tabStrip.setVisibility(View.VISIBLE);
                moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tabbar_w_unfold, 0);

                getSlideView().setSlide(true);

            }
        });
    }

    /**
     * Copies the pager's current page into selectedTag, relights the tabs and redraws the grid;
     * tagAdapter must already have been set by setupTagGrid.
     */
    private void refreshTagSelection() {
        selectedTag = viewPager.getCurrentItem();
        selectTab(selectedTag);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Highlights the tab at tabIndex and resets every other tab in tabViews; an index outside the
     * list resets all of them.
     */
    private void selectTab(int tabIndex) {
        for (int i = 0; i < tabViews.size(); i++) {
            highlightTab(tabViews.get(i), tabIndex == i);
        }
    }

    /**
     * Builds the grid adapter at most once, and only from a non-empty list; a null or empty list
     * leaves tagsLoaded false, so a later call can still build it.
     */
    private void setupTagGrid(final List<Tag> tags) {
        if (tags != null && tags.size() > 0 && !tagsLoaded) {
            tagsLoaded = true;
            tagAdapter = new TagAdapter(getActivity(), tags);
            tagGrid.setAdapter(tagAdapter);
            tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= 0) {
                        // The choice is recorded and redrawn first, so the highlight moves at
                        // once, before the drawer starts closing.
                        selectedTag = position;
                        tagAdapter.notifyDataSetChanged();
                        // After 150 ms the drawer closes and the more button gets its closed-state
                        // colours, as in toggleDrawer's close branch but without the trace event.
                        drawer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isSafeToUpdate()) {
                                    if (drawer.isOpened()) {
                                        drawer.animateClose();
                                        moreText.setBackgroundColor(getResources().getColor(R.color.status_bar_color));
                                        moreText.setTextColor(getResources().getColor(R.color.white));
                                    }
                                }

                            }
                        }, 150);
                        // The page switch waits 550 ms, well after the close starts at 150 ms, and
                        // is not animated. It reads selectedTag when it runs, so a second tap
                        // within that time decides the page.
                        drawer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isSafeToUpdate()) {
                                    viewPager.setCurrentItem(selectedTag, false);
                                }

                            }
                        }, 550);
                    }
                }
            });
        }
    }

    @Override
    protected void loadData() {
        // The tag request is not sent here but from inside the listener passed to
        // setSlideListener, so it runs only when that listener's onBackPress is called; a
        // successful load defers setupViewPager the same way.
        setSlideListener(new BackPressListener() {
            @Override
            public void onBackPress() {
                Map<String, String> requestTagParams = new HashMap<>();
                // category_id comes from the arguments and type is sent as 0; for the paid
                // category requestTags passes no parameters at all.
                requestTagParams.put("category_id", "" + categoryId);
                requestTagParams.put("type", "0");
                showState(LoadState.LOADING);
                requestTags(requestTagParams, new IDataCallBack<TagList>() {
                    @Override
                    public void onSuccess(final TagList tagList) {
                        if (isSafeToUpdate()) {
                            // A null response, a null list or an empty list each show NOCONTENT
                            // and build no pager.
                            if (tagList != null && tagList.getTagList() != null && !tagList.getTagList().isEmpty()) {
                                showState(LoadState.OK);
                                setSlideListener(new BackPressListener() {
                                    @Override
                                    public void onBackPress() {
                                        setupViewPager(tagList.getTagList());
                                    }
                                });
                            } else {
                                showState(LoadState.NOCONTENT);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (isSafeToUpdate()) {
                            showState(LoadState.NETWOEKERROR);
                        }
                    }
                });
            }
        });
    }

    /**
     * 查询分类下的tags,如果是付费分类应该调用付费分类的接口
     */
    protected void requestTags(Map<String, String> requestTagParams, IDataCallBack<TagList> callback) {
        if (isPaid) {
            CommonRequest.getPaidTags(null, callback);
        } else {
            CommonRequest.getTags(requestTagParams, callback);
        }
    }

    /**
     * Inserts the extra tabs into the given list itself, so the adapter, the grid and the jump
     * search all see the same final list. For example, a non-paid category with the quality tab
     * and tags [A, B, C] becomes [推荐, A, B, C] and then [推荐, A, 精品, B, C]; a paid category with
     * [A] gives [A, 精品], because the insert index is capped at the list size.
     */
    private void setupViewPager(final List<Tag> tags) {
        // The more button is shown even when the list turns out to be empty.
        moreText.setVisibility(View.VISIBLE);
        if (tags != null && tags.size() > 0) {
            // 付费分类里只显示专辑tab
            if (shouldShowRecommend()) {
                Tag tag = new Tag();
                tag.setTagName("推荐");
                tags.add(0, tag);
            }

            if (needHighQualityTag) {
                Tag tag = new Tag();
                tag.setTagName("精品");
                tags.add(Math.min(2, tags.size()), tag);
            }
            // Builds the grid here as well, so it is ready before the drawer is first opened.
            setupTagGrid(tags);
            pagerAdapter = createPagerAdapter(tags, categoryId);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            if (!TextUtils.isEmpty(jumpToTag)) {
                // 等ViewPager设置完后再跳转到指定的tag
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first tag whose name equals jumpToTag is selected with animation;
                        // when nothing matches, the pager stays on page 0.
                        for (int i = 0; i < tags.size(); i++) {
                            if (tags.get(i) != null && tags.get(i).getTagName() != null && tags.get(i).getTagName().equals(jumpToTag)) {
                                viewPager.setCurrentItem(i, true);
                                break;
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * 付费分类不需要显示推荐Tab
     */
    private boolean shouldShowRecommend() {
        return !isPaid;
    }

    /**
     * Pages are created through the child fragment manager, which ties them to this fragment's
     * lifecycle.
     */
    protected CategoryPagerAdapter createPagerAdapter(List<Tag> tags, int categoryId) {
        return new CategoryPagerAdapter(getChildFragmentManager(), tags, categoryId, isPaid, pageFrom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_category_content;
    }

    /**
     * Creates one page fragment per tag position. FragmentStatePagerAdapter saves and destroys
     * fragments that scroll away and calls getItem again when they come back.
     */
    private static class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        private List<Tag> tags;
        private int categoryId;
        /**
         * Weak references to the fragment built at each position, removed again in destroyItem.
         */
        private SparseArray<WeakReference<Fragment>> fragmentRefs;
        private boolean isPaid;
        private int pageFrom;

        public CategoryPagerAdapter(FragmentManager fragmentManager, List<Tag> tags, int categoryId,
                                    boolean isPaid, int pageFrom) {
            super(fragmentManager);
            this.tags = tags;
            this.categoryId = categoryId;
            this.fragmentRefs = new SparseArray<>();
            this.isPaid = isPaid;
            this.pageFrom=pageFrom;
        }

        public List<Tag> getTags() {
            return tags;
        }

        @Override
        public Fragment getItem(int i) {
            BaseFragment fragment;
            Tag tag = tags.get(i);
            // The "推荐" page gets a CategoryAlbumFragment with the whole tag list. Any other tag
            // gets a page for that tag alone: TagAlbumFragment for the paid category and
            // AlbumContentFragment otherwise.
            if (tag.getTagName().equals("推荐")) {
                fragment = CategoryAlbumFragment.newInstance(categoryId, tags);
            } else {
                if (isPaid) {
                    fragment = TagAlbumFragment.newInstance(categoryId, tag.getTagName(), false, false,pageFrom);
                } else {
                    fragment = AlbumContentFragment.newCategoryInstance(categoryId, tag.getTagName(), false, false,pageFrom);
                }
            }
            fragmentRefs.put(i, new WeakReference<Fragment>(fragment));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentRefs.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tags.get(position).getTagName();
        }

        /**
         * Returns the first position whose name matches, compared null-safely, or -1 when nothing
         * matches or the list is null.
         */
        private int getTagPosition(String tagName) {
            if (tags != null) {
                int size = tags.size();
                for (int i = 0; i != size; ++i) {
                    if (TextUtils.equals(tags.get(i).getTagName(), tagName)) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Switches to a tag by name; it does nothing before the pager is built or when the name is not
     * among the tabs.
     */
    public void selectTagByName(String tagName) {
        if (pagerAdapter != null) {
            int index = pagerAdapter.getTagPosition(tagName);
            if (index >= 0) {
                viewPager.setCurrentItem(index, true);
            }
        }
    }

    /**
     * Selected items get white text on a coloured background and the others dark text on a light
     * one; both the tab views and the grid cells are drawn with it.
     */
    private static void highlightTab(TextView tab, boolean isOn) {
        if (isOn) {
            tab.setTextColor(Color.parseColor("#ffffff"));
            tab.setBackgroundColor(Color.parseColor("#f86442"));
        } else {
            tab.setTextColor(Color.parseColor("#333333"));
            tab.setBackgroundColor(Color.parseColor("#f5f8fa"));
        }
    }

    /**
     * Not static, so getView can read the outer selectedTag. Each cell is a single-line, centred
     * TextView of 104 by 30 dp, built once and then reused through convertView.
     */
    private class TagAdapter extends BaseAdapter {

        private Context context;
        private List<Tag> tags;

        public TagAdapter(Context context, List<Tag> tags) {
            this.context = context;
            this.tags = tags;
        }

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tab;
            if (convertView == null) {
                tab = new TextView(context);
                tab.setGravity(Gravity.CENTER);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tab.setSingleLine();
                tab.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.dp2px(context, 104.0F), DisplayUtil.dp2px(context, 30.0F)));
                convertView = tab;
            } else {
                tab = (TextView) convertView;
            }
            // The highlight is worked out again on every bind, so calling notifyDataSetChanged
            // after changing selectedTag is enough to move it.
            highlightTab(tab, position == selectedTag);
            tab.setText(tags.get(position).getTagName());
            return convertView;
        }
    }

    /**
     * Returns true when it closed the drawer, which tells popChildFragment that the back press has
     * been handled.
     */
    private boolean popBackFromDrawer() {
        if (drawer != null && drawer.isOpened()) {
            toggleDrawer();
            return true;
        }
        return false;
    }

    /**
     * Also swaps the more button's colours, using the grey navigation colour with the title colour
     * while open and the status bar colour with white text while closed; each toggle sends a trace
     * click event.
     */
    private void toggleDrawer() {
        if (drawer.isOpened()) {
            drawer.animateClose();
            moreText.setBackgroundColor(getResources().getColor(R.color.status_bar_color));
            moreText.setTextColor(getResources().getColor(R.color.white));
            reportDrawerToggle(false);
        } else {
            drawer.animateOpen();
            moreText.setBackgroundColor(getResources().getColor(R.color.bg_color_navi_gray));
            moreText.setTextColor(getResources().getColor(R.color.selection_title));
            reportDrawerToggle(true);
        }
    }

    /**
     * The item parameter records the direction: "展开" when opening and "收起" when closing.
     */
    private void reportDrawerToggle(boolean isOpen) {
        new XmTraceApi.TraceEventBuilder().click(30807)
                .putParam("categoryName", title).putParam("currPage", "categoryMore")
                .putParam("item", isOpen ? "展开" : "收起").send();
    }

    @Override
    public void onClick(View view) {
        // Clicks that the throttle rejects for this view are dropped before any action.
        if (!ClickThrottle.getInstance().isClickAllowed(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.ib_back:
                backToMainActivity();
                break;
            case R.id.more_txt:
                toggleDrawer();
                break;
            case R.id.search:
                startMainFragment(SearchFragment.class, null);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean popChildFragment() {
        // A back press first closes an open drawer; the base class handles it only when the drawer
        // is closed.
        return popBackFromDrawer() || super.popChildFragment();
    }

    @Override
    public void onVisibilityAndResumeChanged(boolean isShown, boolean isResumed) {
    }

}

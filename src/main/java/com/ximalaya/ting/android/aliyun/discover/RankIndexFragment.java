/*
 * Builds the ranking index screen: a banner pager header, a merged list of free and paid rankings,
 * and a logo footer. loadData starts the banner request and two ranking requests at once. The two
 * ranking callbacks share pending flags and cached results, and showRankLists builds the list only
 * after both have returned. Tapping a ranking opens RankDetailFragment for it and sends a trace
 * event.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ximalaya.ting.android.aliyun.adapter.BannerPagerAdapter;
import com.ximalaya.ting.android.aliyun.rank.RankAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DialogState;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.util2.AppInfoUtil;
import com.ximalaya.ting.android.framework.view.FixedDurationScroller;
import com.ximalaya.ting.android.framework.view.ViewPagerInScroll;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.banner.Banner;
import com.ximalaya.ting.android.opensdk.model.banner.RankBannerList;
import com.ximalaya.ting.android.opensdk.model.ranks.Rank;
import com.ximalaya.ting.android.opensdk.model.ranks.RankList;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankIndexFragment extends BaseFragment  {

    private ListView listView;
    private RankAdapter rankAdapter;
    /**
     * Each pending flag stays true until its request answers, and the list is built only when both
     * are false.
     */
    private boolean paidPending;
    private RankList paidRanks;
    private boolean rankPending;
    private RankList rankList;
    private View bannerView;


    @Override
    protected void initView(Bundle savedInstanceState) {
        listView = (ListView) findViewInContent(R.id.listview);
        // The banner is inflated against the list without being attached, then added as a list
        // header.
        bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_focus_image, listView, false);
        bannerView.setPadding(DisplayUtil.dp2px(getActivity(),16.0F),0,DisplayUtil.dp2px(getActivity(),16.0F),0);
        ViewPagerInScroll viewPagerInScroll = (ViewPagerInScroll) bannerView.findViewById(R.id.pager);
        listView.addHeaderView(bannerView);

        // The pager gets its parent view to use when it blocks touch interception, and a
        // fixed-duration scroller for page changes.
        viewPagerInScroll.setDisallowInterceptTouchEventView((ViewGroup) viewPagerInScroll.getParent());
        DialogState.setViewPagerScroller(viewPagerInScroll, new FixedDurationScroller(getActivity(), new DecelerateInterpolator()));

        // A logo view is added as the list footer.
        View foot = LayoutInflater.from(getActivity()).inflate(R.layout.view_ximalaya_logo,listView,false);
        listView.addFooterView(foot);
        rankAdapter = new RankAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(rankAdapter);
        setItemClickListener();
    }

    @Override
    protected void loadData() {
        showState(LoadState.LOADING);
        loadBanners();
        loadRankLists();
    }


    private void loadRankLists() {
        // Both flags are raised before either request is sent, so a fast first reply cannot build
        // the list alone.
        paidPending = true;
        rankPending = true;
        CommonRequest.getPaidRank(null, new IDataCallBack() {
            @Override
            public void onSuccess(Object object) {
                onPaidRankLoaded((RankList) object);
            }

            public void onPaidRankLoaded(final RankList rankList) {
                paidPending = false;
                paidRanks = rankList;
                showRankLists(false);
            }

            @Override
            public void onError(int code, String message) {
                paidPending = false;
                showRankLists(true);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("rank_type", "1");
        CommonRequest.getRankList(params, new IDataCallBack() {
            @Override
            public void onSuccess(Object object) {
                onRankListLoaded((RankList) object);
            }

            public void onRankListLoaded(final RankList rankList) {
                rankPending = false;
                RankIndexFragment.this.rankList = rankList;
                showRankLists(false);
            }

            @Override
            public void onError(int code, String message) {
                rankPending = false;
                showRankLists(true);
            }
        });

    }

    /**
     * The error argument comes only from the callback that finishes last. For example, if the paid
     * request fails first and the free request then returns an empty list, this shows no-content
     * rather than a network error.
     */
    private void showRankLists(boolean error) {
        if (!isSafeToUpdate()) {
            return;
        }
        // The first callback to arrive returns here and waits for the other.
        if (paidPending || rankPending) {
            return;
        }
        boolean rankListNoContent = isEmptyRankList(rankList);
        boolean paidRankNoContent = isEmptyRankList(paidRanks);
        // The screen falls back to a state view only when both lists are empty or missing.
        if (rankListNoContent && paidRankNoContent) {
            if(error){
                showState(LoadState.NETWOEKERROR);
            }else {
                showState(LoadState.NOCONTENT);
            }
            return;
        }

        // A plain string entry is added first as the section heading; it is not a Rank, so tapping
        // it does nothing.
        rankAdapter.getItems().add("节目榜单");
        if (!rankListNoContent) {
            rankAdapter.getItems().addAll(rankList.getRankList());
        }
        if (!paidRankNoContent) {
            // paid ranks go in after the header and the first two free ranks
            int index = Math.min(rankAdapter.getCount(), 3);
            rankAdapter.getItems().addAll(index, paidRanks.getRankList());
        }
        rankAdapter.notifyDataSetChanged();
        showState(LoadState.OK);
        // The cached results are dropped once they are in the adapter.
        rankList = null;
        paidRanks = null;
    }

    private boolean isEmptyRankList(RankList rankList) {
        return null == rankList || null == rankList.getRankList() ||
                rankList.getRankList().size() <= 0;
    }

    private void loadBanners() {

        Map<String, String> params = new HashMap<>();
        params.put("image_scale", "2");
        params.put("channel", CommonUtils.getChannel(getActivity().getApplicationContext()));
        params.put("app_version", AppInfoUtil.getVersionName(getActivity()));
        CommonRequest.getRankBannerList(params, new IDataCallBack() {
            @Override
            public void onSuccess(Object object) {
                onBannerListLoaded((RankBannerList) object);
            }

            public void onBannerListLoaded(RankBannerList rankBannerList) {
                if (isSafeToUpdate()) {
                    // A null response is passed on as a null list to filterBanners; if nothing is
                    // left after filtering, the header is hidden.
                    List<Banner> banners = BannerPagerAdapter.filterBanners(rankBannerList == null ? null : rankBannerList.getBannerList());
                    if (!banners.isEmpty()) {
                        ((ViewPagerInScroll) bannerView.findViewById(R.id.pager)).setAdapter(new BannerPagerAdapter(RankIndexFragment.this, banners));
                    } else {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (isSafeToUpdate()) {
                    // A failed banner request also hides the header; the ranking list is
                    // unaffected.
                    bannerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_list_no_title_no_refresh;
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickThrottle.getInstance().isClickAllowed(view)) {
                    CommonUtils.trackEvent(getActivity(),"find_ranking_list");
                    // Header views are subtracted so the position indexes the adapter; the heading
                    // string still counts as item 0.
                    position -= listView.getHeaderViewsCount();
                    if (position >= 0 && position < rankAdapter.getCount()) {
                        Object object = rankAdapter.getItem(position);
                        if (object instanceof Rank) {
                            Rank rank = (Rank) object;
                            addMainFragment(RankDetailFragment.newInstance(rank));
                            // The trace records a one-based position, so the first ranking after
                            // the heading is sent as "2".
                            new XmTraceApi.TraceEventBuilder().click(30830)
                                    .putParam("rankId", rank.getRankKey())
                                    .putParam("rankTitle", rank.getRankTitle())
                                    .putParam("position", String.valueOf(position + 1))
                                    .putParam("currPage", "rank")
                                    .send();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onVisibilityAndResumeChanged(boolean isVisibleToUser, boolean isResumed) {

    }

    @Override
     public void onDestroyView() {
        super.onDestroyView();
     }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * An analytics event is sent each time the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            CommonUtils.trackEvent(getActivity(),"find_ranking");
        }
    }
}

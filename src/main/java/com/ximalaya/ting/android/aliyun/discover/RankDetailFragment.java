/*
 * Shows one ranking (tracks or albums) as a paged list, with the rank key, title, type and paid
 * flag carried in the fragment arguments. initView reads those arguments and picks a track or
 * album adapter, and onLoadMore drives loadData, which sends a 40-item page request through
 * loadTrackRank or loadAlbumRank. A track page only carries ids, so handleTrackRank makes a second
 * batch request for the full tracks. The page number and the loading flag are shared by all these
 * steps. While the fragment is resumed it listens to the player and redraws track rows on playback
 * changes.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.aliyun.rank.AlbumRankAdapter;
import com.ximalaya.ting.android.aliyun.rank.TrackRankAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseListFragment;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.ranks.Rank;
import com.ximalaya.ting.android.opensdk.model.ranks.RankAlbumList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankTrackList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as a player status listener only between onResume and onPause.
 */
public class RankDetailFragment extends BaseListFragment
        implements IXmPlayerStatusListener {

    /**
     * One-based number of the next page to request; it only advances after a page whose total page
     * count is larger, so after an error the same page is asked for again.
     */
    private int page = 1;
    private String rankKey;
    private String rankTitle;
    private String rankType;
    private ViewHolderAdapter adapter;
    private RefreshLoadMoreListView listView;
    /**
     * Set when a rank request is sent and cleared by the error handlers or by
     * handleTrackRank/handleAlbumRank, so load-more calls made meanwhile are dropped.
     */
    private boolean loading;
    /**
     * Chooses the paid album endpoint in loadAlbumRank; it has no effect on track ranks.
     */
    private boolean isPaid;

    public RankDetailFragment() {
        super(true, null);
    }

    /**
     * Any other type, including null when no arguments were given, is treated as an album rank.
     */
    private boolean isTrackRank() {
        return "track".equals(rankType);
    }

    /**
     * is_paid is true only when the rank has at least one item and the first item's content type
     * is "paid_album"; a null or empty item list gives false.
     */
    public static RankDetailFragment newInstance(Rank rank) {
        Bundle bundle = new Bundle();
        bundle.putString("key", rank.getRankKey());
        bundle.putString("title", rank.getRankTitle());
        bundle.putString("type", rank.getRankContentType());
        bundle.putBoolean("is_paid", rank.getRankItemList() != null && rank.getRankItemList().size() > 0 &&
                rank.getRankItemList().get(0).getContentType().equals("paid_album"));
        RankDetailFragment fragment = new RankDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Writes the same argument keys as the Rank-based factory, but the caller supplies the paid
     * flag directly.
     */
    public static RankDetailFragment newInstance(String rankKey, String rankTitle, String rankType, boolean isPaidAlbum) {
        Bundle bundle = new Bundle();
        bundle.putString("key", rankKey);
        bundle.putString("title", rankTitle);
        bundle.putString("type", rankType);
        bundle.putBoolean("is_paid", isPaidAlbum);
        RankDetailFragment fragment = new RankDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Above API 18 the top layout is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT > 18) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            View topLayout = findViewInContent(R.id.top_layout);
            topLayout.setPadding(0, statusBarHeight, 0, 0);
        }
        listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
        // The bottom padding plus setClipToPadding(false) lets the last rows scroll up out from
        // under the bottom bar instead of being cut off.
        listView.getRefreshableView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_bar_height));
        listView.getRefreshableView().setClipToPadding(false);
        // Pull-to-refresh is turned off; further pages come only through onLoadMore.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Without arguments the rank fields and the adapter stay null, and the title falls back to
        // the default.
        if (null != bundle) {
            rankKey = bundle.getString("key");
            rankTitle = bundle.getString("title");
            rankType = bundle.getString("type");
            isPaid = bundle.getBoolean("is_paid");
            if (isTrackRank()) {
                adapter = new TrackRankAdapter(getActivity(), new ArrayList<Track>(), this);
            } else {
                adapter = new AlbumRankAdapter(getActivity(), new ArrayList<Object>(), this);
            }
            listView.setAdapter(adapter);
        }
        setTitle(TextUtils.isEmpty(rankTitle) ? "榜单" : rankTitle);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadMoreListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter is redrawn on resume because player events were not received while paused.
        XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // Removed before super.onPause so no player callback reaches a paused fragment.
        XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);
        super.onPause();
    }


    @Override
    public void onPreLoad() {

    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.getInstance().isClickAllowed(view)) {
            // The list position counts header views, so they are subtracted before indexing the
            // adapter.
            position -= listView.getRefreshableView().getHeaderViewsCount();
            if (position >= 0 && position < adapter.getCount()) {
                if (isTrackRank()) {
                    // The whole loaded track list is handed over together with the tapped index,
                    // so playback starts at that track.
                    PlaybackHelper.playTracks(
                            getActivity(),
                            ((TrackRankAdapter) adapter).getItems(),
                            position
                    );
                } else {
                    openAlbum(adapter.getItem(position));
                }
            }
        }
    }

    /**
     * Items that are not Album instances are ignored.
     */
    private void openAlbum(Object object) {
        if (object instanceof Album) {
            addMainFragment(AlbumDetailFragment.newInstance((Album) object));
        }
    }

    @Override
    protected void loadData(int currentStep, Map<String, Object> params) {
    }

    @Override
    protected void loadData() {
        if (isTrackRank()) {
            loadTrackRank();
        } else {
            loadAlbumRank();
        }
    }


    private void loadTrackRank() {
        // A request already in flight makes this call a no-op.
        if (!loading) {
            showState(LoadState.LOADING);
            loading = true;
            Map<String, String> params = new HashMap<>();
            params.put("rank_key", rankKey);
            params.put("page", page + "");
            // Each page asks for 40 items.
            params.put("count", "40");
            CommonRequest.getRankTrackList(params, new IDataCallBack() {
                @Override
                public void onSuccess(Object object) {
                    onTrackRankLoaded((RankTrackList)object);
                }

                // The result is not applied here: it is captured in a BackPressListener passed to
                // setSlideListener, and handleTrackRank runs only when that listener's onBackPress
                // fires, so loading stays true until then.
                public void onTrackRankLoaded(final RankTrackList trackList) {
                    if (isSafeToUpdate()) {
                        setSlideListener(new BackPressListener() {
                            @Override
                            public void onBackPress() {
                                handleTrackRank(trackList);
                            }
                        });
                    }
                }


                @Override
                public void onError(int code, String message) {
                    // Cleared before the isSafeToUpdate check so a later load is not blocked even
                    // if the view is gone.
                    loading = false;
                    if (isSafeToUpdate()) {
                        // A failed first page clears the list and shows the network error state; a
                        // failed later page keeps what is shown and only shows a toast.
                        if (page == 1) {
                            adapter.clearItems();
                            listView.refreshComplete(true);
                            listView.setHasMoreNoFooterView(false);
                            showState(LoadState.NETWOEKERROR);


                        } else {
                            showToastResId(R.string.net_error);
                            // refreshComplete(true) keeps load-more available, and since page was
                            // not advanced the same page is retried.
                            listView.refreshComplete(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies one page of album ranks: the first page replaces the list and later pages are
     * appended.
     */
    private void handleAlbumRank(RankAlbumList albumList) {
        loading = false;
        if (isSafeToUpdate()) {
            showState(LoadState.OK);
            if (page == 1) {
                adapter.clearItems();
            }
            if (null != albumList && null != albumList.getRankAlbumList() && !albumList.getRankAlbumList().isEmpty()) {
                adapter.getItems().addAll(albumList.getRankAlbumList());
                adapter.notifyDataSetChanged();
                // With getTotalPage() 3 and page 1, load-more stays on and page becomes 2; on page
                // 3 refreshComplete(false) ends paging.
                if (albumList.getTotalPage() > page) {
                    listView.refreshComplete(true);
                    page++;
                } else {
                    listView.refreshComplete(false);
                }
            } else {
                // An empty or missing album list shows the no-content state, even on a later page.
                showState(LoadState.NOCONTENT);
                listView.refreshComplete(false);
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * The rank response only supplies track ids, so the full tracks are fetched with
     * getBatchTracks before anything is added to the adapter.
     */
    private void handleTrackRank(final RankTrackList trackList) {
        loading = false;
        if (isSafeToUpdate()) {
            if (page == 1) {
                adapter.clearItems();
            }
            if (null != trackList && null != trackList.getTrackList() && !trackList.getTrackList().isEmpty()) {
                if (trackList.getTrackList().size() > 0) {
                    Map<String, String> params = new HashMap<>();

                    // Ids are joined with a trailing comma, then the last character is cut; ids 5,
                    // 7, 9 become "5,7,9,", then "5,7,9".
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < trackList.getTrackList().size(); i++) {
                        builder.append(trackList.getTrackList().get(i).getDataId());
                        builder.append(",");
                    }
                    params.put("ids", builder.substring(0, builder.length() - 1));
                    CommonRequest.getBatchTracks(params, new IDataCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            handleBatchTracks((BatchTrackList)object);
                        }

                        public void handleBatchTracks(BatchTrackList tracks) {
                            // Batch tracks are appended after any tracks already shown; on page 1
                            // the list was cleared above.
                            adapter.addItemsAndNotify(tracks.getTracks());
                            showState(LoadState.OK);
                            // Paging uses the rank response's total page count, captured from the
                            // enclosing call, not the batch response.
                            if (trackList.getTotalPage() > page) {
                                listView.refreshComplete(true);
                                page++;
                            } else {
                                listView.refreshComplete(false);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            // A failed batch on the first page shows the network error state; on
                            // later pages the list stays and load-more remains enabled to retry.
                            if (page == 1) {
                                showState(LoadState.NETWOEKERROR);
                            } else {
                                showState(LoadState.OK);
                                showToastResId(R.string.net_error);
                                listView.refreshComplete(true);
                            }
                        }
                    });
                }
            } else {
                // An empty or missing track list shows the no-content state.
                showState(LoadState.NOCONTENT);
                listView.onRefreshComplete();
            }
        }
    }

    private void loadAlbumRank() {
        if (!loading) {
            showState(LoadState.LOADING);
            loading = true;
            Map<String, String> params = new HashMap<>();
            params.put("rank_key", rankKey);
            params.put("page", page + "");
            params.put("count", "40");
            IDataCallBack iDataCallBack = new IDataCallBack() {
                @Override
                public void onSuccess(Object object) {
                    onAlbumRankLoaded((RankAlbumList) object);
                }

                public void onAlbumRankLoaded(final RankAlbumList albumList) {
                    if (isSafeToUpdate()) {
                        setSlideListener(new BackPressListener() {
                            @Override
                            public void onBackPress() {
                                handleAlbumRank(albumList);
                            }
                        });
                    }
                }


                @Override
                public void onError(int code, String message) {
                    loading = false;
                    if (isSafeToUpdate()) {
                        if (page == 1) {
                            adapter.clearItems();
                            listView.refreshComplete(true);
                            listView.setHasMoreNoFooterView(false);
                            showState(LoadState.NETWOEKERROR);


                        } else {
                            showToastResId(R.string.net_error);
                            listView.refreshComplete(true);
                        }
                    }
                }
            };
            // The same callback handles both the paid and the regular album ranking endpoints.
            if (isPaid) {
                CommonRequest.getPaidRankAlbumList(params, iDataCallBack);
            } else {
                CommonRequest.getRankAlbumList(params, iDataCallBack);
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fra_list;
    }

    /**
     * Playback events redraw track rows so they bind against the new player state; album ranks
     * ignore them.
     */
    @Override
    public void onPlayStart() {
        refreshIfTrackRank();
    }

    @Override
    public void onPlayPause() {
        refreshIfTrackRank();
    }

    @Override
    public void onPlayStop() {
        refreshIfTrackRank();
    }

    @Override
    public void onSoundPlayComplete() {
        refreshIfTrackRank();
    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        refreshIfTrackRank();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int progress) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    /**
     * Returns false after redrawing the track rows.
     */
    @Override
    public boolean onError(XmPlayerException exception) {
        refreshIfTrackRank();
        return false;
    }

    /**
     * Does nothing for album ranks or when no adapter was created.
     */
    private void refreshIfTrackRank() {
        if (isTrackRank() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

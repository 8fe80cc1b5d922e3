/*
 * Shows the user's collected albums, followed by recommended albums they have not yet collected,
 * and marks collected albums that have newer tracks. A pull-to-refresh or loadData call leads to
 * loadCollectedAlbums, which reads the local collection on a background task and fills the
 * adapter. It then issues the recommendation and update-batch requests, whose callbacks add to or
 * mark the same adapter list. Tapping an album copies its pending update into the album's
 * LastUpTrack, stores the album again through AlbumCollectManager, and opens its detail page.
 */
package com.ximalaya.ting.android.aliyun.mine;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.aliyun.adapter.AlbumUpdateAdapter;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.support.AlbumCollectManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.LastUpTrack;
import com.ximalaya.ting.android.opensdk.model.album.RecommendCollectAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.UpdateBatch;
import com.ximalaya.ting.android.opensdk.model.album.UpdateBatchList;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Backing list for the adapter; the adapter is built over it and is read and changed through
     * adapter.getItems().
     */
    private List<Object> albums = new ArrayList<>();
    private RefreshLoadMoreListView listView;
    private AlbumUpdateAdapter adapter;

    public CollectionFragment() {
        super(true, null);
    }

    @Override
    protected View createEmptyView() {
        return View.inflate(getActivity(), R.layout.view_collection_no_content, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Status-bar top padding is only applied from API 19 upward, since the condition is
        // strictly greater than JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            findViewInContent(R.id.top_layout).setPadding(0, statusBarHeight, 0, 0);
        }
        setTitle("");
        listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
        // Only pull-down refresh is enabled, and each pull reruns loadData, which rebuilds the
        // whole list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new AlbumUpdateAdapter(getActivity(), albums, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
    }

    /**
     * Runs on a background task so the collection store is written off the main thread; the list
     * is only redrawn afterwards, and only if isSafeToUpdate allows it.
     */
    private void refreshAlbumUpdate(final Album album) {
        new MyAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                UpdateBatch updateBatch = adapter.findUpdateBatch(album);
                if (updateBatch != null) {
                    // An album with no LastUpTrack gets an empty one first, so the three setters
                    // below always have a target.
                    if (album.getLastUptrack() == null) {
                        album.setLastUptrack(new LastUpTrack());
                    }
                    album.getLastUptrack().setTrackId(updateBatch.getTrackId());
                    album.getLastUptrack().setTrackTitle(updateBatch.getTrackTitle());
                    album.getLastUptrack().setUpdatedAt(updateBatch.getUpdateAt());

                    // Removing the batch by album id clears the album's pending-update entry, so
                    // the adapter no longer sees an update for it after the next redraw.
                    adapter.getUpdateBatches().remove(album.getId());
                }
                // Removing and then adding the album again makes the collection manager store the
                // album with its updated LastUpTrack; this runs even when no batch was found.
                AlbumCollectManager.getInstance(getActivity()).removeAlbum(album);
                AlbumCollectManager.getInstance(getActivity()).addAlbum(album);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (isSafeToUpdate()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            CommonUtils.trackEvent(getActivity(), "personal_collection");
        }
    }

    @Override
    protected void loadData() {
        // The loading state is shown only on a first load; a refresh over existing rows keeps them
        // visible.
        if (adapter.getCount() <= 0) {
            showState(LoadState.LOADING);
        }
        // The collection is not read here directly; loadCollectedAlbums runs when the base class
        // invokes onBackPress on the listener passed to setSlideListener.
        setSlideListener(new BackPressListener() {
            @Override
            public void onBackPress() {
                loadCollectedAlbums();
            }
        });
    }

    private void loadCollectedAlbums() {
        new MyAsyncTask<Void, Void, List<Album>>() {

            @Override
            protected List<Album> doInBackground(Void... params) {
                List<Album> collectedAlbums = AlbumCollectManager.getInstance(getActivity()).getAlbums();
                return collectedAlbums;
            }

            @Override
            protected void onPostExecute(List<Album> albums) {
                onAlbumsLoaded(albums);
            }

            // Rebuilds the list from scratch: a non-Album placeholder entry goes ahead of the
            // collected albums, but only when at least one album is collected.
            protected void onAlbumsLoaded(List<Album> collectedAlbums) {
                adapter.clearItems();

                if (collectedAlbums != null && !collectedAlbums.isEmpty()) {
                    showState(LoadState.OK);
                    adapter.getItems().add("");
                    adapter.getItems().addAll(collectedAlbums);
                    adapter.notifyDataSetChanged();
                }
                // Both requests start after the collected albums are in place, so the update-batch
                // ids come from the albums the adapter holds at this moment.
                requestRecommendCollect();
                requestUpdateBatch();
            }
        }.execute();
    }

    /**
     * 请求推荐收藏
     */
    private void requestRecommendCollect() {
        CommonRequest.getRecommendCollect(new HashMap<String, String>(),
                new IDataCallBack<RecommendCollectAlbumList>() {
                    @Override
                    public void onSuccess(RecommendCollectAlbumList comment) {
                        onRecommendLoaded(comment);
                    }

                    protected void onRecommendLoaded(RecommendCollectAlbumList result) {
                        if (isSafeToUpdate()) {
                            // Success always ends the loading state and the pull-to-refresh
                            // spinner, whether or not any recommendations are added.
                            showState(LoadState.OK);
                            listView.onRefreshComplete();

                            if (result != null && result.getAlbumList() != null && !result.getAlbumList().isEmpty()) {
                                List<Album> newRecommendAlbums = filterNewAlbums(result.getAlbumList());
                                // A new section, again led by a placeholder entry, is appended
                                // only when at least one recommended album is not already
                                // collected. If every recommendation is filtered out and no albums
                                // are collected, the state stays OK rather than NOCONTENT.
                                if (!newRecommendAlbums.isEmpty()) {
                                    adapter.getItems().add("");
                                    adapter.getItems().addAll(newRecommendAlbums);
                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                // The empty view appears only when nothing was returned and the
                                // list holds no rows at all.
                                if (adapter.getCount() <= 0) {
                                    showState(LoadState.NOCONTENT);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        listView.onRefreshComplete();
                        if (adapter.getCount() <= 0) {
                            showState(LoadState.NOCONTENT);
                        }
                    }
                });
    }

    /**
     * Keeps the recommended albums whose id the collection manager cannot find, in their original
     * order; returns an empty list when all are already collected.
     */
    private List<Album> filterNewAlbums(List<Album> recommendAlbums) {
        List<Album> newAlbums = new ArrayList<>();
        AlbumCollectManager collectManager = AlbumCollectManager.getInstance(getActivity());
        for (Album album : recommendAlbums) {
            if (collectManager.getAlbumById(album.getId()) == null) {
                newAlbums.add(album);
            }
        }
        return newAlbums;
    }

    private void requestUpdateBatch() {
        List<Object> items = adapter.getItems();
        StringBuilder ids = new StringBuilder();
        for (Object obj : items) {
            if (obj instanceof Album) {
                Album album = (Album) obj;
                // Only positive album ids are sent. For collected ids 12 and 34 the builder holds
                // "12,34,", and the trailing comma is cut below to give "12,34".
                if (album.getId() > 0) {
                    ids.append(album.getId()).append(",");
                }
            }
        }
        // With no eligible ids no request is made, and the adapter's existing update batches stay
        // as they are.
        if (ids.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("ids", ids.substring(0, ids.length() - 1));
            CommonRequest.getUpdateBatch(params, new IDataCallBack<UpdateBatchList>() {
                @Override
                public void onSuccess(UpdateBatchList updateBatchList) {
                    onUpdateBatchLoaded(updateBatchList);
                }

                protected void onUpdateBatchLoaded(UpdateBatchList updateBatchList) {
                    if (isSafeToUpdate()) {
                        LongSparseArray<UpdateBatch> batches = new LongSparseArray<>();
                        if (updateBatchList != null && updateBatchList.getList() != null) {

                            // A batch is kept only when an album in the list has the same id,
                            // already has a LastUpTrack, and that track is older. For example, an
                            // album updated at 100 with a batch at 200 is marked, while one at 200
                            // is not. Albums without a LastUpTrack are never marked.
                            for (UpdateBatch updateBatch : updateBatchList.getList()) {
                                for (Object obj : adapter.getItems()) {
                                    if (obj instanceof Album) {
                                        Album album = (Album) obj;
                                        if (album.getId() == updateBatch.getAlbumId() && album.getLastUptrack() != null
                                                && album.getLastUptrack().getUpdatedAt() < updateBatch.getUpdateAt()) {
                                            batches.put(updateBatch.getAlbumId(), updateBatch);
                                        }
                                    }
                                }
                            }
                        }
                        // The new map replaces any earlier one, so a null or empty response clears
                        // all update marks.
                        adapter.setUpdateBatches(batches);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_list;
    }

    @Override
    public void onVisibilityAndResumeChanged(boolean visibilityChanged, boolean resumeChanged) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.getInstance().isClickAllowed(view)) {
            List<Object> data = adapter.getItems();
            // The list view's header rows shift positions, so the header count is subtracted; with
            // one header, position 3 maps to item 2. Placeholder entries and out-of-range taps are
            // ignored.
            int index = position - listView.getRefreshableView().getHeaderViewsCount();
            if (data != null && index >= 0 && index < data.size()) {
                Object object = data.get(index);
                if (object instanceof Album) {
                    // The analytics event depends on which section the tapped album sits in, as
                    // reported by the adapter.
                    if (adapter.isAfterRecommendHeader(index)) {
                        CommonUtils.trackEvent(getActivity(), "personal_collection_recommend");
                    } else {
                        CommonUtils.trackEvent(getActivity(), "personal_collection_collected");
                    }

                    Album album = (Album) object;
                    // The update state is cleared before the detail page is pushed; the store
                    // write runs in the background while the new fragment opens.
                    refreshAlbumUpdate(album);

                    addMainFragment(AlbumDetailFragment.newInstance(album));
                }
            }
        }
    }
}

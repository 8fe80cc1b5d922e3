/*
 * Pages through a fixed array of album ids, 20 at a time, and fetches each page in one batch
 * request using a comma-separated id list. loadData works out the page count and asks for the
 * current page. onLoadMore moves the 0-based pageIndex forward and asks again. The success and
 * error callbacks fill the shared adapter and set whether load-more stays on. Tapping a row opens
 * album details, and the search view opens the search screen.
 */
package com.ximalaya.ting.android.aliyun.album;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.ximalaya.ting.android.aliyun.account.FreeTrackIds;
import com.ximalaya.ting.android.aliyun.adapter2.AlbumAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.search2.SearchFragment;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.refreshload.LoadMoreCallback;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumListFragment extends BaseFragment implements View.OnClickListener, LoadMoreCallback {
    private RefreshLoadMoreListView listView;
    private AlbumAdapter albumAdapter;
    /**
     * The ids to page through; the page count and every id slice come from this array.
     */
    private Long[] albumIds = FreeTrackIds.freeTrackIds;
    /**
     * The 0-based page to request next. It goes up in onLoadMore and comes back down only after a
     * failed later page.
     */
    private int pageIndex = 0;
    private int pageCount;
    private final int pageSize = 20;

    public AlbumListFragment(){
        super(true, null);
    }

    @Override
    protected void initView(Bundle bundle) {
        if (android.os.Build.VERSION.SDK_INT > 18) {//4.4及以上才处理
            int statusBarHeight =
                    DisplayUtil.getStatusBarHeight(getActivity());
            View top_layout = findViewInContent(R.id.top_layout);
            top_layout.setPadding(0, statusBarHeight, 0, 0);
        }

        setTitle(getString(R.string.festival_123));
        View searchView = findViewInContent(R.id.search);
        searchView.setOnClickListener(this);

        listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
        albumAdapter = new AlbumAdapter(getContext(), new ArrayList<Object>(), this);
        listView.setAdapter(albumAdapter);
        listView.setOnRefreshLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickThrottle.getInstance().isClickAllowed(view)) {
                    int realPosition = position - listView.getRefreshableView().getHeaderViewsCount();
                    if (realPosition >= 0 && realPosition + 1 <= albumAdapter.getCount()) {
                        Album item = (Album) albumAdapter.getItem(realPosition);
                        addMainFragment(AlbumDetailFragment.newInstance(item));
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The page count is the ceiling of length / pageSize. For example, 45 ids give 2 full
        // pages plus 1 for the 5 left over, so 3 pages.
        int totalCount = albumIds.length / pageSize;
        int extra = albumIds.length % pageSize == 0 ? 0 : 1;
        pageCount = totalCount + extra;
        requestBatch();
    }

    private void requestBatch() {
        Map<String, String> params = new HashMap<>();
        params.put("ids", buildIds(pageIndex));
        CommonRequest.getBatch(params, new IDataCallBack<BatchAlbumList>() {
            @Override
            public void onError(int i, String s) {
                if (isSafeToUpdate()) {
                    // A failure on the first page shows the network error state and turns
                    // load-more off.
                    if (pageIndex == 0) {
                        showState(LoadState.NETWOEKERROR);
                        listView.refreshComplete(false);
                    } else {
                        // Step back so the next load-more asks for the same page again.
                        pageIndex--;
                        listView.refreshComplete(true);
                    }
                }
            }

            @Override
            public void onSuccess(@Nullable BatchAlbumList batchAlbumList) {
                if (isSafeToUpdate()) {
                    if (batchAlbumList == null || batchAlbumList.getAlbums() == null
                            || batchAlbumList.getAlbums().isEmpty()) {
                        // An empty or null reply shows the empty state only on the first page. On
                        // any page it turns load-more off without moving pageIndex back.
                        if (pageIndex == 0) {
                            showState(LoadState.NOCONTENT);
                        }
                        listView.refreshComplete(false);
                    } else {
                        // The first page replaces the list; later pages append to it.
                        if (pageIndex == 0) {
                            albumAdapter.clearItems();
                        }
                        albumAdapter.getItems().addAll(batchAlbumList.getAlbums());
                        albumAdapter.notifyDataSetChanged();

                        // hasMore
                        boolean hasMore = pageIndex < pageCount - 1;
                        listView.refreshComplete(hasMore);
                    }
                }
            }
        });
    }

    /**
     * For an index at or past pageCount, nothing is added and the result is an empty string.
     */
    private String buildIds(int pageIndex) {
        StringBuilder ids = new StringBuilder();

        if (pageIndex < pageCount) {
            int end = (pageIndex + 1) * pageSize;
            // Only the last page is cut at the array length. For example, with 45 ids, page 2
            // covers indices 40 to 44 instead of 40 to 59.
            if (pageIndex >= pageCount - 1) {
                end = Math.min(end, albumIds.length);
            }

            for (int i = pageIndex * pageSize; i < end; i++) {
                ids = ids.append(albumIds[i]).append(",");
            }

            // Removes the trailing comma left by the loop, so "a,b," becomes "a,b".
            if (ids.length() > 1) {
                ids = ids.deleteCharAt(ids.length() - 1);
            }
        }

        return ids.toString();
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.getInstance().isClickAllowed(v)) {
            switch (v.getId()) {
                case R.id.search:
                    startMainFragment(SearchFragment.class, null);
                    break;

            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_album_list_123;
    }

    @Override
    public void onLoadMore() {
        // The index is moved forward before the request, and the error callback moves it back if
        // this page fails.
        pageIndex++;
        requestBatch();
    }
}

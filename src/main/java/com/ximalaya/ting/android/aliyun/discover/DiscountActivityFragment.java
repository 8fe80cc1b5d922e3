/*
 * Shows a full-screen, paginated grid of the albums in the current discount activity. On load it
 * fetches one active activity, splits its content into comma-separated album ids, and sets the
 * page count at twenty ids per page. Each page request sends one slice of ids to the batch album
 * endpoint; the first page replaces the adapter contents and later pages append. The grid's
 * load-more callback advances pageIndex before each request, and a failed request steps it back so
 * the same page is asked for again.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.refreshload.LoadMoreCallback;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreGridView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.ActivityListModel;
import com.ximalaya.ting.android.opensdk.model.album.ActivityModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountActivityFragment extends BaseFragment implements LoadMoreCallback {

    private RefreshLoadMoreGridView gridView;
    private AlbumAdapter adapter;

    /**
     * Album ids from the activity, in order; page slices are taken from this list.
     */
    private List<String> albumIds = new ArrayList<>();

    /**
     * Zero-based index of the page last requested.
     */
    private int pageIndex = 0;
    private int totalPages;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Pads the top bar by the status bar height on API levels above 18.
        if (Build.VERSION.SDK_INT > 18) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            findViewInContent(R.id.top_layout).setPadding(0, statusBarHeight, 0, 0);
        }
        setTitle("限时折扣");
        gridView = (RefreshLoadMoreGridView) findViewInContent(R.id.gv_content);
        // Buy-now is enabled here, unlike in the summary view.
        adapter = new AlbumAdapter(getContext(), new ArrayList<Album>(), this, true);
        // Only load-more paging is active; onPreLoad restarts from the first page.
        gridView.setPullToRefreshEnabled(false);
        gridView.setAdapter(adapter);
        gridView.setOnRefreshLoadMoreListener(this);
    }

    @Override
    protected void loadData() {
        loadActivity();
    }

    private void loadActivity() {
        Map<String, String> params = new HashMap<>();
        // Requests one record with the same type and status values the summary view uses.
        params.put("activity_type", "1");
        params.put("page_no", "1");
        params.put("page_size", "1");
        params.put("activity_status", "1");
        CommonRequest.getMarketingActivities(params, new IDataCallBack<ActivityListModel>() {
            @Override
            public void onSuccess(@Nullable ActivityListModel object) {
                handleActivities(object);
            }

            @Override
            public void onError(int code, String message) {

            }

            public void handleActivities(@Nullable ActivityListModel model) {
                if (null != model) {
                    List<ActivityModel> records = model.getRecords();
                    if (null != records && records.size() != 0) {
                        ActivityModel activityModel = records.get(0);
                        // The adapter needs the activity to decide what buy-now taps do.
                        adapter.setActivityModel(activityModel);
                        String contentText = activityModel.getActivityContent();
                        albumIds = Arrays.asList(contentText.split(","));
                        if (albumIds.size() > 0) {
                            // Ceiling division by twenty: 45 ids give (45 + 19) / 20 = 3 pages.
                            totalPages = (albumIds.size() + 19) / 20;
                        }
                        loadAlbums();
                    }
                }
            }
        });
    }

    private void loadAlbums() {
        List<String> parts;
        // The last page may be short: with 45 ids and pageIndex 2, 60 exceeds 45, so the slice is
        // ids 40 to 44.
        if ((pageIndex + 1) * 20 > albumIds.size()) {
            parts = albumIds.subList(pageIndex * 20, albumIds.size());
        } else {
            parts = albumIds.subList(pageIndex * 20, (pageIndex + 1) * 20);
        }
        StringBuilder sb = new StringBuilder();
        for (String aid : parts) {
            sb.append(aid).append(",");
        }
        String idsRes = sb.toString();
        // Drops the trailing comma; an empty slice leaves an empty string.
        if (idsRes.length() > 0) {
            idsRes = idsRes.substring(0, idsRes.length() - 1);
        }

        Map<String, String> params = new HashMap<>();
        params.put("ids", idsRes);
        CommonRequest.getBatch(params, new IDataCallBack<BatchAlbumList>() {
            @Override
            public void onSuccess(@Nullable BatchAlbumList object) {
                handleBatch(object);
            }

            @Override
            public void onError(int code, String message) {
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                if (isSafeToUpdate()) {
                    // More pages remain while the page index is below the last index, for example
                    // index 1 of 3 pages.
                    gridView.setHasMore(pageIndex < totalPages - 1);
                }
            }

            public void handleBatch(@Nullable BatchAlbumList list) {
                if (isSafeToUpdate() && list != null &&
                        list.getAlbums() != null && !list.getAlbums().isEmpty()) {
                    // The first page replaces whatever is shown; later pages append.
                    if (pageIndex == 0) {
                        adapter.clearItems();
                    }
                    adapter.addItemsAndNotify(list.getAlbums());
                    gridView.setHasMore(pageIndex < totalPages - 1);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_discount_activity;
    }

    @Override
    public void onLoadMore() {
        // Advances before requesting; the error callback rolls this back.
        pageIndex++;
        loadAlbums();
    }

    @Override
    public void onPreLoad() {
        pageIndex = 0;
        loadAlbums();
    }
}

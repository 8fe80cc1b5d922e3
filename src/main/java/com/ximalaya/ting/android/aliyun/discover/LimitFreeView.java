/*
 * Builds the limit-free section for a host fragment and fills it through two chained requests.
 * First it loads page 1 of marketing activities with type 2, status 1 and page size 3. Then it
 * loads a batch of albums whose ids are taken from the first activity's content. The section's
 * root is made visible only when that batch returns a non-empty album list. Failed requests are
 * ignored, leaving the section as it was.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.ActivityListModel;
import com.ximalaya.ting.android.opensdk.model.album.ActivityModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitFreeView {

    private BaseFragment host;
    private View rootLayout;
    private RecyclerView recyclerView;
    private LimitFreeAdapter adapter;
    private View contentView;

    public LimitFreeView(BaseFragment host) {
        this.host = host;
    }

    /**
     * Returns null when the host has no context. Otherwise it inflates the section, sets up a
     * horizontal list with 12dp between cards and 16dp at the ends, and starts the first load.
     */
    public View createView() {
        Context context = host.getContext();
        if (context == null) {
            return null;
        }
        contentView = LayoutInflater.from(host.getContext()).inflate(R.layout.view_limit_free, null, false);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.limit_free_recycler);
        adapter = new LimitFreeAdapter(host, context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(host.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingDecoration(DisplayUtil.dp2px(context, 12.0F), DisplayUtil.dp2px(context, 16.0F)));
        rootLayout = contentView.findViewById(R.id.root_layout);
        refresh();
        return contentView;
    }

    public void refresh() {
        loadActivities();
    }

    private void loadActivities(){
        Map<String,String> map = new HashMap<>();
        map.put("activity_type", String.valueOf(2));
        map.put("page_no", "1");
        map.put("page_size", "3");
        map.put("activity_status", "1");
        CommonRequest.getMarketingActivities(map, new IDataCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                handleActivityList((ActivityListModel) object);
            }

            @Override
            public void onError(int i, String s) {

            }

            private void handleActivityList(@Nullable ActivityListModel model) {
                if (model != null) {
                    List<ActivityModel> list = model.getRecords();
                    // Results are dropped unless the host can still update its views and
                    // createView has created the adapter, so calling refresh before createView has
                    // no visible effect.
                    if (list != null && list.size() != 0 && host.isSafeToUpdate() && adapter != null) {
                        bindActivities(list);
                    }
                }
            }
        });
    }

    /**
     * Only ever called with true here, so once shown the section stays visible across refreshes.
     */
    private void setRootVisible(boolean visible) {
        if (visible) {
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    private void bindActivities(List<ActivityModel> list) {
        if (list == null || list.size() == 0)
            return;
        // Only the first activity is used; it becomes the adapter's activity before its albums are
        // loaded.
        ActivityModel model = list.get(0);
        adapter.setActivity(model);
        String activityContent = model.getActivityContent();
        // The ids string is cut at the index StringUtil.findNumIndex returns for the comma
        // separator and 10 when that index is positive; otherwise the whole content is sent.
        int index = StringUtil.findNumIndex(activityContent, ",", 10);
        String substring = index > 0 ? activityContent.substring(0, index) : activityContent;
        Map<String,String> map = new HashMap<>();
        map.put("ids", substring);
        CommonRequest.getBatch(map, new IDataCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                handleBatchAlbums((BatchAlbumList) object);
            }

            @Override
            public void onError(int i, String s) {

            }

            private void handleBatchAlbums(@Nullable BatchAlbumList object) {
                // The album list replaces the adapter's contents only if the host can update and
                // the list is non-empty, so an empty reply leaves earlier albums in place.
                if (host.isSafeToUpdate() && object != null) {
                    List<Album> albums = object.getAlbums();
                    if (albums != null && !albums.isEmpty()) {
                        setRootVisible(true);
                        adapter.setAlbums(albums);
                    }
                }
            }
        });
    }

}

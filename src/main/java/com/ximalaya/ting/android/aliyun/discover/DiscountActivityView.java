/*
 * Builds an embeddable discount-activity block for a host fragment: a header with a link to the
 * full list, and a grid of a few albums from the first active activity. createView inflates the
 * layout, wires the adapter with buy-now hidden and starts a load; refresh repeats the load.
 * Loading is two chained requests, the activity list and then batch albums, and each result is
 * applied only when the host fragment reports it is safe to update. The block's root layout is
 * made visible only once albums arrive.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.ActivityListModel;
import com.ximalaya.ting.android.opensdk.model.album.ActivityModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountActivityView implements View.OnClickListener {
    private BaseFragment parentFragment;
    private View rootView;
    private GridView gridView;
    private AlbumAdapter adapter;
    private View rootLayout;

    /**
     * Call createView before refresh, since the adapter and views are set up there.
     */
    public DiscountActivityView(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Returns null when the host fragment has no context, leaving nothing inflated.
     */
    public View createView() {
        Context context = parentFragment.getContext();
        if (null != context) {
            rootView = LayoutInflater.from(parentFragment.getContext()).
                    inflate(R.layout.view_discount_activity, null, false);
            TextView more = (TextView) rootView.findViewById(R.id.discount_more);
            more.setOnClickListener(this);
            gridView = (GridView) rootView.findViewById(R.id.discount_list);
            adapter = new AlbumAdapter(context, new ArrayList<Album>(), parentFragment, false);
            gridView.setAdapter(adapter);
            rootLayout = rootView.findViewById(R.id.root_layout);
            refresh();
            return rootView;
        }
        return null;
    }

    public void refresh() {
        loadActivity();
    }

    private void loadActivity() {
        Map<String, String> params = new HashMap<>();
        params.put("activity_type", String.valueOf(1));
        params.put("page_no", "1");
        // Up to three records may arrive, but only the first is used.
        params.put("page_size", "3");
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
                        // Skips the result if the view was never created or the host fragment can
                        // no longer update.
                        if (parentFragment.isSafeToUpdate() && adapter != null) {
                            showActivity(records);
                        }
                    }
                }
            }
        });
    }

    private void showActivity(List<ActivityModel> records) {
        if (null != records && records.size() != 0) {
            ActivityModel activityModel = records.get(0);
            adapter.setActivityModel(activityModel);
            // The content holds comma-separated album ids.
            String contentText = activityModel.getActivityContent();
            String idsRes = contentText;
            // When StringUtil.findNumIndex returns a positive index, the id list is cut just
            // before it; otherwise every id in the content is requested.
            int index = StringUtil.findNumIndex(contentText, ",", 3);
            if (index > 0) {
                idsRes = contentText.substring(0, index);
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

                }

                public void handleBatch(@Nullable BatchAlbumList list) {
                    if (parentFragment.isSafeToUpdate() && list != null &&
                            list.getAlbums() != null && !list.getAlbums().isEmpty()) {
                        // Albums are present, so the block is shown before they are added.
                        setRootVisible(true);
                        adapter.addItemsAndNotify(list.getAlbums());
                    }
                }
            });
        }
    }

    private void setRootVisible(boolean visible) {
        rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.getInstance().isClickAllowed(v)) {
            int id = v.getId();
            // The more link opens the full paginated discount list.
            if (id == R.id.discount_more) {
                parentFragment.addMainFragment(new DiscountActivityFragment());
            }
        }
    }
}

/*
 * Lists an album's paid tracks one page of PAGE_SIZE at a time, lets the user check rows and pays
 * for the checked ones through PurchaseHelper. initView reads the arguments and wires the views.
 * loadData fetches the current page, and showTracks builds or refreshes the page-number grid and
 * the checkable track list. Every change of checks goes through updateSelectionInfo, which
 * refreshes the total and the buy button. Choosing a page in the grid sets page and reloads, and
 * buySelected first asks for confirmation while a promotion has not started.
 */
package com.ximalaya.ting.android.aliyun.album;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.adapter2.CheckableTrackAdapter;
import com.ximalaya.ting.android.aliyun.adapter2.PageNumberAdapter;
import com.ximalaya.ting.android.aliyun.dialog2.BuyConfirmDialog;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.model.TrackSelection;
import com.ximalaya.ting.android.aliyun.pay.PurchaseHelper;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 批量购买: one page of an album's tracks at a time, check the ones to buy, pay for them at the
 * per-track price. Tracks that can already be played (free, authorized, trailer) cannot be checked.
 */
public class BatchPurchaseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tracks per request; the same width is used for the page-number grid and for the range text.
     */
    private static final int PAGE_SIZE = 50;

    private long albumId;
    private String albumTitle;
    private double price;
    private boolean promoting;
    private String priceText;

    /**
     * The 1-based page that loadData requests; the page grid sets it to position + 1.
     */
    private int page = 1;
    /**
     * Set while a request is in flight, so a second loadData call returns without sending
     * anything.
     */
    private boolean loading = false;

    private ListView trackListView;
    private GridView sectionGridView;
    private CheckBox checkAll;
    private TextView trackCountText;
    private TextView currSectionText;
    private TextView selectedInfoText;
    private Button buyButton;
    private PageNumberAdapter sectionAdapter;
    private CheckableTrackAdapter trackAdapter;
    private BuyConfirmDialog buyConfirmDialog;

    public BatchPurchaseFragment() {
        super(true, null);
    }

    /**
     * @param albumId 专辑 id
     * @param price   每集价格
     */
    public static BatchPurchaseFragment newInstance(long albumId, double price) {
        return newInstanceWithDesc(albumId, price, false, null);
    }

    /**
     * @param promoting 折扣活动尚未开始: the purchase is confirmed at the original price first
     * @param priceText 原价文字, shown on the page and in that confirmation
     */
    public static BatchPurchaseFragment newInstanceWithDesc(long albumId, double price, boolean promoting, String priceText) {
        Bundle bundle = new Bundle();
        bundle.putLong("album_id", albumId);
        bundle.putDouble("price", price);
        bundle.putBoolean("is_promoting", promoting);
        bundle.putString("price_text", priceText);
        BatchPurchaseFragment fragment = new BatchPurchaseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // From API 19 on, the top bar is padded down by the status-bar height.
        if (Build.VERSION.SDK_INT > 18) {
            int top = DisplayUtil.getStatusBarHeight(getActivity());
            findViewInContent(R.id.top_layout).setPadding(0, top, 0, 0);
        }
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: album 0, price 0, no promotion and no
        // price text.
        if (args != null) {
            albumId = args.getLong("album_id");
            price = args.getDouble("price");
            promoting = args.getBoolean("is_promoting", false);
            priceText = args.getString("price_text");
        }

        trackListView = (ListView) findViewInContent(R.id.batch_track_list);
        sectionGridView = (GridView) findViewInContent(R.id.section_listview);
        checkAll = (CheckBox) findViewInContent(R.id.checkall);
        trackCountText = (TextView) findViewInContent(R.id.track_count);
        currSectionText = (TextView) findViewInContent(R.id.curr_section);
        selectedInfoText = (TextView) findViewInContent(R.id.tv_selected_info);
        buyButton = (Button) findViewInContent(R.id.btn_buy);

        TextView priceDescText = (TextView) findViewInContent(R.id.tv_price_desc);
        // Empty price text falls back to the per-track price, so a price of 1.5 shows "¥1.50/集".
        priceDescText.setText(TextUtils.isEmpty(priceText)
                ? String.format(Locale.getDefault(), "¥%.2f/集", price) : priceText);

        checkAll.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        currSectionText.setOnClickListener(this);
        findViewInContent(R.id.checkall_txt).setOnClickListener(this);

        sectionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sectionAdapter != null) {
                    sectionAdapter.setSelectedIndex(position);
                }
                sectionGridView.setVisibility(View.GONE);
                // Grid positions start at 0 and pages at 1, so position 2 requests page 3. page is
                // set before loadData because the request reads it.
                page = position + 1;
                loadData();
            }
        });
        trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows the adapter reports as not selectable ignore taps. After a toggle, the
                // select-all box follows whether every row is now checked.
                if (trackAdapter != null && trackAdapter.isSelectable(position)) {
                    trackAdapter.toggleItem(position);
                    checkAll.setChecked(trackAdapter.isAllChecked());
                    updateSelectionInfo();
                }
            }
        });
        // Before any page has loaded the count is 0, so the buy button starts disabled.
        updateSelectionInfo();
    }

    @Override
    protected void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        showState(LoadState.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("album_id", "" + albumId);
        params.put("page", "" + page);
        params.put("count", "" + PAGE_SIZE);
        CommonRequest.getPaidTrackByAlbum(params, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                // loading is cleared before the isSafeToUpdate check, so a result that arrives
                // when the fragment can no longer be updated still lets later loads run.
                loading = false;
                if (isSafeToUpdate()) {
                    showTracks(trackList);
                }
            }

            @Override
            public void onError(int code, String message) {
                loading = false;
                if (isSafeToUpdate()) {
                    showState(LoadState.NETWOEKERROR);
                }
            }
        });
    }

    private void showTracks(TrackList trackList) {
        // A null list or an empty page shows the no-content state and leaves the previous adapters
        // as they were.
        if (trackList == null || trackList.getTracks() == null || trackList.getTracks().isEmpty()) {
            showState(LoadState.NOCONTENT);
            return;
        }
        showState(LoadState.OK);
        Track first = trackList.getTracks().get(0);
        // The album title comes from the first track of the page and is kept for the payment. It
        // stays unchanged when that track has no album.
        if (first.getAlbum() != null) {
            albumTitle = first.getAlbum().getAlbumTitle();
        }
        // The adapters are created on the first result and refilled afterwards, so the grid and
        // the list keep their views across pages.
        if (sectionAdapter == null) {
            sectionAdapter = new PageNumberAdapter(getActivity(), trackList.getTotalCount(), PAGE_SIZE);
            sectionGridView.setAdapter(sectionAdapter);
        } else {
            sectionAdapter.resetPages(trackList.getTotalCount(), PAGE_SIZE);
        }
        if (trackAdapter == null) {
            trackAdapter = new CheckableTrackAdapter(getActivity(), buildSelections(trackList.getTracks()), trackListView);
            trackListView.setAdapter(trackAdapter);
        } else {
            trackAdapter.setItemsAndNotify(buildSelections(trackList.getTracks()));
        }
        trackCountText.setText(getString(R.string.batch_total_tracks, trackList.getTotalCount()));
        // Page 2 of 120 tracks shows "51~100".
        int end = Math.min(page * PAGE_SIZE, trackList.getTotalCount());
        // Page 3 of 120 starts at 101, and the end is clamped to the total of 120, giving
        // "101~120".
        currSectionText.setText(((page - 1) * PAGE_SIZE + 1) + "~" + end);
        // Each page gets fresh selections, so select-all starts unchecked.
        checkAll.setChecked(false);
        updateSelectionInfo();
    }

    /**
     * A track that already plays without buying (free, authorized or a trailer) is shown but
     * cannot be checked.
     */
    private List<TrackSelection> buildSelections(List<Track> tracks) {
        List<TrackSelection> selections = new ArrayList<>();
        for (Track track : tracks) {
            TrackSelection sel = new TrackSelection();
            sel.setTrack(track);
            // pending marks tracks that need no purchase; buySelected drops them even if they end
            // up checked.
            sel.pending = track.canPlayTrack();
            selections.add(sel);
        }
        return selections;
    }

    /**
     * Count × price of the checked tracks; the buy button is enabled only while something is
     * checked.
     */
    private void updateSelectionInfo() {
        // A missing adapter counts as nothing checked. For example, 3 checked tracks at 1.5 each
        // show a total of 4.5.
        int count = trackAdapter == null ? 0 : trackAdapter.getCheckedItems().size();
        selectedInfoText.setText(getString(R.string.batch_selected_info, count, count * price));
        buyButton.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.getInstance().isClickAllowed(v)) {
            // The box has toggled itself already; flip it back so it keeps matching the rows.
            if (v.getId() == R.id.checkall) {
                checkAll.setChecked(!checkAll.isChecked());
            }
            return;
        }
        switch (v.getId()) {
            case R.id.checkall:
                if (trackAdapter != null) {
                    // The box has already toggled when this runs, so its new state decides whether
                    // every row is checked or cleared.
                    if (checkAll.isChecked()) {
                        trackAdapter.checkAll();
                    } else {
                        trackAdapter.uncheckAll();
                    }
                }
                updateSelectionInfo();
                break;
            case R.id.checkall_txt:
                // Tapping the label acts as a tap on the box, which toggles it and calls onClick
                // again with the box's id.
                checkAll.performClick();
                break;
            case R.id.curr_section:
                // The range text toggles the page grid; picking a page hides the grid again.
                sectionGridView.setVisibility(sectionGridView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btn_buy:
                buySelected();
                break;
            default:
                break;
        }
    }

    private void buySelected() {
        if (trackAdapter == null) {
            return;
        }
        // Declared final so the confirmation listener pays for exactly the ids collected here.
        final List<Long> trackIds = new ArrayList<>();
        for (TrackSelection sel : trackAdapter.getCheckedItems()) {
            if (!sel.pending) {
                trackIds.add(sel.getTrack().getDataId());
            }
        }
        // Nothing is paid when nothing is checked or every checked track is pending.
        if (trackIds.isEmpty()) {
            return;
        }
        // Before the discount starts the tracks sell at the original price, so the user confirms
        // that first (as the album page does for a whole album).
        if (promoting) {
            // One dialog is reused, and its text and listener are replaced on each buy so it pays
            // for the current selection.
            if (buyConfirmDialog == null) {
                buyConfirmDialog = new BuyConfirmDialog(albumId);
            }
            // A null priceText leaves the price in the message empty.
            buyConfirmDialog.setContent(String.format("活动未开始\n是否按原价%s购买?", priceText == null ? "" : priceText));
            buyConfirmDialog.setBuyNowListener(new BuyConfirmDialog.BuyNowListener() {
                @Override
                public void onBuyNow() {
                    PurchaseHelper.payTracks(albumId, albumTitle, trackIds, getContext());
                }
            });
            buyConfirmDialog.show(getChildFragmentManager(), "BuyEnsureDialogFragment");
        } else {
            // Without a pending promotion, the payment starts at once.
            PurchaseHelper.payTracks(albumId, albumTitle, trackIds, getContext());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_batch_purchase;
    }
}

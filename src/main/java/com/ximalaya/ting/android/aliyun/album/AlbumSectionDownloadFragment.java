/*
 * Shows one album's tracks 50 at a time so the user can check tracks and queue them for download.
 * loadData requests a page, choosing the paid or free request by the isPaid argument, and
 * showTracks fills the list and the page-number grid and resets the selection. That grid sits in a
 * pull-down drawer, and picking a number there loads that page. Track taps, select-all and the
 * download button keep the checked set, the bottom size/storage line and the button state in step.
 * A download listener registered in onShow and removed in onPause keeps the in-progress download
 * counter current.
 */
package com.ximalaya.ting.android.aliyun.album;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.adapter2.CheckableTrackAdapter;
import com.ximalaya.ting.android.aliyun.adapter2.PageNumberAdapter;
import com.ximalaya.ting.android.aliyun.dialog.LoadingDialog;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.download.DownloadingFragment;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.aliyun.helper.TrackDownloadHelper;
import com.ximalaya.ting.android.aliyun.model.TrackSelection;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.download.listener.DownloadListener2;
import com.ximalaya.ting.android.download.base.DownloadState;
import com.ximalaya.ting.android.download.task.DownloadTask;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.framework.view.MultiDirectionSlidingDrawer;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumSectionDownloadFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 1-based page number, sent as the "page" parameter and used to compute the shown range; grid
     * position 0 maps to page 1.
     */
    private int page = 1;
    /**
     * Shared by loadData, showTracks, the error callback and the drawer's onClosed, which will not
     * re-enable downloading while a page is being fetched.
     */
    private boolean loading = false;

    public AlbumSectionDownloadFragment() {
        super(true, null);
    }

    /**
     * The two values travel as fragment arguments under "album_id" and "is_paid" and are read back
     * in initView; isPaid defaults to false when the key is absent.
     */
    public static AlbumSectionDownloadFragment newInstance(long id, boolean isPaid) {
        Bundle bundle = new Bundle();
        bundle.putLong("album_id", id);
        bundle.putBoolean("is_paid", isPaid);
        AlbumSectionDownloadFragment sectionDownloadFragment = new AlbumSectionDownloadFragment();
        sectionDownloadFragment.setArguments(bundle);
        return sectionDownloadFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Runs on every show, so returning to this fragment refetches the current page; the
        // listener added next is removed again in onPause so callbacks stop while the fragment is
        // not in front.
        loadData();
        setSlideListener(new BackPressListener() {
            @Override
            public void onBackPress() {
                hideMainBar();
            }
        });
        DownloadManager.getInstance().addListener(trackListener);
        refreshDownloadingCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadManager.getInstance().removeListener(trackListener);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // On API levels above 18 the top bar is pushed down by the status bar height so its
        // content is not drawn under the status bar.
        if (Build.VERSION.SDK_INT > 18) {
            int top = DisplayUtil.getStatusBarHeight(getActivity());
            findViewInContent(R.id.top_bar).setPadding(0, top, 0, 0);
        }

        setSlideListener(new BackPressListener() {
            @Override
            public void onBackPress() {
                hideMainBar();

            }
        });
        Bundle args = getArguments();
        // Without arguments albumId stays 0 and isPaid stays false.
        if(args != null) {
            albumId = args.getLong("album_id");
            isPaid = args.getBoolean("is_paid", false);
        }

        sectionGridView = (GridView) findViewInContent(R.id.section_listview);
        contentListView = (ListView) findViewInContent(R.id.framework_content);
        bottomInfoBar = (TextView) findViewInContent(R.id.bottom_info_bar);
        checkAll = (CheckBox) findViewInContent(R.id.checkall);
        downloadingCount = (TextView) findViewInContent(R.id.downloading_count);
        downloadButton = (Button) findViewInContent(R.id.download);
        downloadingProgress = (ProgressBar) findViewInContent(R.id.pb_downloading);
        enterDownloaded = findViewInContent(R.id.enter_downloaded);
        pulldownDrawer = (MultiDirectionSlidingDrawer) findViewInContent(R.id.framework_pulldown_container);
        pulldownDrawer.setDelegateIntercept(true);

        trackCountText = (TextView) findViewInContent(R.id.track_count);
        currSectionText = (TextView) findViewInContent(R.id.curr_section);

        bottomBar = findViewInContent(R.id.bottom_bar);
        topInfoBar = findViewInContent(R.id.top_info_bar);

        if (Build.VERSION.SDK_INT > 18) {
            int top = DisplayUtil.getStatusBarHeight(getActivity());
            findViewInContent(R.id.top_bar).setPadding(0, top, 0, 0);
        }
        checkAll.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        currSectionText.setOnClickListener(this);
        findViewInContent(R.id.ib_back).setOnClickListener(this);
        findViewInContent(R.id.checkall_txt).setOnClickListener(this);
        findViewInContent(R.id.rl_downlaod).setOnClickListener(this);
        // Every newly created view starts from the first page.
        page = 1;
        setListeners();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        updateMainView();
    }

    private void setListeners() {
        sectionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell is highlighted before loading; if a request is still in flight,
                // loadData ignores the call but page has already changed, so the range shown later
                // still uses the new value.
                if (sectionAdapter != null) {
                    sectionAdapter.setSelectedIndex(position);
                }
                page = (position + 1);
                loadData();
            }
        });

        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows the adapter reports as not selectable are ignored, so tracks already known
                // to the download manager cannot be toggled; the select-all box is then re-synced
                // to whether every row is checked.
                if (sectionContentAdapter != null && sectionContentAdapter.isSelectable(position)) {
                    sectionContentAdapter.toggleItem(position);
                    checkAll.setChecked(sectionContentAdapter.isAllChecked());
                    updateSelectionInfo();
                    updateDownloadButton();
                }

            }
        });

        pulldownDrawer.setCallback(new MultiDirectionSlidingDrawer.Callback2() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onOpened() {
                if (currSectionText != null) {
                    currSectionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tabbar_up_unfold, 0);
                }
                // While the page grid is open, downloading and select-all are blocked and the size
                // line is hidden so the user cannot act on a list that is about to be replaced.
                downloadButton.setEnabled(false);
                checkAll.setEnabled(false);
                bottomInfoBar.setVisibility(View.GONE);

            }

            @Override
            public void onClosed() {
                if (currSectionText != null) {
                    currSectionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tabbar_unfold, 0);
                }
                checkAll.setEnabled(true);
                // Only restores the size line and download button when something is checked and no
                // page load is pending; otherwise they stay off until showTracks or a selection
                // change re-evaluates them.
                if (sectionContentAdapter != null && sectionContentAdapter.hasChecked() && !loading) {
                    bottomInfoBar.setVisibility(View.VISIBLE);
                    downloadButton.setEnabled(true);
                }

            }
        });


    }

    public TextView downloadingCount;

    /**
     * A count of zero or less shows the entry to downloaded items instead of the badge and
     * spinner; for example 3 running downloads shows "3" with the progress bar and hides that
     * entry.
     */
    protected void refreshDownloadingCount() {

        int count = DownloadManager.getInstance().getDownloadingCount(false);
        if (count <= 0) {
            downloadingCount.setVisibility(View.GONE);
            downloadingProgress.setVisibility(View.INVISIBLE);
            enterDownloaded.setVisibility(View.VISIBLE);
        } else {
            downloadingCount.setText(String.valueOf(count));
            downloadingCount.setVisibility(View.VISIBLE);
            downloadingProgress.setVisibility(View.VISIBLE);
            enterDownloaded.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only completion and removal change the running count, so those are the only events acted on,
     * and only while the fragment can still update its views.
     */
    private DownloadListener2 trackListener = new DownloadListener2() {

        @Override
        public void onStart(Track track) {

        }


        @Override
        public void onComplete(Track track) {
            if (isSafeToUpdate()) {
                refreshDownloadingCount();
            }
        }

        @Override
        public void onRemoved(Track track) {
            if (isSafeToUpdate()) {
                refreshDownloadingCount();
            }
        }

        @Override
        public void onError(Track track, Throwable e) {

        }

        @Override
        public void onStatusChanged(Track track, DownloadTask.DownloadStatus status) {

        }

        @Override
        public void onProgress(Track track, long finished, long total) {

        }

        @Override
        public void onDataChanged() {

        }
    };

    @Override
    protected void loadData() {
        // The flag stops a second request while one is in flight. It is cleared at the end of
        // showTracks, or on an error.
        if (!loading) {
            loading = true;
            setContentVisible(true);
            showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("page", "" + page);
            params.put("album_id", "" + albumId);
            params.put("count", "50");

            showState(LoadState.OK);

            IDataCallBack<TrackList> callback = new IDataCallBack<TrackList>() {

                @Override
                public void onSuccess(final TrackList object) {
                    if (isSafeToUpdate()) {
                        // The response is not rendered here: showTracks runs when this newly set
                        // listener's onBackPress fires, replacing the listener set in initView and
                        // onShow that hides the main bar.
                        setSlideListener(new BackPressListener() {
                            @Override
                            public void onBackPress() {
                                showTracks(object);
                            }
                        });
                    }
                }

                @Override
                public void onError(int code, String status) {
                    // Cleared before the view check so a later loadData can start even if the
                    // fragment is no longer able to show the error state.
                    loading = false;
                    if (isSafeToUpdate()) {
                        showState(LoadState.NETWOEKERROR);
                        hideLoading();
                    }
                }
            };
            // Both requests receive the same page, album_id and count=50 parameters and the same
            // callback.
            if(isPaid) {
                CommonRequest.getPaidTrackByAlbum(params, callback);
            } else {
                CommonRequest.getTracks(params, callback);
            }
        }

    }

    private void showTracks(TrackList trackList) {
        // A null list, a null track collection or zero tracks all lead to the empty state instead
        // of the list.
        if (trackList != null && trackList.getTracks() != null && trackList.getTracks().size() > 0) {
            showState(LoadState.OK);
            setContentVisible(true);

            // The page grid is built once with the album total and a page size of 50; later loads
            // only reset its pages, so the drawer sizing below is computed a single time.
            if (sectionAdapter == null) {
                sectionAdapter = new PageNumberAdapter(getActivity(), trackList.getTotalCount(), 50);
                sectionGridView.setAdapter(sectionAdapter);
                // size the section drawer so the page-number grid fits in it
                int itemCount = sectionAdapter.getCount();
                // Columns are the screen width minus 20dp divided by 80dp cells, and rows round
                // up; for example a 1080px wide screen at 3x density gives (1080-60)/240 = 4
                // columns, 10 pages give 3 rows, and 3 rows of 70dp make 630px.
                int colNum = (getResources().getDisplayMetrics().widthPixels - DisplayUtil.dp2px(getActivity(), 20)) / DisplayUtil.dp2px(getActivity(), 80);
                int rowNum = itemCount % colNum == 0 ? (itemCount / colNum) : ((itemCount / colNum) + 1);
                int gridViewItemHeight = rowNum * DisplayUtil.dp2px(getActivity(), 70);
                // If the drawer is taller than the grid by more than 200dp, the bottom margin
                // leaves the grid its exact height plus 20dp; otherwise a fixed 180dp margin is
                // used.
                if (pulldownDrawer.getHeight() - DisplayUtil.dp2px(getActivity(), 200) > gridViewItemHeight) {
                    pulldownDrawer.setPullDownViewMarginBottom(pulldownDrawer.getHeight() - gridViewItemHeight - DisplayUtil.dp2px(getActivity(), 20));
                } else {
                    pulldownDrawer.setPullDownViewMarginBottom(DisplayUtil.dp2px(getActivity(), 180));
                }
            } else {
                sectionAdapter.resetPages(trackList.getTotalCount(), 50);
            }

            if (sectionContentAdapter == null) {
                contentListView.setAdapter(getSectionAdapter(trackList.getTracks()));
            } else {
                sectionContentAdapter.setItemsAndNotify(buildTrackModels(trackList.getTracks()));
            }

            trackCountText.setText(getString(R.string.total_track_count, trackList.getTotalCount()));
            // The range label clamps its end to the total; for page 3 of a 120-track album the
            // start is 2*50+1 = 101 and the end 150 is cut to 120, giving "101~120".
            int end = (page - 1) * 50 + 50;
            currSectionText.setText(getString(R.string.album_section, (((page - 1) * 50 + 1) + "~" + (end > trackList.getTotalCount() ? trackList.getTotalCount() : end))));

        } else {
            setContentVisible(false);
            showState(LoadState.NOCONTENT);
        }
        // These steps run for both full and empty results: loading ends, the selection state is
        // reset, and the open page grid is closed so the new page is visible.
        loading = false;
        checkAll.setChecked(false);
        downloadButton.setEnabled(false);
        updateSelectionInfo();
        updateDownloadButton();
        hideLoading();
        if (pulldownDrawer != null && pulldownDrawer.isOpened()) {
            pulldownDrawer.animateClose();
        }
    }

    private List<TrackSelection> buildTrackModels(List<Track> tracks) {
        List<TrackSelection> models = new ArrayList<>();
        if(tracks != null) {
            for(Track track : tracks) {
                TrackSelection sel = new TrackSelection();
                sel.setTrack(track);
                // A track counts as pending when the download manager already has any state for it
                // other than NOADD, meaning it has already been added there; a null track list
                // yields an empty list.
                sel.pending = DownloadManager.getInstance().getDownloadState(track.getDataId()) != DownloadState.NOADD;
                models.add(sel);
            }
        }
        return models;
    }

    /**
     * INVISIBLE rather than GONE keeps the layout space of the list and bars when the empty state
     * is shown.
     */
    private void setContentVisible(boolean visible) {
        if(visible) {
            contentListView.setVisibility(View.VISIBLE);
            topInfoBar.setVisibility(View.VISIBLE);
            bottomInfoBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            contentListView.setVisibility(View.INVISIBLE);
            topInfoBar.setVisibility(View.INVISIBLE);
            bottomInfoBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the adapter only on first use; once it exists the tracks argument is ignored and the
     * same adapter is returned, and showTracks updates its items instead.
     */
    protected CheckableTrackAdapter getSectionAdapter(List<Track> tracks) {
        if (sectionContentAdapter == null) {
            sectionContentAdapter = new CheckableTrackAdapter(getActivity(), buildTrackModels(tracks), contentListView);
        }
        return sectionContentAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_album_section_download;
    }

    private GridView sectionGridView;
    private ListView contentListView;
    protected TextView bottomInfoBar;
    private CheckBox checkAll;

    private View enterDownloaded;
    private ProgressBar downloadingProgress;
    private Button downloadButton;
    private PageNumberAdapter sectionAdapter;
    protected CheckableTrackAdapter sectionContentAdapter;
    private MultiDirectionSlidingDrawer pulldownDrawer;

    private TextView trackCountText;
    private TextView currSectionText;

    private View bottomBar;
    private View topInfoBar;

    private long albumId;
    private boolean isPaid;

    /**
     * Changes the check state of every row through the adapter and refreshes the size line; the
     * caller updates the download button afterwards.
     */
    private void selectAll(boolean checked) {
        Logger.e("cf","mSectionContentAdapter!= null:----" + (sectionContentAdapter!= null));
        if (sectionContentAdapter == null) {
            return;
        }
        if (checked) {
            sectionContentAdapter.checkAll();
        } else {
            sectionContentAdapter.uncheckAll();
        }
        updateSelectionInfo();
    }

    private Dialog loadingDialog;

    /**
     * A single dialog is created lazily and reused for every load.
     */
    private void showLoading() {
        if(loadingDialog == null)
            loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
    }

    private void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void updateDownloadButton() {
        if (sectionContentAdapter == null) {
            return;
        }
        if (sectionContentAdapter.hasChecked()) {
            downloadButton.setEnabled(true);
        } else {
            downloadButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Throttled clicks fall through to the else branch, where a rejected select-all tap is
        // reverted because the CheckBox has already toggled itself before onClick runs, keeping
        // the box in step with the list.
        if (ClickThrottle.getInstance().isClickAllowed(v)) {
            switch (v.getId()) {
                case R.id.ib_back:
                    backToMainActivity();
                    break;
                case R.id.rl_downlaod:
                    DownloadingFragment downloadingFragment = new DownloadingFragment();
                    addMainFragment(downloadingFragment);
                    break;
                case R.id.curr_section:
                    if (pulldownDrawer != null) {
                        if (pulldownDrawer.isOpened()) {
                            pulldownDrawer.animateClose();
                        } else {
                            pulldownDrawer.animateOpen();
                        }
                    }
                    break;
                case R.id.checkall:
                    selectAll(((CheckBox) v).isChecked());
                    updateDownloadButton();
                    break;
                case R.id.checkall_txt:
                    // The label next to the box forwards to the box so both go through the same
                    // checkall branch with the box's new checked state.
                    checkAll.performClick();
                    break;
                case R.id.download:
                    // After queueing the checked tracks, they are marked disabled in the list and
                    // the size line, button and running count are refreshed to reflect the new
                    // downloads.
                    TrackDownloadHelper.downloadTracks(sectionContentAdapter.getCheckedItems());
                    if (sectionContentAdapter != null) {
                        sectionContentAdapter.markSelectedDisabled();
                        updateSelectionInfo();
                        updateDownloadButton();
                    }
                    refreshDownloadingCount();
                    break;
            }
        } else {
            try {
                if (v.getId() == R.id.checkall) {
                    checkAll.setChecked(!checkAll.isChecked());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void updateSelectionInfo() {
        if (sectionContentAdapter == null) {
            bottomInfoBar.setVisibility(View.GONE);
            return;
        }
        // With no rows the line is hidden; otherwise the sizes of all selected tracks are summed,
        // for example three tracks of 4,000,000 bytes give a count of 3 and 12,000,000 bytes.
        if (sectionContentAdapter.getCount() <= 0) {
            bottomInfoBar.setVisibility(View.GONE);
            return;
        }
        int cnt = 0;
        long totalSize = 0;
        for(TrackSelection sel : sectionContentAdapter.getItems()) {
            if(sel.selected) {
                totalSize += sel.getTrack().getDownloadSize();
                cnt++;
            }
        }

        if(cnt > 0) {
            bottomInfoBar.setVisibility(View.VISIBLE);
            SharedPreferencesUtil sharedPreferencesUtil=SharedPreferencesUtil.getInstance(getActivity());
            // The saved storage choice is an index into the storage paths; if it points past the
            // end, for example 2 when only two paths exist, it is saved back as 0 and the first
            // path is used.
            int postion = sharedPreferencesUtil.getInt("store_position_setting",0);
            if (postion>StorageUtil.getStoragePaths().size()-1){
                sharedPreferencesUtil.saveInt("store_position_setting",0);
                postion=0;
            }
            double size;
            // Free space is read from emulated storage when the chosen path is the emulated one,
            // and from the SD card otherwise.
            if ((StorageUtil.getStoragePaths().get(postion)).equals(StorageUtil.getEmulatedStoragePath())){
                 size= StorageUtil.getEmulatedAvailableBytes();
            }else{
                 size= StorageUtil.getSdCardAvailableBytes();
            }

            // When the selection exceeds free space only a warning is shown; otherwise the text
            // carries the count, the size in megabytes with an "M" suffix and the formatted free
            // space.
            if(totalSize > size) {
                bottomInfoBar.setText(R.string.no_enough_storage);
            } else {
                String txt = getString(R.string.select_counts_occupy_size, cnt, FileSizeFormatter.toMegabytes((double) totalSize)+"M", FileSizeFormatter.formatSize(size));
                bottomInfoBar.setText(txt);
            }
        } else {
            bottomInfoBar.setVisibility(View.GONE);
        }
    }



    @Override
    public boolean popChildFragment()  {
        if (pulldownDrawer != null && pulldownDrawer.isOpened()) {
            pulldownDrawer.animateClose();
            return  true;
        } else {
            return super.popChildFragment();
        }

    }
}

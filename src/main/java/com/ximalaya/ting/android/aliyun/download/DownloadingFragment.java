/*
 * Builds the downloads screen: a header with the count of active downloads that opens
 * DownloadingFragment2 when tapped, a storage-usage header, album rows from DownloadManager, and
 * then recommended albums fetched from the server. The adapter's item list mixes DownloadedAlbum
 * rows, the list view object, a label string and Album rows, and the item click acts according to
 * the type of the tapped item. reloadDownloadList is the main refresh path: it queries on a
 * background task, replaces the items, updates both headers and then appends the recommendations,
 * which are cached in recommendAlbums after the first successful fetch. A DownloadListener2 keeps
 * the count, the progress bar and the list current as downloads start, pause, progress and
 * complete. The delete button clears every download after a confirmation dialog.
 */
package com.ximalaya.ting.android.aliyun.download;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.aliyun.adapter.download.AlbumTrackAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment.FragmentCallback;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.download.listener.DownloadListener2;
import com.ximalaya.ting.android.download.model.DownloadedAlbum;
import com.ximalaya.ting.android.download.task.DownloadTask;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.download.RecommendDownload;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadingFragment extends BaseFragment implements View.OnClickListener {

    private RefreshLoadMoreListView listView;
    private AlbumTrackAdapter adapter;
    private TextView downloadingCountView;
    private TextView storageInfoView;
    private View downloadingHeader;
    private View albumListHeader;
    /**
     * Cache of recommended albums; once it is non-empty, later reloads append it without a network
     * request.
     */
    private List<Album> recommendAlbums = new ArrayList<>();

    /**
     * Bar inside the downloading header, driven by onProgress.
     */
    private ProgressBar downloadProgressBar;

    public DownloadingFragment() {
        super(true, null);
    }

    /**
     * Start and pause only update the active count; completion of one track or of all tracks runs
     * the full list reload.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {

        @Override
        public void onStart(Track track) {
            refreshDownloadCount();
        }

        @Override
        public void onPause(Track track) {
            refreshDownloadCount();
        }

        @Override
        public void onError(Track track, Throwable exception) {

        }

        @Override
        public void onComplete(Track track) {
            reloadDownloadList();
        }

        @Override
        public void onStatusChanged(Track track, DownloadTask.DownloadStatus status) {

        }

        @Override
        public void onProgress(Track track, long soFarBytes, long totalBytes) {
            if (track != null) {
                // The percentage is computed in long before the int cast, e.g. 2,500,000 of
                // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
                downloadProgressBar.setProgress((int) (track.getDownloadedSize() * 100 / track.getDownloadSize()));
                // When a track reaches 100, the bar is reset, so a finished track leaves it at 0
                // rather than full.
                if ((int) (track.getDownloadedSize() * 100 / track.getDownloadSize()) == 100) {
                    downloadProgressBar.setProgress(0);
                }
            }
        }

        @Override
        public void onAllComplete() {
            reloadDownloadList();
        }
    };

    @Override
    protected View createLoadingView() {
        return null;
    }

    @Override
    protected View createEmptyView() {
        return View.inflate(getActivity(), R.layout.view_downlaod_no_content, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // On API levels above 18, the top bar is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT > 18) {
            int statusbarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            View topLayout = findViewInContent(R.id.top_layout);
            topLayout.setPadding(0, statusbarHeight, 0, 0);
        }
        setTitle("");

        ImageView rightImage = (ImageView) findViewInContent(R.id.next_img);
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.button_delete_selector);
        rightImage.setBackground(drawable);
        rightImage.setOnClickListener(this);
        findViewInContent(R.id.next_label).setVisibility(View.VISIBLE);

        listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // One vertical LinearLayout is the only list header and holds both header views, so the
        // header count subtracted on click stays at one.
        LinearLayout headerLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        listView.getRefreshableView().addHeaderView(headerLayout);
        LayoutInflater from = LayoutInflater.from(getActivity());
        // Inflated against the list for its layout params but not attached; it is added to
        // headerLayout further down.
        downloadingHeader = from.inflate(R.layout.view_downloading_header, listView, false);

        downloadProgressBar = (ProgressBar) downloadingHeader.findViewById(R.id.download_progress);

        // Hidden until refreshDownloadCount finds at least one active download.
        downloadingHeader.setVisibility(View.GONE);
        downloadingHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickThrottle.getInstance().isClickAllowed(view)) {
                    return;
                }
                DownloadingFragment2 downloadingFragment2 = new DownloadingFragment2();
                // When DownloadingFragment2 is released, the count is re-read so it reflects any
                // changes made on that screen.
                downloadingFragment2.setCallback(new FragmentCallback() {
                    @Override
                    public void onFragmentRelease(Class<?> clz, Object... args) {
                        if (clz == DownloadingFragment2.class){
                            refreshDownloadCount();
                        }
                    }
                });
                addMainFragment(downloadingFragment2);
            }
        });
        adapter = new AlbumTrackAdapter(getActivity(), new ArrayList<>(), this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ClickThrottle.getInstance().isClickAllowed(view)) {
                    return;
                }
                if (adapter != null && adapter.getCount() != 0) {
                    // Removes the header offset; the check below rejects the header itself (-1)
                    // and any index equal to or past the item count.
                    position -= DownloadingFragment.this.listView.getRefreshableView().getHeaderViewsCount();
                    if (position < 0|| position + 1> adapter.getCount()) {
                        return;
                    }
                    Object item = adapter.getItem(position);
                    // DownloadedAlbum rows open the per-album track list, passing the "album_id"
                    // key that AlbumDownloadFragment reads; Album rows open the album detail; the
                    // label string and list view entries do nothing.
                    if (item instanceof DownloadedAlbum) {
                        CommonUtils.trackEvent(getActivity(),"personal_default_download");
                        Bundle bundle = new Bundle();
                        bundle.putLong("album_id", ((DownloadedAlbum) item).getAlbumId());
                        startMainFragment(AlbumDownloadFragment.class, bundle);
                    } else if (item instanceof Album) {
                        CommonUtils.trackEvent(getActivity(),"personal_default_recommend");
                        addMainFragment(AlbumDetailFragment.newInstance((Album) item));
                    }
                }
            }
        });

        downloadingCountView = (TextView) downloadingHeader.findViewById(R.id.downloading_count);
        headerLayout.addView(downloadingHeader);
        albumListHeader = from.inflate(R.layout.view_list_header, listView, false);
        // Hidden until updateAlbumHeader finds a DownloadedAlbum at the top of the list.
        albumListHeader.setVisibility(View.GONE);
        TextView album_title = (TextView) albumListHeader.findViewById(R.id.title_tv);
        album_title.setText("");

        storageInfoView = (TextView) albumListHeader.findViewById(R.id.info);
        albumListHeader.findViewById(R.id.btn_more).setVisibility(View.GONE);
        headerLayout.addView(albumListHeader);

        // Fills in the storage text once at startup; updateAlbumHeader refreshes it again later.
        refreshStorageInfo();

    }

    // Reads the downloaded size and the free space of the selected storage off the UI thread.
    private void refreshStorageInfo() {
        MyAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The size and free-space lookups run on a background thread; only the resulting
                // text is posted to the UI thread.
                final double size = DownloadManager.getInstance().getTotalSize();
                // Saved storage index, 0 by default; an index beyond the current path list falls
                // back to 0, e.g. a saved 1 when only one path exists.
                int position = SharedPreferencesUtil.getInstance(getActivity()).getInt("store_position_setting", 0);
                if (position >= StorageUtil.getStoragePaths().size()) {
                    position = 0;
                }
                double availableBytes = 0;
                // Free space comes from the emulated-storage query when the chosen path is the
                // emulated one, otherwise from the SD card query.
                if (StorageUtil.getStoragePaths().get(position).equals(StorageUtil.getEmulatedStoragePath())) {
                    availableBytes = StorageUtil.getEmulatedAvailableBytes();
                } else {
                    availableBytes = StorageUtil.getSdCardAvailableBytes();
                }

                // Stops before posting if the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                final double finalAvailableBytes = availableBytes;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, since the fragment can change state
                        // between the background work and this runnable.
                        if (isSafeToUpdate()) {
                            storageInfoView.setVisibility(View.VISIBLE);
                            storageInfoView.setText(String.format("已占用%sM，可用空间%sM", FileSizeFormatter.formatSize(size),
                                    FileSizeFormatter.formatSize(finalAvailableBytes)));
                        }
                    }
                });
            }
        });
    }

    private void refreshDownloadCount() {
        int count = DownloadManager.getInstance().getDownloadingCount(false);
        // A count of 0 hides the whole downloading header instead of showing "0".
        if (count > 0) {
            downloadingHeader.setVisibility(View.VISIBLE);
            String countText = count + "";
            downloadingCountView.setText(countText);
        } else {
            downloadingHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Empty; data is loaded through reloadDownloadList instead.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering the download listener and reloading the list both happen inside the
        // BackPressListener given to setSlideListener, not directly here; onPause removes the
        // listener.
        setSlideListener(new BackPressListener() {
            @Override
            public void onBackPress() {
                DownloadManager.getInstance().addListener(downloadListener);
                reloadDownloadList();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    private void reloadDownloadList() {
        // The loading state is shown only when the list is empty, so existing rows stay visible
        // during a refresh.
        if (adapter.getCount() == 0) {
            showState(LoadState.LOADING);
        } else {
            showState(LoadState.OK);
        }
        new MyAsyncTask<Void, Void, List<DownloadedAlbum>>() {
            @Override
            protected List<DownloadedAlbum> doInBackground(Void... params) {
                return queryDownloadingAlbums(params);
            }

            @Override
            protected void onPostExecute(List<DownloadedAlbum> downloadingAlbums) {
                onAlbumsLoaded(downloadingAlbums);
            }

            protected List<DownloadedAlbum> queryDownloadingAlbums(Void... params) {
                return DownloadManager.getInstance().getDownloadingAlbums(true);
            }

            protected void onAlbumsLoaded(List<DownloadedAlbum> downloadingAlbums) {
                super.onPostExecute(downloadingAlbums);

                // Skips all view updates if the fragment is no longer in a state to update.
                if (isSafeToUpdate()) {
                    refreshDownloadCount();

                    if (downloadingAlbums != null && downloadingAlbums.size() > 0) {
                        showState(LoadState.OK);
                        // Clearing also drops the recommendation entries, which
                        // loadRecommendAlbums appends again below; without the clear they would
                        // pile up on each reload.
                        adapter.getItems().clear();
                        adapter.getItems().addAll(downloadingAlbums);
                        adapter.notifyDataSetChanged();

                    } else {
                        adapter.getItems().clear();
                        adapter.notifyDataSetChanged();
                    }

                    // The header is updated after the items are replaced because it inspects item
                    // 0, and recommendations are appended last so a downloaded album, if any,
                    // stays at index 0.
                    updateAlbumHeader();
                    loadRecommendAlbums();
                }

            }

        }.execute();
    }

    public void updateAlbumHeader() {

        if (!isSafeToUpdate()) {
            return;
        }
        // When only recommendations are listed, item 0 is the list view entry, not a
        // DownloadedAlbum, so the storage header is hidden.
        if (adapter.getCount() <= 0
                || !(adapter.getItem(0) instanceof DownloadedAlbum)) {
            albumListHeader.setVisibility(View.GONE);
            return;
        }
        albumListHeader.setVisibility(View.VISIBLE);
        refreshStorageInfo();

    }


    // Appends the recommended albums, using the cached ones if they were already fetched.
    private void loadRecommendAlbums() {

        // Appends three kinds of entries in order: the list view object, the label string, then
        // the albums.
        if (!recommendAlbums.isEmpty()) {
            showState(LoadState.OK);
            adapter.getItems().add(listView);
            adapter.getItems().add("推荐下载");
            adapter.getItems().addAll(recommendAlbums);
            adapter.notifyDataSetChanged();
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("calc_dimension", "1");
        CommonRequest.getRecommendDownloadList(map, new IDataCallBack<RecommendDownload>() {
                    @Override
                    public void onSuccess(final RecommendDownload downloadedRecommendAlbums) {
                        handleRecommend(downloadedRecommendAlbums);
                    }

                    public void handleRecommend(final RecommendDownload downloadedRecommendAlbums) {
                        if (!isSafeToUpdate()) {
                            return;
                        }
                        showState(LoadState.OK);
                        // A null or empty response shows no-content only when no downloaded rows
                        // are listed either; the cache stays empty, so the next reload asks again.
                        if (downloadedRecommendAlbums == null || downloadedRecommendAlbums.getAlbums() == null || downloadedRecommendAlbums.getAlbums().isEmpty()) {
                            if (adapter.getCount() <= 0) {
                                showState(LoadState.NOCONTENT);
                            }
                            return;
                        }
                        // Cached from here on, so later reloads skip the request.
                        recommendAlbums = downloadedRecommendAlbums.getAlbums();
                        adapter.getItems().add(listView);
                        adapter.getItems().add("推荐下载");
                        adapter.getItems().addAll(recommendAlbums);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (!isSafeToUpdate()) {
                            return;
                        }

                        // On error, the empty state appears only when nothing else is listed;
                        // otherwise the downloaded rows stay on screen.
                        if (adapter.getCount() <= 0) {
                            showState(LoadState.NOCONTENT);
                            return;
                        }
                        showState(LoadState.OK);
                    }
                }
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_list;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.next_img:
                // With nothing downloaded, the confirmation dialog is skipped.
                if (DownloadManager.getInstance().getDownloadedCount() == 0) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                } else {
                    new CustomAlertDialog(getActivity()).setTitle(getString(R.string.confirm_delete_all_track)).setPositiveListener(new CustomAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            // No callback is passed, and the list is reloaded right after the call
                            // returns.
                            DownloadManager.getInstance().deleteAllDownloads(null);
                            reloadDownloadList();
                        }
                    }).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onVisibilityAndResumeChanged(boolean visibility, boolean resumeChanged) {

    }
}

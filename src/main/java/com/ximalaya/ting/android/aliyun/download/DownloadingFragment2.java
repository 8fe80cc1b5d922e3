/*
 * Lists tracks that are still downloading and keeps the list in step with the shared download
 * manager. While the fragment is resumed it listens to the manager: status changes reload the
 * whole list in the background and removals edit the list in place. Progress events update only
 * the matching visible row's progress bar, without rebuilding the list. The tracks list is owned
 * here and shared with the adapter, so each change to it is followed by a data-set notification.
 * Tapping a row acts on the track according to its download status, and the delete button clears
 * all downloads after confirmation.
 */
package com.ximalaya.ting.android.aliyun.download;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.aliyun.adapter.download.DownloadingAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.TrackDownloadHelper;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.download.listener.DownloadListener2;
import com.ximalaya.ting.android.download.task.DownloadTask.DownloadStatus;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载的集合
 */
public class DownloadingFragment2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Backing list shared with the adapter; change it on the UI thread and notify the adapter
     * afterwards.
     */
    private List<Track> tracks = new ArrayList<Track>();
    private ListView listView;

    /**
     * Registered in onResume and removed in onPause, so no events arrive while the fragment is
     * paused.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {

        @Override
        public void onStart(Track track) {
        }

        @Override
        public void onPause(Track track) {
        }

        @Override
        public void onDataChanged() {
        }

        @Override
        public void onRemoved(Track track) {
            // When the manager reports no downloads left, the rest of the list is dropped as well.
            tracks.remove(track);
            if (DownloadManager.getInstance().getDownloadingCount(false) == 0) {
                tracks.clear();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Track track, Throwable throwable) {
        }

        @Override
        public void onStatusChanged(Track track, DownloadStatus downloadStatus) {
            // Any status change reloads the list from the manager rather than editing one row.
            loadTracks();
        }

        @Override
        public void onProgress(Track t, long downloadedBytes, long totalBytes) {
            // Updates one row directly; the sizes are read from the track, not from the callback's
            // byte counts.
            if (isSafeToUpdate() && t != null) {
                updateProgress(t.getDataId(), t.getDownloadedSize(), t.getDownloadSize());
            }
        }
    };

    private DownloadingAdapter adapter;

    public DownloadingFragment2() {
        super(true, null);
    }

    @Override
    protected View createLoadingView() {
        return null;
    }

    @Override
    protected View createErrorView() {
        return null;
    }

    @Override
    protected View createEmptyView() {
        // The empty state tells the user nothing is downloading.
        View layout = View.inflate(getActivity(), R.layout.view_no_content, null);
        ((TextView) layout.findViewById(R.id.textView1)).setText(R.string.no_downloading_sound);
        return layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > 18) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            findViewInContent(R.id.title_head).setPadding(0, statusBarHeight, 0, 0);
        }

        ImageView imgNext = (ImageView) findViewInContent(R.id.next_img);
        // The title bar's next button is reused as the clear-all button.
        imgNext.setBackground(getActivity().getResources().getDrawable(R.drawable.button_delete_selector));

        imgNext.setOnClickListener(this);
        TextView title = (TextView) findViewInContent(R.id.title_tv);
        title.setText("正在下载");

        findViewInContent(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMainActivity();
            }
        });
        listView = (ListView) findViewInContent(R.id.listview);
        listView.setDividerHeight(1);
        // The adapter reads the same list the fragment edits.
        adapter = new DownloadingAdapter(getActivity(), tracks);
        adapter.setListener(adapterListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached before the reload, so status changes during the reload trigger
        // another one.
        DownloadManager.getInstance().addListener(downloadListener);
        loadTracks();
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    /**
     * 加载所有正在下载的声音
     */
    public void loadTracks() {
        // The query runs off the UI thread; list edits happen in onPostExecute on the UI thread.
        new MyAsyncTask<Void, Void, List<Track>>() {

            @Override
            protected List<Track> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<Track> result) {
                showTracks(result);
            }

            protected List<Track> loadInBackground(Void... params) {
                return DownloadManager.getInstance().getDownloadingTracks(false);
            }

            protected void showTracks(List<Track> result) {
                // This calls the task's own base onPostExecute, not the fragment's.
                super.onPostExecute(result);

                // A null or empty result empties the list and shows the no-content state.
                if (result != null && result.size() != 0) {
                    tracks.clear();
                    tracks.addAll(result);
                    adapter.notifyDataSetChanged();
                    showState(LoadState.OK);
                } else {
                    tracks.clear();
                    adapter.notifyDataSetChanged();
                    showState(LoadState.NOCONTENT);
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (ClickThrottle.getInstance().isClickAllowed(view)) {
            // Positions include header rows, so headers are subtracted; out-of-range taps are
            // ignored.
            int index = position - listView.getHeaderViewsCount();

            if (tracks.size() == 0 || (index < 0) || (index >= tracks.size())) {
                return;
            }

            Track sound = tracks.get(index);
            // Status 1 cancels, status 0 starts a download, and status 2 or 3 deletes; the last
            // three go through a permission check first.
            if (sound.getDownloadStatus() == 1) {
                TrackDownloadHelper.cancelDownload(sound);
            } else if (sound.getDownloadStatus() == 2) {
                TrackDownloadHelper.deleteDownloadAfterPermission(sound);
            } else if (sound.getDownloadStatus() == 0) {
                TrackDownloadHelper.downloadAfterPermission(sound);
            } else if (sound.getDownloadStatus() == 3) {
                TrackDownloadHelper.deleteDownloadAfterPermission(sound);
            }
        }

    }

    private int findPositionByDataId(long dataId) {
        if (listView != null && tracks != null && tracks.size() > 0) {
            // The scan starts one before the first visible position, skips negative indexes and
            // runs to the end; it returns -1 when no track matches.
            for (int i = listView.getFirstVisiblePosition() - 1; i < tracks.size(); i++) {
                if (i < 0) {
                    continue;
                }
                if (dataId == tracks.get(i).getDataId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private View findViewByDataId(long dataId) {
        int pos = findPositionByDataId(dataId);
        if (pos >= 0) {
            // Converts a list index to a child index: with no headers and first visible position
            // 4, index 6 maps to child 2. Rows off screen give null.
            int index = pos - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
            if (index >= 0 && index < listView.getChildCount()) {
                return listView.getChildAt(index);
            }
        }
        return null;
    }

    private synchronized void updateProgress(long dataId, long downloadedSize, long totalSize) {
        View view = findViewByDataId(dataId);

        // Nothing is drawn for off-screen rows or when either size is not positive.
        if (view != null && totalSize > 0 && downloadedSize > 0) {
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
            // The percent is computed in long before narrowing: 3,000,000 of 12,000,000 gives 25.
            int value = (int) (downloadedSize * 100l / totalSize);
            progress.setProgress(value);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_downloading;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_img:
                // With nothing listed, a toast is shown instead of the dialog.
                if (tracks == null || tracks.size() == 0) {
                    Toast.makeText(getActivity(), "暂无下载", Toast.LENGTH_SHORT).show();
                    return;
                }
                new CustomAlertDialog(getActivity())
                        .setMessage("确定清空所有正在下载的任务？")
                        .setPositiveListener(new CustomAlertDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick() {
                                // The list is emptied at once rather than waiting for manager
                                // callbacks.
                                DownloadManager.getInstance().cancelAllDownloads(null);
                                tracks.clear();
                                adapter.notifyDataSetChanged();
                                showState(LoadState.NOCONTENT);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    // 列表数据变化后，若已为空则显示无内容状态
    private DownloadingAdapter.OnDataChangedListener adapterListener = new DownloadingAdapter.OnDataChangedListener() {

        // This only switches to the empty state; loadTracks restores the OK state.
        @Override
        public void onDataChanged() {
            if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                showState(LoadState.NOCONTENT);
            }
        }

    };


}

/*
 * Shows the downloaded tracks of one album, chosen by the "album_id" argument, under a header with
 * the episode count and a sort toggle. loadData queries DownloadManager on a background task and
 * sorts the result by data id, ascending, into albumTracks. It then fills the adapter with that
 * list or a reversed copy, depending on the per-album order saved in SharedPreferences. Toggling
 * the sort flips the saved value and rebuilds the adapter from albumTracks without querying again.
 * Tapping a row plays the adapter's list from that row if the file still exists, and delete-all
 * removes the album and reloads. While resumed, the fragment listens to player status and redraws
 * rows on each playback change.
 */
package com.ximalaya.ting.android.aliyun.download;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.aliyun.adapter.download.DownloadedTrackAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.download.error.DownloadError;
import com.ximalaya.ting.android.download.listener.DeleteCallback;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AlbumDownloadFragment extends BaseFragment implements AdapterView.OnItemClickListener, IXmPlayerStatusListener {
    private RefreshLoadMoreListView listView;
    private DownloadedTrackAdapter adapter;
    /**
     * Stays 0 unless the "album_id" argument is present; keys both the saved sort order and the
     * delete call.
     */
    private long albumId;
    private TextView trackCountView;
    private TextView sortView;
    /**
     * Tracks in ascending data-id order as last loaded; every re-sort starts from this list, so
     * toggling needs no new query.
     */
    private List<Track> albumTracks=new ArrayList<>();

    public AlbumDownloadFragment() {
        super(true, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // On API levels above 18, the top bar is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT > 18) {
            int statusbarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            View topLayout = findViewInContent(R.id.top_layout);
            topLayout.setPadding(0, statusbarHeight, 0, 0);
        }
        listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);

        if (getActivity() != null && !getActivity().isFinishing()) {

            // 70dp of bottom padding inside the list; with clipping to padding turned off, rows
            // still draw into that space while scrolling, so the last row can scroll up past it.
            listView.getRefreshableView().setPadding(0, 0, 0, DisplayUtil.dp2px(getActivity(), 70));
            listView.getRefreshableView().setClipToPadding(false);

        }

        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        // The header is inflated against the list but not attached to it; once added, it takes
        // list position 0, which onItemClick must subtract.
        View headerView = LayoutInflater.from(AlbumDownloadFragment.this.getActivity()).inflate(R.layout.view_album_list_header, listView.getRefreshableView(), false);
        trackCountView = (TextView) headerView.findViewById(R.id.sound_count);
        sortView = (TextView) headerView.findViewById(R.id.sort);
        listView.getRefreshableView().addHeaderView(headerView);
        // Starts empty and is filled only by loadData.
        adapter = new DownloadedTrackAdapter(getActivity(), new ArrayList<>(), this);
        listView.setAdapter(adapter);
        Bundle args = getArguments();
        if (args!=null){
            albumId = args.getLong("album_id");
        }
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The throttle drops rapid repeat taps, so one burst of taps can't flip the order
                // several times.
                if(ClickThrottle.getInstance().isClickAllowed(view1)){
                    toggleSortOrder();
                }
            }
        });
        listView.setOnItemClickListener(this);

        ImageView nextImg = (ImageView) findViewInContent(R.id.next_img);
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.button_delete_selector);
        nextImg.setBackground(drawable);
        findViewInContent(R.id.next_label).setVisibility(View.VISIBLE);
        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteAlbum();

            }
        });

    }

    private void confirmDeleteAlbum() {

        // With no rows listed there is nothing to delete, so the confirmation dialog is skipped.
        if (adapter == null ||adapter.getItems() ==null ||adapter.getItems().size() <= 0) {
            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        } else {
            new CustomAlertDialog(getActivity()).setTitle(getString(R.string.confirm_delete_all_track_in_album))
                    .setPositiveListener(new CustomAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            // Deletion reports back through the callback; only completion reloads,
                            // and with no tracks left that reload shows the no-content state.
                            DownloadManager
                                    .getInstance().deleteAlbum(albumId, new DeleteCallback() {
                                @Override
                                public void onDeleteStart() {

                                }

                                @Override
                                public void onDeleteComplete() {
                                    loadData();
                                }

                                @Override
                                public void onDeleteError(DownloadError error) {

                                }
                            });
                        }
                    }).show();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The player listener lives from onResume to onPause, so refreshAdapter runs only while
        // this screen is in front; the redraw picks up changes made while it was paused.
        XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(this);
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);
    }


    // Flips the saved order (1 ascending, -1 descending) and re-applies it to the list.
    private void toggleSortOrder() {
        // Worked example: nothing saved yet reads as 1, so the code saves -1 and applies -1, which
        // reverses the list; the next toggle reads -1 and saves 1.
        int order=-1;
        // With zero or one track nothing is saved and the icon is left alone.
        if (albumTracks!=null && albumTracks.size()>1){
            SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance(getActivity());
            int savedOrder = instance.getInt("download_album_soundlist_order"+albumId, 1);
            switch (savedOrder){
                case -1:
                    instance.saveInt("download_album_soundlist_order"+albumId, 1);
                    order = 1;
                    break;
                case 1:
                    instance.saveInt("download_album_soundlist_order"+albumId, -1);
                    order = -1;
                    break;
                // Any saved value other than 1 or -1 is kept as it is and applied unchanged.
                default:
                    order = savedOrder;
                    break;
            }
            // The value is saved before updateSortIcon runs, because the icon reads the order back
            // from preferences.
            applySortOrder(order);
            updateSortIcon();
        }
    }

    @Override
    protected void loadData() {
        // The OK state is set before the query starts, so no loading view covers the list while
        // tracks load.
        showState(LoadState.OK);
        new MyAsyncTask<Void, Void, List<Track>>() {

            @Override
            protected List<Track> doInBackground(Void... params) {
                return queryTracks(params);
            }

            @Override
            protected void onPostExecute(List<Track> tracks) {
                showTracks(tracks);
            }

            protected List<Track> queryTracks(Void... params) {
                return DownloadManager.getInstance().getTracksByAlbum(albumId, true);
            }

            protected void showTracks(List<Track> downloadedTracks){
                if (downloadedTracks!=null && downloadedTracks.size()>0){
                    int order = SharedPreferencesUtil.getInstance(getActivity()).getInt("download_album_soundlist_order"+albumId, 1);
                    // Sorts ascending by data id; a tie sorts the first track before the second.
                    Collections.sort(downloadedTracks, new Comparator() {
                        public int compare(Object o, Object o1) {
                            return compareTracks((Track) o, (Track) o1);
                        }

                        public int compareTracks(Track track, Track track1) {
                            return track.getDataId() <= track1.getDataId() ? -1 : 1;
                        }
                    });
                    // albumTracks keeps the ascending order; for order 1, sortTracks hands back
                    // albumTracks itself, and for any other value a reversed copy.
                    albumTracks.clear();
                    albumTracks.addAll(downloadedTracks);
                    adapter.clearItems();
                    adapter.addItemsAndNotify(sortTracks(order, albumTracks));
                    // The list is non-empty on this branch, so the first track safely supplies the
                    // album title.
                    setTitle(albumTracks.get(0).getAlbum().getAlbumTitle());
                    trackCountView.setText(String.format(Locale.getDefault(), "共%d集", downloadedTracks.size()));

                }else {
                    albumTracks.clear();
                    adapter.clearItems();
                    showState(LoadState.NOCONTENT);
                    trackCountView.setText("");
                }
            }
         }.execute();
    }


    /**
     * Counts the rows in the adapter rather than albumTracks.
     */
    public void updateCountText() {
        trackCountView.setText(String.format(Locale.getDefault(), "共%d集", adapter.getCount()));
    }

    private void updateSortIcon() {
        if(sortView==null){
            return;
        }
        // An album that was never toggled reads 1 and shows the ascending icon; any other value
        // shows the descending one.
        int order = SharedPreferencesUtil.getInstance(getActivity()).getInt("download_album_soundlist_order"+albumId, 1);
        if (1 == order) {
            sortView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_album_sort_asc, 0, 0, 0);
        } else {
            sortView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_album_sort_desc, 0, 0, 0);
        }
    }

    // Returns the given list for ascending order (1), otherwise a reversed copy.
    private List<Track> sortTracks(int order, List<Track> tracks) {
        // Example: ids [3, 5, 9] with order -1 give a new list [9, 5, 3], and the input list is
        // untouched; with order 1 the same list object is returned.
        List<Track> tracks1 = new ArrayList<>();
        if (order != 1) {
            tracks1.addAll(tracks);
            Collections.reverse(tracks1);
            tracks = tracks1;
        }
        return tracks;
    }

    private void applySortOrder(int order) {
        // With no cached tracks there is nothing to reorder, so a full reload is done instead.
        if (albumTracks != null && albumTracks.size() > 0) {
            adapter.clearItems();
            adapter.addItemsAndNotify(sortTracks(order, albumTracks));
        } else {
            loadData();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an adapter index; with the one header, a tap at position 1
        // becomes index 0.
        position = position - listView.getRefreshableView().getHeaderViewsCount();

        // A tap on the header (index -1) or past the last row does nothing.
        if (adapter.getCount() == 0 || position < 0 || position >= adapter.getItems().size()) {
            return;
        }
        Track track = (Track) adapter.getItem(position);
        // A blank path or a file missing from disk both give the same toast, and nothing plays.
        if (TextUtils.isEmpty(track.getDownloadedSaveFilePath())) {
            showToast("下载声音已不存在");
        } else {
            File track1 = new File(track.getDownloadedSaveFilePath());
            if (!track1.exists()) {
                showToast("下载声音已不存在");
            } else {
                // Passes the whole adapter list in its displayed order, so playback follows the
                // current sort from the tapped row.
                PlaybackHelper.playTracksAndShow(getActivity(), adapter.getItems(), position, true, true);
            }
        }
    }


    /**
     * Each playback change below only redraws rows; the buffering, prepare and progress callbacks
     * are left empty.
     */
    @Override
    public void onPlayStart() {
        refreshAdapter();
    }

    @Override
    public void onPlayPause() {
        refreshAdapter();
    }

    @Override
    public void onPlayStop() {
        refreshAdapter();
    }

    @Override
    public void onSoundPlayComplete() {
        refreshAdapter();
    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        refreshAdapter();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    @Override
    public boolean onError(XmPlayerException exception) {
        refreshAdapter();
        return false;
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

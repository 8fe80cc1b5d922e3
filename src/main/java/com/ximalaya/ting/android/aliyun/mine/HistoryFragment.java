/*
 * Shows the locally stored play history from HistoryService, lets the user clear it, and plays a
 * tapped entry. The fragment registers for HistoryService data-change callbacks in initView and
 * removes the registration in onDestroyView. Each change sets needsReload and reloads on the UI
 * thread; if the fragment cannot update at that moment, onResume reloads later. loadData only runs
 * while the fragment is user-visible and has a view. Paid tracks play directly, while free ones
 * first fetch a surrounding track list so playback continues past the tapped track.
 */
package com.ximalaya.ting.android.aliyun.mine;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.aliyun.adapter.HistoryAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.track.LastPlayTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;
import com.ximalaya.ting.android.routeservice.service.history.HistoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, IXmDataChangedCallback {
    private List<Object> historyItems = new ArrayList<>();
    private RefreshLoadMoreListView listView;
    private HistoryAdapter adapter;
    /**
     * When set, the list gets bottom padding in initView, and child-fragment pops call
     * applyStatusBarPadding.
     */
    private boolean hasBottomPadding = false;
    /**
     * Marks history data as stale; it is set by onDataChanged and cleared at the start of each
     * loadData that passes its visibility check.
     */
    private boolean needsReload = false;

    public HistoryFragment() {
        super(true, null);
    }

    /**
     * No loading or error views are supplied; only the empty state has its own layout.
     */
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
        return View.inflate(getActivity(), R.layout.view_history_no_content, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            findViewInContent(R.id.top_layout).setPadding(0, statusBarHeight, 0, 0);
        }
        setTitle("");

        ImageView nextImg = (ImageView) findViewInContent(R.id.next_img);
        // The header's next button is reused as the clear-history button, and it is handled in
        // onClick.
        nextImg.setBackground(getActivity().getResources().getDrawable(R.drawable.button_delete_selector));
        nextImg.setOnClickListener(this);
        findViewInContent(R.id.next_label).setVisibility(View.VISIBLE);

        listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        if (hasBottomPadding) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // A 70 dp bottom padding with clipToPadding off lets rows scroll into the padded
                // area instead of being cut off at it.
                listView.getRefreshableView().setPadding(0, 0, 0, DisplayUtil.dp2px(getActivity(), 70));
                listView.getRefreshableView().setClipToPadding(false);
            }
        }

        // This check runs before the adapter below is created, so it reflects an adapter from an
        // earlier view; on the first creation adapter is null and the button stays visible.
        if (adapter != null && adapter.getCount() == 0) {
            nextImg.setVisibility(View.GONE);
        }

        adapter = new HistoryAdapter(getActivity(), historyItems, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Registering here pairs with the removal in onDestroyView, so each created view holds one
        // callback registration.
        final HistoryService historyService = ServiceRouter.getInstance().getService(HistoryService.class);
        if (historyService != null) {
            historyService.addDataChangedCallback(this);
        }
    }

    @Override
    public boolean popChildFragment() {
        boolean result = super.popChildFragment();
        checkPendingRefresh();
        return result;
    }

    private void checkPendingRefresh() {
        if (hasBottomPadding) {
            applyStatusBarPadding();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches changes reported while the fragment could not reload, for example while it was
        // in the background.
        if (needsReload) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.getInstance().isClickAllowed(v)) {
            if (v.getId() == R.id.next_img) {
                // An empty history shows only a toast; otherwise the user must confirm before
                // anything is deleted.
                if (adapter != null && adapter.getCount() == 0) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                } else {
                    new CustomAlertDialog(getActivity())
                            .setMessage(R.string.confirm_clean_history)
                            .setPositiveListener(new CustomAlertDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick() {
                                    // On confirmation the rows are cleared at once, then the
                                    // stored history is cleared through the service if one is
                                    // available.
                                    adapter.clearItems();
                                    final HistoryService historyService = ServiceRouter.getInstance()
                                            .getService(HistoryService.class);
                                    if (historyService != null) {
                                        historyService.clearLocalHistory();
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }).show();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.getInstance().isClickAllowed(view)) {
            CommonUtils.trackEvent(getActivity(), "personal_history_list");
            int index = position - listView.getRefreshableView().getHeaderViewsCount();
            // Positions are adjusted for list headers before the bounds check, and every adapter
            // item is a HistoryModel because loadData adds only those.
            if (index >= 0 && index < adapter.getCount()) {
                HistoryModel history = (HistoryModel) adapter.getItem(index);
                Track track = history.getTrack();
                if (track != null) {
                    // Paid tracks play directly as a single track, while free tracks go through
                    // playTrack to fetch the track list around them.
                    if (track.isPaid()) {
                        PlaybackHelper.playTrack(getContext(), track, true);
                    } else {
                        playTrack(track);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final HistoryService historyService = ServiceRouter.getInstance().getService(HistoryService.class);
        if (historyService != null) {
            historyService.removeDataChangedCallback(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            CommonUtils.trackEvent(getActivity(), "personal_history");
        }
        // Called on every visibility change, including hiding; loadData itself returns at once
        // unless the fragment is visible and has a view.
        loadData();
    }

    @Override
    protected void loadData() {
        if (!getUserVisibleHint() || getView() == null) {
            return;
        }
        // The flag is cleared before the async read, so a change reported during the read sets it
        // again and causes another reload.
        needsReload = false;
        showState(LoadState.OK);
        new MyAsyncTask<Void, Void, List<HistoryModel>>() {

            @Override
            protected List<HistoryModel> doInBackground(Void... params) {
                List<HistoryModel> list = null;
                final HistoryService historyService = ServiceRouter.getInstance()
                        .getService(HistoryService.class);
                if (historyService != null) {
                    // Without a HistoryService the result is null, which leaves the list cleared
                    // and shows the empty state.
                    list = historyService.getHistoryList();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<HistoryModel> historyModels) {
                onHistoryLoaded(historyModels);
            }

            protected void onHistoryLoaded(List<HistoryModel> historyModels) {
                super.onPostExecute(historyModels);
                adapter.clearItems();
                // An empty or null result shows the empty view; a non-null list, even an empty
                // one, is then added and the adapter is notified.
                if (historyModels != null && !historyModels.isEmpty()) {
                    showState(LoadState.OK);
                } else {
                    showState(LoadState.NOCONTENT);
                }

                if (historyModels != null) {
                    adapter.getItems().addAll(historyModels);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();

    }

    private void playTrack(final Track track) {
        showState(LoadState.LOADING);
        Map<String, String> param = new HashMap<>();
        // Missing album or announcer data is sent as empty strings. For album 7, announcer 9 and
        // track 42 the params are "7", "9" and "42".
        param.put("album_id", (track.getAlbum() == null ? "" : (track.getAlbum().getAlbumId() + "")));
        param.put("pid", (track.getAnnouncer() == null ? "" : (track.getAnnouncer().getAnnouncerId() + "")));
        param.put("track_id", track.getDataId() + "");
        CommonRequest.getLastPlayTracks(param, new IDataCallBack<LastPlayTrackList>() {

            @Override
            public void onSuccess(LastPlayTrackList lastPlayTrackList) {
                handleLastPlayTracks(lastPlayTrackList);
            }

            protected void handleLastPlayTracks(LastPlayTrackList lastPlayTrackList) {
                if (isSafeToUpdate()) {
                    showState(LoadState.OK);
                    if (lastPlayTrackList != null && lastPlayTrackList.getTracks() != null && !lastPlayTrackList.getTracks().isEmpty()) {
                        int curIndex = 0;
                        // Finds the tapped track in the returned list by data id; if it is absent,
                        // playback starts at index 0.
                        for (int i = 0; i < lastPlayTrackList.getTracks().size(); i++) {
                            if (track.getDataId() == lastPlayTrackList.getTracks().get(i).getDataId()) {
                                curIndex = i;
                                break;
                            }
                        }
                        PlaybackHelper.playCommonTrackList(HistoryFragment.this.getActivity(), lastPlayTrackList, curIndex, true);
                        return;
                    }

                    // With no track list returned, the track is played only if it is among the
                    // album's downloaded tracks, matched by indexOf; otherwise nothing is played.
                    if (track.getAlbum() != null) {
                        List<Track> downloadTracks = DownloadManager.getInstance()
                                .getTracksByAlbum(track.getAlbum().getAlbumId(), true);

                        if (downloadTracks != null) {
                            if (downloadTracks.indexOf(track) >= 0) {
                                PlaybackHelper.playTrack(getActivity(), track, true);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                // On a failed request the tapped track still plays on its own, without a
                // surrounding list.
                if (isSafeToUpdate()) {
                    showState(LoadState.OK);
                    PlaybackHelper.playTrack(HistoryFragment.this.getActivity(), track, true);
                    showToast("");
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_list;
    }

    @Override
    public void onVisibilityAndResumeChanged(boolean visibilityChanged, boolean resumeChanged) {

    }

    @Override
    public void onDataChanged() {
        // The flag is set before posting, so if isSafeToUpdate fails when the Runnable runs,
        // onResume still reloads later; runOnUiThread lets the callback arrive on any thread.
        needsReload = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSafeToUpdate()) {
                    loadData();
                }
            }
        });
    }
}

/*
 * Shows the player's current playlist in a pull-to-refresh list and keeps it in step with
 * playback. While resumed or visible, it registers with XmPlayerManager as status listener and
 * playlist-change callback, and adds a download listener; it drops them on pause or when hidden.
 * loadData rebuilds all rows from the player's whole playlist. onDataReady appends or prepends the
 * pages the player delivers after onLoadMore or onPreLoad, and onSoundSwitch redraws single rows.
 * The sort button permutes the player's list, reloads it and flips the order flag, which also
 * decides whether pulling from the top is allowed.
 */
package com.ximalaya.ting.android.aliyun.ad;

import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.ximalaya.ting.android.aliyun.adapter.playlist.PlaylistTrackAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseListFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.aliyun.pay.AlbumPrices;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.download.listener.DownloadListener2;
import com.ximalaya.ting.android.download.task.DownloadTask.DownloadStatus;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DialogState;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmDataCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.service.history.HistoryService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayListFragment extends BaseListFragment implements
		IXmDataCallback, IXmPlayerStatusListener {
	private RefreshLoadMoreListView listView;
	private TextView sortTextView;
	private PlaylistTrackAdapter adapter;
	/**
	 * The last track seen playing. registerPlayerListeners reloads the list only when the player's
	 * current sound differs from it, and it supplies the album id stored with the sort choice.
	 */
	private Track currentTrack;
	/**
	 * True when the playlist is in descending order. updateSortState turns it into the sort icon
	 * and disables pull-from-top when it is true.
	 */
	private boolean descendingOrder;
	/**
	 * An album set from outside. Its price info reaches the adapter only when the first listed
	 * track belongs to the same album id.
	 */
	private Album album;
	public PlayListFragment() {
		super(false, null);
	}

	@Override
	protected View createLoadingView() {
		return null;
	}

	@Override
	protected View createEmptyView() {
		View view = View.inflate(getActivity(),
				R.layout.view_no_content, null);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setTextColor(Color.parseColor("#99FFFFFF"));
		textView.setText(R.string.no_track_playing);
		return view;
	}

	@Override
	protected View createErrorView() {
		return null;
	}

	@Override
	protected void initView(Bundle bundle){
		listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
		listView.setMode(Mode.PULL_FROM_START);
		listView.getRefreshableView().setBackgroundResource(
				R.color.transparent);
		adapter = new PlaylistTrackAdapter(getActivity(), new ArrayList<Track>());
        Logger.e("devuser", "initUi+mAdapter:" + adapter);
		listView.setAdapter(adapter);
		listView.setFooterTextViewColor(Color.parseColor("#99FFFFFF"));
		listView.setOnItemClickListener(this);

		sortTextView = (TextView) findViewInContent(R.id.tv_sort);
		sortTextView.setOnClickListener(this);

		listView.setOnRefreshLoadMoreListener(this);
		// When scrolling comes to rest at or above the header rows and pull-from-top is enabled, a
		// refresh starts without the pull animation. Scrolling to the top alone therefore triggers
		// the same refresh as a pull.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (Mode.PULL_FROM_START.equals(listView.getMode())) {
						if (view.getFirstVisiblePosition() <= listView.getRefreshableView().getHeaderViewsCount()) {
							listView.setRefreshing(false);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The order is read from the player so that the icon and pull mode match the list the
		// player already holds.
		descendingOrder = XmPlayerManager.getInstance(getActivity()).getPlayListOrder();
		updateSortState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerPlayerListeners();
	}

	/**
	 * Runs on resume and when the fragment becomes visible. It re-highlights the cached current
	 * track and adds the listeners. It reloads the whole list only if the player now plays a
	 * different Track; a non-Track sound or the same track leaves the list untouched.
	 */
	private void registerPlayerListeners() {
		DownloadManager.getInstance().addListener(
				trackChangeListener);
		
		if(currentTrack != null){
			DialogState.highlightPosition(listView.getRefreshableView(), adapter.getPosition(currentTrack));
		}
		
		XmPlayerManager playerManager = XmPlayerManager.getInstance(getActivity());
		playerManager.addPlayerStatusListener(this);
		playerManager.setPlayListChangeListener(this);
		
		PlayableModel sound = playerManager.getCurrSound();
		if(sound != null){
			boolean isTrack = sound instanceof Track;
			if(isTrack && !sound.equals(currentTrack)){
				currentTrack = (Track) sound;
				loadData();
			}
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterPlayerListeners();
	}
	
	/**
	 * The counterpart of registerPlayerListeners. The playlist-change callback is cleared by
	 * setting null rather than removed by reference.
	 */
	private void unregisterPlayerListeners() {
		DownloadManager.getInstance().removeListener(
				trackChangeListener);
		XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);
		XmPlayerManager.getInstance(getActivity()).setPlayListChangeListener(null);
	}
	
	/**
	 * Only completed downloads act here: the finished track replaces its row through
	 * refreshTrackItem.
	 */
	private DownloadListener2 trackChangeListener = new DownloadListener2() {

		@Override
		public void onAllComplete() {
			
		}

		@Override
		public void onStart(Track track) {
			
		}

		@Override
		public void onProgress(Track track, long completedSize,
				long totalSize) {
			
		}

		@Override
		public void onComplete(Track track) {
			refreshTrackItem(track);
		}

		@Override
		public void onPause(Track track) {
			
		}

		@Override
		public void onError(Track track, Throwable throwable) {
			
		}

		@Override
		public void onStatusChanged(Track track, DownloadStatus status) {
			
		}
	};


	/**
	 * Left empty because pages arrive through onDataReady after onPreLoad or onLoadMore ask the
	 * player for them.
	 */
	@Override
	protected void loadData(int page, Map<String, Object> params) {
	}
	
	@Override
	protected void loadData() {
		// The rebuild runs in the callback given to setSlideListener, which runs it straight away.
		setSlideListener(new BackPressListener() {
			
			@Override
			public void onBackPress() {
				// The full list is taken from the player each time, so the adapter is cleared
				// first and never holds stale or doubled tracks.
				List<Track> list = XmPlayerManager.getInstance(getActivity()).getPlayList();
				if (list!=null&&!list.isEmpty()) {
					showState(LoadState.OK);
					adapter.clearItems();
					if (album != null) {
						// Price info is applied only when the first track's album id equals the
						// set album's id. For example, album 42 with a first track from album 42
						// sets the price; a first track from album 7 leaves it unchanged.
						if (list.get(0).getAlbum() != null && list.get(0).getAlbum().getAlbumId() == album.getId()) {
							adapter.setPrice(AlbumPrices.getPriceType(album), AlbumPrices.getDiscountedPrice(album));
						}
					}
					adapter.addItemsAndNotify(list);
					// refreshComplete(true) marks that more pages may still be loaded at the
					// bottom.
					listView.refreshComplete(true);
					listView.setMode(Mode.PULL_FROM_START);
				}
				else {
					showState(LoadState.NOCONTENT);
				}
			}
		});
	}
	

	private void updateSortState() {
		if (descendingOrder) {
			sortTextView
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_sort_desc, 0, 0, 0);
			listView.setMode(Mode.DISABLED);
		} else {
			sortTextView
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_sort_asc, 0, 0, 0);
			listView.setMode(Mode.PULL_FROM_START);
		}
	}

	/**
	 * Nothing is returned here; the page the player delivers is handled in onDataReady.
	 */
	@Override
	public void onPreLoad() {
		XmPlayerManager.getInstance(getActivity()).getPrePlayList();
	}

	@Override
	public void onLoadMore() {
		XmPlayerManager.getInstance(getActivity()).getNextPlayList();
	}
	
	/**
	 * Hiding the tab calls onPause, which also runs super.onPause, so listeners are dropped
	 * without waiting for the lifecycle. Showing the tab re-registers them and logs an analytics
	 * event.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isSafeToUpdate()) {

			if (isVisibleToUser) {
				CommonUtils.trackEvent(getActivity(), "player_soundlist");
				registerPlayerListeners();
			} else {
				onPause();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (!ClickThrottle.getInstance().isClickAllowed(v)) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_sort:
			CommonUtils.trackEvent(getActivity(), "player_soundlist_sort");
			// The player's list is permuted and reloaded before the flag flips. The history store
			// gets 0 for descending and 1 for ascending, keyed by the current album id, or 0 when
			// no album is known.
			XmPlayerManager.getInstance(getActivity()).permutePlayList();
			loadData();
			descendingOrder = !descendingOrder;
			updateSortState();
			HistoryService historyService = ServiceRouter.getInstance().getService(HistoryService.class);
			if(historyService != null) historyService.setAlbumSort(currentTrack != null && currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumId() : 0, descendingOrder ? 0 : 1);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index leaves out header rows; for example, position 3 with one header
		// selects item 2.
		int positionInListView = position - listView.getRefreshableView().getHeaderViewsCount();
		List<Track> curList = adapter.getItems();
		if(curList != null && curList.size() > positionInListView){
			Track track = (Track) adapter.getItems().get(positionInListView);
			// A track that is paid, not authorized, not free, not a trailer and has no sample
			// duration is not played; a purchase hint is shown instead.
			if (track.isPaid() && !track.isAuthorized() && !track.isFree() && !track.isTrailer() && track.getSampleDuration() <= 0) {
				Toast.makeText(getContext(), R.string.purchase_before_listen, Toast.LENGTH_SHORT).show();
				return;
			}
			XmPlayerManager manager = XmPlayerManager.getInstance(getActivity());
			// The adapter index is passed directly as the player index, so the adapter's order
			// must match the player's playlist, and the index must lie within the player's list
			// size.
			if(positionInListView >= 0 && positionInListView + 1 <= manager.getPlayListSize())
				PlaybackHelper.playTrackAt(getActivity(), positionInListView);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_play_list;
	}

	@Override
	public void onPlayStart() {
	}

	@Override
	public void onPlayPause() {
	}

	@Override
	public void onPlayStop() {
	}

	@Override
	public void onSoundPlayComplete() {
	}

	@Override
	public void onSoundPrepared() {
	}

	/**
	 * If the previous track is still in the adapter, only the two affected rows are redrawn;
	 * otherwise the list is rebuilt from the player. A non-Track previous sound changes nothing.
	 */
	@Override
	public void onSoundSwitch(PlayableModel lastModel, final PlayableModel currentModel) {
		if(!isSafeToUpdate()){
			return;
		}
		if(lastModel instanceof Track){
			Track lastTrack = (Track) lastModel;
			if(adapter.containsItem(lastTrack)){
				refreshTrackItem(lastTrack);
				if(currentModel instanceof Track){
					refreshTrackItem((Track)currentModel);
				}
			}else{
				loadData();
			}
		}
	}

	/**
	 * The track's index and row view are looked up before the adapter item is replaced, then both
	 * are passed to handleItemClick; the list is not reloaded.
	 */
	private void refreshTrackItem(Track track) {
		int trackIndex = adapter.getPosition(track);
		View view = DialogState.findItemView(listView.getRefreshableView(), trackIndex);
		adapter.replaceItem(track);
		adapter.handleItemClick(view, trackIndex);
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
		return false;
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void onDataReady(final List<Track> tracks, final boolean hasMoreData,
			final boolean isNextPage) throws RemoteException {
		// This callback may run after the activity is gone or off the UI thread, hence the
		// finishing check and the post to the UI thread.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(listView == null)
					return;
				if(!isSafeToUpdate())
					return;
				int firstPos = 0;
				if (isNextPage) {
					if (tracks != null) {
						// For a next page, the tracks are appended and hasMoreData decides whether
						// loading more stays possible.
						adapter.addItemsAndNotify(tracks);
					}
					listView.refreshComplete(hasMoreData);
				} else {
					// previous page: prepend the tracks and keep the old first item in view
					if (tracks != null && !tracks.isEmpty()) {
						if (adapter.getCount() > 0) {
							adapter.getItems().addAll(0, tracks);
							// firstPos counts the rows inserted ahead of the old first item; it
							// stays 0 when the list was empty.
							firstPos = tracks.size();
						} else {
							adapter.addItems(tracks);
						}
                        adapter.notifyDataSetChanged();
					}
					// onRefreshComplete is posted so that it runs after the data change has been
					// handled.
					listView.post(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
					
					if(tracks != null && tracks.size() > 0){
						// Selecting header count plus inserted count puts the former first item
						// back at the top; for example, one header and 20 prepended tracks selects
						// row 21.
						listView.getRefreshableView().setSelection(listView.getRefreshableView().getHeaderViewsCount() + tracks.size());
					}
                    
					listView.setMode(hasMoreData ? Mode.PULL_FROM_START
							: Mode.DISABLED);
					int height = listView.getRefreshableView().getLastVisiblePosition() - listView.getRefreshableView().getFirstVisiblePosition();
					// The scroll target backs off by the visible span. For example, 20 prepended
					// tracks with rows 21 to 29 visible gives height 8 and target 20 - 8 + 2 = 14,
					// so part of the new tracks slides into view.
					listView.getRefreshableView().smoothScrollToPosition(firstPos - height + 2);
				}
				
			}
		});
		
	}

	@Override
	public void onError(int code, String message, boolean isRefresh) throws RemoteException {
	}

	/**
	 * This may run before initView, while adapter is still null; then only the field is stored,
	 * and loadData applies the price later.
	 */
	public void setAlbum(Album album) {
		this.album = album;
		if (album != null && adapter != null) {
			List<Track> list = adapter.getItems();
			if (list != null && list.size() > 0 && list.get(0).getAlbum() != null && list.get(0).getAlbum().getAlbumId() == album.getId()) {
				adapter.setPrice(AlbumPrices.getPriceType(album), AlbumPrices.getDiscountedPrice(album));
				adapter.notifyDataSetChanged();
			}
		}
	}
}

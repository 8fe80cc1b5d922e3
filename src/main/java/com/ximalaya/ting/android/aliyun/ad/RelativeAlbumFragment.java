/*
 * Shows the album of the playing track, followed by albums related to it. items backs the adapter
 * as a flat list of label strings and Album objects: a label and the current album, then a second
 * label and the related albums fetched by track id. Player status callbacks, visibility changes
 * and pull-to-refresh all lead to loadData or loadRelativeAlbums. These rebuild items and then
 * request the related albums asynchronously.
 */
package com.ximalaya.ting.android.aliyun.ad;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.ximalaya.ting.android.aliyun.adapter.playlist.PlayerAlbumAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.RelativeAlbums;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelativeAlbumFragment extends BaseFragment implements IXmPlayerStatusListener {

	private RefreshLoadMoreListView listView;
	private PlayerAlbumAdapter adapter;
	/**
	 * Shared with the adapter, so changes appear after notifyDataSetChanged. It mixes String
	 * labels with Album entries, which is why clicks and updates test for Album.
	 */
	private List<Object> items = new ArrayList<Object>();
	private Album album;
	/**
	 * The track the current items were built for; loadData skips work when the player's track
	 * equals it.
	 */
	private Track currentTrack;

	@Override
	protected View createEmptyView() {
		View view = View.inflate(getActivity(),
				R.layout.view_no_content, null);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setTextColor(Color.parseColor("#99FFFFFF"));
		textView.setText("无相关专辑！");
		return view;
	}

	@Override
	protected View createErrorView() {
		return null;
	}

	@Override
	protected View createLoadingView() {
		return null;
	}
	
	@Override
	protected void initView(Bundle bundle) {
		listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
		listView.setMode(Mode.PULL_FROM_START);
		adapter = new PlayerAlbumAdapter(getActivity(), items, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!ClickThrottle.getInstance().isClickAllowed(view)) {
					return;
				}
				// Header rows are subtracted before indexing. Only Album rows open a detail page;
				// label rows do nothing.
				int positionInListView = position - listView.getRefreshableView().getHeaderViewsCount();
				if(positionInListView >= 0 && positionInListView + 1 <= adapter.getCount()){
					Object object = (Object) adapter.getItem(positionInListView);
					if (object instanceof Album) {
						Album album = (Album) object;
						addMainFragment(AlbumDetailFragment.newInstance(album));
					}
				}
			}
		});
		
		// Pulling calls loadRelativeAlbums directly and skips loadData's same-track check, so the
		// list is rebuilt even for an unchanged track.
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadRelativeAlbums();
			}
		});
	}

	@Override
	protected void loadData() {
		Track newTrack = PlaybackHelper.getCurrentTrack(getActivity());
		// Nothing loads when there is no track, when the track is the one already shown, or when
		// it carries no album.
		if(newTrack == null || newTrack.equals(currentTrack)){
			return;
		}
		if(newTrack.getAlbum() != null){
			loadRelativeAlbums();
		}
	}

	private void loadRelativeAlbums() {
		setSlideListener(new BackPressListener() {
			
			@Override
			public void onBackPress() {
				Track track = PlaybackHelper.getCurrentTrack(getActivity());
				if (track != null) {
					showState(LoadState.OK);
					// items is cleared before refilling so that repeated loads do not stack
					// sections.
					items.clear();
					if (!track.equals(currentTrack)) {
						currentTrack = track;
						Album album = toAlbum(currentTrack);
						// The album is replaced only when none is held, when the track has none,
						// or when the ids differ. An album with the same id set earlier through
						// setAlbum is kept over the sparser copy that toAlbum builds.
						if (RelativeAlbumFragment.this.album == null
								|| album == null
								|| RelativeAlbumFragment.this.album.getId() != album
																	.getId()) {
							RelativeAlbumFragment.this.album = album;
						}
					}
					if (album != null) {
						items.add("所属专辑");
						items.add(album);
					}
					adapter.notifyDataSetChanged();
					// Related albums are appended after the album section once the request
					// returns; fetchRelativeAlbums reads currentTrack, which is set above.
					fetchRelativeAlbums();
				}
				if (track == null) {
					showState(LoadState.NOCONTENT);
				}
			}
		});
	}
	
	public void setAlbum(Album album) {
		this.album = album;
		updateAlbumItem(album);
	}

	/**
	 * Replaces every Album entry with a matching id in place, writing into items at the index the
	 * adapter reported. With no items yet, it adds the label and the album as the whole list.
	 */
	private void updateAlbumItem(Album album) {
		if (!isSafeToUpdate()) {
			return;
		}
		int size = adapter.getCount();
		if (size != 0) {
			for (int i = 0; i != size; i++) {
				if (!(adapter.getItem(i) instanceof Album)) {
					continue;
				}

				Album album2 = (Album) adapter.getItem(i);
				if (album.getId() == album2.getId()) {
					items.set(i, album);
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			items.add("所属专辑");
			items.add(album);
			adapter.notifyDataSetChanged();
		}
	}

	private void fetchRelativeAlbums() {
		Map<String, String> map = new HashMap<String, String>();
		// Asks for the related albums of the current track, paid ones included.
		map.put("trackId", currentTrack.getDataId() + "");
		map.put("contains_paid", "true");
		CommonRequest.getRelativeAlbumsUseTrackId(map, new IDataCallBack<RelativeAlbums>() {

			@Override
			public void onSuccess(RelativeAlbums object) {
				handleRelativeAlbums(object);
			}

			public void handleRelativeAlbums(RelativeAlbums object) {
				if (!isSafeToUpdate()) {
					return;
				}
				listView.onRefreshComplete();
				// An empty or missing result shows the no-content state even when the
				// current-album section is already in items.
				if(object != null && object.getRelativeAlbumList() != null && !object.getRelativeAlbumList().isEmpty()){
					showState(LoadState.OK);
					items.add("推荐专辑");
					items.addAll(object.getRelativeAlbumList());
					adapter.notifyDataSetChanged();
				}else{
					showState(LoadState.NOCONTENT);
				}
			}

			// On failure, only the refresh indicator is stopped; items keep whatever was added
			// before.
			@Override
			public void onError(int code, String message) {
				if (!isSafeToUpdate()) {
					return;
				}
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * Copies only the id, the title and the three cover URLs from the track's album. Returns null
	 * when the track or its album is missing.
	 */
	private Album toAlbum(Track track) {
		Album album = null;
		if (track != null && track.getAlbum() != null) {
			album = new Album();
			album.setId(track.getAlbum().getAlbumId());
			album.setAlbumTitle(track.getAlbum().getAlbumTitle());
			album.setCoverUrlSmall(track.getAlbum().getCoverUrlSmall());
			album.setCoverUrlMiddle(track.getAlbum().getCoverUrlMiddle());
			album.setCoverUrlLarge(track.getAlbum().getCoverUrlLarge());
		}
		return album;
	}

	/**
	 * Runs on both hide and show; loadData's same-track check keeps repeated calls cheap.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		loadData();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_player_relative;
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
	 * Every sound switch runs loadData, which ignores a switch to the same track or to a track
	 * without an album.
	 */
	@Override
	public void onSoundSwitch(PlayableModel lastModel, PlayableModel currentModel) {
		loadData();
	}

	@Override
	public void onBufferingStart() {
	}

	@Override
	public void onBufferingStop() {
	}

	@Override
	public void onBufferProgress(int position) {
	}

	@Override
	public void onPlayProgress(int currPos, int duration) {
	}

	@Override
	public boolean onError(XmPlayerException exception) {
		return false;
	}

	/**
	 * Hiding the tab calls onPause, which drops the player listener at once. Showing it registers
	 * the listener and logs an analytics event.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isSafeToUpdate()) {
			if (isVisibleToUser) {
				CommonUtils.trackEvent(getActivity(), "player_album");
				registerPlayerListener();
			} else {
				onPause();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		registerPlayerListener();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterPlayerListener();
	}
	
	private void unregisterPlayerListener() {
		XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);
	}
	
	/**
	 * Registering also reloads, so a track change missed while unregistered is picked up on
	 * return.
	 */
	private void registerPlayerListener() {
		XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(this);
		loadData();
		adapter.notifyDataSetChanged();
	}
}

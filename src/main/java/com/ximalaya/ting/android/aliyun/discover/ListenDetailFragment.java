/*
 * Shows one column's detail: a list header with its title, intro and editor, and below it either
 * the column's albums or its tracks. newInstance stores id, content type and title in the
 * arguments. initView reads them, picks an album or track adapter, and wires clicks so a track row
 * starts playback and an album row opens its own detail screen. loadData fetches the column
 * detail, guarded by the loading flag; on success the header is revealed and the list is filled.
 * For track columns, a second batch request replaces the listed track ids with full tracks, and
 * while resumed the fragment redraws rows on player changes.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.adapter.content.AlbumListAdapter;
import com.ximalaya.ting.android.aliyun.adapter.content.TrackItemAdapter;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetail;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailAlbum;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailTrack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListenDetailFragment extends BaseFragment implements IXmPlayerStatusListener {
	private long columnId;
	/**
	 * Taken from the arguments and shown in the list header in place of any title in the fetched
	 * detail.
	 */
	private String title;
	private int contentType = 0;//1 专辑 2 声音
	private ViewHolderAdapter adapter;
	private ListView listView;
	private View headerView;
	private View dividerView;
	private TextView infoView;
	private TextView editorView;
	/**
	 * Set while a detail request is pending so repeated loadData calls are dropped. It is cleared
	 * on error, or when showAlbumColumn/showTrackColumn runs with a non-null adapter.
	 */
	private boolean loading;
	private TextView headerTitleView;

	public ListenDetailFragment() {
		super(true, null);
	}

	/**
	 * These argument keys must match the ones initView reads back.
	 */
	public static ListenDetailFragment newInstance(long columnId, int columnContentType, String title) {
		Bundle arguments = new Bundle();
		arguments.putLong("id", columnId);
		arguments.putInt("contentType", columnContentType);
		arguments.putString("title", title);
		ListenDetailFragment fragment = new ListenDetailFragment();
		fragment.setArguments(arguments);
		return fragment;

	}

	@Override
	protected View createEmptyView() {
		// The empty view carries a loading message, so it serves as the placeholder until the
		// detail arrives.
		View emptyView = View.inflate(getActivity(), R.layout.view_no_content, null);
		((TextView) emptyView.findViewById(R.id.textView1)).setText("正在加载....");
		return emptyView;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// On API levels above 18, the top layout is padded down by the status bar height.
		if(Build.VERSION.SDK_INT>18){
			int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
			findViewInContent(R.id.top_layout).setPadding(0, statusBarHeight, 0, 0);
		}
		Bundle bundle = getArguments();
		listView = (ListView) findViewInContent(R.id.listview);
		LinearLayout hv = new LinearLayout(getActivity());
		hv.setOrientation(LinearLayout.VERTICAL);
		// With attachToRoot true, inflate returns hv itself, so headerView is the wrapper added as
		// the list header. Hiding it keeps the whole header collapsed until detail data arrives,
		// and the findViewById calls below search inside it.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_listen_header, hv, true);
		headerView.setVisibility(View.GONE);
		listView.addHeaderView(hv);
		headerTitleView = (TextView) headerView.findViewById(R.id.title);
		infoView = (TextView) headerView.findViewById(R.id.info);
		editorView = (TextView) headerView.findViewById(R.id.editor);
		dividerView =  findViewInContent(R.id.view_divide);
		setTitle("听单详情");
		if (bundle != null) {
			columnId = bundle.getLong("id");
			title = bundle.getString("title");
			contentType = bundle.getInt("contentType");

			// Any other content type leaves adapter null, so the list shows only the header.
			if (contentType == 2) {
				adapter = new TrackItemAdapter(getActivity(), new ArrayList<Object>(), this);
			} else if (contentType == 1) {
				adapter = new AlbumListAdapter(getActivity(),  new ArrayList<Object>(), this);
			}
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View clickView, int position, long id) {
					// The header wrapper sits at raw position 0, so it is subtracted before the
					// bounds check; a tap on the header gives -1 and does nothing.
					position = position - listView.getHeaderViewsCount();
					if (!ClickThrottle.getInstance().isClickAllowed(clickView)) {
						return;
					}
					if (position >= 0 && position < adapter.getCount()) {
						if (contentType == 2) {
							PlaybackHelper.playTracks(getActivity(), adapter.getItems(), position);
						} else {
							loadAlbumItem((Object)adapter.getItem(position));
						}

					}
				}
			});
		}

	}
	@Override
	public void onPause() {
		// Paired with the registration in onResume, so the player listener is only attached while
		// the fragment is resumed.
		XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(this);
		if(adapter!=null){
			// Redraws rows because playback may have changed while the listener was removed.
			adapter.notifyDataSetChanged();
		}
	}

	private void loadAlbumItem(Object object) {
		if(object instanceof Album){
			Album album = (Album)object;
			addMainFragment(AlbumDetailFragment.newInstance(album));
		}
	}

	@Override
	protected void loadData() {
		if (loading)
			return;
		loading = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + columnId);
		CommonRequest.getComlumnDetail(params, new IDataCallBack<ColumnDetail>() {
			@Override
			public void onSuccess(final ColumnDetail object) {
				handleColumnDetail(object);
			}

			public void handleColumnDetail(final ColumnDetail object) {
				// The BackPressListener here is only the callback given to setSlideListener, which
				// runs it at once. Its onBackPress holds the UI update, not back-key handling.
				setSlideListener(new BackPressListener() {

					@Override
					public void onBackPress() {
						headerView.setVisibility(View.VISIBLE);
						dividerView.setVisibility(View.VISIBLE);
						// The fetched detail's own content type, not the argument, decides which
						// subclass it is cast to; any other type only reveals the header.
						if (object.getColumnContentType() == 1) {
							showAlbumColumn((ColumnDetailAlbum)object);
						} else if (object.getColumnContentType() == 2) {
							showTrackColumn((ColumnDetailTrack)object);
						}
						showState(LoadState.OK);
					}

				});

			}

			@Override
			public void onError(int arg0, String arg1) {
				loading = false;
				if (isSafeToUpdate()) {
					if (adapter != null)
						adapter.clearItems();
					showState(LoadState.NETWOEKERROR);
					showToastResId(R.string.net_error);
				}

			}

		});
	}

	private void showAlbumColumn(ColumnDetailAlbum columnDetail) {
		// The title comes from the arguments, while the intro and the editor's nickname come from
		// the fetched detail.
		headerTitleView.setText(title);
		infoView.setText(columnDetail.getColumnIntro());
		editorView.setText(String.format("————%s", columnDetail.getColumnEditor().getNickName()));
		if (adapter != null) {
			// Clearing first means a repeated load replaces the rows instead of appending to them.
			adapter.clearItems();
			loading = false;
			if (isSafeToUpdate()) {
				showState(LoadState.OK);
				// An empty or missing album list turns the OK state into no-content.
				if (columnDetail.getAlbumList() == null || columnDetail.getAlbumList().isEmpty()) {
					showState(LoadState.NOCONTENT);
				} else {
					adapter.addItemsAndNotify(columnDetail.getAlbumList());
				}

			}

		}
	}

	private void showTrackColumn(ColumnDetailTrack columnDetail) {
		headerTitleView.setText(title);
		infoView.setText(columnDetail.getColumnIntro());
		editorView.setText(String.format("————%s", columnDetail.getColumnEditor().getNickName()));
		if (adapter != null) {
			adapter.clearItems();
			loading = false;
			if (isSafeToUpdate()) {
				showState(LoadState.OK);
				if (columnDetail.getTrackList() == null || columnDetail.getTrackList().isEmpty()) {
					showState(LoadState.NOCONTENT);
				} else if(columnDetail.getTrackList().size()>0){// load the full tracks by their ids
					Map<String,String> map = new HashMap<String,String>();
					StringBuilder ids = new StringBuilder();
					// Joins the listed tracks' data ids with commas: ids 11 and 22 build "11,22,"
					// and the trailing comma is cut to give "11,22". The list is non-empty here,
					// so there is always a comma to cut.
					for (int i = 0; i < columnDetail.getTrackList().size(); i++) {
						ids.append(((Track) columnDetail.getTrackList().get(i)).getDataId());
						ids.append(",");
					}
					map.put("ids", ids.substring(0,ids.length()-1));
					// The list is filled only when the batch response arrives, and with the
					// returned tracks rather than the detail's entries. A failed batch shows the
					// network error while the header stays visible.
					CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {

						@Override
						public void onSuccess(BatchTrackList object) {
							handleBatchTracks(object);
						}

						public void handleBatchTracks(BatchTrackList object) {
							adapter.addItemsAndNotify(object.getTracks());
						}

						@Override
						public void onError(int code, String message) {
							if (isSafeToUpdate()) {
								showState(LoadState.NETWOEKERROR);
								showToastResId(R.string.net_error);
							}
						}
						
					});
					
				}

			}

		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_listen_detail;
	}

	@Override
	public void onPlayStart() {
		// Each playback change redraws the rows so they can reflect the new player state.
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
	public void onSoundSwitch(PlayableModel oldp, PlayableModel current) {
		refreshAdapter();
	}

	@Override
	public void onBufferingStart() {
	}

	@Override
	public void onBufferingStop() {
	}

	@Override
	public void onBufferProgress(int progress) {
	}

	@Override
	public void onPlayProgress(int currPos, int duration) {
	}

	@Override
	public boolean onError(XmPlayerException exception) {
		refreshAdapter();
		return false;
	}

	/**
	 * Null-safe because adapter stays null when no arguments or an unknown content type were
	 * given.
	 */
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}

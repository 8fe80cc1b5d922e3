/*
 * Shows the tracks of one banner entry as a list and starts playback when a row is tapped.
 * newInstance stores the banner id, content type and title as strings in the arguments, and
 * initView reads them back and builds the list and adapter. loadData sends the id and content type
 * as a banner content request, with the loading flag blocking overlapping requests. On success,
 * showTracks registers a callback through setSlideListener, and that callback is what replaces the
 * adapter's items. onPreLoad and onLoadMore both reissue the same request, so a load-more replaces
 * the list rather than extending it.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ximalaya.ting.android.aliyun.adapter.TrackAdapter2;
import com.ximalaya.ting.android.aliyun.fragment.BaseListFragment;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.banner.BannersContentList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumListFragment extends BaseListFragment{

	private RefreshLoadMoreListView listView;
	private TrackAdapter2 adapter;
	private String title;
	private String contentType;
	private String bannerId;

	public AlbumListFragment() {
		super(true,null);
	}

	/**
	 * Numbers are turned into strings with + "", so contentType 3 and bannerId 42 are stored as
	 * "3" and "42", the form loadData later puts into the request map.
	 */
	public static AlbumListFragment newInstance(int contentType,long bannerId,String title){
		Bundle bundle = new Bundle();
		bundle.putString("focus_id",bannerId + "");
		bundle.putString("focus_content_type",contentType + "");
		bundle.putString("focus_title",title);
		AlbumListFragment albumListFragment = new AlbumListFragment();
		albumListFragment.setArguments(bundle);
		return albumListFragment;
	}

	@Override
	protected void initView(Bundle bundle) {
		// Top padding equal to the status bar height is added only on API levels above 18, so the
		// title bar is not drawn under the status bar.
		if (Build.VERSION.SDK_INT > 18) {
			int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
			View topView = findViewInContent(R.id.top_layout);
			topView.setPadding(0, statusBarHeight, 0, 0);

		}
		Bundle argument = getArguments();
		// Without arguments, all three fields stay null: the title falls back to "专辑" and the
		// request is sent with null values.
		if (argument != null) {
			title = argument.getString("focus_title");
			contentType = argument.getString("focus_content_type");
			bannerId = argument.getString("focus_id");
		}

		findViewInContent(R.id.top_layout).setVisibility(View.VISIBLE);
		setTitle(TextUtils.isEmpty(title) ? "专辑" : title);
		listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
		// Bottom padding of the bottom bar's height, with clipToPadding off, lets the last rows
		// scroll clear of that bar while rows still draw behind it.
		listView.getRefreshableView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_bar_height));
		listView.getRefreshableView().setClipToPadding(false);
		adapter = new TrackAdapter2(getActivity(),new ArrayList<Track>(),this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshLoadMoreListener(this);

	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_list;
	}

	@Override
	protected void loadData(int page, Map<String, Object> params) {

	}

	/**
	 * True from the moment a request is sent until showBannerContent or showError runs; while
	 * true, loadData does nothing.
	 */
	private boolean loading = false;

	@Override
	protected void loadData() {

		if (!loading) {
			loading = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("banner_id", bannerId);
			map.put("banner_content_type", contentType);
			CommonRequest.getBannersContentList(map, new IDataCallBack() {
				@Override
				public void onSuccess(Object o) {
					showBannerContent((BannersContentList) o);
				}

				private void showBannerContent(BannersContentList content) {
					loading = false;
					// The flag is cleared before this check, so a null result still allows the
					// next load; the empty state is shown only if the fragment can still update
					// its views.
					if (content == null) {
						if (isSafeToUpdate()) {
							showState(LoadState.NOCONTENT);
						}
						return;
					}

					List<Track> tracks = content.getTrackList();
					showTracks(tracks);
				}

				@Override
				public void onError(int code, String message) {
					showError();
				}
			});
		}
	}

	/**
	 * The callback closes over this exact list; when it runs it clears the adapter and shows
	 * either the empty state or the new tracks, ending the refresh with false in the latter case.
	 */
	private void showTracks(final List<Track> tracks) {
		if (isSafeToUpdate()) {
			setSlideListener(new BackPressListener() {
				@Override
				public void onBackPress() {
					showState(LoadState.OK);
					adapter.clearItems();
					if (tracks == null || tracks.isEmpty()) {
						showState(LoadState.NOCONTENT);
						listView.onRefreshComplete();
					} else {
						adapter.getItems().addAll(tracks);
						adapter.notifyDataSetChanged();
						listView.refreshComplete(false);
					}
				}
			});
		}
	}

	/**
	 * Clears the loading flag and ends the refresh with true after a network error toast; the
	 * current list items are left as they are.
	 */
	private void showError() {
		loading = false;
		if (isSafeToUpdate()) {
			showToastResId(R.string.net_error);
			listView.refreshComplete(true);
		}
	}

	@Override
	public void onPreLoad() {
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ClickThrottle.getInstance().isClickAllowed(view)) {
			// The list position counts header views, so with one header a tap at position 3 maps
			// to adapter index 2; indexes outside 0 to count-1 are ignored.
			int adapterPos = position - listView.getRefreshableView().getHeaderViewsCount();
			if (adapterPos >= 0 && adapterPos + 1 <= adapter.getCount()) {
				PlaybackHelper.playTracks(getActivity(),adapter.getItems(),adapterPos);
			}
		}
	}


}

/*
 * Shows the user's bought albums in a pull-to-refresh list and opens an album's detail page on
 * tap. loadData shows the loading state and fetches the albums; a pull repeats the fetch without
 * that state. The fetch callback either fills the adapter, or switches to the empty or
 * network-error state.
 */
package com.ximalaya.ting.android.aliyun.mine;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.aliyun.adapter2.HiddenCountAlbumAdapter;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.List;

public class PurchasedAlbumsFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private ViewHolderAdapter adapter;
	private RefreshLoadMoreListView listView;
	public PurchasedAlbumsFragment() {
		super(true, null);
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		// Above API 18 the header is padded by the status bar height, so its content starts below
		// the status bar.
		if (Build.VERSION.SDK_INT > 18) {
			int top=DisplayUtil.getStatusBarHeight(getActivity());
			View header=findViewInContent(R.id.top_layout);
			header.setPadding(0, top, 0, 0);
		}
		setTitle(R.string.my_purchased);
		// The adapter starts with no items; loadPurchasedAlbums fills it.
		adapter=new HiddenCountAlbumAdapter(getContext(), null,this);
		listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPurchasedAlbums();
			}
		});
	}
	
	@Override
	protected void loadData() {
		showState(LoadState.LOADING);
		loadPurchasedAlbums();
	}
	
	@Override
	protected View createEmptyView() {
		return View.inflate(getContext(), R.layout.view_purchased_no_content, null);
	}
	
	private void loadPurchasedAlbums(){
		CommonRequest.getBoughtAlbums(null, new IDataCallBack<AlbumList>() {
			@Override
			public void onSuccess(AlbumList list) {
				// Ends the pull animation whatever the result.
				listView.refreshComplete(false);
			    // The no-content state is shown whenever the new result is empty.
			    if(list!=null&&list.getAlbums()!=null&&list.getAlbums().size()>0){
			    	if(list!=null){
			    		adapter.setItems(list.getAlbums());
			    		adapter.notifyDataSetChanged();
			    		showState(LoadState.OK);
			    	}
			    }else{
			        adapter.clearItems();
			        showState(LoadState.NOCONTENT);
			    }
			}
   
			@Override
			public void onError(int code, String message) {
			    listView.refreshComplete(false);
			    // A failed refresh keeps any albums already listed and shows the error state only
			    // when the list is empty.
			    if(adapter.getItems()==null||adapter.getItems().size()<=0)
			        showState(LoadState.NETWOEKERROR);
			}
		});
   }
	
	@Override
	public int getLayoutId() {
		return R.layout.fra_list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions count header views, so the header count is subtracted. For example,
		// with one header, position 3 maps to item 2; taps on a header give a negative index and
		// are ignored.
		position=position-listView.getRefreshableView().getHeaderViewsCount();
		List items=adapter.getItems();
		if(items!=null&&position>=0&&position<items.size()){
			addMainFragment(AlbumDetailFragment.newInstance((Album) adapter.getItems().get(position)));
		}
	}
}

/*
 * Shows one paged list of search results for a keyword: albums when the "content_type" argument is
 * 0, tracks otherwise. startSearch or a refresh resets to page 1. Each success appends one page,
 * and onLoadMore fetches the next. The loading flag drops overlapping loads, and requestSeq
 * discards responses from superseded requests. Between onResume and onPause it listens to player
 * status so track rows can redraw their play state.
 */
package com.ximalaya.ting.android.aliyun.search2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ximalaya.ting.android.aliyun.adapter.AlbumAdapter2;
import com.ximalaya.ting.android.aliyun.search.SearchTrackAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseListFragment;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultFragment extends BaseListFragment implements IXmPlayerStatusListener {

    private ViewHolderAdapter adapter;
    /**
     * 0 selects album results. Any other value selects track results.
     */
    private int contentType = 0;
    private String keyword;
    private RefreshLoadMoreListView listView;

    /**
     * True while a search request is in flight. While it is set, loadData drops further calls;
     * onPreLoad clears it, so a new search or refresh replaces the one in flight.
     */
    private boolean loading = false;
    /**
     * Incremented for each search request; a response whose number no longer matches is ignored.
     */
    private int requestSeq = 0;
    /**
     * The next page to request. It starts at 1, is reset by onPreLoad, and is incremented only
     * after a successful response that reports more pages.
     */
    private int page = 1;

    public SearchResultFragment() {
        super(false, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            contentType = bundle.getInt("content_type", 0);
            keyword = bundle.getString("keyword");
        }

        listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
        // The bottom padding equals the bottom bar height, with clipping off, so the last rows can
        // scroll clear of the bar.
        listView.getRefreshableView().setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.bottom_bar_height));
        listView.getRefreshableView().setClipToPadding(false);

        // The adapter type follows contentType, and onItemClick casts list items to match: Album
        // for album search, Track otherwise.
        if (isAlbumSearch()) {
            adapter = new AlbumAdapter2(getActivity(), new ArrayList<>(), this);
        } else {
            adapter = new SearchTrackAdapter(getActivity(), new ArrayList<>(), this);
        }

        listView.setAdapter(adapter);
        listView.setOnRefreshLoadMoreListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onPause() {
        // The player listener is removed on pause and re-added on resume, so it is registered only
        // while the fragment is resumed.
        XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(this);
        if (adapter != null) {
            // Rows are redrawn on resume to reflect playback changes that happened while the
            // listener was off.
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Only stores the keyword. The caller must call startSearch to reload the results.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    private boolean isAlbumSearch() {
        return contentType == 0;
    }

    @Override
    public void onPreLoad() {
        // Page and loading are reset so the next loadData is not dropped. The new request's higher
        // sequence number makes any older response be ignored.
        page = 1;
        loading = false;
        loadData(page, null);
    }

    public void startSearch() {
        // An empty keyword does nothing. Otherwise old items and the footer are cleared and the
        // loading state is shown before page 1 is requested.
        if (!TextUtils.isEmpty(keyword)) {
            adapter.clearItems();
            listView.resetFooter();
            showState(LoadState.LOADING);
            onPreLoad();
        }
    }

    @Override
    public void onLoadMore() {
        // Uses the field page, which the last successful response already advanced to the next
        // page.
        loadData(page, null);
    }

    private void searchTracks(int pageNum) {
        if (!TextUtils.isEmpty(keyword)) {
            // Both callbacks clear this flag before the isSafeToUpdate check, so a detached fragment
            // never leaves loading stuck.
            loading = true;
            // Each request takes a new number. For example, if request 3 is in flight and a new
            // search makes requestSeq 4, the response for 3 returns early.
            final int requestId = ++requestSeq;
            Map<String, String> params = new HashMap<>();
            params.put("q", keyword);
            // The page is sent as a decimal string, and paid content is included in results.
            params.put("page", "" + pageNum);
            params.put("contains_paid", "true");
            CommonRequest.getSearchedTracks(params, new IDataCallBack<SearchTrackList>() {
                @Override
                public void onSuccess(final SearchTrackList trackList) {
                    if (requestId != requestSeq) {
                        return;
                    }
                    loading = false;
                    if (!isSafeToUpdate()) {
                        return;
                    }
                    showState(LoadState.OK);
                    // Page 1 replaces the list, as after a new search or refresh. Later pages
                    // append.
                    if (page == 1) {
                        adapter.clearItems();
                    }
                    // A null or empty track list ends here with the no-content state, and page is
                    // not advanced.
                    if (trackList != null && trackList.getTracks() != null && !trackList.getTracks().isEmpty()) {
                        adapter.addItemsAndNotify(trackList.getTracks());
                    } else {
                        showState(LoadState.NOCONTENT);
                        listView.onRefreshComplete();
                        return;
                    }
                    // For example, with totalPage 3 and page 1, more is signalled and page becomes
                    // 2. Once page reaches 3, refreshComplete(false) ends loading more.
                    if (trackList.getTotalPage() > page) {
                        listView.refreshComplete(true);
                        page++;
                    } else {
                        listView.refreshComplete(false);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (requestId != requestSeq) {
                        return;
                    }
                    loading = false;
                    if (!isSafeToUpdate()) {
                        return;
                    }
                    // A first-page failure empties the list. Code 100 shows the illegal_error
                    // toast and the no-content state; other codes show the network-error state.
                    if (page == 1) {
                        adapter.clearItems();
                        listView.refreshComplete(true);
                        listView.setHasMoreNoFooterView(false);
                        if (code == 100) {
                            showToastResId(R.string.illegal_error);
                            showState(LoadState.NOCONTENT);
                        } else {
                            showState(LoadState.NETWOEKERROR);
                        }
                    } else {
                        // A later-page failure keeps the loaded items and leaves page unchanged,
                        // so the next load more retries the same page.
                        showToastResId(R.string.net_error);
                        listView.refreshComplete(true);
                    }
                }
            });
        }
    }

    private void searchAlbums(int pageNum) {
        // Follows the same request, sequence and paging flow as searchTracks, using the album
        // search endpoint.
        if (!TextUtils.isEmpty(keyword)) {
            loading = true;
            final int requestId = ++requestSeq;
            Map<String, String> params = new HashMap<>();
            params.put("q", keyword);
            params.put("page", "" + pageNum);
            params.put("contains_paid", "true");

            CommonRequest.getSearchedAlbums(params, new IDataCallBack<SearchAlbumList>() {
                @Override
                public void onSuccess(final SearchAlbumList albumList) {
                    if (requestId != requestSeq) {
                        return;
                    }
                    loading = false;
                    if (!isSafeToUpdate()) {
                        return;
                    }
                    showState(LoadState.OK);
                    if (page == 1) {
                        adapter.clearItems();
                    }
                    if (albumList != null && albumList.getAlbums() != null && !albumList.getAlbums().isEmpty()) {
                        adapter.addItemsAndNotify(albumList.getAlbums());
                    } else {
                        showState(LoadState.NOCONTENT);
                        listView.onRefreshComplete();
                        return;
                    }
                    if (albumList.getTotalPage() > page) {
                        listView.refreshComplete(true);
                        page++;
                    } else {
                        listView.refreshComplete(false);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (requestId != requestSeq) {
                        return;
                    }
                    loading = false;
                    if (!isSafeToUpdate()) {
                        return;
                    }
                    if (page == 1) {
                        adapter.clearItems();
                        listView.refreshComplete(true);
                        listView.setHasMoreNoFooterView(false);
                        if (code == 100) {
                            showToastResId(R.string.illegal_error);
                            showState(LoadState.NOCONTENT);
                        } else {
                            showState(LoadState.NETWOEKERROR);
                        }
                    } else {
                        showToastResId(R.string.net_error);
                        listView.refreshComplete(true);
                    }

                }
            });
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted past list headers and checked against the adapter's item list
        // before use.
        position -= listView.getRefreshableView().getHeaderViewsCount();
        List<?> list = adapter.getItems();
        if (list != null && position >= 0 && position < list.size()) {

            if (isAlbumSearch()) {
                CommonUtils.trackEvent(getActivity(), "search_album_click");
                Album albumM = (Album) list.get(position);
                if (albumM != null) {
                    // An album click opens the album's detail page and sends a click trace with
                    // the keyword and album id.
                    AlbumDetailFragment albumDetailFragment = AlbumDetailFragment.newInstance(albumM);
                    addMainFragment(albumDetailFragment);
                    new XmTraceApi.TraceEventBuilder().click(30840)
                            .putParam("searchWord", keyword)
                            .putParam("albumId", String.valueOf(albumM.getId()))
                            .putParam("currPage", "searchResult")
                            .send();
                }

            } else {
                CommonUtils.trackEvent(getActivity(), "search_sound_click");
                Track clickedTrack = (Track) list.get(position);
                if (clickedTrack != null) {
                    // A track click passes the whole result list and the clicked index to
                    // playback.
                    PlaybackHelper.playOrQueueTracks(getContext(), (List<Track>) list, position, true);
                }
            }
        }
    }


    @Override
    protected void loadData(int page, final Map<String, Object> params) {
        // The page parameter hides the field here. While a request is in flight, any call is
        // dropped.
        if (!loading) {
            if (isAlbumSearch()) {
                searchAlbums(page);
            } else {
                searchTracks(page);
            }
        }
    }

    @Override
    protected void loadData() {
        // Resets the footer and requests the first page.
        listView.resetFooter();
        loadData(1, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_list_no_title;
    }

    //////////////
    // IXmPlayerStatusListener

    @Override
    public void onPlayStart() {
        notifyTrackAdapter();
    }

    @Override
    public void onPlayPause() {
        notifyTrackAdapter();
    }

    @Override
    public void onPlayStop() {
        notifyTrackAdapter();
    }

    @Override
    public void onSoundPlayComplete() {
        notifyTrackAdapter();
    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
        notifyTrackAdapter();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int i) {

    }

    @Override
    public void onPlayProgress(int i, int i1) {

    }

    @Override
    public boolean onError(XmPlayerException e) {
        notifyTrackAdapter();
        return false;
    }


    private void notifyTrackAdapter() {
        // Only track lists are redrawn on player events; album lists are left alone.
        if (!isAlbumSearch() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

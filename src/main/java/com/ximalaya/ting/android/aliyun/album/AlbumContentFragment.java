/*
 * Shows a refreshable, paged list of albums whose source is picked by the "type_content" argument:
 * 0 related albums, 1 a category (optionally one tag), 2 a banner's albums, 7 guess-you-like. Each
 * factory packs its arguments into a Bundle, and initView unpacks them into fields, sets the
 * header and wires up the list. loadData picks the matching request and runs it inside a listener
 * passed to setSlideListener. The `loading` flag and the 1-based `page` counter are shared by
 * every request and handler. Each success callback goes through showAlbums, and each failure goes
 * through showError.
 */
package com.ximalaya.ting.android.aliyun.album;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ximalaya.ting.android.aliyun.adapter2.AlbumAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseListFragment;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.LoadState;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.SlideView;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.RelativeAlbums;
import com.ximalaya.ting.android.opensdk.model.banner.BannersContentList;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumContentFragment extends BaseListFragment {
    private RefreshLoadMoreListView listView;
    private String albumId;
    protected String categoryId;
    protected String tagName;
    protected int fromPage;
    private AlbumAdapter albumAdapter;
    /**
     * The 1-based number of the next page to request. It starts at 1, is moved forward by
     * showAlbums only when more pages remain, and is reset by onPreLoad.
     */
    protected int page;
    /**
     * Set while a banner, category or related-album request is running, so that loadData's
     * listener skips starting a second request; the handlers and showError clear it.
     */
    protected boolean loading = false;
    private int contentType;
    private String focusTitle;
    private String focusContentType;
    private String focusId;
    private boolean showTitleBar = false;

    public AlbumContentFragment() {
        super(true, null);
        page = 1;
    }

    public AlbumContentFragment(boolean canReturn, SlideView.OnFinishListener slideListener) {
        super(canReturn, slideListener);
        page = 1;
    }

    /**
     * Ids are stored as strings because initView reads them with getString and they go straight
     * into the request parameter map.
     */
    public static AlbumContentFragment newCategoryInstance(long categoryId, String tagName, boolean showTitleBar, boolean canReturn, int fromPage) {
        Bundle bundle = new Bundle();
        bundle.putString("category_id", "" + categoryId);
        bundle.putString("tag_name", tagName);
        bundle.putInt("type_content", 1);
        bundle.putInt("page_from", fromPage);
        bundle.putBoolean("is_show_title_bar", showTitleBar);

        AlbumContentFragment fragment = new AlbumContentFragment(canReturn, null);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * No "page_from" is stored, so fromPage reads back as the Bundle default 0 and this list sends
     * no click tracking.
     */
    public static AlbumContentFragment newAlbumInstance(long albumId) {
        Bundle bundle = new Bundle();
        bundle.putString("album_id", "" + albumId);
        bundle.putInt("type_content", 0);

        AlbumContentFragment fragment = new AlbumContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The focus id and content type are stored as strings, and loadBanners passes them unchanged
     * as banner_id and banner_content_type.
     */
    public static AlbumContentFragment newFocusInstance(int contentType, long focusId, String focusTitle) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_content", 2);
        bundle.putString("focus_id", focusId + "");
        bundle.putString("focus_content_type", contentType + "");
        bundle.putString("focus_title", focusTitle);

        AlbumContentFragment fragment = new AlbumContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Its "title" argument is never read by initView, which sets the same text itself for type 7;
     * "page_from" 1 turns on click tracking.
     */
    public static Fragment newGuessLikeInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("type_content", 7);
        bundle.putString("title", "猜你喜欢");
        bundle.putInt("page_from", 1);

        AlbumContentFragment fragment = new AlbumContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(Bundle bundle) {
        Bundle args = getArguments();


        // API 19 and up: the header is pushed down by the status bar height, presumably so it sits
        // below the status bar.
        if (android.os.Build.VERSION.SDK_INT > 18) {//4.4及以上才处理
            int statusBarHeight =
                    DisplayUtil.getStatusBarHeight(getActivity());
            View top_layout = findViewInContent(R.id.top_layout);
            top_layout.setPadding(0, statusBarHeight, 0, 0);
        }


        // With no arguments, every field keeps its default, so contentType stays 0 and the list
        // loads related albums.
        if (args != null) {
            contentType = args.getInt("type_content");
            albumId = args.getString("album_id");
            categoryId = args.getString("category_id");
            tagName = args.getString("tag_name");
            showTitleBar = args.getBoolean("is_show_title_bar", false);
            focusTitle = args.getString("focus_title");
            focusContentType = args.getString("focus_content_type");
            focusId = args.getString("focus_id");
            fromPage = args.getInt("page_from");
        }

        // Types 0, 2 and 7 always show the header. Other types show it only when is_show_title_bar
        // is set, titled with the tag name, or "专辑" when the tag is empty.
        if (contentType == 0) {
            View top_layout = findViewInContent(R.id.top_layout);
            top_layout.setVisibility(View.VISIBLE);
            setTitle("相关推荐");
        } else if (contentType == 2) {
            View top_layout = findViewInContent(R.id.top_layout);
            top_layout.setVisibility(View.VISIBLE);
            setTitle(TextUtils.isEmpty(focusTitle)?"专辑":focusTitle);
        } else if (contentType == 7) {
            View top_layout = findViewInContent(R.id.top_layout);
            top_layout.setVisibility(View.VISIBLE);
            setTitle("猜你喜欢");
        } else {
            if (showTitleBar) {
                View top_layout = findViewInContent(R.id.top_layout);
                top_layout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(tagName)) {
                    setTitle("专辑");
                } else {
                    setTitle(tagName);
                }
            }else{
                View top_layout = findViewInContent(R.id.top_layout);
                top_layout.setVisibility(View.GONE);
            }
        }
        listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
        // The bottom padding equals the bottom bar height, and turning off clipping lets rows
        // scroll through that padding, so the last row can be scrolled clear of the bar.
        listView.getRefreshableView().setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.bottom_bar_height));
        listView.getRefreshableView().setClipToPadding(false);
        albumAdapter = new AlbumAdapter(getActivity(), new ArrayList<Object>(), this);
        // Favorite toggles from any row are reported through trackFavoriteClick, which only sends
        // when fromPage is 1.
        albumAdapter.setOnCollectListener(new AlbumAdapter.OnCollectListener() {
            @Override
            public void onCollectChanged(long albumId, boolean isFavored) {
                trackFavoriteClick(albumId, isFavored);
            }
        });
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadMoreListener(this);
    }

    @Override
    protected void loadData() {
        // The request does not run here directly: it runs when the registered listener's
        // onBackPress is called. Refresh and load-more both come back through this method.
        setSlideListener(new BackPressListener() {
            @Override
            public void onBackPress() {
                // Guess-like requests never set `loading`, so this check only blocks repeats of
                // the other three types.
                if (loading) return;

                switch (contentType) {
                    case 2:
                        loadBanners();
                        break;
                    case 1:
                        loadCategoryAlbums();
                        break;
                    case 0:
                        loadRelativeAlbums();
                        break;
                    case 7:
                        loadGuessLike();
                        break;
                }
            }
        });
    }

    private void loadGuessLike() {
        Map<String, String> params = new HashMap<>();
        // The Aliyun UUID is preferred. If it is empty, the SDK device id is used; if reading that
        // throws, the empty or null UUID value is sent as is.
        String device_id = CommonRequest.getInstanse().getAliYunUuid();
        if (TextUtils.isEmpty(device_id)) {
            try {
                device_id = CommonRequest.getInstanse().getDeviceId();
            } catch (XimalayaException e) {
                e.printStackTrace();
            }
        }
        params.put("device_id", device_id);
        params.put("like_count", "20");
        params.put("contains_paid", "true");
        CommonRequest.getGuessLikeAlbum(params, new IDataCallBack<GussLikeAlbumList>() {
            @Override
            public void onError(int i, String s) {
                showError();
            }

            @Override
            public void onSuccess(GussLikeAlbumList guessLikeAlbumList) {
                handleGuessLike(guessLikeAlbumList);
            }
        });
    }

    private void handleGuessLike(GussLikeAlbumList guessLikeAlbumList) {
        // Fewer than three albums counts as no content. For example, a reply with 2 albums shows
        // the empty state. Total pages is passed as 0, so no further page is ever offered.
        if (guessLikeAlbumList != null && guessLikeAlbumList.getAlbumList().size() >= 3) {
            showAlbums(guessLikeAlbumList.getAlbumList(), 0);
        } else if (isSafeToUpdate()) {
            showState(LoadState.NOCONTENT);
            listView.refreshComplete(false);
        }
    }

    private void loadBanners() {
        loading = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("banner_id", focusId);
        params.put("banner_content_type", focusContentType);
        CommonRequest.getBannersContentList(params, new IDataCallBack<BannersContentList>() {

            @Override
            public void onError(int code, String message) {
                showError();
            }

            @Override
            public void onSuccess(BannersContentList bannersContentList) {
                handleBanners(bannersContentList);
            }
        });
    }

    private void handleBanners(BannersContentList bannersContentList) {
        // The flag is cleared before the isSafeToUpdate check, so a reply that arrives after the
        // view is gone still frees the next load.
        loading = false;

        // A null reply shows the empty state only if the view can still be updated. Banner results
        // pass 0 as total pages, so they load as a single page.
        if (isSafeToUpdate() && bannersContentList == null) {
            showState(LoadState.NOCONTENT);
        } else if (bannersContentList != null) {
            showAlbums(bannersContentList.getAlbumList(), 0);
        }
    }

    private void loadCategoryAlbums() {
        loading = true;

        Map<String, String> params = new HashMap<>();
        params.put("category_id", categoryId);
        // The tag "最火" and an empty tag are both left out, so that request is filtered only by
        // category.
        if (!TextUtils.isEmpty(tagName) && !tagName.equals("最火")) {
            params.put("tag_name", tagName);
        }
        params.put("page", "" + page);
        params.put("calc_dimension", "1");
        params.put("contains_paid", "true");

        CommonRequest.getAlbumList(params, new IDataCallBack<AlbumList>() {
            @Override
            public void onError(int code, String message) {
                showError();
            }

            @Override
            public void onSuccess(AlbumList albumList) {
                handleAlbumList(albumList);
            }
        });
    }

    private void handleAlbumList(AlbumList albumList) {
        loading = false;

        // The server's total page count goes to showAlbums, which uses it to decide whether
        // load-more stays enabled.
        if (isSafeToUpdate() && albumList == null) {
            showState(LoadState.NOCONTENT);
        } else if (albumList != null) {
            showAlbums(albumList.getAlbums(), albumList.getTotalPage());
        }
    }

    private void loadRelativeAlbums() {
        loading = true;

        Map<String, String> params = new HashMap<>();
        params.put("albumId", "" + albumId);
        params.put("contains_paid", "true");
        CommonRequest.getRelativeAlbums(params, new IDataCallBack<RelativeAlbums>() {
            @Override
            public void onError(int code, String message) {
                showError();
            }

            @Override
            public void onSuccess(RelativeAlbums relativeAlbums) {
                handleRelativeAlbums(relativeAlbums);
            }
        });
    }

    private void handleRelativeAlbums(RelativeAlbums relativeAlbums) {
        loading = false;

        if (isSafeToUpdate() && relativeAlbums == null) {
            showState(LoadState.NOCONTENT);
        } else if (relativeAlbums != null) {
            showAlbums(relativeAlbums.getRelativeAlbumList(), relativeAlbums.getTotalPage());
        }
    }

    /**
     * The second argument is compared against `page`, so callers pass a total page count; 0 means
     * nothing after this page. The list update is deferred into a listener passed to
     * setSlideListener, and it is skipped entirely when the view can no longer be updated.
     */
    protected void showAlbums(final List<Album> albums, final int totalCount) {
        if (isSafeToUpdate()) {
            setSlideListener(new BackPressListener() {
                @Override
                public void onBackPress() {
                    showState(LoadState.OK);

                    // Page 1 replaces the list, as on first load or after onPreLoad; later pages
                    // append to it.
                    if (page == 1) {
                        albumAdapter.clearItems();
                    }

                    if (albums != null && !albums.isEmpty()) {
                        albumAdapter.getItems().addAll(albums);
                        albumAdapter.notifyDataSetChanged();

                        // For example, total 3 with page 1: load-more stays on and page becomes 2.
                        // On page 3, 3 > 3 is false, so load-more is turned off and page stays at
                        // 3.
                        if (totalCount > page) {
                            listView.refreshComplete(true);
                            page++;
                        } else {
                            listView.refreshComplete(false);
                        }
                    } else {
                        if (page == 1) {
                            showState(LoadState.NOCONTENT);
                        }
                        // An empty first page shows the empty state but still passes true; an
                        // empty later page turns load-more off.
                        listView.refreshComplete(page == 1);
                    }
                }
            });
        }
    }

    /**
     * `page` is not changed here, so the next refresh or load-more asks for the same page again.
     */
    protected void showError() {
        loading = false;

        if (isSafeToUpdate()) {
            if (page == 1) {
                albumAdapter.clearItems();
                listView.refreshComplete(true);
                listView.setHasMoreNoFooterView(false);
                showState(LoadState.NETWOEKERROR);
            } else {
                // On later pages the albums already shown stay, and only a toast reports the
                // failure.
                showToastResId(R.string.net_error);
                listView.refreshComplete(true);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_list;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPreLoad() {
        // Going back to page 1 makes showAlbums clear the adapter before adding the fresh results.
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // No increment here: showAlbums has already advanced `page` after the previous page
        // succeeded.
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.getInstance().isClickAllowed(view)) {
            // The list's header views count toward the click position, so they are subtracted to
            // get the adapter index. Clicks on headers or footers fall outside 0..count-1 and are
            // ignored.
            int headViewCount = listView.getRefreshableView().getHeaderViewsCount();
            position -= headViewCount;
            if (position >= 0 && position + 1 <= albumAdapter.getCount()) {
                Album album = (Album) albumAdapter.getItem(position);
                addMainFragment(AlbumDetailFragment.newInstance(album));
                // The tracked position is 1-based. For example, with one header, a click at list
                // position 1 is adapter index 0 and is tracked as 1.
                position += 1;
                trackAlbumClick(album, position);
            }
        }
    }

    private void trackAlbumClick(Album album, int position) {
        // Sent only for lists created with page_from 1, as the guess-like factory sets and the
        // category factory can set.
        if (album != null && fromPage == 1) {
            new XmTraceApi.TraceEventBuilder()
                    .click(30810)
                    .putParam("albumId", String.valueOf(album.getId()))
                    .putParam("albumTitle", album.getAlbumTitle())
                    .putParam("position", String.valueOf(position))
                    .putParam("currPage", "categoryMore")
                    .send();
        }
    }

    private void trackFavoriteClick(long albumId, boolean isFavored) {
        // The "item" value is "收藏" when the album is now favored, and "取消收藏" when it is not.
        if (fromPage == 1) {
            new XmTraceApi.TraceEventBuilder()
                    .click(30809)
                    .putParam("albumId", String.valueOf(albumId))
                    .putParam("item", isFavored ? "收藏" : "取消收藏")
                    .putParam("currPage", "categoryMore")
                    .send();
        }
    }

    /**
     * Left empty; all loading goes through the no-argument loadData().
     */
    @Override
    protected void loadData(int type, Map<String, Object> map) {
    }

}

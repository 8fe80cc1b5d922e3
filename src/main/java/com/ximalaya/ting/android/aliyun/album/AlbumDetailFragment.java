/*
 * Shows one album's detail screen: a header with cover, blurred backdrop, title, intro, counts,
 * price and purchase or download buttons, a floating copy of part of that header, and a paged
 * track list. initView reads the album from the arguments and wires the views. loadData then
 * starts the bought-status, album-detail and track requests, whose callbacks update the shared
 * fields album, hasBought, activityModel, page and isLoading and rebind the views. A countdown
 * timer driven by activityModel shows the time until a discount or free-listen window starts or
 * ends, and reloads when it crosses either edge. Player events redraw the list, and authorization
 * events for the same album refresh it or re-run an item click. The player listener is added in
 * onResume and removed in onPause, the authorization listener is added in initView and removed in
 * onDestroyView, and the timer is cancelled in onDestroy.
 */
package com.ximalaya.ting.android.aliyun.album;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.aliyun.account.FreeTrackIds;
import com.ximalaya.ting.android.aliyun.account.TrackAuthorizationManager;
import com.ximalaya.ting.android.aliyun.adapter2.TrackAdapter;
import com.ximalaya.ting.android.aliyun.fragment.BaseListFragment;
import com.ximalaya.ting.android.aliyun.dialog2.BuyConfirmDialog;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.aliyun.model.AliyunCredentials;
import com.ximalaya.ting.android.aliyun.pay.AlbumPrices;
import com.ximalaya.ting.android.aliyun.pay.PurchaseHelper;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.AlbumCollectManager;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DateUtil;
import com.ximalaya.ting.android.framework.util2.DialogState;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.view.BlurableImageView;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.AlbumBrowseRecord;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.ActivityModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BaseModel;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.pay.AlbumPriceTypeDetail;
import com.ximalaya.ting.android.opensdk.model.pay.BoughtStatuList;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑详情Fragment
 *
 */
public class AlbumDetailFragment extends BaseListFragment implements IXmPlayerStatusListener {
    /**
     * Used only as the tag for the error logged when the bought-status request fails.
     */
    private static final String TAG = AlbumDetailFragment.class.getSimpleName();

    private RefreshLoadMoreListView listView;
    private TrackAdapter adapter;
    /**
     * Its track list is the same list the adapter is built on, and each page response also updates
     * its common params; PlaybackHelper receives the whole object so playback gets every loaded
     * track.
     */
    private CommonTrackList<Track> trackList; // 声音列表数据
    /**
     * Starts as the album from the arguments, which may carry only an id, and is replaced by the
     * server copy once loadAlbumDetail succeeds.
     */
    private Album album;            // 专辑对象
    /**
     * Set only by loadBoughtStatus; it stays false until that response arrives, so a paid album
     * shows the purchase button until then.
     */
    private boolean hasBought;               // 是否已经购买
    /**
     * Reset to 1 by onPreLoad, by the sort toggle and by authorization refreshes; handleTrackList
     * advances it after each page when more pages remain.
     */
    private int page = 1;                   // 指定当前要加载第几页, 第一页需要清空adapter
    private boolean isAsc = true;               // 指定排序方式, true为升序, false为降序
    /**
     * Set before a track request is sent and cleared in both callbacks, so loadTracks drops calls
     * made while a request is in flight.
     */
    private boolean isLoading;               // true指正在加载更多声音

    private ViewGroup headerView; // 列表头部
    /**
     * The clone created by attachCloneFloat; it repeats the collect, count, sort, download and
     * purchase views, so each update below writes both copies.
     */
    private ViewGroup floatHeaderView; // 悬浮的列表头部
    /**
     * The original float_header inside the header; its window position and size decide which strip
     * of the header image becomes the clone's background.
     */
    private ViewGroup floatHeaderInHeader; // 头部原有的定义的悬浮view
    private View shareBtn;
    private View backBtn;
    private BlurableImageView coverBg;
    private ImageView coverImg;
    private TextView albumIntroTv;
    private TextView titleTv;
    private TextView playCountTv;
    private TextView collectTv;
    private TextView floatCollectTv;
    private TextView soundCountTv;
    private TextView floatSoundCountTv;
    private TextView sortTv;
    private TextView floatSortTv;
    /**
     * Null means the strip must be cut again the next time the clone appears; it is cleared
     * whenever a new cover image is bound.
     */
    private Bitmap floatHeaderBitmap;
    private TextView discountPriceTv;
    private TextView originalPriceTv;
    private TextView saleIntroTv;
    private View downloadBtn;
    private View floatDownloadBtn;
    private View purchaseBtn;
    private View floatPurchaseBtn;
    private TextView purchaseTv;
    private TextView floatPurchaseTv;
    private ImageView activity123Iv;
    private ImageView halfPriceIv;
    private TextView discountTagTv;
    private LinearLayout priceLayout;
    private TextView activityTipTv;
    private ImageView activity423Iv;
    private ImageView paidFlagIv;
    /**
     * Type 1 is a timed discount and type 2 a free-listen window, as the tag strings in
     * startActivityCountDown show; it stays null until album detail arrives.
     */
    private ActivityModel activityModel;
    private BuyConfirmDialog buyConfirmDialog;
    /**
     * Records that the start time has already passed, so the timer reloads data only on the first
     * tick after the start, not on every tick.
     */
    private boolean activityStarted;
    /**
     * Only one timer runs at a time; startActivityCountDown cancels the previous one before
     * creating another.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds the is_paid argument when the third factory supplied it.
     */
    private boolean isPaid;

    public AlbumDetailFragment() {
        super(true, null);
    }

    /**
     * Passes the whole album; with no is_paid key, initView keeps the album's own isPaid flag.
     */
    public static AlbumDetailFragment newInstance(Album album) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("album", album);
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the id is known here, so until the detail load replaces the album, whatever a new Album
     * reports for isPaid decides which endpoints are called.
     */
    public static AlbumDetailFragment newInstance(long albumId) {
        Bundle bundle = new Bundle();
        Album album = new Album();
        album.setId(albumId);
        bundle.putParcelable("album", album);
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The flag is stored so that initView can set it on the album before the first requests choose
     * between the paid and free endpoints.
     */
    public static AlbumDetailFragment newInstance(long albumId, boolean isPaid) {
        Bundle bundle = new Bundle();
        Album album = new Album();
        album.setId(albumId);
        bundle.putParcelable("album", album);
        bundle.putBoolean("is_paid",isPaid);
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_album;
    }

    @Override
    protected View createLoadingView() {
        return null;
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    /**
     * Reads the arguments, inflates the header and footer, builds the floating clone, looks up
     * every view, creates the adapter and registers the click and authorization listeners; no data
     * is requested here.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null){
            album = getArguments().getParcelable("album");
            // The key exists only when the third factory was used, and it then overrides the flag
            // carried by the parceled album.
            if(bundle.containsKey("is_paid")){
                isPaid = getArguments().getBoolean("is_paid");
                if(album!= null){
                    album.setIsPaid(isPaid);
                }
            }
        }
        // The empty list must exist before the adapter is created, because the adapter is given
        // this list of tracks.
        trackList = CommonTrackList.newInstance();

        listView = (RefreshLoadMoreListView) findViewInContent(R.id.listview);
        // Pull-to-refresh is off; further pages still arrive through the load-more callback.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflated against the list's inner view for layout params but not attached to it.
        headerView = (ViewGroup) layoutInflater.inflate(R.layout.view_album_headview, listView.getRefreshableView(), false);
        View view = layoutInflater.inflate(R.layout.view_feet_logo, listView.getRefreshableView(), false);
        listView.getRefreshableView().addFooterView(view);
        // On API levels above 18 the header's root is padded down by the status bar height, and
        // the list is told to allow for the same space.
        if (Build.VERSION.SDK_INT > 18) {
            View headerViewRoot = headerView.findViewById(R.id.main_rl);
            headerViewRoot.setPadding(0, DisplayUtil.getStatusBarHeight(getActivity()), 0, 0);
            listView.setPaddingForStatusBar(true);
        }
        //在listview上找一个view来参与悬浮效果
        floatHeaderInHeader = (ViewGroup)headerView.findViewById(R.id.float_header);
        // The clone is built from view_album_floatview inside content_root and tied to the
        // float_header view in the header.
        floatHeaderView = (ViewGroup)listView.attachCloneFloat(headerView, R.id.float_header,
                R.layout.view_album_floatview, (RelativeLayout)findViewInContent(R.id.content_root));

        shareBtn = headerView.findViewById(R.id.btn_share);
        backBtn = headerView.findViewById(R.id.ib_back);
        albumIntroTv = (TextView) headerView.findViewById(R.id.album_intro);
        titleTv = (TextView) headerView.findViewById(R.id.title_tv);
        coverBg = headerView.findViewById(R.id.cover_bg);
        coverBg.setImageResource(R.drawable.album_head_bg);
        coverImg = headerView.findViewById(R.id.cover_img);
        coverBg.setTag(R.id.blur_image);
        playCountTv = headerView.findViewById(R.id.play_count);
        activity123Iv = headerView.findViewById(R.id.iv_activity_123);
        halfPriceIv = headerView.findViewById(R.id.iv_half_price);
        discountTagTv = headerView.findViewById(R.id.tv_discount_tag);
        paidFlagIv = headerView.findViewById(R.id.iv_paid_flag);

        // Both badges use the same FreeTrackIds check on the album id, so they are shown or hidden
        // together.
        if(album != null){
            boolean showHalfPrice = FreeTrackIds.getInstance().isFreeTrack(album.getId());
            halfPriceIv.setVisibility(showHalfPrice? View.VISIBLE : View.GONE);
            boolean show123 = FreeTrackIds.getInstance().isFreeTrack(album.getId());
            activity123Iv.setVisibility(show123? View.VISIBLE : View.GONE);
        }
        priceLayout = headerView.findViewById(R.id.ll_price);
        collectTv = headerView.findViewById(R.id.collect_album_txt);
        floatCollectTv = floatHeaderView.findViewById(R.id.collect_album_txt);
        soundCountTv = headerView.findViewById(R.id.sound_count);
        floatSoundCountTv = floatHeaderView.findViewById(R.id.sound_count);
        sortTv = headerView.findViewById(R.id.sort);
        floatSortTv = floatHeaderView.findViewById(R.id.sort);
        discountPriceTv = headerView.findViewById(R.id.tv_discount_price);
        originalPriceTv = headerView.findViewById(R.id.tv_original_price);
        // Adds the strike-through flag to the existing paint flags so the original price is drawn
        // crossed out.
        originalPriceTv.setPaintFlags(originalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        saleIntroTv = headerView.findViewById(R.id.tv_sale_intro);
        // The download and purchase buttons are looked up in the whole content view, while their
        // floating copies come from the clone.
        downloadBtn = findViewInContent(R.id.fl_download_album);
        floatDownloadBtn = floatHeaderView.findViewById(R.id.fl_download_album);
        purchaseBtn = findViewInContent(R.id.fl_purchase);
        floatPurchaseBtn = floatHeaderView.findViewById(R.id.fl_purchase);
        purchaseTv = (TextView) findViewInContent(R.id.tv_purchase);
        floatPurchaseTv = (TextView) floatHeaderView.findViewById(R.id.tv_purchase);
        activityTipTv = headerView.findViewById(R.id.tv_activity_tip);
        activity423Iv = headerView.findViewById(R.id.iv_activity_423);

        // album.getId() is called without a null check, so the arguments must carry an album.
        // isFreeListenActive is false at this point because activityModel is still null.
        adapter = new TrackAdapter(this, trackList.getTracks(), isFreeListenActive(), album.getId());
        listView.setAdapter(adapter);

        // Per-track pricing: with no activity model yet, isPromoting is false and getCurrentPrice
        // returns the discounted price.
        if (AlbumPrices.isPerTrack(album)) {
            adapter.setPrice(getCurrentPrice());
        }

        bindClickListeners();

        // Registered here and removed in onDestroyView, so events arrive only while the view
        // exists.
        TrackAuthorizationManager.getInstance().addListener(albumChangeListener);
    }

    /**
     * Reports one browse record holding the album id and the current time; the callbacks do
     * nothing with either the result or the error.
     */
    private void loadBrowseRecord() {
        if(album != null){
            AlbumBrowseRecord record  = new AlbumBrowseRecord();
            record.setAlbum_id(album.getId());
            record.setBrowsed_at(System.currentTimeMillis());
            List<AlbumBrowseRecord> list = new ArrayList<>();
            list.add(record);

            CommonRequest.albumBrowseRecords(list, new IDataCallBack() {
                @Override
                public void onSuccess(@Nullable Object o) {
                    handleRecordResult((BaseModel) o);
                }

                public void handleRecordResult(@Nullable BaseModel o){

                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }
    }

    /**
     * 判断是否可以免费播放全部声音
     * true指可以免费播放. 否则false.
     */
    private boolean isFreeListenActive() {
        // True only for a type 2 model when now lies inside startAt to endAt, with both ends
        // included. Example: start 1000, end 2000 gives true at now 2000 and false at 2001.
        boolean ret = false;
        if (activityModel != null) {
            long now = System.currentTimeMillis();
            if (activityModel.getActivityType() == 2 && now >= activityModel.getStartAt() && now <= activityModel.getEndAt()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 获取专辑当前价格.
     */
    private double getCurrentPrice() {
        // While a discount has not started yet (isPromoting), the full price is used; otherwise
        // the discounted price is used. Example: a promotion starting tomorrow shows the full
        // per-track price today.
        return isPromoting() ? AlbumPrices.getPrice(album) : AlbumPrices.getDiscountedPrice(album);
    }

    /**
     * Updates the tag, badge and tip, pushes purchase info to the adapter, and restarts a timer
     * that counts down to endAt. It does nothing when there is no model.
     */
    private void startActivityCountDown() {
        if (activityModel != null) {
            long now = System.currentTimeMillis();
            if (now > activityModel.getEndAt()) { // 已经结束的活动不再显示
                return;
            }
            String tag = "";
            if (activityModel.getActivityType() == 1) {
                tag = "限时折扣";
            } else if (activityModel.getActivityType() == 2) {
                tag = "限时免费听";
            }
            // 仅在固定时间段内的活动显示该角标
            if (activityModel.getStartAt() >= 1586966400000L && activityModel.getEndAt() <= 1587916799000L) {
                activity423Iv.setVisibility(View.VISIBLE);
            } else {
                activity423Iv.setVisibility(4);
            }
            activityTipTv.setVisibility(View.VISIBLE);
            if (now >=  activityModel.getStartAt()) { // 活动已经开始
                activityStarted = true;
            }
            adapter.setPurchaseInfo(isPromoting(), getPriceText());
            final String finalTag = tag;
            // bindAlbumInfo calls this method on every detail load; without the cancel, earlier
            // timers would keep ticking and calling loadData.
            if (countDownTimer != null) { // 重新计时前取消旧的计时器
                countDownTimer.cancel();
            }
            // The timer runs for endAt minus now and ticks every 60 seconds, so
            // millisUntilFinished is the time left until the end.
            countDownTimer = new CountDownTimer(activityModel.getEndAt() - now, 60 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isSafeToUpdate()) {
                        return;
                    }
                    // While the time remaining exceeds the window length, the start lies ahead by
                    // the difference. Example: start in 10 min, end in 70 min: duration is 60, the
                    // first tick sees 70 and shows "10 min until start"; once 60 or less remains
                    // it shows the time until the end.
                    long duration = activityModel.getEndAt() - activityModel.getStartAt();
                    if (millisUntilFinished > duration) { // 活动即将开始
                        activityTipTv.setText(String.format("%s %s后开始", finalTag, DateUtil.formatDuration(millisUntilFinished - duration, false)));
                    } else { // 活动开始
                        activityTipTv.setText(String.format("%s %s后结束", finalTag, DateUtil.formatDuration(millisUntilFinished, false)));
                        // On the first tick after the start the adapter is refreshed and
                        // everything is reloaded, so prices and strike mode reflect the running
                        // activity.
                        if (!activityStarted) { // 活动新开始
                            adapter.setPurchaseInfo(isPromoting(), getPriceText());
                            activityStarted = true;
                            loadData();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    activityTipTv.setVisibility(View.GONE);
                    activity423Iv.setVisibility(View.GONE);//活动结束的时候隐藏
                    loadData();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Acts only on paid albums. A rate strictly between 0 and 1 shows the discount tag and hides
     * the paid flag; any other rate, such as 0 or 1, hides the tag and shows the paid flag.
     */
    private void updateDiscountTag() {
        double discountRate = album.getDiscountRate();
        if (album.isPaid()) {
            if (discountRate > 0 && discountRate < 1) {
                discountTagTv.setText("优惠");
                discountTagTv.setVisibility(View.VISIBLE);
                paidFlagIv.setVisibility(4);
            } else {
                discountTagTv.setVisibility(4);
                paidFlagIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends a page-view event with the album id, its paid flag, and "whloe" for whole-album
     * pricing or "single" otherwise.
     */
    private void statAlbumDetail() {
        if (album != null) {
            album.getPriceTypeInfos();
            new XmTraceApi.TraceEventBuilder()
                    .pageView(14522, "albumDetail")
                    .putParam("currPage", "albumDetail")
                    .putParam("albumId", String.valueOf(album.getId()))
                    .putParam("isPaid", album.isPaid() ? "true" : "false")
                    .putParam("paidType", AlbumPrices.isWholeAlbum(album) ? "whloe" : "single")
                    .send();
        }
    }
    /**
     * Every clickable view routes to onClick; each header view and its floating copy share one id,
     * so a single case handles both.
     */
    private void bindClickListeners() {
        listView.setOnItemClickListener(this);
        shareBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        albumIntroTv.setOnClickListener(this);
        sortTv.setOnClickListener(this);
        floatSortTv.setOnClickListener(this);
        headerView.findViewById(R.id.collect_album).setOnClickListener(this);
        floatHeaderView.findViewById(R.id.collect_album).setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        floatDownloadBtn.setOnClickListener(this);
        headerView.findViewById(R.id.related_album).setOnClickListener(this);
        floatHeaderView.findViewById(R.id.related_album).setOnClickListener(this);
        purchaseBtn.setOnClickListener(this);
        floatPurchaseBtn.setOnClickListener(this);
        listView.setOnRefreshLoadMoreListener(this);
        // The backdrop strip is cut when the clone first becomes visible, at which point the
        // header has been laid out.
        listView.setOnCloneFloatViewVisibilityChangedCallback(new RefreshLoadMoreListView.CloneFloatVisibilityListener() {
            @Override
            public void onVisibilityChanged(View cloneFloatView, int visibility) {
                if (visibility == View.VISIBLE) {
                    cacheFloatHeaderBitmap(); // 悬浮头部显示时缓存背景图
                }
            }
        });
    }

    /**
     * Registers for player events while visible, redraws the list to reflect playback changes made
     * elsewhere, and re-reads the collected state, which another screen may have changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        boolean collected = album != null && (AlbumCollectManager.getInstance(getActivity()).getAlbumById(album.getId()) != null);
        updateCollectState(collected);
    }

    @Override
    public void onPause() {
        super.onPause();
        XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);
    }

    /**
     * Restarts paging so the next response clears the list before adding items.
     */
    @Override
    public void onPreLoad() {
        page = 1;
        loadTracks(false);
    }

    /**
     * No page change here; handleTrackList has already moved page to the next one.
     */
    @Override
    public void onLoadMore() {
        loadTracks(false);
    }

    /**
     * List positions count the header views, so they are subtracted. Example: one header, position
     * 3 gives index 2. The bounds check rejects header and footer positions.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.getInstance().isClickAllowed(view)) {
            CommonUtils.trackEvent(getActivity(), "album_soundlist_play");
            int index = position - listView.getRefreshableView().getHeaderViewsCount();
            if (index >= 0 && index < trackList.getTracks().size()) {
                // Redraws the list before playback starts.
                adapter.notifyDataSetChanged();
                PlaybackHelper.playCommonTrackList(this.getActivity(), trackList, index, true);
            }
        }
    }

    /**
     * The braceless if covers the whole try/catch, so the strip is cut only when no cached strip
     * exists. A null drawing cache or any exception, such as a strip outside the bitmap, leaves
     * the clone transparent.
     */
    private void cacheFloatHeaderBitmap() {
        if (floatHeaderBitmap == null) // 缓存没有清除前缓存图片
            try {
                headerView.buildDrawingCache();
                Bitmap headerFullBitmap = headerView.getDrawingCache();
                if (headerFullBitmap == null) {
                    // 设置完全透明
                    listView.setCloneFloatTransparent();
                } else {
                    // 获取真正要显示的高度
                    int height = floatHeaderInHeader.getHeight();
                    int positionInHeader[] = new int[2];
                    // 获取在window中位置，所以要全局view
                    floatHeaderInHeader.getLocationInWindow(positionInHeader);
                    int fullHeaderLocation[] = new int[2];
                    headerView.getLocationInWindow(fullHeaderLocation);
                    // The offset is the float view's vertical distance from the header's top in
                    // window coordinates. Example: header at y 100 and float at y 400 give offset
                    // 300, so rows 300 to 300 plus height are copied.
                    int offset = positionInHeader[1] - fullHeaderLocation[1];
                    floatHeaderBitmap = Bitmap.createBitmap(headerFullBitmap, 0, offset, floatHeaderInHeader.getWidth(), height);
                    // 设置背景
                    listView.setCloneFloatViewBackground(new BitmapDrawable(getResources(), floatHeaderBitmap));
                }
            } catch (Exception e) {
                // 设置完全透明
                listView.setCloneFloatTransparent();
            }
    }

    @Override
    protected void loadData(int page, Map<String, Object> params) {

    }

    /**
     * 加载专辑主要信息和试听声音
     */
    @Override
    protected void loadData() {
        // The three loads run in this listener's onBackPress, which setSlideListener calls
        // straight away.
        setSlideListener(new BackPressListener() {
            @Override
            public void onBackPress() {
                // The three requests are independent and asynchronous, so their responses can
                // arrive in any order; each callback updates only its own part of the screen.
                loadBoughtStatus();
                loadAlbumDetail();
                loadTracks(false);
            }
        });
    }

    /**
     * Skipped when logged out, so hasBought stays false. Only one id is requested, so only the
     * first status entry is read.
     */
    private void loadBoughtStatus(){
        //若登陆了，需要加载购买状态
        if(AccountManager.getInstance().isLoggedIn()){
            Map<String, String> params = new HashMap<>();
            params.put("ids", "" + album.getId());
            CommonRequest.getBoughtAlbumStatus(params, new IDataCallBack() {
                @Override
                public void onSuccess(Object o) {
                        handleBoughtStatus((BoughtStatuList)o);
                }

                public void handleBoughtStatus(BoughtStatuList o){
                   if(o != null && o.getBoughtStatus() != null && o.getBoughtStatus().size() > 0){
                       hasBought = o.getBoughtStatus().get(0).isHasBought();
                       updatePurchaseState();
                   }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Logger.e(TAG, "Failed to load album bought status due to " + errorCode + "(" + errorMessage + ")");
                }
            });
        }
    }

    /**
     * Every caller in this class passes false for autoPlay.
     */
    private void loadTracks(final boolean autoPlay) {
        if (isLoading) { // 避免重复加载
            listView.onRefreshComplete();
            return;
        }

        if (album == null) {
            listView.refreshComplete(false);
        }

        isLoading = true;

        // Requests the current page for this album in the chosen sort order.
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("album_id", "" + album.getId());
        params.put("sort", isAsc ? "asc" : "desc");
        listView.showLoadingFooter();

        IDataCallBack callBack = new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleTracks((TrackList)o);
            }

            public void handleTracks(TrackList tracks){
                // isLoading is cleared before the isSafeToUpdate check, so a response that arrives
                // after the view is gone still unblocks later loads.
                isLoading = false;
                if (isSafeToUpdate()) {
                    // The tracks are applied in this listener's callback, which setSlideListener
                    // runs straight away.
                    setSlideListener(new BackPressListener() {
                        @Override
                        public void onBackPress() {
                            handleTrackList(autoPlay,tracks);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                isLoading = false;
                if (isSafeToUpdate()) {
                    // If the first page fails, the list is cleared and the network error state is
                    // shown. A later page failing only shows a toast and keeps the loaded items;
                    // refreshComplete(true) matches what handleTrackList passes when more pages
                    // remain.
                    if (page == 1) {
                        adapter.clearItems();
                        listView.refreshComplete(true);
                        listView.setHasMoreNoFooterView(false);
                        showState(BaseFragment.LoadState.NETWOEKERROR);
                    } else {
                        showToastResId(R.string.net_error);
                        listView.refreshComplete(true);
                    }
                }
            }
        };
        // The endpoint is chosen from album.isPaid() at call time, so it follows the argument flag
        // until the detail response replaces the album.
        if (album.isPaid()) {
            CommonRequest.getPaidTrackByAlbum(params, callBack);
        } else {
            CommonRequest.getTracks(params, callBack);
        }
    }

    /**
     * Merges one page response into the list: it updates the common params, clears the list on
     * page 1, appends the tracks, then advances page or ends paging.
     */
    private void handleTrackList(boolean autoPlay,TrackList data){
        trackList.updateCommonParams(data);
        showState(BaseFragment.LoadState.OK);
        // Clearing on page 1 makes a reload or a sort toggle replace the list rather than append
        // to it.
        if (page == 1) {
            adapter.clearItems();
        }
        // An empty response ends load-more; the state was already set to OK above, so no error
        // view appears.
        if (data == null || data.getTracks() == null || data.getTracks().isEmpty()) {
            listView.refreshComplete(false);
            return;
        }
        // Strike mode is recomputed on each page, since a free-listen window may have opened or
        // closed between pages.
        adapter.setStrikeMode(isFreeListenActive());
        adapter.addItemsAndNotify(data.getTracks());
        if (autoPlay && adapter.getCount() > 0 && !XmPlayerManager.getInstance(getActivity()).isPlaying()) {
            PlaybackHelper.playCommonTrackList(getActivity(), trackList, 0, false);
        }
        // Example: with totalPage 3, page 1 leaves loading open and page becomes 2; on page 3
        // loading closes and the footer is hidden.
        if (data.getTotalPage() > page) {
            listView.refreshComplete(true);
            page += 1;
        } else {
            listView.refreshComplete(false);
            listView.setHasMoreNoFooterView(false);
        }
    }


    /**
     * Reports the browse record first, then requests this album's details by id from the paid or
     * free batch endpoint.
     */
    private void loadAlbumDetail() {
        loadBrowseRecord();
        Map<String, String> params = new HashMap<>();
        params.put("ids", "" + album.getId());
        IDataCallBack callBack = new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                    handleBatchAlbums((BatchAlbumList)o);
            }

            public void handleBatchAlbums(BatchAlbumList o){
                if (isSafeToUpdate() && o != null && o.getAlbums() != null && !o.getAlbums().isEmpty()) {
                    // The server copy replaces the whole object, so any isPaid value set in
                    // initView gives way to the flag this copy carries.
                    album = o.getAlbums().get(0);
                    // The activity model is built before the price is read, because
                    // getCurrentPrice and isFreeListenActive depend on it.
                    updateActivityModel();
                    if (AlbumPrices.isPerTrack(album)) {
                        adapter.setPrice(getCurrentPrice());
                        adapter.notifyDataSetChanged();
                    }
                    if (isFreeListenActive()) {
                        adapter.setStrikeMode(true);
                        adapter.notifyDataSetChanged();
                    }
                    bindAlbumInfo();
                    statAlbumDetail();
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        };

        if (album.isPaid()) {
            CommonRequest.batchGetPaidAlbum(params, callBack);
        } else {
            CommonRequest.getBatch(params, callBack);
        }
    }

    /**
     * Free listen takes precedence over a promotion. When neither applies, the model keeps its
     * previous values, or a fresh instance's defaults on first creation.
     */
    private void updateActivityModel() {
        if (activityModel == null) {
            activityModel = new ActivityModel();
        }
        AlbumPriceTypeDetail detail = album.getPriceDetail();
        if (album.isFreeListen()) {
            activityModel.setActivityType(2);
            activityModel.setStartAt(album.getFreeListenStart());
            activityModel.setEndAt(album.getFreeListenEnd());
        } else if (detail != null && detail.isPromote()) {
            activityModel.setActivityType(1);
            activityModel.setStartAt(detail.getPromoteStart());
            activityModel.setEndAt(detail.getPromoteEnd());
        }
    }


    /**
     * Binds the cover, text, counts, collected state and price block, then refreshes the purchase
     * buttons, the discount tag and the countdown, in that order.
     */
    private void bindAlbumInfo() {
        if (album != null) {
            // 封面图
            ImageManager.getInstance(getActivity()).displayImage(this,coverImg,album.getCoverUrlMiddle(),R.drawable.bg_cover, new ImageManager.LoadListener() {
                @Override
                public void onBitmapLoaded(String path, Bitmap bitmap) {
                    // The blurred backdrop is cached under the path plus "/blur". It is reused if
                    // present, otherwise generated from the loaded bitmap under that key, or
                    // replaced by a fixed color when there is no bitmap.
                    if (isSafeToUpdate()) {
                        Bitmap blurBitmap = ImageManager.getInstance(getActivity())
                                .getCachedBitmap(path + "/blur");
                        if (blurBitmap != null) {
                            coverBg.setImageBitmap(blurBitmap);
                        } else {
                            if (bitmap != null) {
                                coverBg.setBlurredImage(new BitmapDrawable(
                                        getActivity().getResources(), bitmap),
                                        path + "/blur", true);
                            } else {
                                coverBg.setImageDrawable(new ColorDrawable(Color
                                        .parseColor("#b3202332")));
                                coverBg.setResourceUrl(null);
                            }
                        }
                        // The backdrop has changed, so the cached strip is dropped and cut again
                        // the next time the clone appears.
                        floatHeaderBitmap = null; // 清除掉之前正在悬浮的图片
                    }
                }
            });
            // 专辑标题
            titleTv.setText(album.getAlbumTitle() == null ? "" : album.getAlbumTitle());
            // 专辑简介
            albumIntroTv.setText(album.getAlbumIntro() == null ? "" : album.getAlbumIntro());
            // 播放数量
            playCountTv.setVisibility(album.getPlayCount() > 0 ? View.VISIBLE : View.GONE);
            playCountTv.setText(FileSizeFormatter.formatCount(album.getPlayCount()));
            // 声音数量
            soundCountTv.setVisibility(View.VISIBLE);
            floatSoundCountTv.setVisibility(View.VISIBLE);
            soundCountTv.setText(String.format("共%s集", FileSizeFormatter.formatCount(album.getIncludeTrackCount())));
            floatSoundCountTv.setText(String.format("共%s集", FileSizeFormatter.formatCount(album.getIncludeTrackCount())));

            boolean collected = album != null && (AlbumCollectManager.getInstance(getActivity()).getAlbumById(album.getId()) != null);
            updateCollectState(collected);

            // 售卖模式及价格信息
            if (album.isPaid()) {
                albumIntroTv.setMaxLines(2);
                List<AlbumPriceTypeDetail> details = album.getPriceTypeInfos();
                if (details != null && details.size() > 0) {
                    // Reads the first price type: the first string goes to the discount price view
                    // and the second to the struck-through original price view.
                    AliyunCredentials priceTexts = AlbumPrices.buildPriceText(details.get(0));
                    discountPriceTv.setText(priceTexts.getAccessKeyId());
                    originalPriceTv.setText(priceTexts.getAccessKeySecret());
                }
                saleIntroTv.setText(album.getSaleIntro());
                saleIntroTv.setVisibility(TextUtils.isEmpty(album.getSaleIntro()) ? View.GONE : View.VISIBLE);
                priceLayout.setVisibility(View.VISIBLE);
            } else {
                albumIntroTv.setMaxLines(4);
                saleIntroTv.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
            }
            updatePurchaseState();
            updateDiscountTag();
            startActivityCountDown();
        }
    }

    /**
     * A paid, unbought album shows the purchase buttons and hides the download buttons as
     * INVISIBLE, keeping their space. Type 2 (whole album) and type 1 (batch) set the label; other
     * types leave it unchanged.
     */
    private void updatePurchaseState() {
        if (album.isPaid() && !hasBought) {
            downloadBtn.setVisibility(View.INVISIBLE);
            floatDownloadBtn.setVisibility(View.INVISIBLE);
            purchaseBtn.setVisibility(View.VISIBLE);
            floatPurchaseBtn.setVisibility(View.VISIBLE);
            int priceType = AlbumPrices.getPriceType(album);
            if (priceType == 2) { // 整张售卖
                purchaseTv.setText(R.string.purchase_now);
                floatPurchaseTv.setText(R.string.purchase_now);
            } else if (priceType == 1) {
                purchaseTv.setText(R.string.batch_purchase);
                floatPurchaseTv.setText(R.string.batch_purchase);
            }
        } else {
            purchaseBtn.setVisibility(View.INVISIBLE);
            floatPurchaseBtn.setVisibility(View.INVISIBLE);
            downloadBtn.setVisibility(View.VISIBLE);
            floatDownloadBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each playback state change just redraws the list so items can reflect the current track.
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
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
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

    /**
     * Click event 30811 records a collect or uncollect on this page.
     */
    private void statCollect(long albumId, boolean isCollect) {
        new XmTraceApi.TraceEventBuilder().
                click(30811).
                putParam("currAlbumId", String.valueOf(albumId)).
                putParam("item", isCollect ? "收藏" : "取消收藏").
                putParam("currPage", "albumDetail").send();
    }

    /**
     * Click event 30814 records the newly chosen sort order.
     */
    private void statSort(boolean isAsc, long albumId) {
        new XmTraceApi.TraceEventBuilder().
                click(30814).
                putParam("currAlbumId", String.valueOf(albumId)).
                putParam("item", isAsc ? "正序" : "倒序").
                putParam("currPage", "albumDetail").send();
    }

    /**
     * Click event 30813 records opening the related-albums page.
     */
    private void statRelated(long albumId) {
        new XmTraceApi.TraceEventBuilder().
                click(30813).
                putParam("currAlbumId", String.valueOf(albumId)).
                putParam("currPage", "albumDetail").send();
    }


    /**
     * Clicks pass the throttle first; header views and their floating copies share ids, so each
     * case serves both.
     */
    @Override
    public void onClick(View view) {
        if (ClickThrottle.getInstance().isClickAllowed(view)) {
            switch (view.getId()) {
                case R.id.ib_back: {
                    backToMainActivity();
                    break;
                }
                // The share button only records an event.
                case R.id.btn_share: {
                    CommonUtils.trackEvent(getActivity(), "album_share");

                    break;
                }
                case R.id.album_intro: {
                    if (album != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", album.getAlbumTitle());
                        bundle.putString("intro", album.getAlbumIntro());
                        startMainFragment(AlbumIntroFragment.class, bundle);
                    }
                    break;
                }
                case R.id.collect_album: {
                    CommonUtils.trackEvent(getActivity(), "album_collection");
                    toggleCollect();
                    break;
                }
                case R.id.fl_download_album: {
                    CommonUtils.trackEvent(getActivity(), "album_download");
                    if (album != null) {
                        downloadAlbum();
                    }
                    break;
                }
                case R.id.fl_purchase: {
                    onPurchaseClick();
                    break;
                }
                case R.id.related_album: {
                    CommonUtils.trackEvent(getActivity(), "album_related");
                    if (album != null) {
                        addMainFragment(AlbumContentFragment.newAlbumInstance(album.getId()));
                        //统计打开相关专辑页面
                        statRelated(album.getId());
                    }
                    break;
                }
                // Flips the order, resets page so the next response replaces the list, updates
                // both sort icons and reloads; the stat sends 0 as the id when album is null.
                case R.id.sort: {
                    CommonUtils.trackEvent(getActivity(), "album_soundlist_sort");
                    page = 1;
                    isAsc = !isAsc;

                    statSort(isAsc, album != null ? album.getId() : 0);

                    if (isAsc) {
                        sortTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_album_sort_asc, 0);
                        floatSortTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_album_sort_asc, 0);
                    } else {
                        sortTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_album_sort_desc, 0);
                        floatSortTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_album_sort_desc, 0);
                    }
                    loadTracks(false);
                    break;
                }
            }
        }
    }

    /**
     * Reads the downloaded tracks in the background. With more than 100 it shows a toast,
     * otherwise it opens the section download page with the album id and paid flag. Example: 101
     * gives the toast, 100 opens the page.
     */
    private void downloadAlbum() {
        new MyAsyncTask<Void, Void, List<Track>>() {
            @Override
            protected List<Track> doInBackground(Void... voids) {
                //加载已经下载的声音，如果达到最大数量给出提示，否则进入选择页面
                return loadDownloadedTracks(voids);
            }

            @Override
            protected void onPostExecute(List<Track> downloadedTracks) {
                handleDownloadList(downloadedTracks);
            }

            protected List<Track> loadDownloadedTracks(Void... voids){
                DownloadManager downloadManager = DownloadManager.getInstance();
                List<Track> downloadedTracks = downloadManager.getDownloadedTracks(false);
                return downloadedTracks;
            }

            protected void handleDownloadList(List<Track> tracks){
                super.onPostExecute(tracks);
                if(tracks.size() > 100){
                    Toast.makeText(context,"下载列表超过100条，请稍后使用批量下载！",Toast.LENGTH_LONG).show();
                }else{
                    addMainFragment(AlbumSectionDownloadFragment.newInstance(album.getId(), album.isPaid()));
                }
            }
        }.execute();
    }

    /**
     * The collected check, add or remove, and stat all run in the background; the toast and icons
     * update on the UI thread only while it is safe to update.
     */
    private void toggleCollect() {
        if (album != null) {
            new MyAsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return collectAlbum(voids);
                }

                @Override
                protected void onPostExecute(Boolean collected) {
                    handleCollectResult(collected);
                }

                protected Boolean collectAlbum(Void... voids){
                    boolean collected;
                    if (AlbumCollectManager.getInstance(getActivity()).getAlbumById(album.getId()) != null) {
                        AlbumCollectManager.getInstance(getActivity()).removeAlbum(album);
                        collected = false;
                        statCollect(album.getId(), false);
                    } else {
                        AlbumCollectManager.getInstance(getActivity()).addAlbum(album);
                        collected = true;
                        statCollect(album.getId(), true);
                    }
                    return collected;
                }

                protected void handleCollectResult(Boolean isCollected){
                    super.onPostExecute(isCollected);
                    if (isSafeToUpdate()) {
                        if (isCollected) {
                            showToast("收藏成功");
                            updateCollectState(true);
                        } else {
                            showToast("已取消收藏");
                            updateCollectState(false);
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Returns early when the text views are not yet bound.
     */
    private void updateCollectState(boolean collected) {
        if(collectTv == null || floatCollectTv == null)
            return;
        if (collected) {
            collectTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_album_collected, 0, 0, 0);
            collectTv.setText("已收藏");
            floatCollectTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_album_collected, 0, 0, 0);
            floatCollectTv.setText("已收藏");
        } else {
            collectTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_album_collect, 0, 0, 0);
            collectTv.setText("收藏");
            floatCollectTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_album_collect, 0, 0, 0);
            floatCollectTv.setText("收藏");
        }
    }

    /**
     * 售卖按钮点击后根据售卖方式进入购买流程
     */
    private void onPurchaseClick() {
        // 根据售卖方式进入购买页面
        int priceType = AlbumPrices.getPriceType(album);
        if (priceType == 2) { // 整张售卖
            purchaseAccordingToActivity();
        } else if (priceType == 1) { // 分集售卖
            addMainFragment(BatchPurchaseFragment.newInstanceWithDesc(album.getId(), AlbumPrices.getDiscountedPrice(album), isPromoting(), getPriceText()));
        }
        new XmTraceApi.TraceEventBuilder().
                click(30812).
                putParam("currAlbumId", String.valueOf(album.getId())).
                putParam("currPage", "albumDetail").
                send();
    }

    private void purchaseAccordingToActivity() {
        if (isPromoting()) { // 折扣活动尚未开始, 需要弹出支付前的确认框
            showBuyEnsureDialog();
        } else { // 否则直接进入支付页
            jumpToPurchasePage();
        }
    }

    /**
     * True only for a type 1 model whose start time is still ahead. Example: a start 5 minutes
     * away gives true, and once the start passes it gives false.
     */
    private boolean isPromoting() {
        return activityModel != null && activityModel.getActivityType() == 1
                && System.currentTimeMillis() < activityModel.getStartAt();
    }

    private void jumpToPurchasePage() {
        PurchaseHelper.payAlbum(album.getId(), album.getAlbumTitle(), getContext());
    }

    /**
     * The dialog is created once and reused, while its content and buy listener are reset on each
     * call. The content shows the second price string, the one bound to the original-price view.
     */
    private void showBuyEnsureDialog() {
        if (album == null) {
            return;
        }
        if (buyConfirmDialog == null) {
            buyConfirmDialog = new BuyConfirmDialog(album.getId());
        }
        String content = "";
        if (album.isPaid()) {
            List<AlbumPriceTypeDetail> details = album.getPriceTypeInfos();
            if (details != null && details.size() > 0) {
                AliyunCredentials priceTexts = AlbumPrices.buildPriceText(details.get(0));
                content = priceTexts.getAccessKeySecret();
            }
        }
        buyConfirmDialog.setContent(String.format("活动未开始\n是否按原价%s购买?", content));
        buyConfirmDialog.setBuyNowListener(new BuyConfirmDialog.BuyNowListener() {
            @Override
            public void onBuyNow() {
                jumpToPurchasePage();
            }
        });
        buyConfirmDialog.show(getChildFragmentManager(), "BuyEnsureDialogFragment");

        // Stat
        new XmTraceApi.TraceEventBuilder().
                setMetaId(14525).
                setServiceId("dialogView").
                putParam("currPage", "albumDetail").
                putParam("albumId", String.valueOf(album.getId())).
                send();
    }

    /**
     * For paid albums, returns "¥" plus the first price type's price and "/每集"; otherwise it
     * returns an empty string.
     */
    private String getPriceText() {
        String content = "";
        if (album.isPaid()) {
            List<AlbumPriceTypeDetail> details = album.getPriceTypeInfos();
            if (details != null && details.size() > 0) {
                content = "¥" + details.get(0).getPrice() + "/每集";
            }
        }
        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TrackAuthorizationManager.getInstance().removeListener(albumChangeListener);
    }

    /**
     * Public so its identity stays fixed for the add and remove calls. Events for other albums are
     * ignored; album must be non-null because its id is read directly.
     */
    public TrackAuthorizationManager.Listener albumChangeListener = new TrackAuthorizationManager.Listener() {
        @Override
        public void onTrackAuthorized(long albumId, long trackId) {
          if(albumId != album.getId())
              return;

            List<Track> all = adapter.getItems();
            if (all == null || all.size() <= 0) {
                return;
            }
            // Only the first item whose data id matches is handled. It is marked authorized, then
            // its row view, found by adapter index, is passed to adapter.handleItemClick as if the
            // row had been tapped.
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getDataId() == trackId) {
                    View headerView = DialogState.findItemView(listView.getRefreshableView(), i);
                    all.get(i).setAuthorized(true);
                    adapter.handleItemClick(headerView, i);
                    return;
                }
            }
        }

        @Override
        public void onAlbumAuthorized(long albumId) {
            refreshIfCurrentAlbum(albumId);
        }

        @Override
        public void onTracksAuthorized(long albumId) {
            refreshIfCurrentAlbum(albumId);
        }
    };

    /**
     * Resetting page before loadData makes the track response clear the list and reload from the
     * first page, alongside fresh bought status and detail.
     */
    private void refreshIfCurrentAlbum(long albumId) {
        if (albumId == album.getId()) {
            // refresh list
            page = 1;
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks and onFinish from calling loadData after the fragment is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}

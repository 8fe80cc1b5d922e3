/*
 * Drives the full-screen player page. It mirrors the shared player's state in its buttons, seek
 * bar, time labels and title, and turns taps into player commands, downloads, purchases and trace
 * events. initView finds the views, builds the three-page pager, then binds listeners before
 * registering with the player, ad and download managers; onDestroy unregisters the same three.
 * Player callbacks such as onSoundSwitch feed updateUi, which caches the current Track and
 * asynchronously loads its Album, then hands that album to all three pages. The cached
 * currentTrack and currentAlbum are shared by the click handler, the trace reports and the browse
 * record, and both may be null until a track is known.
 */
package com.ximalaya.ting.android.aliyun.ad;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.dialog.TimerDialog;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.dialog2.SingleTrackPurchaseDialog;
import com.ximalaya.ting.android.aliyun.mine.HistoryFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.aliyun.helper.TrackDownloadHelper;
import com.ximalaya.ting.android.aliyun.pay.AlbumPrices;
import com.ximalaya.ting.android.aliyun.pay.PurchaseHelper;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.download.listener.DownloadListener2;
import com.ximalaya.ting.android.download.task.DownloadTask;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.framework.view.BlurableImageView;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.framework.view.pageindicator.CirclePageIndicator;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.AlbumBrowseRecord;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BaseModel;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, IXmPlayerStatusListener {
    private static final String TAG = PlayerFragment.class.getSimpleName();
    /**
     * Built in bindListeners, so it must be assigned before initView registers it with the player
     * manager; it is null until then.
     */
    private IXmAdsStatusListener adsStatusListener;
    /**
     * Album of currentTrack, filled asynchronously by loadCurrentAlbum; compared by id with the
     * track's album id to decide whether a reload is needed and whether purchase is offered.
     */
    private Album currentAlbum;
    /**
     * Last track seen from the player, set by updateUi or lazily by getCurrentTrackId; null when
     * nothing is known yet.
     */
    private Track currentTrack;
    /**
     * Pages of the pager at indexes 0, 1 and 2; created once in initView and returned as is by
     * PlayerPagerAdapter, so loadCurrentAlbum can hand each of them the album directly.
     */
    private PlayListFragment firstPage;
    private PlayerDetailFragment secondPage;
    private RelativeAlbumFragment thirdPage;
    private ViewPager pager;
    private ImageView backView;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton playPauseButton;
    private ProgressBar loadingProgress;
    private SeekBar seekBar;
    private TextView playedTimeText;
    /**
     * Shown as the total time while an ad plays, in place of the track's duration.
     */
    private String defaultTimeText = "00:00";
    private TextView totalTimeText;
    private BlurableImageView blurCover;
    private TextView titleText;
    private ImageButton downloadButton;
    private ImageView playLoadingView;
    private ImageView playBtnBackground;
    /**
     * Kept so hideLoading can cancel the running spinner; showLoading replaces it with a fresh
     * animation on every call.
     */
    private Animation loadingAnimation;
    private ImageView purchaseIcon;
    private ImageButton timerButton;

    @Override
    public int getLayoutId() {
        return R.layout.fra_player;
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    @Override
    protected View createLoadingView() {
        return null;
    }

    @Override
    protected View createErrorView() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        downloadButton = (ImageButton) findViewInContent(R.id.btn_to_download);
        purchaseIcon = (ImageView) findViewInContent(R.id.iv_purchase);
        timerButton = (ImageButton) findViewInContent(R.id.btn_timer);
        backView = (ImageView) findViewInContent(R.id.ib_back);
        previousButton = (ImageButton) findViewInContent(R.id.btn_pre);
        nextButton = (ImageButton) findViewInContent(R.id.btn_next);
        playPauseButton = (ImageButton) findViewInContent(R.id.play_pause_a);
        playLoadingView = (ImageView) findViewInContent(R.id.loading_a);
        playBtnBackground = (ImageView) findViewInContent(R.id.play_btn_bg_a);

        playedTimeText = (TextView) findViewInContent(R.id.played_time);
        totalTimeText = (TextView) findViewInContent(R.id.total_time);

        seekBar = (SeekBar) findViewInContent(R.id.seekbar);
        loadingProgress = (ProgressBar) findViewInContent(R.id.waitting_progressbar);
        pager = (ViewPager) findViewInContent(R.id.pager);

        // The pages are created before the adapter is set because getItem returns these fields and
        // would otherwise hand null to the pager.
        firstPage = new PlayListFragment();
        thirdPage = new RelativeAlbumFragment();
        secondPage = new PlayerDetailFragment();


        pager.setAdapter(new PlayerPagerAdapter(getChildFragmentManager()));
        // Opens on the middle page, index 1; an offscreen limit of 3 covers all three pages so
        // none is torn down while swiping.
        pager.setCurrentItem(1, false);
        pager.setOffscreenPageLimit(3);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewInContent(R.id.indicator_dot);
        indicator.setViewPager(pager);

        blurCover = (BlurableImageView) findViewInContent(R.id.blur_cover);
        // The same tint color is used as the fallback fill in setBlurBackground when no bitmap can
        // be blurred.
        blurCover.setTag(R.id.blur_lightness, 0);
        blurCover.setBackgroundColor(Color.parseColor("#b3202332"));
        blurCover.setTag(R.id.blur_image, true);
        titleText = (TextView) findViewInContent(R.id.sound_title);

        // bindListeners must run before the registrations below because it creates
        // adsStatusListener; registering first would pass null.
        bindListeners();

        XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(this);
        XmPlayerManager.getInstance(getActivity()).addAdsStatusListener(adsStatusListener);
        DownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Page-view trace for the player page, sent from onShow with the current track id, which is 0
     * if no track is known yet.
     */
    private void reportPlayerShow() {
        new XmTraceApi.TraceEventBuilder()
                .pageView(30815, "track")
                .putParam("currTrackId", String.valueOf(getCurrentTrackId()))
                .putParam("currPage", "track")
                .send();
    }

    // 刚刚进入播放页不一定有正在播放的音频。
    private long getCurrentTrackId() {
        // Falls back to the player's current track and caches it in currentTrack, so later reports
        // and updateUi share the same instance.
        if (currentTrack == null) {
            currentTrack = PlaybackHelper.getCurrentTrack(context);
        }
        if (currentTrack != null) {
            return currentTrack.getDataId();
        }
        return 0;
    }

    /**
     * Page-exit counterpart of reportPlayerShow, sent from onPause.
     */
    private void reportPlayerPause() {

        new XmTraceApi.TraceEventBuilder()
                .pageExit(30816)
                .putParam("currTrackId", String.valueOf(getCurrentTrackId()))
                .send();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three listeners added in initView so the player and download managers stop
        // calling back into this fragment after it is destroyed.
        XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);
        XmPlayerManager.getInstance(getActivity()).removeAdsStatusListener(adsStatusListener);
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    /**
     * Swaps the play button background for a spinning loading image; returns early if the views
     * were never bound.
     */
    private void showLoading() {
        if (playLoadingView == null || playBtnBackground == null) {
            return;
        }
        playBtnBackground.setVisibility(View.GONE);

        playLoadingView.setVisibility(View.VISIBLE);

        playLoadingView.setImageResource(R.drawable.player_loading);
        // One full turn per 1000 ms around the view's center, repeated until hideLoading cancels
        // it.
        loadingAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The spinner hides itself whenever its animation ends.
                playLoadingView.setVisibility(View.GONE);
            }
        });
        playLoadingView.startAnimation(loadingAnimation);
    }

    /**
     * Reverses showLoading and can be called when nothing is spinning, because each step checks
     * for null first.
     */
    private void hideLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
        if (playLoadingView != null) {
            playLoadingView.clearAnimation();
            playLoadingView.setVisibility(View.GONE);
        }
        if (playBtnBackground != null) {
            playBtnBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes play icon, title, total time, seek-bar enabling, download or purchase icon and
     * previous/next buttons. A non-Track argument, including null, keeps the previously cached
     * currentTrack, so the page still shows that track.
     */
    private void updateUi(PlayableModel playable) {
        if (!isSafeToUpdate()) {
            return;
        }

        XmPlayerManager mXmPlayerManager = XmPlayerManager.getInstance(getActivity());
        updatePlayIcon(mXmPlayerManager.isPlaying());

        // Only a Track replaces currentTrack and triggers an album load; loadCurrentAlbum itself
        // returns early when the cached album already matches.
        if (playable instanceof Track) {
            currentTrack = (Track) playable;
            loadCurrentAlbum();
        }

        if (currentTrack != null) {
            totalTimeText.setText(FileSizeFormatter.formatTime(currentTrack.getDuration()));
            titleText.setText(currentTrack.getTrackTitle());
        } else {
            totalTimeText.setText(FileSizeFormatter.formatTime(0));
            titleText.setText("声音名称");
        }

        // Checked after the title block so that during an ad the placeholder overwrites the track
        // duration just written, and seeking is blocked.
        if (mXmPlayerManager.isAdsActive()) {
            totalTimeText.setText(defaultTimeText);
            seekBar.setEnabled(false);
        } else {
            seekBar.setEnabled(true);
        }

        if (currentTrack != null) {
            // A track counts as locked only when it is paid, not authorized, not free and not a
            // trailer; then downloading is hidden and the purchase icon shown instead.
            if (currentTrack.isPaid() && !currentTrack.isAuthorized() && !currentTrack.isFree() && !currentTrack.isTrailer()) {
                downloadButton.setVisibility(View.INVISIBLE);
                purchaseIcon.setVisibility(View.VISIBLE);

                // With no sample to play the bar is reset to zero; getDuration is in seconds, so a
                // 300-second track gets a max of 300000 ms.
                if (currentTrack.getSampleDuration() <= 0) {
                    updateProgress(0, currentTrack.getDuration() * 1000);
                }
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                purchaseIcon.setVisibility(View.INVISIBLE);

                // Unlocked tracks show a downloaded or a to-download icon depending on whether the
                // file is already stored.
                if (TrackDownloadHelper.isDownloaded(currentTrack)) {
                    downloadButton.setImageResource(R.drawable.btn_downloaded_player);
                } else {
                    downloadButton.setImageResource(R.drawable.btn_to_download_selector);
                }
            }
        }
        updateNavButtons();
    }

    /**
     * Fetches the Album of currentTrack by id unless the cached album already has that id. The
     * request is asynchronous: on success the first album returned is cached and pushed to all
     * three pages; on error only a log line is written and the previous album stays cached.
     */
    private void loadCurrentAlbum() {
        if (currentAlbum != null && currentAlbum.getId() == currentTrack.getAlbum().getAlbumId()) {
            return;
        }
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("ids", currentTrack.getAlbum().getAlbumId() + "");
        IDataCallBack<BatchAlbumList> albumCallBack = new IDataCallBack<BatchAlbumList>() {
            @Override
            public void onSuccess(BatchAlbumList batchAlbumList) {
                if (batchAlbumList != null && batchAlbumList.getAlbums() != null && batchAlbumList.getAlbums().size() > 0) {
                    currentAlbum = batchAlbumList.getAlbums().get(0);
                    thirdPage.setAlbum(currentAlbum);
                    secondPage.setAlbum(currentAlbum);
                    firstPage.setAlbum(currentAlbum);
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.e(TAG, "Failed to loadAlbumOfCurTrack due to Error: " + code + "(" + message + ")");
            }
        };
        // Paid tracks go to the paid batch endpoint, others to the plain batch endpoint; both
        // receive the single album id under "ids".
        if (currentTrack.isPaid()) {
            CommonRequest.batchGetPaidAlbum(queryMap, albumCallBack);
        } else {
            CommonRequest.getBatch(queryMap, albumCallBack);
        }
    }

    /**
     * Routes every button to onClick, sets up seeking and creates the ad listener; initView
     * depends on it running before the ad listener is registered.
     */
    private void bindListeners() {
        backView.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        purchaseIcon.setOnClickListener(this);
        timerButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking happens only when the finger lifts, so dragging does not issue a seek per
            // progress change; the progress is passed as is, in the units updateProgress set as
            // the bar max.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                XmPlayerManager.getInstance(getActivity()).seekTo(seekBar.getProgress());
                new XmTraceApi.TraceEventBuilder()
                        .setMetaId(31108)
                        .setServiceId("others")
                        .putParam("currTrackId", String.valueOf(getCurrentTrackId()))
                        .send();
            }
        });

        // While ad info loads and the ad plays, seeking is disabled and the total time shows
        // defaultTimeText; the track's state comes back in onCompletePlayAds.
        adsStatusListener = new IXmAdsStatusListener() {
            @Override
            public void onStartPlayAds(Advertis ad, int position) {
                // onBufferingStop re-enables the seek bar, so it is called before
                // setEnabled(false) to leave the bar disabled during the ad.
                onBufferingStop();
                updatePlayIcon(true);
                seekBar.setEnabled(false);
                totalTimeText.setText(defaultTimeText);
            }

            @Override
            public void onStartGetAdsInfo() {
                // Clears both progress layers so the previous track's position is not shown while
                // the ad info loads.
                onBufferingStart();
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                seekBar.setEnabled(false);
            }

            @Override
            public void onGetAdsInfo(AdvertisList advertisList) {

            }

            @Override
            public void onError(int what, int extra) {

            }

            @Override
            public void onCompletePlayAds() {
                onBufferingStop();
                updatePlayIcon(XmPlayerManager.getInstance(getContext()).isPlaying());
                seekBar.setEnabled(true);
                // Restores the track's total time in seconds, or the placeholder when no track is
                // cached yet.
                totalTimeText.setText(currentTrack != null ? FileSizeFormatter.formatTime(currentTrack.getDuration()) : defaultTimeText);
            }

            @Override
            public void onAdsStopBuffering() {
                onBufferingStop();
            }

            @Override
            public void onAdsStartBuffering() {

            }
        };
    }

    /**
     * Fills the blurred backdrop for an image URL. A cached blurred bitmap is used directly;
     * otherwise a BitmapDrawable, or the top layer of a TransitionDrawable, is blurred; a null
     * drawable or a non-bitmap top layer falls back to the flat tint with the resource URL
     * cleared. Other drawable types leave the backdrop unchanged.
     */
    public void setBlurBackground(String url, Drawable defaultDrawable) {
        // The blurred bitmap is cached under url + "/blur". The same key is passed to
        // setBlurredImage so a later call finds it in the cache.
        Bitmap cachedBitmap = ImageManager.getInstance(getActivity()).getCachedBitmap(url + "/blur");
        if (cachedBitmap != null) {
            blurCover.setImageBitmap(cachedBitmap);
        } else {
            if (defaultDrawable == null) {
                blurCover.setImageDrawable(new ColorDrawable(Color.parseColor("#b3202332")));
                blurCover.setResourceUrl(null);
            } else if (defaultDrawable instanceof BitmapDrawable) {
                blurCover.setBlurredImage(defaultDrawable, url + "/blur", true);
            } else if (defaultDrawable instanceof TransitionDrawable) {
                TransitionDrawable td = (TransitionDrawable) defaultDrawable;
                // A TransitionDrawable fades toward its last layer, so index getNumberOfLayers() -
                // 1 is the incoming image; with two layers that is index 1.
                Drawable child = td.getDrawable(td.getNumberOfLayers() - 1);
                if (child instanceof BitmapDrawable) {
                    blurCover.setBlurredImage(child, url + "/blur", true);
                } else {
                    blurCover.setImageDrawable(new ColorDrawable(Color.parseColor("#b3202332")));
                    blurCover.setResourceUrl(null);
                }
            }
        }
    }

    /**
     * Called from onResume, so the back-press listener is set again on every resume. On back press
     * the page refreshes from the player's current track and stores a flag that the play bar
     * should be visible.
     */
    @Override
    protected void loadData() {
        setSlideListener(new BackPressListener() {
            @Override
            public void onBackPress() {
                updateUi(PlaybackHelper.getCurrentTrack(getActivity()));
                SharedPreferencesUtil.getInstance(getActivity()).saveBoolean("playbar_to_visible", true);
            }
        });
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise; both player and ad callbacks
     * go through it.
     */
    private void updatePlayIcon(boolean isPlaying) {

        if (isPlaying) {
            playPauseButton.setImageResource(R.drawable.player_toolbar_pause_bg);
        } else {
            playPauseButton.setImageResource(R.drawable.player_toolbar_play_bg);
        }
    }

    @Override
    public void onPlayStart() {
        updatePlayIcon(true);
    }

    @Override
    public void onPlayPause() {
        updatePlayIcon(false);
    }

    @Override
    public void onPlayStop() {
        updatePlayIcon(false);
    }

    /**
     * At the end of a track the played time is set to the full duration in seconds rather than
     * left at the last progress tick.
     */
    @Override
    public void onSoundPlayComplete() {
        playedTimeText.setText(FileSizeFormatter.formatTime(currentTrack.getDuration()));
        updatePlayIcon(false);
    }

    @Override
    public void onSoundPrepared() {

    }

    /**
     * Track changes go through updateUi, which re-reads title, duration, lock state and album.
     */
    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        updateUi(curModel);
    }

    /**
     * Buffering disables seeking and shows both the progress bar and the button spinner;
     * onBufferingStop undoes all three.
     */
    @Override
    public void onBufferingStart() {
        loadingProgress.setVisibility(View.VISIBLE);
        seekBar.setEnabled(false);
        showLoading();
    }

    @Override
    public void onBufferingStop() {
        loadingProgress.setVisibility(View.GONE);
        seekBar.setEnabled(true);
        hideLoading();
    }

    /**
     * Maps the buffer percent onto the seek bar's secondary progress in ms. For a 200-second track
     * at 40 percent that is 200 * 40 * 1000 / 100 = 80000; at 100 percent the bar max is used
     * directly.
     */
    @Override
    public void onBufferProgress(int percent) {
        if (!XmPlayerManager.getInstance(getActivity()).isOnlineSource()) {
            //本地资源百分比是0，这里用100。
            percent = 100;
        }
        if (percent == 100) {
            seekBar.setSecondaryProgress(seekBar.getMax());
        } else {
            // The duration comes from the player's current sound, not currentTrack; a non-Track
            // sound leaves the secondary progress unchanged.
            PlayableModel curSound4Buffer = XmPlayerManager.getInstance(getActivity().getApplicationContext()).getCurrSound();
            Track track = null;
            if (curSound4Buffer instanceof Track) {
                track = (Track) curSound4Buffer;
            }
            if (track != null) {
                seekBar.setSecondaryProgress(track.getDuration() * percent * 1000 / 100);
            }
        }
    }

    /**
     * Clears the buffering indicators and shows the play icon so the page does not stay in a
     * loading state after a failure.
     */
    @Override
    public boolean onError(XmPlayerException e) {
        loadingProgress.setVisibility(View.GONE);
        updatePlayIcon(false);
        hideLoading();
        return true;
    }

    /**
     * currPos and duration arrive in ms and are passed straight to updateProgress.
     */
    @Override
    public void onPlayProgress(int currPos, int duration) {
        updateProgress(currPos, duration);
        if (!XmPlayerManager.getInstance(getActivity()).isOnlineSource()) {
            //本地资源没有缓冲过程，如果不设置第二进度,直接看不到进度的。
            seekBar.setSecondaryProgress(seekBar.getMax());
        }
    }

    /**
     * Sets the bar max to the duration and the progress to the position, both in ms, and shows
     * them in seconds: 65000 of 180000 ms displays formatTime(65) and formatTime(180).
     */
    private void updateProgress(int currPos, int duration) {
        seekBar.setMax(duration);
        seekBar.setProgress(currPos);
        playedTimeText.setText(FileSizeFormatter.formatTime(currPos / 1000));
        totalTimeText.setText(FileSizeFormatter.formatTime(duration / 1000));
    }

    /**
     * Enables previous/next only when the player reports a sound in that direction; onClick checks
     * again and shows a toast otherwise.
     */
    private void updateNavButtons() {
        XmPlayerManager mXmPlayerManager = XmPlayerManager.getInstance(getActivity());


        if (mXmPlayerManager.hasNextSound()) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        if (mXmPlayerManager.hasPreSound()) {
            previousButton.setEnabled(true);
        } else {
            previousButton.setEnabled(false);
        }
    }

    /**
     * Click trace for previous/next, with the item label chosen by isPre.
     */
    private void reportSwitchTrack(boolean isPre) {

        new XmTraceApi.TraceEventBuilder()
                .click(30818)
                .putParam("currTrackId", String.valueOf(getCurrentTrackId()))
                .putParam("item", isPre ? "上一首" : "下一首")
                .putParam("currPage", "track")
                .send();
    }

    /**
     * isPlaying is the requested action: true when the tap starts playback, false when it pauses.
     */
    private void reportPlayPause(boolean isPlaying) {
        new XmTraceApi.TraceEventBuilder()
                .click(30819)
                .putParam("currTrackId", String.valueOf(getCurrentTrackId()))
                .putParam("item", isPlaying ? "play" : "pause")
                .putParam("currPage", "track")
                .send();
    }

    @Override
    public void onClick(View v) {

        // Throttled taps on a view are dropped before any action or trace is sent.
        if (!ClickThrottle.getInstance().isClickAllowed(v)) {
            return;
        }

        XmPlayerManager mXmPlayerManager = XmPlayerManager.getInstance(getActivity());

        switch (v.getId()) {
            case R.id.ib_back:
                // Closing is delegated to MainActivity; under any other host the back button does
                // nothing.
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).closePlayFragment();
                }
                break;
            case R.id.btn_pre:
                CommonUtils.trackEvent(getActivity(), "player_last");
                if (mXmPlayerManager.hasPreSound()) {
                    PlaybackHelper.playPrevious(getActivity());
                } else {
                    showToastSafe("已经是第一首");
                }
                // The switch is reported even when there was no previous sound and only the toast
                // was shown.
                reportSwitchTrack(true);
                break;


            case R.id.play_pause_a: {
                CommonUtils.trackEvent(getActivity(), "player_play");
                XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(getActivity());
                // Pauses when playing; otherwise starts the current sound through PlaybackHelper,
                // reporting the new state.
                if (xmPlayerManager.isPlaying()) {
                    xmPlayerManager.pause();
                    reportPlayPause(false);
                } else {
                    PlaybackHelper.playCurrent(getActivity());
                    reportPlayPause(true);
                }
                break;
            }

            case R.id.btn_next:
                CommonUtils.trackEvent(getActivity(), "player_next");
                if (mXmPlayerManager.hasNextSound()) {
                    PlaybackHelper.playNextTrack(getActivity());
                } else {
                    showToastSafe("已经是最后一首");
                }
                reportSwitchTrack(false);

                break;
            case R.id.btn_to_download:
                CommonUtils.trackEvent(getActivity(), "player_download");
                if (currentTrack != null) {
                    // With no network the method returns at once, so the download trace below is
                    // not sent.
                    if (NetworkType.getNetWorkType(getActivity()) == NetworkType.NetWorkType.NETWORKTYPE_INVALID) {
                        showToast("当前没有网络");
                        return;
                    }
                    if (!TrackDownloadHelper.isDownloaded(currentTrack)) {

                        // The first listener starts the download and the second shows a cancel
                        // toast; tracks already downloaded skip this and only send the trace.
                        PlaybackHelper.runWithNetworkCheck(new CustomAlertDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick() {
                                // The icon switches only when the download is accepted;
                                // onComplete sets it as well.
                                if (TrackDownloadHelper.downloadIfPermitted(currentTrack)) {
                                    downloadButton.setImageResource(R.drawable.btn_downloaded_player);
                                }
                            }
                        }, new CustomAlertDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick() {
                                showToast("已取消下载");
                            }
                        });
                    }
                    new XmTraceApi.TraceEventBuilder()
                            .click(30820)
                            .putParam("currTrackId", String.valueOf(getCurrentTrackId()))
                            .putParam("currPage", "track")
                            .send();
                }
                break;

            case R.id.iv_purchase:
                // Purchase is offered only once the album of the current track is loaded: a
                // whole-album price opens album payment, otherwise a single-track dialog with the
                // album's discounted price.
                if (currentAlbum != null && currentAlbum.getId() == currentTrack.getAlbum().getAlbumId()) {
                    if (AlbumPrices.isWholeAlbum(currentAlbum)) {
                        PurchaseHelper.payAlbum(currentAlbum.getId(), currentAlbum.getAlbumTitle(), getContext());
                    } else {
                        SingleTrackPurchaseDialog.newInstance(currentTrack, AlbumPrices.getDiscountedPrice(currentAlbum)).show(getChildFragmentManager(), null);
                    }
                }
                break;

            case R.id.btn_timer:
                CommonUtils.trackEvent(this.getActivity(), "player_history");
                // Each tap opens a new TimerDialog and then sends its trace.
                showTimerDialog();
                new XmTraceApi.TraceEventBuilder()
                        .click(30821)
                        .putParam("currTrackId", String.valueOf(getCurrentTrackId()))
                        .putParam("currPage", "track")
                        .send();
                break;

            // Opens the history page as a new main fragment.
            case R.id.action_history: {
                CommonUtils.trackEvent(this.getActivity(), "player_timing");
                BaseFragment fragment = new HistoryFragment();
                addMainFragment(fragment);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each time the page is shown it returns to the middle page, sends the page-view trace and
     * records a browse of the current album and track.
     */
    @Override
    public void onShow() {
        super.onShow();
        pager.setCurrentItem(1, false);
        reportPlayerShow();
        recordAlbumBrowse();
    }

    /**
     * Uploads one browse record stamped with the current time; ids fall back to 0 when unknown,
     * and the outcome of the request is ignored.
     */
    private void recordAlbumBrowse() {
        AlbumBrowseRecord albumBrowseRecord = new AlbumBrowseRecord();
        albumBrowseRecord.setAlbum_id(getCurrentAlbumId());
        albumBrowseRecord.setTrack_id(getCurrentTrackId());
        albumBrowseRecord.setBrowsed_at(System.currentTimeMillis());
        List<AlbumBrowseRecord> recordList = new ArrayList<>();
        recordList.add(albumBrowseRecord);
        CommonRequest.albumBrowseRecords(recordList, new IDataCallBack<BaseModel>() {

            @Override
            public void onSuccess(@Nullable BaseModel baseModel) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    // 刚刚进入播放页不一定有正在播放的音频。
    private long getCurrentAlbumId() {
        // Prefers the loaded album's id, then the album id carried by the track, else 0.
        if (currentAlbum != null) {
            return currentAlbum.getId();
        } else if (currentTrack != null) {
            if (currentTrack.getAlbum() != null) {
                return currentTrack.getAlbum().getAlbumId();
            }
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Sends the page-exit trace on every pause, paired with the page-view sent from onShow.
     */
    @Override
    public void onPause() {
        super.onPause();
        reportPlayerPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fixed three-page adapter returning the fragments created in initView; a position outside 0
     * to 2 returns null.
     */
    private class PlayerPagerAdapter extends FragmentPagerAdapter {
        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = firstPage;
                    break;
                case 1:
                    fragment = secondPage;
                    break;
                case 2:
                    fragment = thirdPage;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Only completion is handled: when the finished track equals currentTrack the download icon
     * switches to downloaded, matching the icon set on accept in onClick.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onStart(Track track) {

        }

        @Override
        public void onError(Track track, Throwable e) {

        }

        @Override
        public void onProgress(Track track, long curBytes, long totalBytes) {

        }

        @Override
        public void onComplete(Track track) {
            if (currentTrack != null && currentTrack.equals(track)) {
                downloadButton.setImageResource(R.drawable.btn_downloaded_player);
            }
        }

        @Override
        public void onRemoved(Track track) {

        }

        @Override
        public void onStatusChanged(Track track, DownloadTask.DownloadStatus status) {

        }

        @Override
        public void onDataChanged() {

        }
    };

    /**
     * Creates and shows a new TimerDialog each time; no reference to it is kept.
     */
    private void showTimerDialog() {
        TimerDialog  clockTaskDialog = new TimerDialog(getContext());
        clockTaskDialog.show();
    }

    @Override
    public void onVisibilityAndResumeChanged(boolean isVisible, boolean isResume) {

    }
}

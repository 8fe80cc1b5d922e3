/*
 * Shows the player's sound ads as an image, a scrolling danmu banner, or both, and shows a seconds
 * countdown while the ad audio plays. The constructor registers a player ad-status listener and a
 * player-state listener, and their callbacks drive all of the ad state held in the boolean fields.
 * A main-thread Handler carries two delayed jobs: hiding the image after a timeout, and ticking
 * the countdown once a second. Callers pass in the views through the setters, then call requestAd,
 * and must call release to unregister the listeners and drop pending messages.
 */
package com.ximalaya.ting.android.aliyun.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.view.DanmuAdView;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.opensdk.ad.AdManager;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.util.Locale;

class SoundAdPresenter implements DanmuAdCallbacks.DanmuAdViewCallback {

    private static final String TAG = SoundAdPresenter.class.getSimpleName();
    private Advertis advertis;
    private DanmuAdView danmuAdView;
    private ImageView soundAdImageView;
    private boolean resumeSoundAd;
    private boolean adCompleted;
    private boolean danmuReady;
    private boolean logoLoaded;
    private boolean recorded;
    private boolean pendingDanmu;
    private boolean adStarted;
    private boolean imageLoaded;

    private View adCountdownContainer;
    private TextView adCountdownView;
    private long countdownMs;

    private Context context;
    private boolean adsLoaded;

    private View adContainerView;

    private DanmuAdCallbacks.DanmuAdChecker checker;

    /**
     * Receives the player's ad lifecycle; only the first ad of each delivered list is used.
     */
    private IXmAdsStatusListener adsStatusListener = new IXmAdsStatusListener() {
        @Override
        public void onStartGetAdsInfo() {
            Logger.i(TAG, "onStartGetAdsInfo");
        }

        @Override
        public void onGetAdsInfo(AdvertisList advertisList) {
            Logger.i(TAG, "onGetAdsInfo " + advertisList);
            if (advertisList != null && advertisList.getAdvertisList() != null && advertisList.getAdvertisList().size() > 0) {
                if (advertis != null) {
                    // Clears the previous ad's views and flags before the new ad replaces it.
                    resetAdState();
                }
                // showSoundAd clears this flag only when the host is active, so an inactive host
                // keeps it set for the delayed check in requestAd.
                adsLoaded = true;
                advertis = advertisList.getAdvertisList().get(0);
                showSoundAd();
            }
        }

        @Override
        public void onAdsStartBuffering() {
            Logger.i(TAG, "onAdsStartBuffering");
        }

        @Override
        public void onAdsStopBuffering() {
            Logger.i(TAG, "onAdsStopBuffering");
        }

        @Override
        public void onStartPlayAds(Advertis ad, int position) {
            adStarted = true;
            // Once the ad audio starts, the image must not vanish on the timeout; it is hidden on
            // completion instead.
            handler.removeMessages(1);
            if (ad != null && advertis != null) {
                advertis.setAdSoundTime(ad.getAdSoundTime());
            }
            // countdownMs is seeded only when it is not already running, so a repeated start does
            // not restart the count.
            if (advertis != null && countdownMs <= 0) {
                countdownMs = advertis.getAdSoundTime();
            }
            Logger.i(TAG, "onStartPlayAds");
            if (checker.isActive()) {
                showCountdown();
            }
            // Runs even when the host is inactive, so the tick keeps counting down with the text
            // left unchanged.
            updateCountdown();
        }

        @Override
        public void onCompletePlayAds() {
            Logger.i(TAG, "onCompletePlayAds");
            adCompleted = true;
            // Only an ad with audio that has actually started hides here; image-only ads rely on
            // the timeout message.
            if (hasSoundUrl() && adStarted) {
                hideAdImage();
                hideCountdown();
            }
        }

        @Override
        public void onError(int what, int extra) {
            Logger.i(TAG, "onError what: " + what + ", extra: " + extra);
        }
    };
    /**
     * Runs on the main looper so both messages may touch views. Message 1 is the image timeout and
     * message 2 is the countdown tick.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //广告图片超时隐藏
                    if (!resumeSoundAd) {
                        hideAdImage();
                    }
                    break;
                case 2:
                    //刷新倒计时
                    updateCountdown();
                    break;
            }
        }
    };

    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The throttle drops rapid repeat taps, and a tap does nothing once the ad has been
            // reset.
            if (ClickThrottle.getInstance().isClickAllowed(v) && advertis != null) {
                AdManager.handlerSoundAdClick(context, advertis);
            }
        }
    };

    private IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            onPlayStarted();
        }

        @Override
        public void onPlayPause() {
            onPlayPaused();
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

        @Override
        public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModelNew) {
            onSoundSwitched();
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
            return false;
        }
    };


    /**
     * Listeners registered here stay attached to the shared player manager until release is
     * called.
     */
    SoundAdPresenter(Context context, DanmuAdCallbacks.DanmuAdChecker checker) {
        this.context = context;
        XmPlayerManager.getInstance(context).addAdsStatusListener(adsStatusListener);
        XmPlayerManager.getInstance(context).addPlayerStatusListener(playerStatusListener);
        this.checker = checker;
    }


    @Override
    public void requestAd() {
        // After one second, shows an ad that arrived while the host was inactive, or a danmu left
        // pending by hideAdImage.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adsLoaded) {
                    showSoundAd();
                } else if (pendingDanmu) {
                    showDanmuAd();
                }
            }
        }, 1000);
        if (hasSoundUrl() && !adCompleted) {
            showCountdown();
        }
        XmPlayerManager.getInstance(context).requestSoundAd();
    }

    @Override
    public void release() {
        XmPlayerManager.getInstance(context).removeAdsStatusListener(adsStatusListener);
        XmPlayerManager.getInstance(context).removePlayerStatusListener(playerStatusListener);
        // Passing null removes every pending timeout and countdown message, so none fires after
        // release.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * When playback pauses on an image-only ad (type 0) whose image has loaded, re-shows the image
     * and records a view every time. The force flag bypasses the once-per-ad rule. resumeSoundAd
     * keeps the image up until playback starts again.
     */
    private void onPlayPaused() {
        if (checker.isActive() &&advertis != null && soundAdImageView != null &&
                advertis.getSoundType() == 0 && imageLoaded) {
            resumeSoundAd = true;
            if (soundAdImageView.getVisibility() != View.VISIBLE) {
                showAdImage();
                recordAdOnce(true);
            }
        }
        // Stops the countdown while paused; the next onStartPlayAds restarts the tick.
        handler.removeMessages(2);
    }

    private void onPlayStarted() {
        if (resumeSoundAd) {
            // On resume, hides the image re-shown on pause, unless a timeout is already pending or
            // ad audio is still playing.
            if (!handler.hasMessages(1)) {
                if(!XmPlayerManager.getInstance(context).isAdPlaying()){
                    hideAdImage();
                }
            }
        }
        resumeSoundAd = false;
    }

    private void onSoundSwitched() {
        resetAdState();
    }

    @Override
    public void setSoundAdImageView(ImageView imageView) {
        soundAdImageView = imageView;
        if (soundAdImageView != null) {
            soundAdImageView.setOnClickListener(adClickListener);
        }
    }

    @Override
    public void setDanmuAdView(DanmuAdView danmuAdView) {
        this.danmuAdView = danmuAdView;
        if (this.danmuAdView != null) {
            this.danmuAdView.setOnClickListener(adClickListener);
        }
    }

    @Override
    public void setCloseView(View adView) {
        adContainerView = adView;
        // The container must be non-null here. Tapping it hides the image, which may in turn show
        // the danmu for a type 5 ad.
        adContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAdImage();
            }
        });
    }

    @Override
    public void setCountdownViews(View adCountdownContainer, TextView adCountdownView) {
        this.adCountdownContainer = adCountdownContainer;
        this.adCountdownView = adCountdownView;
    }

    /**
     * Does nothing while the host is inactive, so adsLoaded stays set for the retry in requestAd.
     * Loads the image for types 0 and 5, and the logo and text for types 1 and 5.
     */
    private void showSoundAd() {
        if (!checker.isActive()) {
            return;
        }
        if (advertis != null) {
            adsLoaded = false;
            //类型 0: 图片, 1: 弹幕, 5: 图片加弹幕
            if (advertis.getSoundType() == 0 ||
                    advertis.getSoundType() == 5) {
                ImageManager.getInstance(context).displayImage(soundAdImageView, advertis.getImageUrl(), -1, new ImageManager.LoadListener() {
                    @Override
                    public void onBitmapLoaded(String imgUrl, Bitmap bitmap) {
                        imageLoaded = true;
                        showAdImage();
                        // Schedules the 5 second hide unless ad audio is mid-play. For example, an
                        // image-only ad with no sound URL hides 5 seconds after its bitmap loads.
                        if (!hasSoundUrl()||adCompleted ||  !adStarted) {
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 5000);
                        }
                        recordAd();
                    }
                });
            }
            if ((advertis.getSoundType() == 1 ||
                    advertis.getSoundType() == 5)) {
                // Type 1 has no image to wait for, so its danmu is ready at once. Type 5 becomes
                // ready only when the image is hidden.
                if (advertis.getSoundType() == 1) {
                    danmuReady = true;
                }
                if (danmuAdView != null) {
                    ImageManager.getInstance(context).displayImage(danmuAdView.getIconView(), advertis.getLogoUrl(), -1, new ImageManager.LoadListener() {
                        @Override
                        public void onBitmapLoaded(String imgUrl, Bitmap bitmap) {
                            logoLoaded = true;
                            // The danmu shows when both the logo is loaded and danmuReady is set;
                            // whichever of the two happens last triggers it.
                            if (danmuReady) {
                                showDanmuAd();
                            }
                        }
                    });
                    danmuAdView.setAdText(advertis.getName());
                    danmuAdView.setStyle(advertis.getIconStyle());
                }
            }
        }
    }

    /**
     * advertis is nulled before hideAdImage runs, so hiding skips the type 5 branch and no danmu
     * is shown for the outgoing ad.
     */
    private void resetAdState() {
        advertis = null;
        resumeSoundAd = false;
        adCompleted = false;
        danmuReady = false;
        logoLoaded = false;
        recorded = false;
        pendingDanmu = false;

        hideAdImage();
        if (soundAdImageView != null) {
            soundAdImageView.setImageDrawable(null);
        }

        hideDanmuAd();
        if (danmuAdView != null) {
            danmuAdView.reset();
        }

        hideCountdown();
        countdownMs = 0;
        adStarted = false;
        imageLoaded = false;
    }

    private void showAdImage() {
        if (soundAdImageView != null) {
            soundAdImageView.setVisibility(View.VISIBLE);
        }
        if (adContainerView != null) {
            adContainerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only while the image is visible, which makes repeated calls from the timeout, close tap
     * and completion harmless.
     */
    private void hideAdImage() {
        if (soundAdImageView != null && soundAdImageView.getVisibility() == View.VISIBLE) {
            handler.removeMessages(1);
            if (soundAdImageView != null) {
                soundAdImageView.setVisibility(View.INVISIBLE);
            }
            if (adContainerView != null) {
                adContainerView.setVisibility(View.INVISIBLE);
            }
            // For type 5, hiding the image is what hands over to the danmu. If the host is
            // inactive, the danmu is deferred through pendingDanmu to requestAd's runnable.
            if (advertis != null && advertis.getSoundType() == 5) {
                danmuReady = true;
                if (logoLoaded && danmuAdView != null && danmuAdView.getVisibility() != View.VISIBLE) {
                    if (checker.isActive()) {
                        showDanmuAd();
                    } else {
                        pendingDanmu = true;
                    }
                }
            }
        }
    }

    /**
     * recordAd counts at most one view per ad, so showing the danmu after the image already
     * recorded adds no second record.
     */
    private void showDanmuAd() {
        pendingDanmu = false;
        if (danmuAdView != null) {
            recordAd();
            danmuAdView.show();
        }
    }

    private void hideDanmuAd() {
        if (danmuAdView != null) {
            danmuAdView.hide();
        }
    }

    private void showCountdown() {
        if (adCountdownContainer != null) {
            adCountdownContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tick is removed only when a container was set; otherwise hiding leaves the countdown
     * messages running.
     */
    private void hideCountdown() {
        if (adCountdownContainer != null) {
            adCountdownContainer.setVisibility(View.INVISIBLE);
            handler.removeMessages(2);
        }
    }

    /**
     * Shows whole seconds, then decrements by 1000 ms and reschedules itself while the shown value
     * is not negative. For example, 3000 ms shows 3s, 2s, 1s and 0s; at -1000 ms the value is -1,
     * so the chain stops. Integer division truncates toward zero, so -500 ms still shows 0s once
     * more.
     */
    private void updateCountdown() {
        if (advertis != null) {
            long adTime = countdownMs / 1000;
            if (adTime >= 0) {
                if (checker.isActive() && adCountdownView != null) {
                    adCountdownView.setText(String.format(Locale.getDefault(), "%ds", adTime));
                }
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 1000);
            }
            countdownMs -= 1000;
        }
    }

    private boolean hasSoundUrl() {
        return advertis != null && !TextUtils.isEmpty(advertis.getSoundUrl());
    }

    private void recordAd() {
        recordAdOnce(false);
    }

    /**
     * The force flag records again even after a record was made; onPlayPaused uses it for each
     * re-shown image.
     */
    private void recordAdOnce(boolean force) {
        if (!recorded || force) {
            recorded = true;
            AdManager.adRecord(context, advertis);
        }
    }
}

/*
 * Declares the two callback contracts between a sound-ad presenter and the screen that hosts it.
 * One hands the presenter its ad views and drives requesting and releasing. The other lets the
 * presenter ask whether the host is active before it shows anything.
 */
package com.ximalaya.ting.android.aliyun.ad;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.view.DanmuAdView;

public interface DanmuAdCallbacks {

    /**
     * Calls the setters before requestAd, so shown ads have views to land in, and calls release
     * when the host goes away.
     */
    public static interface DanmuAdViewCallback {
        void setSoundAdImageView(ImageView soundAdImageView);

        void setDanmuAdView(DanmuAdView danmuAdView);

        void setCloseView(View adView);

        void setCountdownViews(View adCountdownContainer, TextView adCountdownView);

        void requestAd();

        void release();
    }

    public static interface DanmuAdChecker {
        boolean isActive();
    }

}

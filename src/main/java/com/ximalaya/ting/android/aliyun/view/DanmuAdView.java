package com.ximalaya.ting.android.aliyun.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One-line text ad (danmu) on the player page: an icon and the ad's text. It starts hidden;
 * SoundAdPresenter fills it, then shows or hides it.
 */
public class DanmuAdView extends LinearLayout {

    private ImageView iconView;
    private TextView adTextView;

    public DanmuAdView(Context context) {
        super(context);
        init(context);
    }

    public DanmuAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconView, new LayoutParams(size, size));
        adTextView = new TextView(context);
        adTextView.setSingleLine(true);
        adTextView.setTextColor(Color.WHITE);
        adTextView.setPadding(size / 3, 0, size / 3, 0);
        addView(adTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setStyle(0);
        setVisibility(View.GONE);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setAdText(String text) {
        adTextView.setText(text);
    }

    /**
     * The ad's icon style: 0 a dark bar, any other a light one.
     */
    public void setStyle(int style) {
        if (style == 0) {
            setBackgroundColor(Color.parseColor("#99000000"));
            adTextView.setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.parseColor("#E6FFFFFF"));
            adTextView.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Forgets the last ad: no icon, no text, default style.
     */
    public void reset() {
        iconView.setImageDrawable(null);
        adTextView.setText(null);
        setStyle(0);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

package com.ximalaya.ting.android.framework.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 使用固定滑动时长的Scroller
 */
public class FixedDurationScroller extends Scroller {
	// 滑动时间 ms
	private int duration = 800;

	public FixedDurationScroller(Context context, Interpolator interpolator){
		super(context, interpolator);
	}


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, duration);
    }
	
}

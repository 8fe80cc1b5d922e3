/*
 * A ViewPager that lets a chosen ancestor, such as a scroll view, keep or give up its right to
 * intercept touches while the pager is being dragged. On each intercept call it sends the ancestor
 * requestDisallowInterceptTouchEvent according to the gesture phase, then defers to ViewPager's
 * own interception. Any exception is caught, and the call then reports no interception.
 */
package com.ximalaya.ting.android.framework.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 在ScrollView中的横向滑动Viewpager，解决了滑动冲突
 */
public class ViewPagerInScroll extends ViewPager {

	/**
	 * ViewPagerInScroll构造函数。
	 * 
	 * @param context
	 * @param attrs
	 */
	public ViewPagerInScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * ViewPagerInScroll构造函数。
	 * 
	 * @param context
	 */
	public ViewPagerInScroll(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		// Exceptions from the parent-disallow logic or from ViewPager's interception are printed,
		// and the check is retried once, ignoring its result.
		try {
			if (null != disallowView) {
				// Directional mode releases the ancestor only when a move is more vertical than
				// horizontal, measured from the previous event.
				if (directional) {
					int x2 = (int) ev.getX();
					int y2 = (int) ev.getY();
					switch (ev.getAction()) {
					default:
						break;
					case MotionEvent.ACTION_DOWN:
						disallowView.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_MOVE:
						// lastX and lastY are updated on every event, DOWN included, so the deltas
						// cover only the latest step.
						int detX = x2 - lastX;
						int detY = y2 - lastY;

						if (Math.abs(detX) < Math.abs(detY)) {// 控件是横向滚动的，而且Y方向滑动距离大，就拦截事件
							disallowView
									.requestDisallowInterceptTouchEvent(false);
						}
						break;
					}
					lastX = x2;
					lastY = y2;
				} else {
					// Non-directional mode blocks the ancestor for the whole gesture and releases
					// it on UP or CANCEL.
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						disallowView.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_MOVE:
						disallowView.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_CANCEL:
						disallowView.requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_UP:
						disallowView.requestDisallowInterceptTouchEvent(false);
					}
				}
			}

			intercepted = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				super.onInterceptTouchEvent(ev);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return intercepted;
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
	}

	/**
	 * Choosing an ancestor always switches to non-directional mode.
	 */
	public void setDisallowInterceptTouchEventView(ViewGroup disallowView) {
		this.disallowView = disallowView;
		this.directional = false;
	}

	/**
	 * 所需要不拦截子View事件的父控件，一般是ScrollView
	 */
	private ViewGroup disallowView;
	/**
	 * 是否按横纵向滑动距离决定父控件是否拦截事件
	 */
	private boolean directional = false;
	private int lastX;
	private int lastY;

	private Context context;
}

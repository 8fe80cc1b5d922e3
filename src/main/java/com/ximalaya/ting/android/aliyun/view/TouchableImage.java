/*
 * Gives an ImageView a short gray press flash. On each touch-down it multiplies the current
 * drawable, which is the image or else the background, by gray, and 100 ms later clears the
 * filter. Every touch event is still passed on to ImageView afterwards, so clicks behave as usual.
 */
package com.ximalaya.ting.android.aliyun.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class TouchableImage extends ImageView {

	/**
	 * Weak, so the pending restore does not keep a drawable alive after it is replaced. A second
	 * press within 100 ms overwrites the reference, and both pending restores then act on the
	 * newest drawable.
	 */
	private WeakReference<Drawable> pressedDrawableRef;

	public TouchableImage(Context context) {
		super(context);
	}

	public TouchableImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchableImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Drawable getCurrDrawable() {
		Drawable drawable = getDrawable();
		if (drawable == null)
			drawable = getBackground();
		return drawable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			applyPressEffect();
		}
		return super.onTouchEvent(event);
	}

	private void restoreDrawable() {
		// Assigned in applyPressEffect before the restore is posted. Re-setting the image forces
		// the cleared drawable to redraw.
		Drawable drawable = pressedDrawableRef.get();
		if (drawable != null) {
			drawable.clearColorFilter();
			if (drawable == getDrawable())
				setImageDrawable(drawable);
		}
	}

	private void applyPressEffect() {
		final Drawable drawable = getCurrDrawable();
		if (drawable != null) {
			drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			// re-set the image drawable so the tinted version is redrawn; a background redraws itself
			if (drawable == getDrawable()) {
				setImageDrawable(null);
				setImageDrawable(drawable);
			}
			pressedDrawableRef = new WeakReference<Drawable>(drawable);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					restoreDrawable();
				}
			}, 100);
		}

	}

}

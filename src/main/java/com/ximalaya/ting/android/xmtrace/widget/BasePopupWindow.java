/*
 * A PopupWindow whose showAsDropDown(anchor, x, y, gravity) and showAtLocation overrides report
 * the window to PopupTracker.trackShown. The constructors only forward to PopupWindow. Subclasses
 * get this reporting without extra calls.
 */
package com.ximalaya.ting.android.xmtrace.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BasePopupWindow() {
        // Creates a window with no content view, zero width and height, and no focus.
        this(null, 0, 0);
    }

    public BasePopupWindow(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The window is reported only after super has shown it, so it is already visible when
        // reported.
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        PopupTracker.trackShown(this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        PopupTracker.trackShown(this);
    }
}

/*
 * Receives notice of each popup that BasePopupWindow shows; trackShown has an empty body.
 */
package com.ximalaya.ting.android.xmtrace.widget;

import android.widget.PopupWindow;

public class PopupTracker {
    public static void trackShown(PopupWindow window) {
    }
}

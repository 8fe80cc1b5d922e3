/*
 * Lets callers get the data object behind an adapter position.
 */
package com.ximalaya.ting.android.xmtrace.widget;

public interface ItemProvider {
    Object getItem(int position);
}

/*
 * Combines a RecyclerView adapter with ItemProvider, so subclasses must implement
 * getItem(position).
 */
package com.ximalaya.ting.android.xmtrace.widget;

import android.support.v7.widget.RecyclerView;

public abstract class ItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements ItemProvider {
}

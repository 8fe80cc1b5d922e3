/*
 * Shows tracks for batch download, each a TrackSelection with a selected flag and a pending flag.
 * checkAll and uncheckAll leave pending items alone, hasChecked skips them, and isAllChecked
 * treats them as satisfied. Pending rows are drawn with a grey title and a disabled checkbox
 * drawable. markSelectedDisabled turns the current selection into pending items. toggleItem flips
 * a single item and redraws only that row through the ListView given at construction, without
 * notifying the whole adapter.
 */
package com.ximalaya.ting.android.aliyun.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.model.TrackSelection;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 声音批量下载
 */
public class CheckableTrackAdapter extends ViewHolderAdapter<TrackSelection> {


    /**
     * Used only by refreshItemView to find the on-screen row view for a position.
     */
    private ListView listView;

    public CheckableTrackAdapter(Context activity, List<TrackSelection> list, ListView listView) {
        super(activity, list);
        this.listView = listView;
    }

    /**
     * Returns a new list of the items whose selected flag is true, in list order, whether pending
     * or not; it is empty when there are none.
     */
    public List<TrackSelection> getCheckedItems() {
        List<TrackSelection> list = new ArrayList<TrackSelection>();
        if (getCount() > 0) {
            for (TrackSelection item : getItems()) {
                if (item.selected) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Each selected item becomes pending and unselected, so it is greyed and skipped by later
     * checkAll and uncheckAll calls. notifyDataSetChanged runs even when the list is empty.
     */
    public void markSelectedDisabled() {
        if (getCount() > 0) {
            for (TrackSelection item : getItems()) {
                if (item.selected) {
                    item.pending = true;
                    item.selected = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setItemsAndNotify(List<TrackSelection> items) {
        // Stores the given list reference itself, so later changes to that list show in this
        // adapter.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only non-pending selected items count; an empty list gives false.
     */
    public boolean hasChecked() {
        if (getCount() > 0) {
            for (TrackSelection item : getItems()) {
                if (!item.pending && item.selected) {
                    return true;
                }
            }
        }

        return false;
    }

    // true when every selectable item is checked
    public boolean isAllChecked() {
        // An empty list gives false; a list where every item is pending gives true.
        if (getCount() > 0) {
            for (TrackSelection item : getItems()) {
                if (!item.pending && !item.selected) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Positions outside 0..getCount()-1 are ignored. The flip does not look at pending, and
     * isSelectable reports that flag separately.
     */
    public void toggleItem(int position) {
        if (position >= 0 && position < getCount()) {
            TrackSelection item = (TrackSelection) getItem(position);
            item.selected = !item.selected;

            refreshItemView(position);
        }
    }

    /**
     * Rows that are off screen are not touched here; they pick up the new state from
     * fillViewHolder the next time they are bound.
     */
    private void refreshItemView(int position) {
        if (position >= 0 && position < getCount()) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            if (position >= first && position <= last) {
                // The child index is the position minus the first visible position plus the header
                // count. For example, position 12 with first visible 10 and one header gives child
                // 3.
                View convertView = listView.getChildAt(position - first + listView.getHeaderViewsCount());
                // Passes the on-screen row view to the parent's handleItemClick.
                handleItemClick(convertView, position);
            }
        }
    }

    /**
     * Only non-pending items are checked. On an empty list nothing runs, not even
     * notifyDataSetChanged.
     */
    public void checkAll() {
        if (getCount() > 0) {
            for (TrackSelection item : getItems()) {
                if (!item.pending) {
                    item.selected = true;
                }
            }
            Logger.e("cf","-----checkAll");
            notifyDataSetChanged();
        }
    }

    /**
     * Mirrors checkAll: pending items keep their selected flag.
     */
    public void uncheckAll() {
        if (getCount() > 0) {
            for (TrackSelection item : getItems()) {
                if (!item.pending) {
                    item.selected = false;
                }
            }
            Logger.e("cf","----un----checkAll");

            notifyDataSetChanged();
        }
    }

    /**
     * Returns false for out-of-range positions and for pending items.
     */
    public boolean isSelectable(int position) {
        if (position >= 0 && position < getCount()) {
            TrackSelection item = (TrackSelection) getItem(position);
            return !item.pending;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_album_batch_action;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        CheckHolder holder = new CheckHolder();
        holder.titleView =  (TextView) view.findViewById(R.id.title);
        holder.sizeView =  (TextView) view.findViewById(R.id.size);
        holder.checkBox =  (CheckBox) view.findViewById(R.id.checkbox);
        return holder;
    }
    @Override
    public void onItemClick(View view, TrackSelection item, int position, ViewHolder holder) {
    }

    @Override
    public void fillViewHolder(ViewHolder viewHolder, TrackSelection item, int position) {
        CheckHolder holder = (CheckHolder) viewHolder;
        holder.titleView.setText(item.getTrack().getTrackTitle());
        // The size text is the formatted download size followed by "M".
        holder.sizeView.setText(String.format("%sM", FileSizeFormatter.formatSize((double)item.getTrack().getDownloadSize())));
        if (item.pending) {
            holder.titleView.setTextColor(Color.parseColor("#b2bac8"));
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_disable);
        } else {
            holder.titleView.setTextColor(Color.parseColor("#394257"));
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_bg);
        }
        // The checked state always follows selected, including for pending rows.
        holder.checkBox.setChecked(item.selected);
    }


    public class CheckHolder extends ViewHolder {
        TextView titleView;
        TextView sizeView;
        CheckBox checkBox;
    }
}

/*
 * Lists at most two storage locations for a selection dialog. Row 0 is the default storage with
 * its free and total space, and row 1 is the extension card with its space. Each row shows its
 * path, and a check mark marks the row whose index equals the saved "store_position_setting".
 */
package com.ximalaya.ting.android.aliyun.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class StorageAdapter extends BaseAdapter {

    private static final String TAG = StorageAdapter.class.getSimpleName();
    private ArrayList<String> storagePaths;
    private Context context;

    public StorageAdapter(Context context) {
        this.context = context;
        // Takes the path list from StorageUtil once, when the adapter is created.
        storagePaths = StorageUtil.getStoragePaths();
        Logger.e("cf",""+storagePaths.size());
    }

    @Override
    public int getCount() {
        // The list is capped at two rows; for example, three paths still give 2.
        return storagePaths.size()<=2 ? storagePaths.size():2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StorageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_select, parent, false);
            holder = new StorageViewHolder();
            holder.border = convertView.findViewById(R.id.border);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.titleInfo = (TextView) convertView.findViewById(R.id.title_info);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_cheched);
            convertView.setTag(holder);
        } else {
            holder = (StorageViewHolder) convertView.getTag();
        }

        if (storagePaths.size() > 0) {
            final String path = storagePaths.get(position);
            String title = null;
            if (position == 0) {
                // An empty first path gets a plain title without sizes. If reading sizes throws,
                // the error is logged and the title stays null.
                if (!path.isEmpty()) {
                    try {
                        title = "默认存储卡(可用" + StorageUtil.formatSize(StorageUtil.getEmulatedAvailableBytes(), false) + "/共" + StorageUtil.formatSize(StorageUtil.getEmulatedTotalBytes(), false)+")";
                    } catch (Exception e) {
                        Logger.e(TAG, "", e);
                    }
                } else {
                    title = "默认存储卡";
                }
                // The border is visible on row 0 and INVISIBLE on row 1, which hides it but keeps
                // its layout space.
                holder.border.setVisibility(View.VISIBLE);
            }

            if (position == 1) {
                try {
                    // Row 1 always reports the extension card's sizes; a failure is logged and
                    // leaves the title null.
                    title = "扩展存储卡(可用" + StorageUtil.formatSize(StorageUtil.getSdCardAvailableBytes(), false) + "/共" + StorageUtil.formatSize(StorageUtil.getSdCardTotalBytes(), false) + ")";
                } catch (Exception e) {
                    Logger.e(TAG, "", e);
                }
                holder.border.setVisibility(View.INVISIBLE);
            }

            holder.title.setText(title);
            holder.titleInfo.setText(path);

            // The saved index is read on every bind, so redrawing the list moves the check mark to
            // the current choice.
            if (position == SharedPreferencesUtil.getInstance(context).getInt("store_position_setting", 0)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }


        }
        return convertView;
    }

    public static class StorageViewHolder {
        View border;
        TextView title;
        TextView titleInfo;
        ImageView checkIcon;
    }
}

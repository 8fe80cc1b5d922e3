/*
 * Lists timer options from the time_switch_list string array and checks the saved choice. Type
 * "radio" drops the last entry and reads "time_radio_setting"; any other type shows every entry
 * and reads "time_switch_setting". Both default to row 0.
 */
package com.ximalaya.ting.android.aliyun.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

public class TimeSwitchAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    private String type;

    public TimeSwitchAdapter(Context context,String type) {
        this.context = context;
        this.type = type;
        items = context.getResources().getStringArray(R.array.time_switch_list);
    }

    @Override
    public int getCount() {
        // For example, six array entries give 5 rows for "radio" and 6 otherwise.
        return type.equals("radio")?items.length-1:items.length;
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
        TimeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timer, parent, false);
            // The 52dp row height is set only when a row is inflated; recycled rows keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(context, 52f)));
            holder = new TimeViewHolder();
            holder.border = convertView.findViewById(R.id.border);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_cheched);
            convertView.setTag(holder);
        } else {
            holder = (TimeViewHolder) convertView.getTag();
        }


        // Read on every bind, so redrawing the list after a new value is saved moves the check
        // mark.
        int checkPosition = type.equals("radio")? SharedPreferencesUtil.getInstance(context).getInt("time_radio_setting",0) : SharedPreferencesUtil.getInstance(context).getInt("time_switch_setting", 0);
        if (checkPosition == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        holder.title.setText(items[position]);

        return convertView;
    }

    public static class TimeViewHolder {
        View border;
        TextView title;
        ImageView checkIcon;
    }
}

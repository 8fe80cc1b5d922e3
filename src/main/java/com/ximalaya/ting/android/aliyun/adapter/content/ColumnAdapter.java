/*
 * Adapts a mixed list of String section titles and Column entries. getItemViewType splits them
 * into two view types, getHeaderView turns a String into a title header, and bindViewHolder fills
 * the album row layout from a Column. Columns are drawn with the small cover, a foot note in the
 * first info slot and a left icon chosen by content type.
 */
package com.ximalaya.ting.android.aliyun.adapter.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.column.Column;

import java.util.List;

public class ColumnAdapter extends com.ximalaya.ting.android.aliyun.adapter.AlbumAdapter {

    public ColumnAdapter(Context context, List<Object> list, BaseFragment host) {
        super(context, list, host);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getItem(position);
        // Column items report type 1 and everything else reports type 0, which matches the two
        // types declared by getViewTypeCount.
        return data instanceof Column ? 1 : 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A fresh header is inflated on every call, with convertView unused, and its more button
        // is hidden.
        View view = inflater.inflate(R.layout.view_list_header, parent, false);
        view.findViewById(R.id.btn_more).setVisibility(View.GONE);
        Object data = getItem(position);
        // Only String items set the title; for any other data the layout's default title text
        // stays.
        if (data instanceof String) {
            ((TextView) view.findViewById(R.id.title_tv)).setText((String) data);
        }
        view.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    protected void bindViewHolder(AlbumViewHolder holder, Object item, int position) {
        // The cast requires every item that reaches here to be a Column.
        Column column = (Column) item;
        ImageManager.getInstance(context).displayImage(host, holder.cover,
                column.getCoverUrlSmall(), R.drawable.bg_cover);
        holder.title.setText(column.getColumnTitle() == null ? "" : column.getColumnTitle());
        holder.subtitle.setText(column.getColumnSubTitle());
        holder.info1.setVisibility(View.VISIBLE);
        // info2 is hidden because the foot note alone fills info1.
        holder.info2.setVisibility(View.GONE);
        holder.info1.setText(column.getColumnFootNote());
        holder.actionIcon.setVisibility(View.VISIBLE);
        // Both branches set the left drawable, so a reused row never keeps the icon of a Column
        // with another content type. Type 2 gets album_collect_count and any other value gets
        // finding_album_img.
        if (column.getColumnContentType() == 2) {
            holder.info1.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.album_collect_count),null, null, null);
        } else {
            holder.info1.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.finding_album_img), null, null, null);
        }
    }
}

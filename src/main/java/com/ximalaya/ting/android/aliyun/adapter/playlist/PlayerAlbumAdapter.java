/*
 * Draws albums and String section headers in a light-on-dark style, overriding the colors and
 * backgrounds of the base album row on each bind. bindViewHolder reads each album's collected
 * state from AlbumCollectManager to pick the action icon. updateCollectIcon swaps that icon, shows
 * a toast and calls notifyDataSetChanged after the collect state changes. Header items must be
 * Strings and album items must be Albums, and getViewTypeCount declares two view types.
 */
package com.ximalaya.ting.android.aliyun.adapter.playlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.adapter.AlbumAdapter;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.framework.support.AlbumCollectManager;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

public class PlayerAlbumAdapter extends AlbumAdapter {

    public PlayerAlbumAdapter(Context context, List<Object> list, BaseFragment host) {
        super(context, list, host);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A header view is inflated only when none is passed in for reuse. The transparent
        // background is set once, at inflation, while text, color and drawables are reset on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_play_list_header, parent, false);
            convertView.setBackgroundResource(R.color.transparent);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.title_tv);
        // The cast makes any header item that is not a String throw ClassCastException.
        textView.setText((String) getItem(position));
        textView.setTextColor(Color.parseColor("#ffffff"));
        // Clears every compound drawable that the header layout may carry.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        return convertView;
    }

    @Override
    protected void bindViewHolder(AlbumViewHolder holder, Object item, int position) {
        Album album = (Album) item;
        // Tags the action icon with the album, position and holder before anything else is bound.
        setHolderTags(holder.actionIcon, album, position, holder);
        // Colors are applied again on every bind, so they always override the base row's own
        // styling in this darker list.
        holder.itemView.setBackgroundColor(Color.parseColor("#19ffffff"));
        holder.border.setBackgroundResource(R.drawable.bg_item_seletor_transparent);
        holder.title.setTextColor(Color.parseColor("#ffffff"));
        holder.info1.setTextColor(Color.parseColor("#80ffffff"));
        holder.info2.setTextColor(Color.parseColor("#80ffffff"));
        holder.subtitle.setTextColor(Color.parseColor("#80ffffff"));

        holder.title.setText(album.getAlbumTitle() == null ? "" : album.getAlbumTitle());
        ImageManager.getInstance(context).displayImage(host, holder.cover,
                album.getCoverUrlMiddle(), R.drawable.bg_cover);
        holder.info1.setText(FileSizeFormatter.formatCount(album.getPlayCount()));
        // Unlike the plain album list, the track count goes through formatCount before the suffix
        // is added.
        holder.info2.setText(String.format("%s集", FileSizeFormatter.formatCount(album.getIncludeTrackCount())));
        holder.subtitle.setText(album.getAlbumIntro() == null ? "" : album.getAlbumIntro());
        // A null lookup by album id means the album is not collected and gets the collect icon;
        // any stored album gets the collected icon.
        if (AlbumCollectManager.getInstance(context).getAlbumById(album.getId()) == null) {
            holder.actionIcon.setImageResource(R.drawable.btn_collect_player);
        } else {
            holder.actionIcon.setImageResource(R.drawable.btn_collected_player);
        }
        holder.actionIcon.setVisibility(View.VISIBLE);
        holder.actionLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateCollectIcon(View view, boolean selected) {
        // The collect event is logged before the icon changes, whichever way the toggle went.
        CommonUtils.trackEvent(context, "player_album_collect");
        if (selected) {
            ((ImageView)view).setImageResource(R.drawable.btn_collected_player);
            host.showToast("收藏成功");
        } else {
            ((ImageView)view).setImageResource(R.drawable.btn_collect_player);
            host.showToast("已取消收藏");
        }
        // Rebinding every row makes bindViewHolder read AlbumCollectManager again, so the icon in
        // each visible row follows the stored state.
        notifyDataSetChanged();
    }
}

/*
 * Binds Album items into the album row layout of its AlbumAdapter base, filling cover, title,
 * intro, play count and track count, and gives no header view. All row state comes from the Album
 * passed to bindViewHolder, and nothing is kept between calls.
 */
package com.ximalaya.ting.android.aliyun.adapter.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;
import java.util.Locale;

public class AlbumListAdapter extends com.ximalaya.ting.android.aliyun.adapter.AlbumAdapter {

    public AlbumListAdapter(Context context, List<Object> list, BaseFragment host) {
        super(context, list, host);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Returns null for every position, so this adapter never supplies a header row.
        return null;
    }

    @Override
    protected void bindViewHolder(AlbumViewHolder holder, Object item, int position) {
        // The cast assumes every bound item is an Album; any other type throws ClassCastException.
        Album album = (Album) item;
        ImageManager.getInstance(context).displayImage(host, holder.cover,
                album.getCoverUrlLarge(), R.drawable.bg_cover);
        holder.title.setText(album.getAlbumTitle() == null ? "" : album.getAlbumTitle());
        holder.subtitle.setText(album.getAlbumIntro() == null ? "" : album.getAlbumIntro());
        // Both info fields and the action icon are made visible on every bind, so a reused row
        // never keeps a hidden state from an earlier bind.
        holder.info1.setVisibility(View.VISIBLE);
        holder.info1.setText(FileSizeFormatter.formatCount(album.getPlayCount()));
        holder.info2.setVisibility(View.VISIBLE);
        // The track count is printed with %d under the default locale, so 12 tracks gives "12集".
        holder.info2.setText(String.format(Locale.getDefault(), "%d集", album.getIncludeTrackCount()));
        holder.actionIcon.setVisibility(View.VISIBLE);
    }
}

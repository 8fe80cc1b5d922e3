/*
 * Binds Album items into the inherited album row holder and supplies no header view. The row shows
 * the title, the middle-size cover, the play count, the track count and the intro.
 */
package com.ximalaya.ting.android.aliyun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

public class AlbumAdapter2 extends AlbumAdapter {

    public AlbumAdapter2(Context context, List<Object> data, BaseFragment fragment) {
        super(context, data, fragment);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    protected void bindViewHolder(AlbumAdapter.AlbumViewHolder holder, Object item, int position) {
        // Every item passed here must be an Album, because the cast fails on any other type.
        Album album = (Album) item;

        // A null title or intro is shown as an empty string rather than passed to setText.
        holder.title.setText(album.getAlbumTitle() == null ? "" : album.getAlbumTitle());
        ImageManager.getInstance(context).displayImage(host, holder.cover, album.getCoverUrlMiddle(), R.drawable.bg_cover);
        holder.info1.setText(FileSizeFormatter.formatCount(album.getPlayCount()));
        // The formatted track count is followed by the character 集.
        holder.info2.setText(String.format("%s集", FileSizeFormatter.formatCount(album.getIncludeTrackCount())));
        holder.subtitle.setText(album.getAlbumIntro() == null ? "" : album.getAlbumIntro());

    }
}

/*
 * Holds references to the child views of one album row, so they are looked up once with
 * findViewById and then reused; from builds such a holder from an inflated row.
 */
package com.ximalaya.ting.android.aliyun.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.huawei.R;

public class AlbumViewHolder {
    public View root;
    public ImageView cover;
    public TextView name;
    public TextView desc;
    public ImageView playIcon;
    public ImageView paidFlag;
    public ImageView albumComplete;

    public static AlbumViewHolder from (View root) {
        AlbumViewHolder vh = new AlbumViewHolder();
        // A layout that lacks any of these ids leaves the matching field null, since findViewById
        // returns null for an absent id.
        vh.albumComplete = (ImageView) root.findViewById(R.id.album_complete);
        vh.cover = (ImageView) root.findViewById(R.id.cover);
        vh.name = (TextView) root.findViewById(R.id.name);
        vh.desc = (TextView) root.findViewById(R.id.desc);
        vh.playIcon = (ImageView) root.findViewById(R.id.ic_play);
        vh.root = root;
        vh.paidFlag = (ImageView) root.findViewById(R.id.iv_paid_flag);
        return vh;
    }
}

/*
 * Binds each list entry, read as an Album, into the parent adapter's AlbumViewHolder. It sets the
 * cover, title and intro, then shows one of two blocks: a price block for paid albums, or play
 * count and track count for free ones. Every row also gets a collect icon, whose image depends on
 * whether AlbumCollectManager already holds the album's id.
 */
package com.ximalaya.ting.android.aliyun.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.AlbumCollectManager;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.aliyun.model.AliyunCredentials;
import com.ximalaya.ting.android.aliyun.pay.AlbumPrices;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.pay.AlbumPriceTypeDetail;

import java.util.List;

public class AlbumAdapter extends com.ximalaya.ting.android.aliyun.adapter.AlbumAdapter {

    /**
     * Passes everything to the parent adapter, which owns the list, context and host fragment used
     * in binding.
     */
    public AlbumAdapter(Context activity, List<Object> list,BaseFragment baseFragment) {
        super(activity,list,baseFragment);

     }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        // Returns null for every position, so this adapter supplies no header view.
        return null;
    }

    @Override
    protected void bindViewHolder(AlbumViewHolder holder, Object object, int position) {
        // Every list entry must be an Album; any other type throws ClassCastException here.
        Album item = (Album) object;
        ImageManager.getInstance(context).displayImage(host, holder.cover, item.getCoverUrlMiddle(), R.drawable.bg_cover);
        holder.title.setText(item.getAlbumTitle() == null ? "" : item.getAlbumTitle());
        holder.subtitle.setText(item.getAlbumIntro() == null ? "" : item.getAlbumIntro());
        // The paid flag picks which block is shown; the other is made INVISIBLE rather than GONE,
        // so it still takes up its space.
        if (item.isPaid()) {
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.INVISIBLE);
            List<AlbumPriceTypeDetail> details = item.getPriceTypeInfos();
            // Only the first price type is shown. With a null or empty list both price texts are
            // cleared.
            if (details != null && details.size() > 0) {
                AlbumPriceTypeDetail detail = details.get(0);
                // The discount text is read from getAccessKeyId and the original price text from
                // getAccessKeySecret of the object built for the first price type.
                AliyunCredentials aliyunCredentials = AlbumPrices.buildPriceText(detail);
                holder.discountPrice.setText(aliyunCredentials.getAccessKeyId());
                holder.originalPrice.setText(aliyunCredentials.getAccessKeySecret());
            } else {
                holder.discountPrice.setText("");
                holder.originalPrice.setText("");
            }
        } else {
            holder.priceLayout.setVisibility(View.INVISIBLE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            // A play count of zero or less hides info1 with GONE, so it takes up no space.
            if (item.getPlayCount() > 0) {
                holder.info1.setVisibility(View.VISIBLE);
                holder.info1.setText(FileSizeFormatter.formatCount(item.getPlayCount()));
            } else {
                holder.info1.setVisibility(View.GONE);
            }
            // The formatted track count is followed by the suffix 集.
            holder.info2.setText(String.format("%s集", FileSizeFormatter.formatCount(item.getIncludeTrackCount())));

        }
        holder.actionIcon.setVisibility(View.VISIBLE);
        // A null lookup by album id means the album is not collected, so the uncollected icon is
        // shown.
        if (AlbumCollectManager.getInstance(context).getAlbumById(item.getId()) == null) {
            holder.actionIcon.setImageResource(R.drawable.btn_collect);
        } else {
            holder.actionIcon.setImageResource(R.drawable.btn_collected);
        }
        // Hands the action icon, item, position and holder to the parent's setHolderTags on every
        // bind.
        setHolderTags(holder.actionIcon, item, position, holder);
    }


}

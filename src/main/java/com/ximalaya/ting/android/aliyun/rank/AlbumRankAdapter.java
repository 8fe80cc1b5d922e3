/*
 * Binds one row of an album ranking list: cover, title and intro, then either a price block for
 * paid albums or play and track counts for free ones, and a 1-based rank number. It reuses
 * AlbumAdapter's holder and plumbing, supplying its own row layout and no header view. Rows are
 * recycled, so every branch sets each view it touches. Without that, a row that last showed a paid
 * album would keep its price when it shows a free one.
 */
package com.ximalaya.ting.android.aliyun.rank;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.adapter.AlbumAdapter;
import com.ximalaya.ting.android.aliyun.model.AliyunCredentials;
import com.ximalaya.ting.android.aliyun.pay.AlbumPrices;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.pay.AlbumPriceTypeDetail;

import java.util.List;
import java.util.Locale;

public class AlbumRankAdapter extends AlbumAdapter {

    public AlbumRankAdapter(Context context, List<Object> data, BaseFragment fragment) {
        super(context, data, fragment);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // No header view is supplied for any position.
        return null;
    }

    @Override
    protected void bindViewHolder(AlbumViewHolder holder, Object item, int position) {
        Album album = (Album) item;
        ImageManager.getInstance(context).displayImage(host, holder.cover, album.getCoverUrlMiddle(), R.drawable.bg_cover);
        holder.title.setText(album.getAlbumTitle() == null ? "" : album.getAlbumTitle());
        holder.subtitle.setText(album.getAlbumIntro() == null ? "" : album.getAlbumIntro());

        // Paid albums hide the info block with INVISIBLE rather than GONE, so the block still
        // takes its space in the layout while the price block is shown.
        if(album.isPaid()) {
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.INVISIBLE);
            List<AlbumPriceTypeDetail> priceTypeDetailList = album.getPriceTypeInfos();
            // Only the first price type is shown. With no price types, both price texts are
            // cleared.
            if(priceTypeDetailList != null && priceTypeDetailList.size() > 0) {
                // AlbumPrices packs both price strings into one AliyunCredentials value: the
                // discount text is read from getAccessKeyId and the original price text from
                // getAccessKeySecret.
                AliyunCredentials price = AlbumPrices.buildPriceText(priceTypeDetailList.get(0));
                holder.discountPrice.setText(price.getAccessKeyId());
                holder.originalPrice.setText(price.getAccessKeySecret());
            } else {
                holder.discountPrice.setText("");
                holder.originalPrice.setText("");
            }
        } else {
            holder.priceLayout.setVisibility(View.INVISIBLE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            // A play count of zero hides info1 entirely (GONE) instead of showing a zero count.
            if(album.getPlayCount() > 0) {
                holder.info1.setVisibility(View.VISIBLE);
                holder.info1.setText(FileSizeFormatter.formatCount(album.getPlayCount()));
            } else {
                holder.info1.setVisibility(View.GONE);
            }
            holder.info2.setText(String.format("%s集", FileSizeFormatter.formatCount(album.getIncludeTrackCount())));
        }
        // position is 0-based, so the first row gets rank 1.
        setRankNumber(holder.rankNum, position + 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_album_rank_album;
    }

    /**
     * The top three ranks each get their own text color, and every rank above 3 shares one.
     * Callers pass position + 1, so rank is at least 1 and some branch always applies. Setting the
     * color on every bind matters: without it, a recycled row that was rank 1 would keep that
     * color at rank 10.
     */
    private void setRankNumber(TextView tipsView, int rank) {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(String.format(Locale.getDefault(), "%d", rank));
        if (rank == 1) {
            tipsView.setTextColor(Color.parseColor("#F86442"));
        } else if (rank == 2) {
            tipsView.setTextColor(Color.parseColor("#f79100"));
        } else if (rank == 3) {
            tipsView.setTextColor(Color.parseColor("#9ebc0c"));
        } else if(rank > 3) {
            tipsView.setTextColor(Color.parseColor("#999999"));
        }
    }
}

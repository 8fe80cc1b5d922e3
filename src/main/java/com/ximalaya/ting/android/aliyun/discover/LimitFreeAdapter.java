/*
 * Adapter for the horizontal strip of limit-free album cards that LimitFreeView fills. setActivity
 * supplies the marketing activity whose start and end times decide what the listen-now button
 * does. setAlbums swaps in the album list and redraws. Each card shows a title, a cover, a
 * struck-through original price and a paid flag for paid albums. Tapping the card opens the album
 * detail. Tapping listen-now opens it only inside the activity window and otherwise shows a toast.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.model.AliyunCredentials;
import com.ximalaya.ting.android.aliyun.pay.AlbumPrices;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DateUtil;
import com.ximalaya.ting.android.framework.util2.ToastUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.ActivityModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.pay.AlbumPriceTypeDetail;
import com.ximalaya.ting.android.xmtrace.widget.ItemAdapter;

import java.util.List;

public class LimitFreeAdapter extends ItemAdapter {
    private Context context;
    private List<Album> albums;
    /**
     * Null until setActivity is called; while null, taps on listen-now do nothing.
     */
    private ActivityModel activity;
    private BaseFragment host;

    public LimitFreeAdapter(BaseFragment host, Context context) {
        this.context = context;
        this.host = host;
    }

    public void setActivity(ActivityModel activity) {
        this.activity = activity;
    }

    public void setAlbums(List<Album> albums) {
        // The given list is stored as it is and the whole adapter is redrawn.
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(final int position) {
        // Returns null for a null list or an index out of range, which the instanceof check in
        // onBindViewHolder turns into a skipped bind.
        return (albums == null || position < 0 || position >= albums.size()) ? null : albums.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new AlbumViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_limit_free, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof AlbumViewHolder && getItem(i) instanceof Album) {
            final AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
            final Album album = (Album)getItem(i);
            holder.titleView.setText(album.getAlbumTitle());
            ImageManager.getInstance(context).displayImage(holder.coverView,album.getCoverUrlMiddle(),R.drawable.bg_cover);
            // Holders are recycled, so the price is cleared first; otherwise a free album could
            // show the price of the album previously bound to this holder.
            holder.priceView.setText("");
            if (album.isPaid()) {
                List<AlbumPriceTypeDetail> prices = album.getPriceTypeInfos();
                // Only the first price type is shown, and a paid album with no price types shows
                // no price.
                if (prices != null && prices.size() > 0) {
                    // The formatted price text comes back through the returned object's
                    // getAccessKeySecret and is prefixed with 原价.
                    AliyunCredentials aliyunCredentials = AlbumPrices.buildPriceText(prices.get(0), true);
                    SpannableString spannableString = new SpannableString(String.format("原价:%s", aliyunCredentials.getAccessKeySecret()));
                    // The strikethrough covers the whole string, prefix included.
                    spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.priceView.setText(spannableString);
                }
            }
            holder.listenNowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.getInstance().isClickAllowed(v)) {
                        if (activity != null) {
                            // Before getStartAt the toast shows the remaining time, for example
                            // 90000 ms when the start is 90 seconds away. After getEndAt it shows
                            // that the activity has ended. At either boundary or in between, it
                            // opens the album detail.
                            long now = System.currentTimeMillis();
                            if (now < activity.getStartAt()) {
                                ToastUtil.showToast(String.format("%s后可免费收听", DateUtil.formatRemaining(activity.getStartAt() - now, false)));
                            } else if (now > activity.getEndAt()) {
                                ToastUtil.showToast("抱歉，活动已结束~");
                            } else {
                                host.addMainFragment(AlbumDetailFragment.newInstance(album));
                            }
                        }
                    }
                }
            });
            // INVISIBLE rather than GONE keeps the flag's space in the layout, so free and paid
            // cards line up.
            holder.paidFlagView.setVisibility(album.isPaid() ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.getInstance().isClickAllowed(v)) {
                        host.addMainFragment(AlbumDetailFragment.newInstance(album));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * Looks up the card's views once per holder so that binding only sets their content.
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView priceView;
        TextView listenNowView;
        ImageView paidFlagView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.album_cover);
            titleView = (TextView) itemView.findViewById(R.id.album_title);
            priceView = (TextView) itemView.findViewById(R.id.album_price);
            listenNowView = (TextView) itemView.findViewById(R.id.listen_now);
            paidFlagView = (ImageView) itemView.findViewById(R.id.iv_paid_flag);
        }
    }
}

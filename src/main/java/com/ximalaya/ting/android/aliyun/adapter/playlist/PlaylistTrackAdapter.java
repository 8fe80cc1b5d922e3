/*
 * Lists playlist tracks. Each row shows a title, a lock or a download button, and a free flag or a
 * price for paid tracks. fillViewHolder builds the row state from the Track, TrackDownloadHelper
 * and PlaybackHelper, and onItemClick handles taps on the download button tagged through
 * setHolderTags. The price comes from setPrice, which stores one mode and one amount for the whole
 * adapter.
 */
package com.ximalaya.ting.android.aliyun.adapter.playlist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.aliyun.helper.TrackDownloadHelper;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.List;
import java.util.Locale;

public class PlaylistTrackAdapter extends ViewHolderAdapter<Track> {

    /**
     * Starts at -1, so no price appears until setPrice supplies mode 1.
     */
    private int priceMode = -1;
    private double price;

    public PlaylistTrackAdapter(Context context, List<Track> list) {
        super(context, list);
    }

    @Override
    public void onItemClick(View view, Track track, int position, ViewHolder holder) {
        // Repeated taps that ClickThrottle rejects are dropped before the network check.
        if (!ClickThrottle.getInstance().isClickAllowed(view)) {
            return;
        }
        // With no network a toast is shown and nothing else happens, so no download is attempted.
        if (NetworkType.getNetWorkType(context) == NetworkType.NetWorkType.NETWORKTYPE_INVALID) {
            Toast.makeText(context, "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (track != null && view.getId() == R.id.btn_download) {
            // If downloadTrack returns false, the button is left as it was.
            if (!TrackDownloadHelper.downloadTrack(track)) {
                return;
            }
            ((PlaylistViewHolder)holder).downloadButton.setImageResource(R.drawable.btn_downloaded_playlist);
            ((PlaylistViewHolder)holder).downloadButton.setEnabled(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_playlist;
    }

    @Override
    public ViewHolder createViewHolder(View convertView) {
        // Each view is looked up once per inflated row, so fillViewHolder can reuse the holder's
        // references.
        PlaylistViewHolder holder = new PlaylistViewHolder();
        holder.downloadButton = (ImageView) convertView.findViewById(R.id.btn_download);
        holder.downloadLabel = convertView.findViewById(R.id.download_label);
        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        holder.borderView = convertView.findViewById(R.id.border);
        holder.flagView = (TextView) convertView.findViewById(R.id.tv_flag);
        holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
        holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_lock);
        return holder;
    }

    @Override
    public void fillViewHolder(ViewHolder viewHolder, Track track, int position) {
        PlaylistViewHolder holder = (PlaylistViewHolder) viewHolder;
        if (holder != null) {
            // A track is locked only when it is paid, not authorized, not free and not a trailer.
            // Its download button then becomes INVISIBLE and still keeps its space in the row.
            if (track.isPaid() && !track.isAuthorized() && !track.isFree() && !track.isTrailer()) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.INVISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.INVISIBLE);
                holder.downloadButton.setVisibility(View.VISIBLE);

                // Both branches set the enabled state and the image, because a reused row may have
                // been locked or queued before.
                if (TrackDownloadHelper.isAddedToDownload(track)) {
                    holder.downloadButton.setImageResource(R.drawable.btn_downloaded_playlist);
                    holder.downloadButton.setEnabled(false);
                } else {
                    holder.downloadButton.setEnabled(true);
                    holder.downloadButton.setImageResource(R.drawable.btn_download_playlist);
                }
            }
            // The price and the flag are hidden first, so each bind turns on only what this track
            // needs.
            holder.priceView.setVisibility(View.GONE);
            holder.flagView.setVisibility(View.GONE);
            if (track.isPaid() && !track.isAuthorized()) {
                if (track.isFree() || track.isTrailer()) {
                    holder.flagView.setVisibility(View.VISIBLE);
                } else if (priceMode == 1) {
                    // One adapter-wide price is shown on every locked track; for example, a price
                    // of 3.5 prints ¥3.50 with two decimals.
                    String priceText = String.format(Locale.getDefault(), "¥%.2f", price);
                    holder.priceView.setText(priceText);
                    holder.priceView.setVisibility(View.VISIBLE);
                }
            }
            holder.titleView.setText(track.getTrackTitle());
            // Hides the divider on the last row only; for example, with 5 tracks, position 4 gives
            // 4 + 1 == 5.
            holder.borderView.setVisibility(position + 1 == getCount() ? View.GONE : View.VISIBLE);

            // The current track's title gets the highlight color, and every other title is white.
            if (PlaybackHelper.isCurrentTrack(context, track)) {
                holder.titleView.setTextColor(Color.parseColor("#f86442"));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
            }
            setHolderTags(holder.downloadButton, track, position, holder);
            // This must follow the visibility logic above so the label matches the button,
            // including INVISIBLE on locked rows.
            holder.downloadLabel.setVisibility(holder.downloadButton.getVisibility());
        }
    }

    /**
     * Holds the row's views, found once in createViewHolder.
     */
    private static class PlaylistViewHolder extends ViewHolder{
        ImageView downloadButton;
        View downloadLabel;
        TextView titleView;
        View borderView;
        TextView flagView;
        TextView priceView;
        ImageView lockIcon;
    }

    /**
     * Rows that are already bound keep their old price display until they are bound again.
     */
    public void setPrice(int priceMode, double price) {
        this.priceMode = priceMode;
        this.price = price;
    }
}

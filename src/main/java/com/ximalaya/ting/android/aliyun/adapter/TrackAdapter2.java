/*
 * Binds a Track into the inherited track row with its play count, duration, small cover, title,
 * download state and creation time. It also sets the action button's tags and hides the rank
 * number. Both branches of each check set visibility or state, so a reused holder keeps nothing
 * from a previous track.
 */
package com.ximalaya.ting.android.aliyun.adapter;

import android.content.Context;
import android.view.View;

import com.ximalaya.ting.android.aliyun.helper.TrackDownloadHelper;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class TrackAdapter2 extends TrackAdapter {
    public TrackAdapter2 (Context context, List<Track> data, BaseFragment fragment) {
        super(context, data, fragment);
    }

    @Override
    protected void bindViewHolder(TrackViewHolder holder, Track track, int position) {
        if(track.getPlayCount()>0) {
            holder.playTimes.setText(FileSizeFormatter.formatCount(track.getPlayCount()));
            holder.playTimes.setVisibility(View.VISIBLE);
        } else {
            // A play count of zero or less is hidden, with the text reset to 0.
            holder.playTimes.setText("0");
            holder.playTimes.setVisibility(View.GONE);
        }
        if (track.getDuration()>0) {
            holder.allTime.setText(FileSizeFormatter.formatTime(track.getDuration()));
            holder.allTime.setVisibility(View.VISIBLE);
        } else {
            holder.allTime.setVisibility(View.GONE);
        }

        holder.cover.setTag(R.id.default_in_src, true);
        ImageManager.getInstance(context).displayImage(host, holder.cover, track.getCoverUrlSmall(), R.drawable.bg_cover);

        holder.soundName.setText(track.getTrackTitle() == null ? "" : track.getTrackTitle());

        // A downloaded track gets the downloaded image and a disabled button. Any other track gets
        // the selector image and an enabled button.
        if (TrackDownloadHelper.isDownloaded(track)) {
            holder.actionButton.setImageResource(R.drawable.btn_downloaded);
            holder.actionButton.setEnabled(false);
        } else {
            holder.actionButton.setImageResource(R.drawable.btn_download_selector);
            holder.actionButton.setEnabled(true);
        }


        // The creation time goes through the same formatTime that is used for the duration above.
        holder.updateAt.setText(FileSizeFormatter.formatTime(track.getCreatedAt()));
        // Hands the action button, track, position and holder to the inherited setHolderTags.
        setHolderTags(holder.actionButton, track, position, holder);
        holder.rankNum.setVisibility(View.GONE);

    }
}

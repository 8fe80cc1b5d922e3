/*
 * Binds Track items into the track row of its TrackAdapter base: duration, play count, cover,
 * title, creation time, and a download button whose state follows
 * TrackDownloadHelper.isDownloaded. At the end the button is tagged through setHolderTags with the
 * track, position and holder.
 */
package com.ximalaya.ting.android.aliyun.adapter.content;

import android.content.Context;
import android.view.View;

import com.ximalaya.ting.android.aliyun.adapter.TrackAdapter;
import com.ximalaya.ting.android.aliyun.helper.TrackDownloadHelper;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class TrackItemAdapter extends TrackAdapter {

    public TrackItemAdapter(Context context, List list, BaseFragment host) {
        super(context, list, host);
    }

    @Override
    protected void bindViewHolder(TrackViewHolder holder, Track track, int position) {
        // Both the duration and the creation time set below go through
        // FileSizeFormatter.formatTime.
        holder.allTime.setVisibility(View.VISIBLE);
        holder.allTime.setText(FileSizeFormatter.formatTime(track.getDuration()));
        holder.playTimes.setVisibility(View.VISIBLE);
        holder.playTimes.setText(FileSizeFormatter.formatCount(track.getPlayCount()));
        // The tag is put on the cover before the image request is made.
        holder.cover.setTag(R.id.default_in_src, true);
        ImageManager.getInstance(context).displayImage(
                host, holder.cover, track.getCoverUrlSmall(), R.drawable.bg_cover);
        holder.soundName.setText(track.getTrackTitle() == null ? "" : track.getTrackTitle());
        // A downloaded track gets a disabled button, so it cannot be queued again. The else branch
        // re-enables the button because rows are reused.
        if (TrackDownloadHelper.isDownloaded(track)) {
            holder.actionButton.setImageResource(R.drawable.btn_downloaded);
            holder.actionButton.setEnabled(false);
        } else {
            holder.actionButton.setImageResource(R.drawable.btn_download_selector);
            holder.actionButton.setEnabled(true);
        }
        holder.updateAt.setText(FileSizeFormatter.formatTime(track.getCreatedAt()));
        // This runs last, after the button state is set, and attaches the track, position and
        // holder to the button.
        setHolderTags(holder.actionButton, track, position, holder);
    }
}

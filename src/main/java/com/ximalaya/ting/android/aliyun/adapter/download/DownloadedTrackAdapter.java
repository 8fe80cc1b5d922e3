/*
 * Binds each downloaded Track into TrackAdapter's row holder: play count, duration, cover, title
 * and file size with an M suffix, plus a delete-styled action button that is tagged with the
 * track.
 */
package com.ximalaya.ting.android.aliyun.adapter.download;

import android.content.Context;
import android.view.View;

import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class DownloadedTrackAdapter extends com.ximalaya.ting.android.aliyun.adapter.TrackAdapter {

    public DownloadedTrackAdapter(Context context, List<Track> list, BaseFragment host) {
        super(context, list, host);
    }

    @Override
    protected void bindViewHolder(TrackViewHolder holder, Track track,
            int position) {
        // A play count of zero or less hides the field and leaves 0 as its text. A duration of
        // zero or less hides the duration field.
        if (track.getPlayCount() > 0) {
            holder.playTimes.setText(FileSizeFormatter.formatCount(track
                    .getPlayCount()));
            holder.playTimes.setVisibility(View.VISIBLE);
        } else {
            holder.playTimes.setText("0");
            holder.playTimes.setVisibility(View.GONE);
        }
        if (track.getDuration() > 0) {
            holder.allTime.setText(FileSizeFormatter.formatDuration(track
                    .getDuration()));
            holder.allTime.setVisibility(View.VISIBLE);
        } else {
            holder.allTime.setVisibility(View.GONE);
        }
        // The default_in_src tag is set on the cover before the image request is made for it.
        holder.cover.setTag(R.id.default_in_src, true);
        ImageManager.getInstance(context).displayImage(host, holder.cover, track
                .getCoverUrlMiddle(), R.drawable.bg_cover);
        holder.soundName.setText(track.getTrackTitle() == null ? "" : track
                .getTrackTitle());
        holder.actionButton.setImageResource(R.drawable.btn_del_selector);
        holder.actionButton.setContentDescription("删除");
        holder.actionLabel.setText("删除");
        // The raw download size is formatted and given an M suffix. It is shown in the updateAt
        // field in place of an update time.
        String trackSizeStr = FileSizeFormatter.formatSize((double) track.getDownloadSize()) + "M";
        holder.updateAt.setText(trackSizeStr);
        holder.actionButton.setTag(true);
        // The delete button is tied to this track and position, and the true tag is set on it
        // first.
        setHolderTags(holder.actionButton, track, position, holder);
    }
}

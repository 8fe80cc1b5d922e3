/*
 * Shows tracks still in the download queue, one row per Track, with cover, title, duration, play
 * count and a progress bar. createViewHolder wires each row's delete button to the adapter itself,
 * and fillViewHolder tags that button with the row's track. onItemClick then asks for confirmation
 * before cancelling that download, removing the track from items and refreshing the list. An
 * optional OnDataChangedListener is told after each removal.
 */
package com.ximalaya.ting.android.aliyun.adapter.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class DownloadingAdapter extends ViewHolderAdapter<Track> {
    /**
     * Optional; while it is null, removals are not reported.
     */
    private OnDataChangedListener listener;

    private static class DownloadingViewHolder extends ViewHolderAdapter.ViewHolder {
        ImageView cover;
        ImageView deleteBtn;
        TextView soundName;
        TextView playtimesText;
        TextView alltimeText;
        ProgressBar progress;
    }

    public DownloadingAdapter(Context context, List<Track> list) {
        super(context, list);
    }

    @Override
    public void onItemClick(View view, final Track track, int position, ViewHolderAdapter.ViewHolder holder) {
        // Throttled taps are dropped, and only the delete button's id is handled.
        if (!ClickThrottle.getInstance().isClickAllowed(view))
            return;
        int viewId = view.getId();
        switch (viewId) {
            case R.id.delete:
                new CustomAlertDialog(context).setMessage((CharSequence) "确定取消该任务？")
                   .setPositiveListener(new CustomAlertDialog.OnButtonClickListener() {

                    @Override
                    public void onButtonClick() {
                        // The download is cancelled by the track's data id. Removal from items,
                        // the refresh and the listener call follow in that order, so the listener
                        // sees the list without the track.
                        DownloadManager.getInstance().cancelDownload(track.getDataId());
                        items.remove(track);
                        notifyDataSetChanged();
                        if (listener != null) {
                          listener.onDataChanged();
                        }
                    }
                }).setNegativeText(R.string.cancel).show();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_downloading;
    }

    @Override
    public ViewHolderAdapter.ViewHolder createViewHolder(View root) {
        DownloadingViewHolder holder = new DownloadingViewHolder();
        holder.cover = (ImageView) root.findViewById(R.id.cover);
        holder.deleteBtn = (ImageView) root.findViewById(R.id.delete);
        holder.soundName = (TextView) root.findViewById(R.id.sound_name);
        holder.playtimesText = (TextView) root.findViewById(R.id.playtimes_num);
        holder.alltimeText = (TextView) root.findViewById(R.id.alltime_num);
        holder.progress = (ProgressBar) root.findViewById(R.id.progress);
        // The adapter handles the button's clicks. The tags set in fillViewHolder tell onItemClick
        // which track the recycled button now belongs to.
        holder.deleteBtn.setOnClickListener(this);
        return holder;
    }

    @Override
    public void fillViewHolder(ViewHolderAdapter.ViewHolder holder, Track track,
            int position) {
        DownloadingViewHolder vh = (DownloadingViewHolder) holder;
        ImageManager.getInstance(context).displayImage(
                vh.cover, track.getCoverUrlMiddle(), R.drawable.bg_cover);
        vh.soundName.setText(track.getTrackTitle());
        // Progress is reset to invisible first, so a recycled row shows it only when this track's
        // status is 1. Statuses 0, 2 and 3, and any other value, leave it invisible.
        vh.progress.setVisibility(View.INVISIBLE);
        vh.alltimeText.setText(FileSizeFormatter.formatDuration(track
                .getDuration()));
        vh.playtimesText.setText(FileSizeFormatter.formatCount(track
                .getPlayCount()));
        if (track.getDownloadStatus() == 1) {
            vh.progress.setVisibility(View.VISIBLE);
        } else if (track.getDownloadStatus() == 2) {
            vh.progress.setVisibility(View.INVISIBLE);
        } else if (track.getDownloadStatus() == 3) {
            vh.progress.setVisibility(View.INVISIBLE);
        } else if (track.getDownloadStatus() == 0) {
            vh.progress.setVisibility(View.INVISIBLE);
        }
        // Tagging the delete button with this track and position is what gives onItemClick the
        // right track after the row is recycled.
        setHolderTags(vh.deleteBtn, track, position, holder);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Called after a cancelled task has been removed from the list and the list has been
     * refreshed.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }
}

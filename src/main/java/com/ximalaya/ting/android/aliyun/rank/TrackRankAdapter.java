/*
 * Binds one row of a track ranking list on top of TrackAdapter's holder: cover, title, download
 * button state, play count, duration, update time and a 1-based rank number. Rank coloring follows
 * the album ranking rows: the top three tracks get their own colors and the rest share one.
 */
package com.ximalaya.ting.android.aliyun.rank;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.adapter.TrackAdapter;
import com.ximalaya.ting.android.aliyun.helper.TrackDownloadHelper;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;
import java.util.Locale;

/**
 * Description: 声音排行榜
 */
public class TrackRankAdapter extends TrackAdapter {

    public TrackRankAdapter(Context context, List<Track> mySounds, BaseFragment fragment) {
        super(context, mySounds, fragment);
    }

    @Override
    protected void bindViewHolder(TrackViewHolder holder, Track track, int position) {
        holder.cover.setTag(R.id.default_in_src, true);
        ImageManager.getInstance(context).displayImage(host, holder.cover, track.getCoverUrlSmall(), R.drawable.bg_cover);
        holder.soundName.setText(track.getTrackTitle() == null ? "" : track.getTrackTitle());
        // A downloaded track gets a disabled button with the downloaded image. The else branch
        // re-enables the button, which a recycled row needs after showing a downloaded track.
        if(TrackDownloadHelper.isDownloaded(track)) {
            holder.actionButton.setImageResource(R.drawable.btn_downloaded);
            holder.actionButton.setEnabled(false);
        } else {
            holder.actionButton.setImageResource(R.drawable.btn_download_selector);
            holder.actionButton.setEnabled(true);
        }

        holder.playTimes .setText(FileSizeFormatter.formatCount(track.getPlayCount()));
        holder.allTime .setText(FileSizeFormatter.formatTime(track.getDuration()));
        // Duration and the update timestamp both go through the same formatTime helper.
        holder.updateAt.setText(FileSizeFormatter.formatTime(track.getUpdatedAt()));

        
        // Tags are attached on every row here, whether or not the button is enabled.
        setHolderTags(holder.actionButton, track, position, holder);

        // 排列序号
        setRankNumber(holder.rankNum, position + 1);
    }

    /**
     * Ranks 1 to 3 each get a color and higher ranks share one. rank is position + 1, so it is
     * never below 1.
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

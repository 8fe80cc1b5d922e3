/*
 * Base adapter for track rows; it handles clicks on each row's action button and cover and leaves
 * track-specific binding to subclasses. The action button either deletes a downloaded track,
 * refusing while that track is the sound now playing, or starts a download and locks the button
 * once the download starts. A cover click pauses the current track or starts playback of the list
 * from the clicked row. fillViewHolder sets the last-row border and the play or pause icon before
 * calling bindViewHolder.
 */
package com.ximalaya.ting.android.aliyun.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.download.AlbumDownloadFragment;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.aliyun.helper.TrackDownloadHelper;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

public abstract class TrackAdapter extends ViewHolderAdapter<Track> {
    /**
     * Fragment used for toasts; when it is an AlbumDownloadFragment, it is also told to refresh
     * its count after a delete.
     */
    protected BaseFragment host;

    public TrackAdapter(Context context, List<Track> list, BaseFragment host) {
        super(context, list);
        this.host = host;
    }

    @Override
    public void onItemClick(View view, Track track, int position, ViewHolder holder) {
        // Throttled repeat clicks and null tracks are ignored.
        if (!ClickThrottle.getInstance().isClickAllowed(view)) {
            return;
        }

        if (track == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn:
                // A tag that is exactly Boolean.TRUE puts the button in delete mode; any other tag
                // means download.
                if (view.getTag() == Boolean.TRUE) {
                    XmPlayerManager player = XmPlayerManager.getInstance(context);
                    // The current sound cannot be deleted while it is playing; if it is paused,
                    // the player is stopped first so the deletion can continue.
                    if (track.equals(player.getCurrSound())) {
                        if (player.isPlaying()) {
                            host.showToast("该声音正在播放，无法删除！");
                            return;
                        } else {
                            player.stop();
                        }
                    }

                    // position 可能已超出变更后的列表范围
                    if (position < getItems().size()) {
                        // Cancels the download by data id, then drops the row by position and
                        // refreshes the list.
                        DownloadManager.getInstance().cancelDownload(track.getDataId());
                        getItems().remove(position);
                        notifyDataSetChanged();
                        if (host instanceof AlbumDownloadFragment) {
                            ((AlbumDownloadFragment) host).updateCountText();
                        }
                    }
                } else {
                    // The subclass hook runs before the download attempt, whether or not the
                    // attempt succeeds.
                    onDownloadClick();
                    if (TrackDownloadHelper.downloadTrack(track)) {
                        TrackViewHolder holder1 = (TrackViewHolder) holder;
                        // A successful start shows the downloaded icon and disables the button, so
                        // it cannot be tapped again.
                        holder1.actionButton.setImageResource(R.drawable.btn_downloaded);
                        holder1.actionButton.setEnabled(false);
                    }
                }
                break;
            case R.id.cover:
                onCoverClick();
                // Tapping the cover of the playing track pauses it; otherwise the whole list and
                // the clicked position are passed to PlaybackHelper.
                if (PlaybackHelper.isCurrentTrackPlaying(context, track)) {
                    XmPlayerManager.getInstance(context).pause();
                } else {
                    PlaybackHelper.playOrQueueTracks(context, items, position, false);
                }
                break;
        }
    }

    /**
     * Empty hooks for subclasses, called before the cover and download actions.
     */
    protected void onCoverClick() {
    }

    protected void onDownloadClick() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_track;
    }

    /**
     * Looks up the row's children once per inflated view; fillViewHolder and the subclasses then
     * read them from the holder.
     */
    @Override
    public ViewHolder createViewHolder(View v) {
        TrackViewHolder holder = new TrackViewHolder();

        holder.itemView = v;
        holder.rankNum = (TextView) v.findViewById(R.id.rank_num);
        holder.playIcon = (ImageView) v.findViewById(R.id.play_icon);
        holder.cover = (ImageView) v.findViewById(R.id.cover);
        holder.soundName = (TextView) v.findViewById(R.id.sound_name);
        holder.actionButton = (ImageButton) v.findViewById(R.id.btn);
        holder.actionLabel = (TextView) v.findViewById(R.id.btn_label);

        holder.updateAt = (TextView) v.findViewById(R.id.update_at);
        holder.playTimes = (TextView) v.findViewById(R.id.playtimes_num);
        holder.allTime = (TextView) v.findViewById(R.id.alltime_num);
        holder.playIcon = (ImageView) v.findViewById(R.id.play_icon);
        holder.newUpdateIcon = (ImageView) v.findViewById(R.id.new_update);
        holder.adIndicator = (ImageView) v.findViewById(R.id.ad_indicator);

        holder.border = v.findViewById(R.id.border);
        holder.flagIcon = (ImageView) v.findViewById(R.id.iv_flag);
        return holder;
    }

    @Override
    public void fillViewHolder(ViewHolder viewHolder, Track track, int position) {
        TrackViewHolder trackViewHolder = (TrackViewHolder) viewHolder;

        // The last row hides its divider. Example: with 5 items, position 4 gets INVISIBLE, which
        // keeps its space.
        if (position + 1 == getCount()) {
            trackViewHolder.border.setVisibility(View.INVISIBLE);
        } else {
            trackViewHolder.border.setVisibility(View.VISIBLE);
        }

        setHolderTags(trackViewHolder.cover, track, position, trackViewHolder);
        // Shows the pause glyph on the track that is currently playing and the play glyph on every
        // other row, and resets it on each bind for recycled rows.
        if (PlaybackHelper.isCurrentTrackPlaying(context, track)) {
            trackViewHolder.playIcon.setImageResource(R.drawable.flag_player_pause);
        } else {
            trackViewHolder.playIcon.setImageResource(R.drawable.flag_player_play);
        }

        setHolderTags(trackViewHolder.cover, track, position, trackViewHolder);
        bindViewHolder(trackViewHolder, track, position);
    }

    /**
     * Called last in fillViewHolder, for the subclass's own fields.
     */
    protected abstract void bindViewHolder(TrackViewHolder holder, Track track, int position);

    // 声音条目视图容器
    public static class TrackViewHolder extends ViewHolder {
        public View itemView;
        public ImageView cover;// 声音封面
        public TextView playTimes;// 播放次数
        public TextView allTime;// 音频总时长
        public TextView updateAt;// 最新更新日期
        public TextView soundName;// 声音名称
        public TextView rankNum;
        public ImageButton actionButton;// 操作按钮
        public TextView actionLabel;// 操作按钮上的字
        public ImageView playIcon;
        public ImageView newUpdateIcon;
        public ImageView adIndicator;
        public View border;// 分隔线
        public ImageView flagIcon;

        /**
         * The constructor is protected, so code outside this package can create a holder only
         * through a subclass.
         */
        protected TrackViewHolder() {
        }
    }
}

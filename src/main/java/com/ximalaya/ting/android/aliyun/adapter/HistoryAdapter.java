/*
 * Binds play-history entries into the inherited album row. The cover and album title come from the
 * entry's track, the track title becomes the subtitle, and a label shows the player's saved
 * position for that track. getItemViewType returns 1 for HistoryModel items and 0 for any other
 * item, and no header view is supplied.
 */
package com.ximalaya.ting.android.aliyun.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

public class HistoryAdapter extends AlbumAdapter {
    public HistoryAdapter(Context context, List<Object> data, BaseFragment fragment) {
        super(context, data, fragment);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if(item instanceof HistoryModel){
            return 1;
        }

        return 0;
    }

    @Override
    protected void bindViewHolder(AlbumAdapter.AlbumViewHolder holder, Object item, int position) {
        // Expects a HistoryModel whose track is non-null; any other item fails the cast.
        HistoryModel mitem = (HistoryModel) item;
        Track track = mitem.getTrack();
        ImageManager.getInstance(context).displayImage(host, holder.cover, track.getValidCover(), R.drawable.bg_cover);
        holder.title.setText(track.getAlbum() != null && track.getAlbum().getAlbumTitle() != null ? track.getAlbum().getAlbumTitle(): "");
        if (context != null) {
            // The right margin is set again on every bind, and the cast assumes the subtitle sits
            // in a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.subtitle.getLayoutParams();
            layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.size_space_default);
            holder.subtitle.setLayoutParams(layoutParams);
        }
        holder.subtitle.setText(TextUtils.isEmpty(track.getTrackTitle()) ? "" : track.getTrackTitle());
        holder.info2.setVisibility(View.GONE);
        // Clears any compound drawables so that info1 shows only the text.
        holder.info1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // A saved position of zero or less hides the label. Otherwise a position such as 90500 is
        // divided by 1000 to 90, then formatted against the track duration.
        int duration = XmPlayerManager.getInstance(context).getHistoryPos(track.getDataId());
        if(duration > 0){
            String formatTime = "上次播放至：" + FileSizeFormatter.formatProgress(duration/1000,track.getDuration());
            holder.info1.setText(formatTime);
            holder.info1.setVisibility(View.VISIBLE);
        }else{
            holder.info1.setVisibility(View.GONE);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}

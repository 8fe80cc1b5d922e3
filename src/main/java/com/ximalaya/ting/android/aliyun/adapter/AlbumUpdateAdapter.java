/*
 * Binds album rows with each album's newest track title, its update time, a new-update marker and
 * a collect icon. Update batches are keyed by album id and supplied through setUpdateBatches.
 * findUpdateBatch consults them during binding, and a batch wins over the album's own last track
 * only when it is newer. Removing a collected album also drops its batch and deletes the row. It
 * then removes a leading header left with no albums under it, and switches the host to the
 * no-content state once the list is empty. Header items are plain strings.
 */
package com.ximalaya.ting.android.aliyun.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.AlbumCollectManager;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.UpdateBatch;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;

import java.util.List;

public class AlbumUpdateAdapter extends AlbumAdapter {
    /**
     * Starts empty; setUpdateBatches may replace it, even with null, which findUpdateBatch
     * handles.
     */
    private LongSparseArray<UpdateBatch> updateBatches = new LongSparseArray();

    public AlbumUpdateAdapter(Context context, List<Object> list, BaseFragment host) {
        super(context, list, host);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Cover, title, detail line, subtitle and action icon are all reset on every bind, because
     * rows are recycled between albums.
     */
    @Override
    protected void bindViewHolder(AlbumViewHolder holder, Object object, int position) {
        Album album = (Album) object;
        ImageManager.getInstance(context).displayImage(host, holder.cover, album.getCoverUrlMiddle(), R.drawable.bg_cover);
        holder.title.setText(album.getAlbumTitle() == null ? "" : album.getAlbumTitle());

        holder.info2.setVisibility(View.GONE);
        // Clears any compound drawable that a recycled row may still carry.
        holder.info1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        UpdateBatch batch = findUpdateBatch(album);
        // Zero when no newer batch exists, which fails the updateAt > 0 test below.
        long updateAt = batch != null ? batch.getUpdateAt() : 0;

        //如果最新批次日期比最后更新日期新，则显示最新批次日期和更新标志
        if (updateAt > 0 && album.getLastUptrack() != null && album.getLastUptrack().getUpdatedAt() < updateAt) {
            // Example: a last track updated at 1000 with a batch at 2000 shows the marker and time
            // 2000; with no newer batch, the time comes from the last track, or is 0 when there is
            // no last track.
            holder.newUpdateIcon.setVisibility(View.VISIBLE);
            holder.info1.setText(String.format("最后更新 %s", FileSizeFormatter.formatTime(updateAt)));
        } else {
            holder.info1.setText(String.format("最后更新 %s", FileSizeFormatter.formatTime(
                    album.getLastUptrack() == null ? 0 : album.getLastUptrack().getUpdatedAt())));
            holder.newUpdateIcon.setVisibility(View.INVISIBLE);
        }


        holder.actionIcon.setVisibility(View.VISIBLE);
        holder.actionLabel.setVisibility(View.VISIBLE);

        // The subtitle prefers the batch's track title, then the last track's title, then an empty
        // string.
        if (batch != null && !TextUtils.isEmpty(batch.getTrackTitle())) {
            holder.subtitle.setText(batch.getTrackTitle());
        } else {
            holder.subtitle.setText(album.getLastUptrack() != null && album.getLastUptrack().getTrackTitle() != null
                    ? album.getLastUptrack().getTrackTitle()
                    : "");
        }


        // containsAlbum picks the icon set, delete icons if true and collect icons if false;
        // within each set, getAlbumById picks the pressed or collected look and the Boolean tag
        // that AlbumAdapter.onItemClick reads.
        if (AlbumCollectManager.getInstance(context).containsAlbum(album)) {
            if (AlbumCollectManager.getInstance(context).getAlbumById(album.getId()) == null) {
                holder.actionIcon.setImageResource(R.drawable.del_btn);
                holder.actionIcon.setTag(Boolean.FALSE);
            } else {
                holder.actionIcon.setImageResource(R.drawable.del_btn_pressed);
                holder.actionIcon.setTag(Boolean.TRUE);
            }
        } else {
            if (AlbumCollectManager.getInstance(context).getAlbumById(album.getId()) == null) {
                holder.actionIcon.setImageResource(R.drawable.btn_collect);
                holder.actionIcon.setTag(Boolean.FALSE);
            } else {
                holder.actionIcon.setImageResource(R.drawable.btn_collected);
                holder.actionIcon.setTag(Boolean.TRUE);
            }
        }

        setHolderTags(holder.actionIcon, album, position, holder);
    }

    /**
     * Performs the same background removal as the base version, plus batch cleanup and header
     * tidying; the list changes only while the host is safe to update.
     */
    @Override
    protected void removeCollect(final Album album, final int position) {
        new MyAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return removeInBackground(params);
            }

            protected Void removeInBackground(Void... params) {
                AlbumCollectManager.getInstance(context).removeAlbum(album);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onRemoved(result);
            }

            protected void onRemoved(Void result) {
                if (host != null && host.isSafeToUpdate()) {
                    getUpdateBatches().remove(album.getId());
                    int index = getItems().indexOf(album);
                    if (index >= 0) {
                        // Removes the item straight from the backing list, so the refresh comes
                        // from the branches below.
                        getItems().remove(index);
                    }
                    // A leading header with nothing after it, or followed directly by another
                    // header, has no albums left and is removed. Example: removing the album from
                    // ["header", album] leaves a count of 1, so the header goes too and the list
                    // becomes empty.
                    if (getItem(0) instanceof String) {
                        if (getCount() == 1 || (getCount() > 1 && getItem(1) instanceof String)) {
                            removeItemAt(0);
                        } else {
                            notifyDataSetChanged();
                        }
                    } else {
                        notifyDataSetChanged();
                    }

                    if (getCount() == 0) {
                        // An empty list switches the host fragment to its no-content state.
                        host.showState(BaseFragment.LoadState.NOCONTENT);
                    }

                    host.showToast("已取消收藏");
                }
            }
        }.execute();
    }

    /**
     * Finds the first item equal to the string "推荐收藏" and reports whether position lies after it;
     * if there is no such header, the result is false. Example: a header at 3 gives true for
     * position 5 and false for position 3.
     */
    public boolean isAfterRecommendHeader(int position) {
        boolean isAfterHeader = false;
        int count = getCount();
        for (int i = 0; i != count; ++i) {
            Object o = getItem(i);
            if (o instanceof String && "推荐收藏".equals(o)) {
                if (position > i) {
                    isAfterHeader = true;
                }
                break;
            }
        }
        return isAfterHeader;
    }

    public LongSparseArray<UpdateBatch> getUpdateBatches() {
        return updateBatches;
    }

    public void setUpdateBatches(LongSparseArray<UpdateBatch> updateBatches) {
        this.updateBatches = updateBatches;
    }

    /**
     * Returns the stored batch only when the album has a last track older than the batch;
     * otherwise it returns null, including when the map is null or has no entry.
     */
    public UpdateBatch findUpdateBatch(Album album) {
        if (updateBatches != null && updateBatches.get(album.getId()) != null) {
            UpdateBatch batch = updateBatches.get(album.getId());
            if (album.getLastUptrack() != null && album.getLastUptrack().getUpdatedAt() < batch.getUpdateAt()) {
                return batch;
            }
        }
        return null;
    }

    /**
     * Header rows are recycled through convertView; only the first row hides the top border, and
     * the more button is always hidden.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_list_header_1, parent, false);
        }

        if (position == 0) {
            convertView.findViewById(R.id.border_top).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
        }
        // The item at a header position must be a String, because it is cast directly.
        convertView.findViewById(R.id.btn_more).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.title_tv)).setText((String) getItem(position));
        return convertView;
    }
}

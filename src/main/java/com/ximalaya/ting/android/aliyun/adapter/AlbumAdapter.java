/*
 * Base list adapter for album rows mixed with non-album header items, with collect and uncollect
 * handling on each album's action icon. getView sends Album items down the ViewHolder path:
 * createViewHolder, then fillViewHolder, which sets the paid flag and delegates to the subclass's
 * bindViewHolder. Every other item goes to getHeaderView. A click on the action icon reads the
 * icon's Boolean tag: TRUE asks for confirmation and removes the album, and anything else runs
 * onCollectClick. Collection changes run as MyAsyncTask background work and touch views only while
 * the host fragment reports it is safe to update.
 */
package com.ximalaya.ting.android.aliyun.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.account.FreeTrackIds;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.AlbumCollectManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;

import java.util.List;

public abstract class AlbumAdapter extends ViewHolderAdapter<Object> {
    /**
     * Fragment used for toasts, for image loading in subclasses, and for the isSafeToUpdate check
     * before any view change that follows a background task.
     */
    protected BaseFragment host;
    /**
     * Optional; while it is null, collect changes are not reported.
     */
    private OnCollectListener collectListener;

    public AlbumAdapter(Context context, List<Object> list, BaseFragment host) {
        super(context, list);
        this.host = host;
    }

    /**
     * Builds the row for any non-Album item, which getItemViewType classes as type 0.
     */
    public abstract View getHeaderView(int position, View view, ViewGroup container);

    @Override
    public void onItemClick(final View view, Object object, final int position, ViewHolderAdapter.ViewHolder holder) {
        // Throttled repeat clicks on the same view are dropped before any work is done.
        if (!ClickThrottle.getInstance().isClickAllowed(view)) {
            return;
        }

        // Header items carry no album, so clicks on them do nothing.
        if (!(object instanceof Album)) {
            return;
        }

        final Album album = (Album) object;

        if (view.getId() == R.id.action_iv) {
            // This is an identity check against Boolean.TRUE, so the row counts as collected only
            // when the tag is that exact object, as AlbumUpdateAdapter's bindViewHolder sets it.
            if (view.getTag() == Boolean.TRUE) {
                confirmUncollect(new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        removeCollect(album, position);
                    }
                });

            } else {
                onCollectClick(view, album);
            }
        }
    }

    /**
     * Shows a confirmation dialog only when the context is an Activity, because a dialog needs
     * one; with any other context the listener runs at once. A null listener does nothing.
     */
    private void confirmUncollect(CustomAlertDialog.OnButtonClickListener listener) {
        if (listener != null) {
            if (context instanceof Activity) {
                new CustomAlertDialog(context)
                        .setMessage(R.string.confirm_uncollect_album)
                        .setPositiveListener(listener)
                        .show();
            } else {
                listener.onButtonClick();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_album;
    }

    /**
     * Album rows reuse convertView and the holder stored on it; header rows pass the same
     * convertView to getHeaderView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        if (viewType == 1) {// 普通条目视图
            ViewHolder holder;
            if (convertView == null) {
                // A newly inflated row stores its holder as the view tag, and the else branch
                // reads it back when the row is reused.
                convertView = inflater.inflate(getLayoutId(), parent, false);
                holder = createViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            fillViewHolder(holder, items.get(position), position);
        } else if (viewType == 2) {// 空白视图
            convertView = LayoutInflater.from(context).inflate(R.layout.view_border_width, parent, false);
            if (position == 0) {
                convertView.setVisibility(View.INVISIBLE);
            }
        } else {// 标题视图
            convertView = getHeaderView(position, convertView, parent);
        }

        return convertView;
    }

    /**
     * Album items are type 1 and everything else is type 0, matching the two types reported by
     * getViewTypeCount, so ListView recycles album rows only into album rows.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof Album) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Looks up every child once per inflated row; an id missing from the layout leaves its field
     * null, which is why originalPrice and paidFlag are checked before use.
     */
    @Override
    public ViewHolder createViewHolder(View v) {
        AlbumViewHolder holder = new AlbumViewHolder();

        holder.itemView = v;
        holder.border = v.findViewById(R.id.border);
        holder.rankNum = (TextView) v.findViewById(R.id.rank_num);
        holder.cover = (ImageView) v.findViewById(R.id.cover);
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
        holder.completeIcon = (ImageView) v.findViewById(R.id.album_complete);

        holder.infoLayout = (ViewGroup) v.findViewById(R.id.ll_info);
        holder.info1 = (TextView) v.findViewById(R.id.info_1);
        holder.info2 = (TextView) v.findViewById(R.id.info_2);

        holder.priceLayout = (ViewGroup) v.findViewById(R.id.ll_price);
        holder.discountPrice = (TextView) v.findViewById(R.id.tv_discount_price);
        holder.originalPrice = (TextView) v.findViewById(R.id.tv_original_price);


        holder.actionIcon = (ImageView) v.findViewById(R.id.action_iv);
        holder.actionLabel = (TextView) v.findViewById(R.id.action_label);
        holder.newUpdateIcon = (ImageView) v.findViewById(R.id.iv_new_update);
        holder.paidFlag = (ImageView) v.findViewById(R.id.iv_paid_flag);

        if (holder.originalPrice != null) {
            // The strike-through is set only here, at creation, and recycled rows keep it without
            // being set again.
            holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return holder;
    }

    @Override
    public void fillViewHolder(ViewHolder viewHolder, Object item, int position) {
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) viewHolder;

        // A paid album shows the half-price icon when FreeTrackIds lists its id and the paid icon
        // otherwise; an unpaid album hides the flag with INVISIBLE, which keeps its layout space.
        if (((AlbumViewHolder) viewHolder).paidFlag != null && item instanceof Album) {
            ImageView paidFlag = ((AlbumViewHolder) viewHolder).paidFlag;
            boolean isPaid = ((Album) item).isPaid();
            if (isPaid) {
                long albumId = ((Album) item).getId();
                if (FreeTrackIds.getInstance().isFreeTrack(albumId)) {
                    paidFlag.setImageResource(R.drawable.ic_half_price);
                } else {
                    paidFlag.setImageResource(R.drawable.icon_paid);
                }
                paidFlag.setVisibility(View.VISIBLE);
            } else {
                paidFlag.setVisibility(View.INVISIBLE);
            }
        }

        // Everything else in the row is bound by the subclass.
        bindViewHolder(albumViewHolder, item, position);
    }

    protected abstract void bindViewHolder(AlbumViewHolder holder, Object object, int position);

    /**
     * Background work flips the album's collected state: it removes the album if
     * AlbumCollectManager already has its id, adds it otherwise, and returns the new state, where
     * true means collected. The icon and toast then update on the UI thread, but only while the
     * host is safe to update.
     */
    private void toggleCollect(final View view, final Album album) {
        new MyAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (AlbumCollectManager.getInstance(context).getAlbumById(album.getId()) != null) {
                    AlbumCollectManager.getInstance(context).removeAlbum(album);
                    return false;
                } else {
                    AlbumCollectManager.getInstance(context).addAlbum(album);
                    return true;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onToggled(result);
            }

            protected void onToggled(Boolean collected) {
                super.onPostExecute(collected);
                if (host != null && host.isSafeToUpdate()) {
                    updateCollectIcon(view, collected);
                }
            }
        }.execute();
    }

    /**
     * Performs the same flip as toggleCollect; onCollectClick uses this one for the collect path,
     * and toggleCollect runs after an uncollect is confirmed.
     */
    private void toggleCollectAsync(final View view, final Album album) {
        new MyAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (AlbumCollectManager.getInstance(context).getAlbumById(album.getId()) != null) {
                    AlbumCollectManager.getInstance(context).removeAlbum(album);
                    return false;
                } else {
                    AlbumCollectManager.getInstance(context).addAlbum(album);
                    return true;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onToggled(result);
            }

            protected void onToggled(Boolean collected) {
                super.onPostExecute(collected);
                if (host != null && host.isSafeToUpdate()) {
                    updateCollectIcon(view, collected);
                }
            }
        }.execute();
    }

    /**
     * Decides with a fresh AlbumCollectManager lookup rather than the icon tag. An album not yet
     * collected is collected at once and reported as true. A collected album opens the
     * confirmation, and the listener hears false as soon as the dialog is requested, before the
     * user answers.
     */
    private void onCollectClick(final View view, final Album album) {
        if (AlbumCollectManager.getInstance(context).getAlbumById(album.getId()) == null) {
            toggleCollectAsync(view, album);
            if (collectListener != null) {
                collectListener.onCollectChanged(album.getId(), true);
            }
        } else {
            confirmUncollect(new CustomAlertDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick() {
                    toggleCollect(view, album);
                }
            });
            if (collectListener != null) {
                collectListener.onCollectChanged(album.getId(), false);
            }
        }
    }

    /**
     * The view must be the clicked ImageView, and host must be non-null; notifyDataSetChanged
     * rebinds the rows so the icon tags follow the new state.
     */
    public void updateCollectIcon(View view, boolean isCollected) {
        if (isCollected) {
            ((ImageView) view).setImageResource(R.drawable.btn_collected);
            host.showToast("收藏成功");
        } else {
            ((ImageView) view).setImageResource(R.drawable.btn_collect);
            host.showToast("已取消收藏");
        }
        notifyDataSetChanged();
    }

    /**
     * The row is looked up again by album when the task finishes, so the list may change
     * meanwhile.
     */
    protected void removeCollect(final Album album, final int position) {
        new MyAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return removeInBackground(params);
            }

            protected Void removeInBackground(Void... params) {
                // Removal runs off the UI thread; the list itself changes only in onRemoved.
                AlbumCollectManager.getInstance(context).removeAlbum(album);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onRemoved(result);
            }

            protected void onRemoved(Void result) {
                if (host != null && host.isSafeToUpdate()) {
                    // indexOf relies on Album equality; a row that is already gone gives -1 and is
                    // skipped, though the toast still shows.
                    int index = items.indexOf(album);
                    if (index >= 0) {
                        removeItemAt(index);
                    }
                    host.showToast("已取消收藏");
                }
            }
        }.execute();
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setOnCollectListener(OnCollectListener listener) {
        collectListener = listener;
    }

    /**
     * collecting is true when an album was added and false when an uncollect was requested.
     */
    public static interface OnCollectListener {
        public void onCollectChanged(long albumId, boolean collecting);
    }

    // 专辑条目视图容器
    public static class AlbumViewHolder extends ViewHolder {
        /**
         * Root view of the row, as passed to createViewHolder.
         */
        public View itemView;
        public View border;// 分隔线
        public TextView rankNum;// 排名序号
        public ImageView cover;// 专辑封面
        public TextView title;// 专辑标题
        public TextView subtitle;// 专辑副标题
        public ImageView completeIcon;// 完结标志
        public ImageView paidFlag;// 付费标志

        public ViewGroup infoLayout;// 详细信息容器
        /**
         * First detail line; AlbumUpdateAdapter puts the last update time here.
         */
        public TextView info1;
        /**
         * Second detail line; AlbumUpdateAdapter hides it.
         */
        public TextView info2;

        public ViewGroup priceLayout;
        public TextView discountPrice;
        /**
         * Drawn with strike-through, which createViewHolder sets.
         */
        public TextView originalPrice;

        public ImageView actionIcon;// 操作图标
        public TextView actionLabel;// 操作图标上的字
        public ImageView newUpdateIcon;// 最新更新标志
    }
}

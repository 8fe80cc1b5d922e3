/*
 * Lists downloaded albums followed by a recommended section of albums, using AlbumAdapter's row
 * holder for both DownloadedAlbum and Album items. The items mix album objects, View objects and a
 * 推荐下载 marker string, and the marker's index splits the downloaded part from the recommended part.
 * Downloaded rows show track count and summed file size from DownloadManager, along with a delete
 * action. Tapping delete asks for confirmation, deletes the album's downloads, removes the row and
 * asks the host DownloadingFragment to refresh its album header.
 */
package com.ximalaya.ting.android.aliyun.adapter.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.adapter.AlbumAdapter;
import com.ximalaya.ting.android.aliyun.download.DownloadingFragment;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.download.model.DownloadedAlbum;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class AlbumTrackAdapter extends AlbumAdapter {

    public AlbumTrackAdapter(Context context, List<Object> list, BaseFragment host) {
        super(context, list, host);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public void onItemClick(View view, final Object item, int position, ViewHolderAdapter.ViewHolder holder) {
        // Only DownloadedAlbum items react. A throttled tap, or a tap whose item is a recommended
        // Album, does nothing.
        if (!ClickThrottle.getInstance().isClickAllowed(view))
            return;
        if (item instanceof DownloadedAlbum) {
            // The dialog needs a live activity, so the tap is dropped when the host is missing or
            // its activity is gone or finishing.
            if (host == null || host.getActivity() == null || host.getActivity().isFinishing()) {
                return;
            }
            new CustomAlertDialog(host.getActivity()).setMessage(R.string.confirm_delete_all_track_in_album)
                .setPositiveListener(new CustomAlertDialog.OnButtonClickListener() {

                    @Override
                    public void onButtonClick() {
                        deleteItem(item);
                    }
                }).show();
        }
    }

    /**
     * Runs only after the user confirms. The album's downloads are deleted through DownloadManager
     * before the row is removed. A non-null host must be a DownloadingFragment, or the cast throws
     * ClassCastException.
     */
    private void deleteItem(Object item) {
        if (item == null) {
            return;
        }
        DownloadedAlbum album = (DownloadedAlbum) item;
        DownloadManager.getInstance().deleteAlbum(album.getAlbumId(), null);
        this.removeItem(item);
        if (host != null) {
            ((DownloadingFragment)host).updateAlbumHeader();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order: either album class gives 1, a View object held as an item gives
        // 2, and anything else, such as the marker string, gives 0.
        Object object = getItem(position);
        if (object instanceof DownloadedAlbum
                || object instanceof Album) {
            return 1;
        }
        if (object instanceof View) {
            return 2;
        }
        return 0;
    }

    @Override
    protected void bindViewHolder(AlbumViewHolder holder, Object albumObj, int position) {
        if (albumObj instanceof DownloadedAlbum) {
            DownloadedAlbum album = (DownloadedAlbum) albumObj;
            ImageManager.getInstance(context).displayImage(host, holder.cover, album.getCoverUrl(), R.drawable.bg_cover);
            holder.title.setText(album.getTitle() == null ? "" : album.getTitle());
            holder.subtitle.setText(album.getTitle() == null ? "" : album.getTitle());
            holder.info1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.album_collect_count, 0, 0, 0);
            holder.info2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_file_size, 0, 0, 0);
            // Track count and size are recomputed from DownloadManager on every bind. The size is
            // the sum of the tracks' download sizes, shown with an M suffix.
            List<Track> list = DownloadManager.getInstance().getTracksByAlbum(album.getAlbumId(), true);
            holder.info1.setText(String.format("%s集", FileSizeFormatter.formatCount(list.size())));
            holder.info2.setText(String.format("%sM", formatTotalSize(list)));
            holder.actionIcon.setImageResource(R.drawable.btn_del_selector);
            holder.actionIcon.setContentDescription("删除");
            holder.actionLabel.setText("删除");
            // Only the delete icon of a downloaded row is tagged, so onItemClick receives the
            // DownloadedAlbum as its item.
            setHolderTags(holder.actionIcon, albumObj, position, holder);
        } else if (albumObj instanceof Album) {
            Album album = (Album) albumObj;
            ImageManager.getInstance(context).displayImage(host, holder.cover, album.getCoverUrlMiddle(), R.drawable.bg_cover);
            holder.title.setText(album.getAlbumTitle() == null ? "" : album.getAlbumTitle());
            holder.subtitle.setText(album.getAlbumIntro() == null ? "" : album.getAlbumIntro());
            holder.info1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_playtimes_count, 0, 0, 0);
            holder.info2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_sounds_count, 0, 0, 0);
            // Recommended albums show play count and track count with their own icons and get no
            // action tag.
            holder.info1.setText(FileSizeFormatter.formatCount(album.getPlayCount()));
            holder.info2.setText(String.format("%s集", FileSizeFormatter.formatCount(album.getIncludeTrackCount())));
        }
        // Rows before the marker get a visible, clickable action, and rows after it get none. If
        // the marker is missing, indexOf returns -1 and no row's index is below it, so every
        // action icon is hidden. An item that appears twice is placed by its first occurrence.
        int index = items.indexOf("推荐下载");
        if (items.indexOf(albumObj) < index) {
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionIcon.setClickable(true);
        } else {
            holder.actionIcon.setVisibility(View.GONE);
        }
        // The label always takes the icon's visibility.
        holder.actionLabel.setVisibility(holder.actionIcon.getVisibility());
    }

    private String formatTotalSize(List<Track> trackList) {
        if (trackList == null) {
            return "";
        }
        // A null list gives an empty string. The sizes are summed into a long, and an empty list
        // yields formatSize(0).
        final int length = trackList.size();
        long longLen = 0;
        for (int i = 0; i != length; i++) {
            Track track = trackList.get(i);
            longLen += track.getDownloadSize();
        }
        return FileSizeFormatter.formatSize(longLen);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The recycled header is reused, and its border, more button and title are reset on every
        // call. Every header shows the same fixed title with the more button hidden, and only the
        // first one hides its top border.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_list_header_1, parent, false);
        }
        if (position == 0)
            convertView.findViewById(R.id.border_top).setVisibility(View.GONE);
        else {
            convertView.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
        }
        convertView.findViewById(R.id.btn_more).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.title_tv)).setText("推荐下载");
        return convertView;
    }
}

/*
 * Shows hot aggregations as an album list. getHeaderView renders the HotAggregation at a position
 * as a section header with a title and a more button, and bindViewHolder fills AlbumAdapter's row
 * holder from an Album. Tapping more pushes an AlbumContentFragment for that aggregation's
 * category id and tag name onto the host fragment.
 */
package com.ximalaya.ting.android.aliyun.adapter.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.adapter.AlbumAdapter;
import com.ximalaya.ting.android.aliyun.album.AlbumContentFragment;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.HotAggregation;

import java.util.List;

public class AggregationAdapter extends AlbumAdapter {

    public AggregationAdapter(Context context,List<Object> list,BaseFragment host) {
        super(context, list, host);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onItemClick(View view, final Object item, int position, ViewHolderAdapter.ViewHolder holder) {
        // When the throttle refuses the view, the tap returns before any view id is checked, so it
        // pushes no fragment.
        if (!ClickThrottle.getInstance().isClickAllowed(view))
            return;
        int viewId = view.getId();
        // Only btn_more is handled, and taps on any other view id fall through and do nothing. The
        // new fragment gets the aggregation's category id and tag name, two true flags and 0, and
        // is shown through the host's addMainFragment.
        switch (viewId) {
            case R.id.btn_more:
                if (host != null) {
                    // The btn_more tag is set from a HotAggregation in getHeaderView. host must be
                    // an aliyun BaseFragment or the cast throws.
                    HotAggregation model = (HotAggregation) item;
                    ((com.ximalaya.ting.android.aliyun.fragment.BaseFragment) host).addMainFragment(
                            AlbumContentFragment.newCategoryInstance(model.getCategoryId(), model.getTagName(), true, true, 0));
                }
                break;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        // A header is inflated fresh on every call and convertView is not reused. The first header
        // uses view_list_header_1, and every later one uses view_list_header with its top border
        // shown.
        if (position != 0) {
            convertView = inflater.inflate(R.layout.view_list_header, parent, false);
            convertView.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
        } else {
            convertView = inflater.inflate(
                    R.layout.view_list_header_1, parent, false);
        }
        HotAggregation aggregation = (HotAggregation) getItem(position);
        TextView titleTv = (TextView) convertView
                .findViewById(R.id.title_tv);
        titleTv.setText(aggregation.getTagName());
        View btnMore = convertView.findViewById(R.id.btn_more);
        btnMore.setVisibility(View.VISIBLE);
        // No holder is passed, since a header has no AlbumViewHolder; only the aggregation and its
        // position are tied to the button.
        setHolderTags(btnMore, aggregation, position, null);
        return convertView;
    }

    @Override
    protected void bindViewHolder(AlbumViewHolder holder, Object albumObj,
            int position) {
        Album album = (Album) albumObj;
        ImageManager.getInstance(context).displayImage(host,
                holder.cover, album.getCoverUrlMiddle(), R.drawable.bg_cover);
        // A null title or intro becomes an empty string, so a recycled row never keeps the text of
        // the album it showed before.
        holder.title.setText(album.getAlbumTitle() == null ? "" : album.getAlbumTitle());
        // The finished marker (getIsFinished() == 2) is only shown for unpaid albums.
        if (!album.isPaid()) {
            holder.completeIcon.setVisibility(album.getIsFinished() == 2 ? View.VISIBLE
                    : View.GONE);
        } else {
            holder.completeIcon.setVisibility(View.GONE);
        }
        // A count of zero or less hides its field rather than showing 0. The track count is shown
        // as the formatted count followed by 集.
        if (album.getPlayCount() > 0) {
            holder.info1.setVisibility(View.VISIBLE);
            holder.info1.setText(FileSizeFormatter.formatCount(album.getPlayCount()));
        } else {
            holder.info1.setVisibility(View.GONE);
        }
        if (album.getIncludeTrackCount() > 0) {
            holder.info2.setVisibility(View.VISIBLE);
            holder.info2.setText(String.format("%s集",
                    FileSizeFormatter.formatCount(album.getIncludeTrackCount())));
        } else {
            holder.info2.setVisibility(View.GONE);
        }
        holder.subtitle.setText(album.getAlbumIntro() == null ? "" : album.getAlbumIntro());
        // The action icon is made visible on every album row.
        holder.actionIcon.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows one list that mixes String section titles and Rank entries. getItemViewType maps each Rank
 * to type 1 and anything else to type 0, and getView inflates and binds a different layout and
 * holder for each type. Declaring two view types makes the list hand back a recycled view only for
 * rows of the same type, which the holder casts from getTag rely on. Each rank row shows its
 * cover, its title and a preview of its first two items, and the last row drops its bottom border.
 */
package com.ximalaya.ting.android.aliyun.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.ranks.Rank;
import com.ximalaya.ting.android.opensdk.model.ranks.RankItem;

import java.util.List;

public class RankAdapter extends ViewHolderAdapter<Object> {

    public RankAdapter(Context ctx, List<Object> mRankList) {
        super(ctx, mRankList);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the item's runtime class decides the type, so a null item or any object that is not
        // a Rank is treated as a header.
        if(getItem(position) instanceof Rank) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            ViewHolder holder;
            // A fresh view stores its holder as the tag, so later recycles skip the findViewById
            // lookups.
            if (convertView == null) {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                holder = createViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // fillViewHolder casts the item to Rank, which holds because type 1 is returned only
            // for Rank instances.
            fillViewHolder(holder, items.get(position), position);
        } else if(viewType == 0) {
            HeaderViewHolder headerHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_list_header_1, parent, false);
                // createHeaderViewHolder is declared to return the base ViewHolder, so the result
                // is cast back to HeaderViewHolder.
                headerHolder = (HeaderViewHolder) createHeaderViewHolder(convertView);
                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderViewHolder) convertView.getTag();
            }
            bindHeader(headerHolder, position);
        }
        return convertView;
    }

    private ViewHolder createHeaderViewHolder(View convertView) {
        HeaderViewHolder holder = new HeaderViewHolder();
        holder.moreButton = convertView.findViewById(R.id.btn_more);
        holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
        holder.borderTop = convertView.findViewById(R.id.border_top);
        return holder;
    }

    /**
     * The more button is always hidden and the top border always shown. The title is set only when
     * the item is a String, so any other header item leaves whatever text the recycled view had.
     */
    private void bindHeader(HeaderViewHolder headerHolder, int position) {
        headerHolder.moreButton.setVisibility(View.GONE);
        Object headerItem = getItem(position);
        if(headerItem instanceof String) {
            String title = (String) headerItem;
            headerHolder.titleText.setText(title);
        }
        headerHolder.borderTop.setVisibility(View.VISIBLE);
    }

    /**
     * Prefixes the 1-based index to a preview title: (2, "News") gives "2 News". A null or empty
     * title yields an empty string rather than a lone number.
     */
    private String formatRankTitle(int index, String title) {
        if(TextUtils.isEmpty(title)) {
            return "";
        }
        return index + " " + title;
    }

    @Override
    public void onItemClick(View view, Object item, int position, ViewHolder holder) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_rank;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        RankViewHolder holder = new RankViewHolder();
        holder.cover = (ImageView) view.findViewById(R.id.rank_img);
        holder.rootView = view;
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.firstTitle = (TextView) view.findViewById(R.id.first_title);
        holder.secondTitle = (TextView) view.findViewById(R.id.second_title);
        holder.border =  view.findViewById(R.id.border);
        return holder;
    }

    @Override
    public void fillViewHolder(ViewHolder viewHolder, Object item, int position) {
        Rank rank = (Rank) item;
        RankViewHolder holder = (RankViewHolder) viewHolder;

        //set cover
        ImageManager.getInstance(context).displayImage(holder.cover, rank.getCoverUrl(), R.drawable.bg_cover);

        holder.title.setText(rank.getRankTitle() == null ? "" : rank.getRankTitle());

        List<RankItem> previewItems = rank.getRankItemList();
        // Up to two preview lines are filled from the first two RankItems. With one item the
        // second line is cleared, and with a null or empty list both lines are cleared, so
        // recycled rows never show stale previews.
        if (previewItems != null && previewItems.size() > 0) {
            //set title 1
            holder.firstTitle.setText(formatRankTitle(1, previewItems.get(0).getTitle()));
            if (rank.getRankItemList().size() > 1) {
                holder.secondTitle.setText(formatRankTitle(2, previewItems.get(1).getTitle()));
            } else {
                holder.secondTitle.setText("");
            }
        } else {//none track
            holder.firstTitle.setText("");
            holder.secondTitle.setText("");
        }

        // getCount includes header rows, so only the very last row of the whole list loses its
        // border.
        if (position == getCount() - 1) {
            holder.border.setVisibility(View.GONE);
        } else {
            holder.border.setVisibility(View.VISIBLE);
        }
    }

    protected static class RankViewHolder extends ViewHolder {
        ImageView cover;
        TextView title;
        TextView firstTitle;
        TextView secondTitle;
        View border;
        View rootView;
    }

    private static class HeaderViewHolder extends ViewHolder {
        View moreButton;
        TextView titleText;
        View borderTop;
    }
}

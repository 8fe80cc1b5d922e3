/*
 * Lays out a flat list of categories as a grid with two cells per row and a blank spacer row after
 * each group of three rows, which is six categories. getCount, getItemViewType and getView share
 * one position mapping, row = position - position / 4, and getView uses it to pick categories
 * row*2 and row*2+1. Each cell shows the category name and either its small cover or a bundled
 * icon chosen by category kind. Taps go to the registered OnItemClickListener with the category's
 * index in the list.
 */
package com.ximalaya.ting.android.aliyun.adapter.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.category.Category;

import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private android.content.Context context;
    private LayoutInflater inflater;
    /**
     * The list passed to the constructor is kept as is and read on every count and bind.
     */
    private List<Category> categories;
    /**
     * Stays null until setOnItemClickListener is called, and cell taps are ignored while it is
     * null.
     */
    private OnItemClickListener listener;

    /**
     * Static, so every adapter instance shares it and only the first constructor call fills it. It
     * maps a category kind string to a fallback drawable.
     */
    private static HashMap<String, Integer> iconByKind;

    public CategoryAdapter(android.content.Context context, List<Category> categories) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categories = categories;
        initIconMap();
    }

    private void initIconMap() {
        // The null check keeps later constructions from rebuilding the shared map.
        if (iconByKind == null) {
            iconByKind = new HashMap<>();
            iconByKind.put("fufeijingping", R.drawable.category_excellent);
            iconByKind.put("book", R.drawable.category_novel);
            iconByKind.put("music", R.drawable.category_music);
            iconByKind.put("entertainment", R.drawable.category_entertainmate);
            iconByKind.put("comic", R.drawable.category_crosstalk);
            iconByKind.put("news", R.drawable.category_news);
            iconByKind.put("emotion", R.drawable.category_life);
            iconByKind.put("culture", R.drawable.category_history);
            iconByKind.put("train", R.drawable.category_language);
            iconByKind.put("chair", R.drawable.category_train);
            iconByKind.put("baijia", R.drawable.category_speech);
            iconByKind.put("radioplay", R.drawable.category_radio_play);
            iconByKind.put("opera", R.drawable.category_comic);
            iconByKind.put("kid", R.drawable.category_children);
            iconByKind.put("radio", R.drawable.category_radio);
            iconByKind.put("finance", R.drawable.category_finance);
            iconByKind.put("it", R.drawable.category_it);
            iconByKind.put("health", R.drawable.category_health);
            iconByKind.put("xiaoyuan", R.drawable.category_school);
            iconByKind.put("qiche", R.drawable.category_car);
            iconByKind.put("lvyou", R.drawable.category_travel);
            iconByKind.put("dianying", R.drawable.category_moive);
            iconByKind.put("youxi", R.drawable.category_game);
            iconByKind.put("other", R.drawable.category_other);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // 每四行中的第四行以及超出数据的行为空白分隔行
    @Override
    public int getItemViewType(int position) {
        // Example with 7 categories: positions 0, 1 and 2 map to rows 0, 1 and 2 and are type 0.
        // Position 3 is the fourth of its group, so it is type 1. Position 4 maps to row 3, whose
        // first index 6 is below 7, so it is type 0. Position 5 maps to row 4, whose first index 8
        // is past the list, so it is type 1.
        return (position - position / 4) * 2 < categories.size()
                && (position + 1) % 4 != 0 ? 0 : 1;
    }

    @Override
    public int getCount() {

        // The count is ceil(n/2) category rows plus ceil(n/6) spacers, one per group of three
        // rows. For 7 categories that is 4 + 2 = 6 positions, for 6 categories it is 3 + 1 = 4,
        // and a null list gives 0.
        return categories == null ? 0
                : (categories.size() % 2 == 0 ? categories.size() / 2
                : categories.size() / 2 + 1)/*每行两个*/
                + (categories.size() % 6 == 0 ? categories.size() / 6
                : categories.size() / 6 + 1)/*空格*/;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A spacer is a bare View with no content. A recycled spacer is reused unchanged, which
        // works because getItemViewType keeps spacers and category rows apart.
        if (getItemViewType(position) == 1) {
            if (convertView == null)
                convertView = new View(context);
        } else {
            CategoryViewHolder holder;
            // On first use the row's child views are looked up once and stored in a holder set as
            // the view's tag. Recycled rows read the holder back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_category, parent,false);
                holder = new CategoryViewHolder();
                holder.leftCell = convertView.findViewById(R.id.left_cell);
                holder.leftCellImg = (ImageView) convertView.findViewById(R.id.left_cell_img);
                holder.leftCellTxt = (TextView) convertView.findViewById(R.id.left_cell_txt);
                holder.rightCell = convertView.findViewById(R.id.right_cell);
                holder.rightCellImg = (ImageView) convertView.findViewById(R.id.right_cell_img);
                holder.rightCellTxt = (TextView) convertView.findViewById(R.id.right_cell_txt);
                holder.leftSpace = convertView.findViewById(R.id.left_space);
                holder.rightSpace = convertView.findViewById(R.id.right_space);
                holder.borderSpace = convertView.findViewById(R.id.border_space);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            // Both branches set the same 40dp height. Only rows after the first hide the space
            // views; the first row shows them.
            if (position == 0) {// 第一行
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.height = DisplayUtil.dp2px(context, 40);
                convertView.setLayoutParams(params);

                holder.leftSpace.setVisibility(View.VISIBLE);
                holder.rightSpace.setVisibility(View.VISIBLE);
                holder.borderSpace.setVisibility(View.VISIBLE);
            } else {// 其他行
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.height = DisplayUtil.dp2px(context, 40);
                convertView.setLayoutParams(params);

                holder.leftSpace.setVisibility(View.GONE);
                holder.rightSpace.setVisibility(View.GONE);
                holder.borderSpace.setVisibility(View.GONE);
            }
            // Removes the spacer offset, since one spacer comes before each later group of three
            // rows. For example, position 4 becomes row 3 and shows categories 6 and 7.
            final int row = position - position / 4;
            // For a type 0 row this test always holds, because getItemViewType applies the same
            // test, so the left cell is filled on every category row.
            if (row * 2 < categories.size()) {
                final Category category = categories.get(row * 2);
                holder.leftCellTxt.setText(category.getCategoryName());
                // The kind's mapped icon, or category_other for an unmapped kind, is the
                // placeholder while the cover loads. It is also the image itself when the cover
                // URL is empty.
                int icon = R.drawable.category_other;
                if (iconByKind.get(category.getKind()) != null) {
                    icon = iconByKind.get(category.getKind());
                }
                if (!TextUtils.isEmpty(category.getCoverUrlSmall())) {
                    ImageManager.getInstance(context).displayImage(
                            holder.leftCellImg, category.getCoverUrlSmall(), icon);
                } else {
                    holder.leftCellImg.setImageResource(icon);
                }
                // The listener gets row * 2, which is the category's index in the list rather than
                // the adapter position, together with the category captured for this bind. Each
                // bind replaces the cell's previous click listener.
                holder.leftCell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onItemClick(row * 2, category, view);
                    }
                });
            }
            // The right cell lacks a category only in the last row of an odd-sized list. It is
            // then made INVISIBLE, which keeps its space in the row, and it is made unclickable.
            if (row * 2 + 1 < categories.size()) {
                // Visibility is reset here because a recycled row may come from an odd last row
                // where the right cell was hidden.
                holder.rightCell.setVisibility(View.VISIBLE);
                final Category category = categories.get(row * 2 + 1);
                holder.rightCellTxt.setText(category.getCategoryName());
                int icon = R.drawable.category_other;
                if (iconByKind.get(category.getKind()) != null) {
                    icon = iconByKind.get(category.getKind());
                }
                if (!TextUtils.isEmpty(category.getCoverUrlSmall())) {
                    ImageManager.getInstance(context).displayImage(
                            holder.rightCellImg, category.getCoverUrlSmall(), icon);
                } else {
                    holder.rightCellImg.setImageResource(icon);
                }
                holder.rightCell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onItemClick(row * 2 + 1, category, view);
                    }
                });
            } else {
                holder.rightCell.setVisibility(View.INVISIBLE);
                holder.rightCell.setClickable(false);
            }
        }

        return convertView;
    }

    /**
     * Replaces any earlier listener. Click handlers read this field when a click happens, so rows
     * bound before this call also use the new listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {

        /**
         * position is the category's index in the list given to the constructor, not the list view
         * position.
         */
        void onItemClick(int position, Category category, View v);
    }

    /**
     * Holds the child views of one category row and is stored as that row's tag.
     */
    private static class CategoryViewHolder {
        View leftCell;
        View rightCell;
        ImageView leftCellImg;
        ImageView rightCellImg;
        TextView leftCellTxt;
        TextView rightCellTxt;
        View leftSpace;
        View rightSpace;
        View borderSpace;
    }

}

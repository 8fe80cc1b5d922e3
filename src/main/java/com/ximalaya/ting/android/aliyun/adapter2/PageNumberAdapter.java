/*
 * Splits totalCount items into pages of pageSize and shows each page as a "start~end" label in a
 * TextView row built in code. setSelectedIndex highlights one row, and resetPages rebuilds the
 * labels for new counts. The text size also depends on totalCount.
 */
package com.ximalaya.ting.android.aliyun.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.util2.DisplayUtil;

import java.util.ArrayList;

public class PageNumberAdapter extends BaseAdapter {

    /**
     * Holds one label per page, or null when there are no pages.
     */
    private ArrayList<String> pageRanges;
    /**
     * Defaults to 0 and is not range-checked; an index with no matching row highlights nothing.
     */
    private int selectedIndex;
    private Context context;
    private int totalCount;
    /**
     * The TextView's own text size in pixels, captured when a view is created and used to restore
     * the size once totalCount is 1000 or less.
     */
    private float defaultTextSize;


    public PageNumberAdapter(Context context, int totalCount, int pageSize) {
        super();
        this.context = context;
        buildPageRanges(totalCount, pageSize);
    }

    /**
     * The page count is the ceiling of totalCount / pageSize. For example, 45 items with pageSize
     * 20 gives 45 % 20 = 5, so count = 2 + 1 = 3, with labels 1~20, 21~40 and 41~45. A pageSize of
     * 0 throws ArithmeticException.
     */
    private void buildPageRanges(int totalCount,int pageSize) {
        this.totalCount = totalCount;
        int count;
        if (this.totalCount % pageSize != 0){
            count = this.totalCount / pageSize + 1;
        }else {
            count = this.totalCount / pageSize;
        }
        // With no pages the list is set to null, and getCount returns 0.
        if (count > 0){
            this.pageRanges = new ArrayList<String>(count);
            for (int i = 0; i < count; i++) {
                // The end of each range is clamped to totalCount, so only the last page can be
                // shorter than pageSize.
                this.pageRanges.add((i * pageSize + 1) + "~" + (i * pageSize + pageSize > this.totalCount ? this.totalCount : i * pageSize + pageSize));
            }
        } else {
            this.pageRanges = null;
        }
    }

    /**
     * Keeps selectedIndex unchanged, even if it now points past the last page.
     */
    public void resetPages(int totalCount, int pageSize) {
        buildPageRanges(totalCount,pageSize);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pageRanges == null ? 0 : pageRanges.size();
    }

    @Override
    public Object getItem(int position) {
        // pageRanges is null when there are no pages, so callers must use positions below
        // getCount.
        return pageRanges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView numberView;
        if (convertView == null) {
            numberView = new TextView(context);
            // Captured before any setTextSize call, so it holds the unscaled default.
            defaultTextSize = numberView.getTextSize();
            numberView.setGravity(Gravity.CENTER);
            // The smaller 11sp text is chosen from the current totalCount, here and again when a
            // view is reused, and rows with longer ranges need it.
            if (totalCount > 1000){
                numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
            }
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    DisplayUtil.dp2px(context, 28));
            numberView.setLayoutParams(lp);
        } else {
            numberView = (TextView) convertView;
            if (totalCount > 1000){
                numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
            } else if (defaultTextSize > 0) {
                // defaultTextSize is in pixels, which is why the unit here is COMPLEX_UNIT_PX.
                numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
        }
        // The selected page gets white text on an orange-red background; other pages get grey text
        // on a light background.
        if (position == selectedIndex) {
            numberView.setTextColor(Color.parseColor("#ffffff"));
            numberView.setBackgroundColor(Color.parseColor("#f86442"));
        } else {
            numberView.setTextColor(Color.parseColor("#707788"));
            numberView.setBackgroundColor(Color.parseColor("#f5f8fa"));

        }
        numberView.setText(pageRanges.get(position));
        return numberView;
    }
}

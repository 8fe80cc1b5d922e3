/*
 * Adds horizontal gaps around items in a horizontal list. Each item gets half the spacing on both
 * sides, so neighbours sit a full spacing apart. The first item's left and the last item's right
 * get the edge spacing instead.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int halfSpacing;
    private int edgeSpacing;

    public SpacingDecoration(int spacing, int edgeSpacing) {
        // Integer division drops odd remainders: a spacing of 25 gives 12 per side, a gap of 24.
        this.halfSpacing = spacing / 2;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Get current Item position
        int itemPosition = parent.getChildAdapterPosition(view);

        outRect.left = halfSpacing;
        outRect.right = halfSpacing;

        if (itemPosition == 0) {
            outRect.left = edgeSpacing;
        }
        // With a single item, both checks match and the item gets edge spacing on both sides.
        if (itemPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.right = edgeSpacing;
        }

    }
}

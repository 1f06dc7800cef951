/*
 * Adds equal gaps between the items of a grid RecyclerView with spanCount columns. Each item's
 * column is taken as its adapter position modulo spanCount, which matches a grid where every item
 * spans one column. The left and right offsets add up to the same total in every column. With
 * includeEdge the outer edges also get a full gap and every row gets spacing below it; without it
 * the outer edges get none and only rows after the first get spacing above.
 */
package com.pelneto.activities.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    // Splits the spacing between neighbouring columns so every column gets the same width.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // Example with 3 columns and spacing 30: the columns get left/right 30/10, 20/20 and
            // 10/30, so each column totals 40 and neighbours are 10 + 20 = 30 apart.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets a top gap here, because every row adds its own gap below.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Example with 3 columns and spacing 30: the columns get left/right 0/20, 10/10 and
            // 20/0, so each column totals 20 and neighbours are 20 + 10 = 30 apart.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}

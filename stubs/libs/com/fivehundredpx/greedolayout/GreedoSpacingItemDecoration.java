// Stand-in for the Greedo layout library (not served by any registry here): leaves the given spacing (px) below
// every item and to the right of every item but the last of its row.
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GreedoSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GreedoSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean lastInRow = layoutManager instanceof GreedoLayoutManager
                && ((GreedoLayoutManager) layoutManager).isLastInRow(position);
        outRect.set(0, 0, lastInRow ? 0 : spacing, spacing);
    }
}

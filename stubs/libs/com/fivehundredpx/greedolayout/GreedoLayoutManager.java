// Stand-in for the Greedo layout library (not served by any registry here): a vertically scrolling layout manager that
// places each item at the size GreedoLayoutSizeCalculator gives it, row by row, and binds only the
// items in view. sizeForChildAtPosition is static here, as the app calls it on the class: it
// answers for the manager that is laying out.
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GreedoLayoutManager extends RecyclerView.LayoutManager {
    private static WeakReference<GreedoLayoutManager> current = new WeakReference<>(null);

    private final GreedoLayoutSizeCalculator sizeCalculator;
    private final Rect insets = new Rect();
    private int scrollY;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private int pendingOffset;

    public GreedoLayoutManager(GreedoLayoutSizeCalculator.SizeCalculatorDelegate delegate) {
        sizeCalculator = new GreedoLayoutSizeCalculator(delegate);
        current = new WeakReference<>(this);
    }

    /**
     * Gives a 0 by 0 size when no manager is alive or the position lies outside the last layout.
     * Otherwise it answers from whichever manager was last constructed, laid out or scrolled. In
     * the library this is an instance method that answers for its own manager.
     */
    public static Size sizeForChildAtPosition(int position) {
        GreedoLayoutManager manager = current.get();
        return manager == null ? new Size(0, 0) : manager.sizeCalculator.sizeForChildAtPosition(position);
    }

    public void setMaxRowHeight(int maxRowHeight) {
        sizeCalculator.setMaxRowHeight(maxRowHeight);
        requestLayout();
    }

    boolean isLastInRow(int position) {
        return sizeCalculator.isLastInRow(position);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        current = new WeakReference<>(this);
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            scrollY = 0;
            return;
        }
        sizeCalculator.setContentWidth(getWidth() - getPaddingLeft() - getPaddingRight());
        sizeCalculator.compute(count);
        if (pendingPosition != RecyclerView.NO_POSITION) {
            int position = Math.min(pendingPosition, count - 1);
            scrollY = sizeCalculator.rowTopForChildAtPosition(position) - pendingOffset;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        scrollY = clampScroll(scrollY);
        fill(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        current = new WeakReference<>(this);
        int target = clampScroll(scrollY + dy);
        int consumed = target - scrollY;
        scrollY = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        requestLayout();
    }

    public int findFirstVisibleItemPosition() {
        int first = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (getDecoratedBottom(child) > getPaddingTop() && (first == RecyclerView.NO_POSITION || position < first)) {
                first = position;
            }
        }
        return first;
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int clampScroll(int value) {
        int max = Math.max(0, sizeCalculator.getContentHeight() - visibleHeight());
        return Math.max(0, Math.min(value, max));
    }

    /** Puts in view every item whose row is visible at the current scroll, and recycles the rest. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int count = sizeCalculator.getCount();
        int left = getPaddingLeft();
        int rowTop = -1;
        for (int i = 0; i < count; i++) {
            Size size = sizeCalculator.sizeForChildAtPosition(i);
            int top = sizeCalculator.rowTopForChildAtPosition(i);
            if (top != rowTop) {
                rowTop = top;
                left = getPaddingLeft();
            }
            int bottom = top + size.getHeight();
            if (bottom > scrollY && top < scrollY + visibleHeight()) {
                View child = recycler.getViewForPosition(i);
                addView(child);
                calculateItemDecorationsForChild(child, insets);
                child.measure(
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, size.getWidth() - insets.left - insets.right),
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, size.getHeight() - insets.top - insets.bottom),
                                View.MeasureSpec.EXACTLY));
                int y = getPaddingTop() + top - scrollY;
                layoutDecorated(child, left, y, left + size.getWidth(), y + size.getHeight());
            }
            left += size.getWidth();
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }
}

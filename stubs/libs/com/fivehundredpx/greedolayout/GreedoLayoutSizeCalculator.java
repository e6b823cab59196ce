// Stand-in for the Greedo layout library (not served by any registry here): splits items into rows that fill the
// content width. Items are added to a row, in order, until the row, scaled to the full width by
// the items' aspect ratios, is no taller than the largest row height; the last row that does not
// fill the width keeps that largest height.
package com.fivehundredpx.greedolayout;

import android.util.Size;

public class GreedoLayoutSizeCalculator {
    public interface SizeCalculatorDelegate {
        double aspectRatioForIndex(int index);
    }

    private final SizeCalculatorDelegate delegate;
    private int contentWidth;
    private int maxRowHeight = 600;
    private Size[] sizes = new Size[0];
    private int[] rowTops = new int[0];
    private boolean[] lastInRow = new boolean[0];
    private int contentHeight;

    public GreedoLayoutSizeCalculator(SizeCalculatorDelegate delegate) {
        this.delegate = delegate;
    }

    void setContentWidth(int value) {
        contentWidth = value;
    }

    void setMaxRowHeight(int value) {
        maxRowHeight = value;
    }

    /** Lays out the first count items. */
    void compute(int count) {
        sizes = new Size[count];
        rowTops = new int[count];
        lastInRow = new boolean[count];
        int top = 0;
        int rowStart = 0;
        double ratioSum = 0;
        for (int i = 0; i < count; i++) {
            ratioSum += aspectRatio(i);
            double rowHeight = contentWidth / ratioSum;
            if (rowHeight <= maxRowHeight || i == count - 1) {
                int height = (int) Math.round(Math.min(rowHeight, maxRowHeight));
                int left = 0;
                for (int j = rowStart; j <= i; j++) {
                    int width = (int) Math.round(aspectRatio(j) * height);
                    // the last item of a full row takes what rounding left over
                    if (j == i && rowHeight <= maxRowHeight) {
                        width = contentWidth - left;
                    }
                    sizes[j] = new Size(Math.max(width, 0), height);
                    rowTops[j] = top;
                    left += width;
                }
                lastInRow[i] = true;
                top += height;
                rowStart = i + 1;
                ratioSum = 0;
            }
        }
        contentHeight = top;
    }

    private double aspectRatio(int index) {
        double ratio = delegate.aspectRatioForIndex(index);
        return ratio > 0 && !Double.isInfinite(ratio) ? ratio : 1.0;
    }

    int getCount() {
        return sizes.length;
    }

    Size sizeForChildAtPosition(int position) {
        return position >= 0 && position < sizes.length ? sizes[position] : new Size(0, 0);
    }

    int rowTopForChildAtPosition(int position) {
        return rowTops[position];
    }

    boolean isLastInRow(int position) {
        return position >= 0 && position < lastInRow.length && lastInRow[position];
    }

    int getContentHeight() {
        return contentHeight;
    }
}

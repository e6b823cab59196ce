// Stand-in for MPAndroidChart (not served by any registry here): bars that grow to the right, one row per
// x position (position 0 at the bottom), each bar split into its stacked values in the data
// set's colours. The x-axis labels are written at the start of each row, the value axis (left
// axis) runs along the top with its grid lines, and the legend of stack labels sits below. A tap
// selects the bar, and the stacked value, under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class HorizontalBarChart extends Chart<BarData> {
    private static final float BAR_WIDTH = 0.85f;
    private static final int VALUE_AXIS_STEPS = 4;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Held for callers but never drawn; the library draws the right axis along the bottom of a
     * horizontal bar chart.
     */
    private final YAxis axisRight = new YAxis();
    private final RectF content = new RectF();
    /**
     * Pinch zoom, drag and scale are only stored, and this chart neither zooms nor scrolls; the
     * library supports them by touch.
     */
    private boolean pinchZoom;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawValueAboveBar = true;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setPinchZoom(boolean value) {
        pinchZoom = value;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean value) {
        dragEnabled = value;
    }

    public void setScaleEnabled(boolean value) {
        scaleEnabled = value;
    }

    public void setDrawValueAboveBar(boolean value) {
        drawValueAboveBar = value;
    }

    private List<BarEntry> entries() {
        List<BarEntry> entries = new ArrayList<>();
        BarData data = getData();
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                entries.addAll(set.getValues());
            }
        }
        return entries;
    }

    private IBarDataSet dataSetOf(BarEntry entry) {
        for (IBarDataSet set : getData().getDataSets()) {
            if (set.getValues().contains(entry)) {
                return set;
            }
        }
        return null;
    }

    /** The number of rows: one per x position from 0 to the largest one. */
    private int rowCount(List<BarEntry> entries) {
        int rows = 0;
        for (BarEntry entry : entries) {
            rows = Math.max(rows, Math.round(entry.getX()) + 1);
        }
        return rows;
    }

    /**
     * The value axis ends exactly at the largest value, and its labels split the range into four
     * equal steps; the library leaves space above the largest value by default and picks rounded
     * label steps.
     */
    private float maxValue(List<BarEntry> entries) {
        float max = 0f;
        for (BarEntry entry : entries) {
            max = Math.max(max, entry.getY());
        }
        return max > axisLeft.getAxisMinimum() ? max : axisLeft.getAxisMinimum() + 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        if (data == null) {
            return;
        }
        List<BarEntry> entries = entries();
        List<String> legendLabels = new ArrayList<>();
        List<Integer> legendColors = new ArrayList<>();
        for (IBarDataSet set : data.getDataSets()) {
            String[] stackLabels = set.getStackLabels();
            for (int i = 0; stackLabels != null && i < stackLabels.length; i++) {
                legendLabels.add(stackLabels[i]);
                legendColors.add(set.getColor(i));
            }
        }
        float legendHeight = drawLegend(canvas, legendLabels, legendColors);
        paint.setTextSize(dp(axisLeft.getTextSize()));
        float axisTextHeight = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? paint.getFontSpacing() : 0f;
        content.set(getPaddingLeft() + dp(8f), getPaddingTop() + axisTextHeight + dp(4f),
                getWidth() - getPaddingRight() - dp(8f), getHeight() - getPaddingBottom() - legendHeight - dp(4f));
        int rows = rowCount(entries);
        if (content.width() <= 0f || content.height() <= 0f || rows == 0) {
            return;
        }
        float min = axisLeft.getAxisMinimum();
        float max = maxValue(entries);
        drawValueAxis(canvas, min, max);
        float rowHeight = content.height() / rows;
        for (BarEntry entry : entries) {
            IBarDataSet set = dataSetOf(entry);
            int row = Math.round(entry.getX());
            float bottom = content.bottom - row * rowHeight - rowHeight * (1f - BAR_WIDTH) / 2f;
            float top = bottom - rowHeight * BAR_WIDTH;
            float[] stack = entry.isStacked() ? entry.getYVals() : new float[]{entry.getY()};
            float from = min;
            for (int k = 0; k < stack.length; k++) {
                float to = from + stack[k] * phaseY;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(entry.isStacked() ? k : row));
                boolean selected = highlighted != null && Math.round(highlighted.getX()) == row
                        && (highlighted.getStackIndex() < 0 || highlighted.getStackIndex() == k);
                if (selected) {
                    // A selected bar is drawn at lower alpha in its own colour; the library draws
                    // a highlight overlay over it, black at partial alpha by default.
                    paint.setAlpha(160);
                }
                canvas.drawRect(xFor(from, min, max), top, xFor(to, min, max), bottom, paint);
                from = to;
            }
            if (set.isDrawValuesEnabled()) {
                // Only the entry's total is written, at the end of the bar; for stacked entries
                // the library writes each stacked value within its segment.
                drawValue(canvas, entry.getY(), xFor(from, min, max), (top + bottom) / 2f);
            }
        }
        drawXLabels(canvas, rows, rowHeight);
    }

    private float xFor(float value, float min, float max) {
        return content.left + (value - min) / (max - min) * content.width();
    }

    private void drawValueAxis(Canvas canvas, float min, float max) {
        if (!axisLeft.isEnabled()) {
            return;
        }
        paint.setTextSize(dp(axisLeft.getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= VALUE_AXIS_STEPS; i++) {
            float value = min + (max - min) * i / VALUE_AXIS_STEPS;
            float x = xFor(value, min, max);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (axisLeft.isDrawLabelsEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                canvas.drawText(axisLabel(value), x, content.top - dp(4f) - paint.descent(), paint);
            }
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.right, content.top, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private static String axisLabel(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    private void drawValue(Canvas canvas, float value, float barEnd, float centerY) {
        BarData data = getData();
        ValueFormatter formatter = data.getValueFormatter();
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(dp(data.getValueTextSize()));
        String text = formatter != null ? formatter.getFormattedValue(value) : axisLabel(value);
        float x = drawValueAboveBar ? barEnd + dp(4f) : barEnd - dp(4f) - paint.measureText(text);
        canvas.drawText(text, x, centerY - (paint.ascent() + paint.descent()) / 2f, paint);
    }

    private void drawXLabels(Canvas canvas, int rows, float rowHeight) {
        if (xAxis.isDrawAxisLineEnabled() && xAxis.isEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        ValueFormatter formatter = xAxis.getValueFormatter();
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled() || formatter == null) {
            return;
        }
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(dp(xAxis.getTextSize()));
        for (int row = 0; row < rows; row++) {
            float centerY = content.bottom - (row + 0.5f) * rowHeight;
            canvas.drawText(formatter.getFormattedValue(row), content.left + dp(4f),
                    centerY - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        List<BarEntry> entries = entries();
        int rows = rowCount(entries);
        if (rows == 0 || !content.contains(x, y)) {
            return null;
        }
        int row = (int) ((content.bottom - y) / (content.height() / rows));
        float min = axisLeft.getAxisMinimum();
        float max = maxValue(entries);
        for (BarEntry entry : entries) {
            if (Math.round(entry.getX()) != row) {
                continue;
            }
            if (!entry.isStacked()) {
                return new Highlight(entry.getX(), -1);
            }
            float[] stack = entry.getYVals();
            float from = min;
            for (int k = 0; k < stack.length; k++) {
                float to = from + stack[k];
                if (x >= xFor(from, min, max) && x < xFor(to, min, max)) {
                    return new Highlight(entry.getX(), k);
                }
                from = to;
            }
            // beyond the end of the stack: the bar itself, with no stacked value
            return new Highlight(entry.getX(), -1);
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight highlight) {
        for (BarEntry entry : entries()) {
            if (entry.getX() == highlight.getX()) {
                return entry;
            }
        }
        return null;
    }
}

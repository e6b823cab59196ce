// Stand-in for MPAndroidChart (not served by any registry here): what both chart views share: their data,
// description and legend, the selection made by a tap (reported to the value-selected listener)
// and the grow-in animation. Text sizes are in dp.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private T data;
    private OnChartValueSelectedListener selectionListener;
    private boolean highlightPerTapEnabled = true;
    protected Highlight highlighted;
    protected float phaseY = 1f;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    public void setData(T value) {
        data = value;
        highlighted = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener value) {
        selectionListener = value;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean value) {
        highlightPerTapEnabled = value;
    }

    public void highlightValue(Highlight value) {
        highlighted = value;
        invalidate();
    }

    public void highlightValues(Highlight[] values) {
        // Keeps only the first highlight and drops the rest; the library highlights every value in
        // the array.
        highlightValue(values == null || values.length == 0 ? null : values[0]);
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The highlight for a touch at (x, y), or null when it hits no entry. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected abstract Entry getEntryForHighlight(Highlight highlight);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTapEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap on the value that is already selected selects it again and reports it to the
            // listener; in the library such a tap clears the selection and reports that nothing is
            // selected.
            Highlight highlight = getHighlightByTouchPoint(event.getX(), event.getY());
            highlighted = highlight;
            if (selectionListener != null) {
                if (highlight != null) {
                    selectionListener.onValueSelected(getEntryForHighlight(highlight), highlight);
                } else {
                    selectionListener.onNothingSelected();
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Draws the legend (a colour square and a label per item) along the bottom edge and returns
     * the height it takes, or 0 when it is off or empty.
     */
    protected float drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
        if (!legend.isEnabled() || labels.isEmpty()) {
            return 0f;
        }
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTypeface(null);
        float formSize = dp(legend.getFormSize());
        float lineHeight = Math.max(formSize, paint.getFontSpacing());
        float left = getPaddingLeft() + dp(legend.getXOffset());
        float right = getWidth() - getPaddingRight() - dp(legend.getXOffset());
        float entrySpace = dp(legend.getXEntrySpace());
        float lineSpace = dp(legend.getYEntrySpace());
        // lay the items out in lines first, so that the block can sit on the bottom edge
        int lines = 1;
        float x = left;
        float[] xs = new float[labels.size()];
        int[] lineOf = new int[labels.size()];
        for (int i = 0; i < labels.size(); i++) {
            float itemWidth = formSize + dp(4f) + paint.measureText(labels.get(i));
            if (legend.isWordWrapEnabled() && x > left && x + itemWidth > right) {
                lines++;
                x = left;
            }
            xs[i] = x;
            lineOf[i] = lines - 1;
            x += itemWidth + entrySpace;
        }
        float height = lines * lineHeight + (lines - 1) * lineSpace + dp(legend.getYOffset());
        float top = getHeight() - getPaddingBottom() - height;
        for (int i = 0; i < labels.size(); i++) {
            float lineTop = top + lineOf[i] * (lineHeight + lineSpace);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            float formTop = lineTop + (lineHeight - formSize) / 2f;
            canvas.drawRect(xs[i], formTop, xs[i] + formSize, formTop + formSize, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(labels.get(i), xs[i] + formSize + dp(4f),
                    lineTop + (lineHeight - paint.ascent() - paint.descent()) / 2f, paint);
        }
        return height;
    }
}

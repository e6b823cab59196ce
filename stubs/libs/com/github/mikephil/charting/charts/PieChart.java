// Stand-in for MPAndroidChart (not served by any registry here): a pie (or ring, when the hole is on) of
// its data set's slices, clockwise from the rotation angle, with each slice's value written on it
// (as a percentage of the total when percent values are on), the centre text in the hole, and the
// legend of slice labels below. A tap selects the slice under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private final RectF outer = new RectF();
    private final RectF inner = new RectF();
    private final Path path = new Path();
    private boolean usePercentValues;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    /**
     * Only stored: the chart never turns by touch, while the library lets the user rotate it by
     * dragging when rotation is enabled.
     */
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setUsePercentValues(boolean value) {
        usePercentValues = value;
        invalidate();
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence value) {
        centerText = value == null ? "" : value;
        invalidate();
    }

    public void setCenterTextSize(float value) {
        centerTextSize = value;
        invalidate();
    }

    public void setCenterTextColor(int value) {
        centerTextColor = value;
    }

    public void setCenterTextTypeface(Typeface value) {
        centerTextTypeface = value;
    }

    public void setDrawCenterText(boolean value) {
        drawCenterText = value;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setDrawHoleEnabled(boolean value) {
        drawHole = value;
    }

    public void setHoleColor(int value) {
        holeColor = value;
    }

    public void setTransparentCircleColor(int value) {
        transparentCircleColor = value;
    }

    public void setTransparentCircleAlpha(int value) {
        transparentCircleAlpha = value;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float value) {
        holeRadius = value;
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setTransparentCircleRadius(float value) {
        transparentCircleRadius = value;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float value) {
        rotationAngle = value;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean value) {
        rotationEnabled = value;
    }

    public void setDrawEntryLabels(boolean value) {
        drawEntryLabels = value;
    }

    private List<PieEntry> entries() {
        PieData data = getData();
        PieDataSet set = data == null ? null : data.getDataSet();
        return set == null ? new ArrayList<>() : set.getValues();
    }

    private float total() {
        float total = 0f;
        for (PieEntry entry : entries()) {
            total += Math.abs(entry.getValue());
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PieEntry> entries = entries();
        PieData data = getData();
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            labels.add(entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel());
            colors.add(data.getDataSet().getColor(i));
        }
        float legendHeight = drawLegend(canvas, labels, colors);
        if (!computeCircle(legendHeight)) {
            return;
        }
        float total = total();
        float radius = outer.width() / 2f;
        float holeFraction = drawHole ? holeRadius / 100f : 0f;
        float start = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size() && total > 0f; i++) {
            float sweep = Math.abs(entries.get(i).getValue()) / total * 360f * phaseY;
            paint.setColor(colors.get(i));
            boolean selected = highlighted != null && (int) highlighted.getX() == i;
            RectF ring = outer;
            if (selected) {
                // the selected slice stands out a little
                ring = new RectF(outer);
                // The selected slice grows by a fixed 6 dp; in the library the growth is set per
                // data set by its selection shift.
                ring.inset(-dp(6f), -dp(6f));
            }
            path.reset();
            path.arcTo(ring, start, sweep);
            if (holeFraction > 0f) {
                path.arcTo(inner, start + sweep, -sweep);
            } else {
                path.lineTo(outer.centerX(), outer.centerY());
            }
            path.close();
            canvas.drawPath(path, paint);
            start += sweep;
        }
        if (drawHole) {
            RectF transparent = new RectF(outer);
            float transparentInset = radius * (1f - transparentCircleRadius / 100f);
            transparent.inset(transparentInset, transparentInset);
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            path.reset();
            path.addOval(transparent, Path.Direction.CW);
            path.addOval(inner, Path.Direction.CCW);
            canvas.drawPath(path, paint);
            paint.setColor(holeColor);
            canvas.drawOval(inner, paint);
        }
        drawValues(canvas, entries, total, radius, holeFraction);
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTextSize(dp(centerTextSize));
            paint.setTypeface(centerTextTypeface);
            paint.setTextAlign(Paint.Align.CENTER);
            String[] lines = centerText.toString().split("\n");
            float lineHeight = paint.getFontSpacing();
            float y = outer.centerY() - lineHeight * lines.length / 2f - paint.ascent();
            for (String line : lines) {
                canvas.drawText(line, outer.centerX(), y, paint);
                y += lineHeight;
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(null);
        }
    }

    private void drawValues(Canvas canvas, List<PieEntry> entries, float total, float radius, float holeFraction) {
        PieData data = getData();
        // Entry labels are drawn in this method too, so turning values off also hides the labels;
        // the library draws entry labels even when values are off.
        if (total <= 0f || !data.getDataSet().isDrawValuesEnabled()) {
            return;
        }
        ValueFormatter formatter = data.getValueFormatter();
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(dp(data.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        float labelRadius = radius * (1f + holeFraction) / 2f;
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f;
            double middle = Math.toRadians(start + sweep / 2f);
            start += sweep;
            if (sweep == 0f) {
                continue;
            }
            float value = usePercentValues ? Math.abs(entry.getValue()) / total * 100f : entry.getValue();
            String text = formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
            float x = outer.centerX() + (float) (labelRadius * Math.cos(middle));
            float y = outer.centerY() + (float) (labelRadius * Math.sin(middle));
            canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2f, paint);
            if (drawEntryLabels && entry.getLabel() != null) {
                // The entry label is drawn below the value in the value text colour and size; the
                // library draws entry labels with their own paint, white by default.
                canvas.drawText(entry.getLabel(), x, y + paint.getFontSpacing(), paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** Places the circle in the space left by the offsets and the legend; false when none is left. */
    private boolean computeCircle(float legendHeight) {
        float left = getPaddingLeft() + dp(extraLeft);
        float top = getPaddingTop() + dp(extraTop);
        float right = getWidth() - getPaddingRight() - dp(extraRight);
        float bottom = getHeight() - getPaddingBottom() - dp(extraBottom) - legendHeight;
        float diameter = Math.min(right - left, bottom - top);
        if (diameter <= 0f) {
            return false;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        outer.set(cx - diameter / 2f, cy - diameter / 2f, cx + diameter / 2f, cy + diameter / 2f);
        inner.set(outer);
        float inset = diameter / 2f * (1f - holeRadius / 100f);
        inner.inset(inset, inset);
        return true;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float total = total();
        if (total <= 0f || outer.isEmpty()) {
            return null;
        }
        float dx = x - outer.centerX();
        float dy = y - outer.centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > outer.width() / 2f || (drawHole && distance < inner.width() / 2f)) {
            return null;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360) + 360) % 360;
        List<PieEntry> entries = entries();
        float start = 0f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getValue()) / total * 360f;
            if (angle >= start && angle < start + sweep) {
                return new Highlight(i, -1);
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight highlight) {
        List<PieEntry> entries = entries();
        int index = (int) highlight.getX();
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }
}

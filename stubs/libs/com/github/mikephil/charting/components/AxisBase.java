// Stand-in for MPAndroidChart (not served by any registry here): an axis: its lines, labels, granularity and
// minimum.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Keeps axis settings as plain fields. Unlike MPAndroidChart, setLabelCount does not clamp to
 * 2..25, setAxisMinimum does not mark a custom minimum, and getValueFormatter gives null rather
 * than a default formatter.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean granularityEnabled;
    private float granularity = 1f;
    private int labelCount = 6;
    private int gridColor = Color.GRAY;
    private int axisLineColor = Color.GRAY;
    private float axisMinimum;
    private ValueFormatter valueFormatter;

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean value) {
        drawGridLines = value;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean value) {
        drawLabels = value;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean value) {
        drawAxisLine = value;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setGranularityEnabled(boolean value) {
        granularityEnabled = value;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float value) {
        granularity = value;
        granularityEnabled = true;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int value) {
        labelCount = value;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int value) {
        gridColor = value;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int value) {
        axisLineColor = value;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float value) {
        axisMinimum = value;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter value) {
        valueFormatter = value;
    }
}

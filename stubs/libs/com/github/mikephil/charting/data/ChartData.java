// Stand-in for MPAndroidChart (not served by any registry here): a chart's data sets and how their values are
// written (formatter, text size in dp, colour).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T> {
    private final List<T> dataSets;
    private ValueFormatter valueFormatter;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public abstract void clearValues();

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter value) {
        valueFormatter = value;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float value) {
        valueTextSize = value;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int value) {
        valueTextColor = value;
    }
}

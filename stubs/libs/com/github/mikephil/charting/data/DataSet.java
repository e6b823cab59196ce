// Stand-in for MPAndroidChart (not served by any registry here): a labelled list of entries with the colours
// they are drawn in (used in turn, from the first).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawIcons = true;
    private boolean drawValues = true;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getValues() {
        return values;
    }

    public void clear() {
        values.clear();
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> value) {
        colors = value;
    }

    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    public void setDrawIcons(boolean value) {
        drawIcons = value;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean value) {
        drawValues = value;
    }
}

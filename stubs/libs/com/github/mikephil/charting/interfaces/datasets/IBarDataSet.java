// Stand-in for MPAndroidChart (not served by any registry here): what a bar chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {
    List<BarEntry> getValues();

    int getColor(int index);

    String[] getStackLabels();

    boolean isDrawValuesEnabled();

    void clear();
}

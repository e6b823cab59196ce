// Stand-in for MPAndroidChart (not served by any registry here): the data of a bar chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    @Override
    public void clearValues() {
        for (IBarDataSet set : getDataSets()) {
            set.clear();
        }
    }
}

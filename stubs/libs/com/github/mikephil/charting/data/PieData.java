// Stand-in for MPAndroidChart (not served by any registry here): the data of a pie chart (one data set).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(new ArrayList<>(Collections.singletonList(dataSet)));
    }

    public PieDataSet getDataSet() {
        return getDataSets().isEmpty() ? null : getDataSets().get(0);
    }

    @Override
    public void clearValues() {
        for (PieDataSet set : getDataSets()) {
            set.clear();
        }
    }
}

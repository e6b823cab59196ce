// Stand-in for MPAndroidChart (not served by any registry here): writes a pie chart's (percent) values with
// one decimal and a percent sign, e.g. 12.5 %.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");
    private final PieChart pieChart;

    public PercentFormatter(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + (pieChart != null && !pieChart.isUsePercentValuesEnabled() ? "" : " %");
    }
}

// Stand-in for MPAndroidChart (not served by any registry here): the axis of values (y). In a horizontal bar
// chart it runs along the top, with grid lines down the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

package com.velsavo.BiggerCity.polls

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.formatter.PercentFormatter
import kotlin.math.roundToInt

/**
 * Labels the poll's pie slices in whole percent ("75%"); a choice without votes gets no label, so
 * nothing is drawn over its neighbours.
 */
class BcPercentFormatter(chart: PieChart) : PercentFormatter(chart) {

    override fun getFormattedValue(value: Float): String {
        return if (value <= 0f) "" else "${value.roundToInt()}%"
    }
}

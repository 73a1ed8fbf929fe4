/*
 * PieChart subclass whose setOutlinedLegendColors replaces the protected mLegendRenderer, so that
 * legend circles whose colors are in the given set get a border.
 */
package com.torlenor.wardrobe.ui.statistics.chart

import android.content.Context
import android.util.AttributeSet
import com.github.mikephil.charting.charts.PieChart

internal class OutlinedLegendPieChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PieChart(context, attrs, defStyleAttr) {

    fun setOutlinedLegendColors(colors: Set<Int>, borderColor: Int) {
        mLegendRenderer = OutlinedLegendRenderer(
            viewPortHandler,
            legend,
            colors,
            borderColor
        )
    }
}

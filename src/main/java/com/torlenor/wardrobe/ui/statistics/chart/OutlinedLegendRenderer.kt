/*
 * Draws each legend form through the base LegendRenderer, then strokes a 1 dp ring over circle
 * forms whose color is in outlinedColors.
 */
package com.torlenor.wardrobe.ui.statistics.chart

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.renderer.LegendRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

internal class OutlinedLegendRenderer(
    viewPortHandler: ViewPortHandler,
    legend: Legend,
    private val outlinedColors: Set<Int>,
    borderColor: Int
) : LegendRenderer(viewPortHandler, legend) {
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = borderColor
        style = Paint.Style.STROKE
        strokeWidth = Utils.convertDpToPixel(1f)
    }

    override fun drawForm(
        c: Canvas,
        x: Float,
        y: Float,
        entry: LegendEntry,
        legend: Legend
    ) {
        super.drawForm(c, x, y, entry, legend)
        // A DEFAULT form on the entry falls back to the legend's form, so the ring appears only
        // where a circle was actually drawn.
        if (entry.formColor !in outlinedColors || resolvedForm(entry, legend) != Legend.LegendForm.CIRCLE) {
            return
        }

        // A NaN entry size means the legend-wide size applies; the size is in dp and converted to
        // pixels.
        val diameter = Utils.convertDpToPixel(if (entry.formSize.isNaN()) legend.formSize else entry.formSize)
        val radius = diameter / 2f
        // The base renderer centers the circle at x plus half its size. Inset by half the stroke,
        // the ring stays inside the filled circle: at 16 px diameter and a 2 px stroke, it is
        // drawn at radius 7 and covers 6 to 8.
        c.drawCircle(x + radius, y, radius - borderPaint.strokeWidth / 2f, borderPaint)
    }

    private fun resolvedForm(
        entry: LegendEntry,
        legend: Legend
    ): Legend.LegendForm = if (entry.form == Legend.LegendForm.DEFAULT) legend.form else entry.form
}

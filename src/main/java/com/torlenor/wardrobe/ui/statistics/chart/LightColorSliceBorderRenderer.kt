/*
 * Strokes an outline around selected pie slices, drawn over MPAndroidChart's normal pie rendering.
 * drawExtras lets the base renderer draw first. It then walks chart.drawAngles from rotationAngle
 * and adds up the sweeps, building a closed wedge or ring-sector path for each index in
 * borderedIndexes.
 */
package com.torlenor.wardrobe.ui.statistics.chart

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.renderer.PieChartRenderer
import kotlin.math.cos
import kotlin.math.sin

internal class LightColorSliceBorderRenderer(
    private val chart: PieChart,
    private val borderedIndexes: Set<Int>,
    borderColor: Int,
    borderWidth: Float
) : PieChartRenderer(chart, chart.animator, chart.viewPortHandler) {
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = borderColor
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
        strokeJoin = Paint.Join.ROUND
    }

    override fun drawExtras(c: Canvas) {
        super.drawExtras(c)
        if (borderedIndexes.isEmpty()) return

        val center = chart.centerCircleBox
        val radius = chart.radius
        if (radius <= 0f) return
        // The chart stores holeRadius as a percentage, so radius 200 px with holeRadius 50 gives a
        // 100 px hole.
        val holeRadius = if (chart.isDrawHoleEnabled) radius * chart.holeRadius / 100f else 0f
        val outerRect = RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius)
        val innerRect = RectF(center.x - holeRadius, center.y - holeRadius, center.x + holeRadius, center.y + holeRadius)
        var startAngle = chart.rotationAngle
        chart.drawAngles.forEachIndexed { index, drawAngle ->
            val sweepAngle = drawAngle * chart.animator.phaseY
            if (index in borderedIndexes && sweepAngle > 0f) {
                val path = Path().apply {
                    arcTo(outerRect, startAngle, sweepAngle)
                    if (holeRadius > 0f) {
                        // From the end of the outer arc, the path runs to the inner circle, then
                        // back along the inner arc, and close() returns it to the outer start.
                        val endAngle = startAngle + sweepAngle
                        val radians = Math.toRadians(endAngle.toDouble())
                        lineTo(
                            center.x + holeRadius * cos(radians).toFloat(),
                            center.y + holeRadius * sin(radians).toFloat()
                        )
                        arcTo(innerRect, endAngle, -sweepAngle)
                    } else {
                        lineTo(center.x, center.y)
                    }
                    close()
                }
                c.drawPath(path, borderPaint)
            }
            // The angle advances for every slice, bordered or not, so later outlines stay aligned
            // with their slices.
            startAngle += sweepAngle
        }
    }
}

/*
 * Draws a right-aligned row of color circles from a comma-separated list of hex values.
 * setColorsFromString parses each trimmed piece and then re-measures and redraws. onMeasure sizes
 * the view to the row plus padding, and onDraw places the circles starting from the right edge.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ColorUtils

/** 颜色圆点：把 "#RRGGBB,#RRGGBB" 形式的颜色值显示为一排右对齐的圆点。 */
class ColorDotsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val dotSize = 16 * density
    private val gap = 6 * density
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = ColorManager.getSeparatorColor(context)
    }
    private var colors: List<Int> = emptyList()

    fun setColorsFromString(value: String) {
        // Pieces for which hexToColor returns null are dropped, so an empty string gives no dots.
        colors = value.split(",").mapNotNull { ColorUtils.hexToColor(it.trim()) }
        requestLayout()
        invalidate()
    }

    /**
     * For three dots at density 2: 3 × 32 + 2 × 12 = 120px.
     */
    private fun contentWidth() = if (colors.isEmpty()) 0f else colors.size * dotSize + (colors.size - 1) * gap

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(contentWidth().toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(dotSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val radius = dotSize / 2
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        // This start point makes the last dot end at the right padding edge. A row wider than the
        // view runs past the left side.
        var cx = width - paddingRight - contentWidth() + radius
        colors.forEach { color ->
            fillPaint.color = color
            canvas.drawCircle(cx, cy, radius, fillPaint)
            // The stroke is one density wide, so insetting the radius by half of that keeps the
            // outline on the fill's edge.
            canvas.drawCircle(cx, cy, radius - density / 2, strokePaint)
            cx += dotSize + gap
        }
    }
}

/*
 * Draws one five-pointed star sized to the view's smaller side. It is filled with the accent color
 * when bound as filled and outlined in gray otherwise. bind stores the state, mirrors it into
 * isSelected and redraws. The corner path effect rounds both the points and the notches.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.torlenor.wardrobe.utils.ColorManager
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** One star of RatingCardView: a five-pointed star with rounded points, filled when selected, outlined otherwise. */
class RoundedRatingStarView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 1.5f * resources.displayMetrics.density
        strokeJoin = Paint.Join.ROUND
        pathEffect = CornerPathEffect(2f * resources.displayMetrics.density)
    }
    private val path = Path()
    private var filled = false

    fun bind(filled: Boolean) {
        this.filled = filled
        isSelected = filled
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width, height) * 0.36f
        val cx = width / 2f
        val cy = height / 2f
        path.reset()
        // Ten vertices alternate between the outer radius and 0.45 of it, stepping 36° from -90°,
        // which is the top. For example, a 100×100 view has an outer radius of 36 and an inner
        // radius of 16.2, and the first point is (50, 14).
        for (i in 0 until 10) {
            val r = if (i % 2 == 0) radius else radius * 0.45f
            val angle = Math.toRadians(-90.0 + i * 36.0)
            val x = cx + (r * cos(angle)).toFloat()
            val y = cy + (r * sin(angle)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        paint.style = if (filled) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
        paint.color = if (filled) ColorManager.getAccentFillColor(context) else ColorManager.getGray999Color(context)
        canvas.drawPath(path, paint)
    }
}

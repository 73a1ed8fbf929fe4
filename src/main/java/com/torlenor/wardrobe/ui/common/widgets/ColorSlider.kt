/*
 * A horizontal slider with a gradient track and a thumb whose position is a fraction from 0 to 1.
 * Callers choose the track colors with one of three HSV gradient setters. Setting thumbPosition in
 * code only redraws, while touches also report the new fraction to the listener. The track is
 * inset by the thumb radius on each side, so the thumb stays inside the view at both 0 and 1.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.torlenor.wardrobe.utils.ColorManager

/** 颜色滑块：渐变轨道上的滑块，位置 0..1，拖动时回调新位置。 */
class ColorSlider @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val trackHeight = 8 * density
    private val thumbRadius = 11 * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val thumbStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = ColorManager.getSeparatorColor(context)
    }
    private var gradient = intArrayOf(Color.BLACK, Color.WHITE)
    private var onColorChanged: ((Float) -> Unit)? = null

    var thumbPosition = 0f
        set(value) {
            // Out-of-range values are clamped; for example, -0.2 becomes 0 and 1.4 becomes 1.
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    fun setOnColorChangedListener(listener: (Float) -> Unit) {
        onColorChanged = listener
    }

    /**
     * The seven stops are at hues 0, 60, …, 300 and 360 % 360 = 0, so red sits at both ends and
     * the hue track wraps.
     */
    fun setHueGradient() = setGradient(IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f % 360f, 1f, 1f)) })

    /**
     * The track runs from white (saturation 0) to the full color of this hue.
     */
    fun setSaturationGradient(hue: Float) =
        setGradient(intArrayOf(Color.HSVToColor(floatArrayOf(hue, 0f, 1f)), Color.HSVToColor(floatArrayOf(hue, 1f, 1f))))

    /**
     * The track runs from black to the color at full brightness for this hue and saturation.
     */
    fun setBrightnessGradient(hue: Float, saturation: Float) =
        setGradient(intArrayOf(Color.BLACK, Color.HSVToColor(floatArrayOf(hue, saturation, 1f))))

    private fun setGradient(colors: IntArray) {
        gradient = colors
        invalidate()
    }

    private fun trackLeft() = paddingLeft + thumbRadius

    private fun trackRight() = width - paddingRight - thumbRadius

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((200 * density).toInt(), widthMeasureSpec),
            resolveSize((2 * thumbRadius).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val left = trackLeft()
        val right = trackRight()
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        // The shader is rebuilt on every draw because both the width and the gradient colors can
        // change between draws.
        trackPaint.shader = LinearGradient(left, 0f, right, 0f, gradient, null, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(left, cy - trackHeight / 2, right, cy + trackHeight / 2, trackHeight / 2, trackHeight / 2, trackPaint)
        // For example, with left 22, right 222 and position 0.5, the thumb center is at 122.
        val cx = left + (right - left) * thumbPosition
        // The stroke is 2dp wide and half of it lies outside the path, so a radius one density
        // smaller keeps the outer edge at thumbRadius.
        canvas.drawCircle(cx, cy, thumbRadius - density, thumbPaint)
        canvas.drawCircle(cx, cy, thumbRadius - density, thumbStrokePaint)
    }

    /**
     * A disabled slider returns false so touches fall through. An enabled slider consumes the
     * whole gesture, but up and cancel events change nothing.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Stops a scrolling parent from taking over a drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                val span = trackRight() - trackLeft()
                // When the view is too narrow the span is 0 or less and the position falls back to
                // 0. The listener fires on every down and move, even when the value has not
                // changed.
                thumbPosition = if (span > 0) (event.x - trackLeft()) / span else 0f
                onColorChanged?.invoke(thumbPosition)
            }
        }
        return true
    }
}

/*
 * Draws a wrapped drawable, when one is given, with a filled circle over its top end corner. The
 * circle's colour, size, offsets and side are set at construction and changed through update.
 * Bounds, state, alpha and colour filter are passed on to the wrapped drawable. It also registers
 * as the wrapped drawable's callback, so that drawable's redraw and scheduling requests are passed
 * on to this one's own callback.
 */
package com.torlenor.wardrobe.extensions

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/** Foreground that draws the wrapped foreground (if any) plus a dot at the top end corner. */
internal class RedDotForegroundDrawable(
    private val wrapped: Drawable?,
    color: Int,
    private var sizePx: Int,
    private var topOffsetPx: Int,
    private var endOffsetPx: Int,
    private var isRtl: Boolean
) : Drawable(), Drawable.Callback {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    init {
        wrapped?.callback = this
    }

    fun update(color: Int, sizePx: Int, topOffsetPx: Int, endOffsetPx: Int, isRtl: Boolean) {
        paint.color = color
        this.sizePx = sizePx
        this.topOffsetPx = topOffsetPx
        this.endOffsetPx = endOffsetPx
        this.isRtl = isRtl
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        wrapped?.draw(canvas)
        val b = bounds
        val r = sizePx / 2f
        // In RTL the end corner is on the left edge. For example, bounds.right 100, endOffsetPx 4
        // and sizePx 8 give r 4 and cx 100 - 4 - 4 = 92, and the centre y is top + topOffsetPx +
        // 4.
        val cx = if (isRtl) b.left + endOffsetPx + r else b.right - endOffsetPx - r
        canvas.drawCircle(cx, b.top + topOffsetPx + r, r, paint)
    }

    override fun onBoundsChange(bounds: Rect) {
        wrapped?.bounds = bounds
    }

    override fun onStateChange(state: IntArray): Boolean = wrapped?.setState(state) ?: false

    override fun isStateful(): Boolean = wrapped?.isStateful ?: false

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        wrapped?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        wrapped?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun invalidateDrawable(who: Drawable) = invalidateSelf()

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) = scheduleSelf(what, `when`)

    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)
}

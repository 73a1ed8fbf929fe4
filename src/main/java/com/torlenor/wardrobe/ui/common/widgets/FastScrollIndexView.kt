/*
 * A vertical strip of index labels for jumping through a list. Each label gets an equal slice of
 * the padded height. Down and move events map the finger's y to a slice, highlight it, and report
 * its label with true, but only when the slice changes. Up or cancel clears the highlight and
 * reports (null, false).
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.torlenor.wardrobe.utils.ColorManager

/** 竖排字母索引条：按下或滑动时报告手指下的索引，抬起时报告 (null, false)。 */
class FastScrollIndexView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val itemHeight = 16 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }
    private var indexList: List<String> = emptyList()
    /**
     * -1 means that no label is highlighted.
     */
    private var touchedIndex = -1
    private var onIndexTouch: ((String?, Boolean) -> Unit)? = null

    fun setIndexList(list: List<String>) {
        indexList = list
        touchedIndex = -1
        requestLayout()
        invalidate()
    }

    fun setOnIndexTouchListener(listener: (String?, Boolean) -> Unit) {
        onIndexTouch = listener
    }

    /**
     * With an empty list this divides by zero, so onDraw and onTouchEvent check for an empty list
     * before calling it.
     */
    private fun slotHeight() = (height - paddingTop - paddingBottom).toFloat() / indexList.size

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The preferred height is 16dp per label plus padding, and the preferred width is 24dp.
        setMeasuredDimension(
            resolveSize((24 * density).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize((itemHeight * indexList.size).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        if (indexList.isEmpty()) return
        val slot = slotHeight()
        // ascent is negative, so this offset centers the glyphs on each slot's midline.
        val baseline = -(paint.descent() + paint.ascent()) / 2
        indexList.forEachIndexed { i, title ->
            paint.color = if (i == touchedIndex) ColorManager.getAccentTextColor(context) else ColorManager.getGray999Color(context)
            canvas.drawText(title, width / 2f, paddingTop + slot * (i + 0.5f) + baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false for an empty list lets touches pass through to views below.
        if (indexList.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                // For example, a height of 320 with 10 labels gives 32px slots, so y = 100 maps to
                // 3. A y slightly above the top truncates to 0, and a y past the end is clamped to
                // the last index.
                val i = ((event.y - paddingTop) / slotHeight()).toInt().coerceIn(0, indexList.lastIndex)
                if (i != touchedIndex) {
                    touchedIndex = i
                    invalidate()
                    onIndexTouch?.invoke(indexList[i], true)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchedIndex = -1
                invalidate()
                onIndexTouch?.invoke(null, false)
            }
        }
        return true
    }
}

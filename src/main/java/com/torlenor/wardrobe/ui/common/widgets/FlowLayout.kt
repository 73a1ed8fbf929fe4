/*
 * Lays children out left to right and wraps to a new line when the next child would overflow the
 * width. Lines after maxLines stay hidden until the layout is expanded. onMeasure places every
 * child, records its offset and line number in frames, and counts lines, but sizes the view only
 * from the lines that are shown. onLayout reuses frames and collapses children on hidden lines.
 * needsExpandButton reads lineCount, so it reflects the last measure.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.torlenor.wardrobe.R
import kotlin.math.max

/** 流式布局：子视图按行排列，放不下时换行；收起时只显示前 maxLines 行。 */
class FlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * The XML value falls back to itemSpacing and then to 0; verticalSpacing falls back to
     * lineSpacing in the same way.
     */
    private var horizontalSpacing = 0
    private var verticalSpacing = 0
    private var maxLines = Int.MAX_VALUE
    private var expanded = false
    private var lineCount = 0
    /** Per child: left, top and line number (1-based) from the last measure. */
    private var frames = IntArray(0)

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout)
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing,
            a.getDimensionPixelSize(R.styleable.FlowLayout_itemSpacing, 0))
        verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing,
            a.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0))
        maxLines = a.getInt(R.styleable.FlowLayout_maxLines, Int.MAX_VALUE)
        a.recycle()
    }

    fun setMaxLines(lines: Int) {
        maxLines = lines
        requestLayout()
    }

    fun setExpanded(isExpanded: Boolean) {
        expanded = isExpanded
        requestLayout()
    }

    /** True when the children take more lines than a collapsed layout shows. */
    fun needsExpandButton(): Boolean = lineCount > maxLines

    private fun shownLines() = if (expanded) Int.MAX_VALUE else maxLines

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an unspecified width, no child ever wraps.
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // The array is reallocated on each pass to match the child count; GONE children keep
        // zeros.
        frames = IntArray(childCount * 3)
        var x = 0
        var y = 0
        var lineHeight = 0
        var usedWidth = 0
        var usedHeight = 0
        lineCount = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // A new line starts at the first visible child, or when a child would overflow a line
            // that already has content. A child wider than the whole width therefore sits alone on
            // its line instead of leaving an empty line. For example, with maxWidth 300, spacing 8
            // and three 100-wide children, x reaches 216 after two children, so the third wraps.
            if (lineCount == 0 || x > 0 && x + w > maxWidth) {
                if (lineCount > 0) y += lineHeight + verticalSpacing
                lineCount++
                x = 0
                lineHeight = 0
            }
            frames[i * 3] = x + lp.leftMargin
            frames[i * 3 + 1] = y + lp.topMargin
            frames[i * 3 + 2] = lineCount
            // The trailing spacing added here is subtracted again when usedWidth is taken.
            x += w + horizontalSpacing
            lineHeight = max(lineHeight, h)
            if (lineCount <= shownLines()) {
                usedWidth = max(usedWidth, x - horizontalSpacing)
                usedHeight = y + lineHeight
            }
        }
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(usedHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children that have no entry in frames from the last measure are skipped.
            if (child.visibility == GONE || i * 3 >= frames.size) continue
            if (frames[i * 3 + 2] > shownLines()) {
                // A zero rect hides the child without changing its visibility, so it is still
                // measured and counted.
                child.layout(0, 0, 0, 0)
                continue
            }
            val left = paddingLeft + frames[i * 3]
            val top = paddingTop + frames[i * 3 + 1]
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    /**
     * Children get MarginLayoutParams because onMeasure casts to that type to read margins.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}

/*
 * Builds its own row in code: a vertical column of title and description that takes the free
 * width, followed by a fixed arrow icon. The text and the arrow's visibility come from XML
 * attributes, read once in init.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager

/** 操作单元格：标题、说明文字和右侧箭头，整行可点击。 */
class ActionDescriptionCellView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Display density converts the 16dp padding and arrow size to pixels, so density 2.5 gives 40
     * px.
     */
    private val density = resources.displayMetrics.density
    /**
     * The child views are created as fields, which Kotlin initialises before the init block adds
     * them.
     */
    private val titleView = TextView(context).apply {
        textSize = 16f
        setTextColor(ColorManager.getTextColor(context))
    }
    private val descriptionView = TextView(context).apply {
        textSize = 13f
        setTextColor(ColorManager.getGray999Color(context))
    }
    private val arrowView = ImageView(context).apply {
        setImageResource(R.drawable.ic_arrow_right)
        setColorFilter(ColorManager.getGray999Color(context))
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = (16 * density).toInt()
        setPadding(pad, pad, pad, pad)
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(descriptionView)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(arrowView, LayoutParams((16 * density).toInt(), (16 * density).toInt()))
        val a = context.obtainStyledAttributes(attrs, R.styleable.ActionDescriptionCellView)
        titleView.text = a.getString(R.styleable.ActionDescriptionCellView_actionCellTitle)
        descriptionView.text = a.getString(R.styleable.ActionDescriptionCellView_actionCellDescription)
        // An empty or missing description is hidden, so the title centres alone in the row.
        descriptionView.isVisible = !descriptionView.text.isNullOrEmpty()
        // The arrow shows unless actionCellShowArrow is set to false.
        arrowView.isVisible = a.getBoolean(R.styleable.ActionDescriptionCellView_actionCellShowArrow, true)
        // recycle returns the TypedArray for reuse, so it must come after the last read from a.
        a.recycle()
    }
}

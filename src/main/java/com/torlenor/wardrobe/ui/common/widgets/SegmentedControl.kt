/*
 * A capsule with two text segments, one of which is highlighted as selected. The init block reads
 * the texts, the starting index and fillWidth from XML, adds both segments with click handlers and
 * renders them. A tap goes through setSelectedIndex and then the listener, and is ignored while
 * disabled or when the segment is already selected.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ItemStatusStyle

/**
 * Two-segment switch (left = 0, right = 1). Setting the index in code does not call the listener;
 * only taps do.
 */
class SegmentedControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val segments = listOf(TextView(context), TextView(context))
    private var currentIndex = 0
    private var segmentEnabled = true
    private var listener: ((Int) -> Unit)? = null

    /**
     * The JvmName keeps this getter from clashing with the explicit getSelectedIndex() on the JVM.
     */
    @get:JvmName("selectedIndexValue")
    val selectedIndex: Int
        get() = currentIndex

    init {
        orientation = HORIZONTAL
        val pad = (2 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        background = ItemStatusStyle.createCapsuleBackground(context, ColorManager.getTagBgColor(context), 16f)
        val a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedControl)
        val fillWidth = a.getBoolean(R.styleable.SegmentedControl_fillWidth, false)
        val texts = listOf(a.getString(R.styleable.SegmentedControl_leftText), a.getString(R.styleable.SegmentedControl_rightText))
        // Out-of-range XML values are clamped; for example, 5 becomes 1.
        currentIndex = a.getInt(R.styleable.SegmentedControl_selectedIndex, 0).coerceIn(0, 1)
        a.recycle()
        val hPad = (14 * resources.displayMetrics.density).toInt()
        segments.forEachIndexed { index, view ->
            view.gravity = Gravity.CENTER
            view.textSize = 14f
            view.setPadding(hPad, pad * 2, hPad, pad * 2)
            view.text = texts[index].orEmpty()
            view.setOnClickListener {
                if (segmentEnabled && currentIndex != index) {
                    setSelectedIndex(index)
                    listener?.invoke(index)
                }
            }
            // With fillWidth, each segment gets weight 1 and zero width, so the two split the
            // width equally.
            addView(view, if (fillWidth) LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f) else LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        render()
    }

    fun setTexts(leftText: String, rightText: String) {
        setLeftText(leftText)
        setRightText(rightText)
    }

    fun setLeftText(text: String) {
        segments[0].text = text
    }

    fun setRightText(text: String) {
        segments[1].text = text
    }

    fun setSelectedIndex(index: Int) {
        // The index is clamped and rendered without notifying the listener; only taps do that.
        currentIndex = index.coerceIn(0, 1)
        render()
    }

    fun getSelectedIndex(): Int = currentIndex

    fun setSegmentEnabled(enabled: Boolean) {
        segmentEnabled = enabled
        // Disabling only dims the control and blocks taps; setSelectedIndex still changes the
        // selection.
        alpha = if (enabled) 1f else 0.5f
    }

    fun setOnSelectionChangedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /**
     * Only the selected segment gets a background, the accent capsule; the other is cleared so the
     * container's capsule shows through.
     */
    private fun render() {
        segments.forEachIndexed { index, view ->
            val selected = index == currentIndex
            view.setTextColor(if (selected) ColorManager.getOnAccentColor(context) else ColorManager.getTextColor(context))
            view.background = if (selected) {
                ItemStatusStyle.createCapsuleBackground(context, ColorManager.getAccentFillColor(context), 14f)
            } else {
                null
            }
        }
    }
}

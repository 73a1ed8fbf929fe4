/*
 * A pill-shaped toggle made of a colored dot followed by a color name. A click flips the selection
 * and notifies the listener, while setTagSelected from code updates the look without notifying.
 * Either path returns early when the state is unchanged. updateAppearance rebuilds the tinted
 * background and the text color from the current selection.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.LayoutColorTagButtonBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 颜色标签按钮：色点 + 颜色名，点击切换选中状态（同 [TagButton]）
 */
class ColorTagButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = LayoutColorTagButtonBinding.inflate(LayoutInflater.from(context), this)
    private var isTagSelected = false
    private var onSelectionChangedListener: ((Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val density = resources.displayMetrics.density
        val padding = resources.getDimensionPixelSize(R.dimen.tag_button_padding_horizontal)
        setPadding(padding, 0, padding, 0)
        minimumHeight = resources.getDimensionPixelSize(R.dimen.tag_button_height)
        val dotSize = (12 * density).toInt()
        // 色点在文字前
        removeView(binding.viewColorDot)
        addView(binding.viewColorDot, 0, LayoutParams(dotSize, dotSize).apply { marginEnd = (6 * density).toInt() })
        binding.tvColorName.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        binding.tvColorName.textSize = 13f
        // Only user clicks notify the listener; the public setTagSelected passes notify = false.
        setOnClickListener { setTagSelected(!isTagSelected, notify = true) }
        isClickable = true
        isFocusable = true
        updateAppearance()
    }

    /** 设置颜色名与颜色值；isEmpty 为“无颜色”选项，画空心圆 */
    fun setColorOption(name: String, color: Int, isEmpty: Boolean) {
        binding.tvColorName.text = name
        binding.viewColorDot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            if (isEmpty) {
                setColor(0)
                setStroke((1 * resources.displayMetrics.density).toInt(), ColorManager.getGrayColor(context))
            } else {
                setColor(color)
                setStroke((1 * resources.displayMetrics.density).toInt(), ColorManager.getLightGrayBgColor(context))
            }
        }
    }

    fun setTagSelected(selected: Boolean) = setTagSelected(selected, notify = false)

    private fun setTagSelected(selected: Boolean, notify: Boolean) {
        if (isTagSelected == selected) return
        isTagSelected = selected
        updateAppearance()
        if (notify) onSelectionChangedListener?.invoke(selected)
    }

    fun setOnSelectionChangedListener(listener: (Boolean) -> Unit) {
        onSelectionChangedListener = listener
    }

    private fun updateAppearance() {
        val accentTextColor = ColorManager.getAccentTextColor(context)
        // mutate() gives this button its own drawable state, so tinting does not change other
        // views that use the same resource.
        val bg = ContextCompat.getDrawable(context, R.drawable.bg_tag_button)?.mutate()
        // When selected, the accent's RGB is kept and the alpha is set to 0x4C, about 30%; for
        // example, 0xFF3366CC becomes 0x4C3366CC.
        bg?.setTint(if (isTagSelected) (accentTextColor and 0xFFFFFF) or 0x4C000000 else ColorManager.getLightGrayBgColor(context))
        background = bg
        binding.tvColorName.setTextColor(if (isTagSelected) accentTextColor else ColorManager.getTextColor(context))
    }
}

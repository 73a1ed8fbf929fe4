/*
 * Implements a toggleable tag chip: each tap flips isTagSelected, and the setter recolors the
 * button and notifies the selection listener only when the value actually changes. Size, padding,
 * centering and mixed-case text are set in code at construction. updateAppearance then swaps in a
 * freshly tinted copy of the tag background for the selected or unselected state. The selection
 * flag lives in its own field, separate from View's built-in selected state.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 标签按钮组件
 * 支持选中/未选中状态，选中时有特殊样式
 */
class TagButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatButton(context, attrs, defStyleAttr) {

    private var _isSelected = false
    /**
     * Assigning the current value is ignored; a real change, from a tap or from code, updates the
     * look before the listener runs, and init never notifies because it calls updateAppearance
     * directly.
     */
    var isTagSelected: Boolean
        get() = _isSelected
        set(value) {
            if (_isSelected != value) {
                _isSelected = value
                updateAppearance()
                onSelectionChangedListener?.invoke(value)
            }
        }
    
    private var onSelectionChangedListener: ((Boolean) -> Unit)? = null

    init {
        setupView()
        updateAppearance()
    }

    private fun setupView() {
        // 禁用全大写转换
        isAllCaps = false
        
        // 设置文本大小和样式
        textSize = 13f
        
        // 设置按钮大小
        val height = resources.getDimensionPixelSize(R.dimen.tag_button_height)
        val minWidth = resources.getDimensionPixelSize(R.dimen.tag_button_min_width)
        
        // Reuses params if any exist when this runs, otherwise creates WRAP_CONTENT by the tag
        // height; a parent that adds the button with its own params will use those instead.
        layoutParams = layoutParams?.apply {
            this.height = height
        } ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
        
        this.minWidth = minWidth
        setPadding(
            resources.getDimensionPixelSize(R.dimen.tag_button_padding_horizontal),
            0,
            resources.getDimensionPixelSize(R.dimen.tag_button_padding_horizontal),
            0
        )
        
        // 设置默认样式
        gravity = android.view.Gravity.CENTER
        
        // 设置背景
        background = ContextCompat.getDrawable(context, R.drawable.bg_tag_button)
        
        // 设置点击监听
        setOnClickListener {
            // Going through the property setter means a tap gets the same recolor and listener
            // call as a change made from code.
            isTagSelected = !isTagSelected
        }
        
        // 设置无障碍属性
        isClickable = true
        isFocusable = true
    }

    private fun updateAppearance() {
        val accentTextColor = ColorManager.getAccentTextColor(context)
        val textColor = ColorManager.getTextColor(context)
        
        if (_isSelected) {
            // 选中状态：使用强调颜色而不是主色调
            val selectedBgColor = (accentTextColor and 0xFFFFFF) or 0x4C000000 // 约30%不透明度
        
        // 确保背景可以被设置颜色
        val bg = ContextCompat.getDrawable(context, R.drawable.bg_tag_button)?.mutate()
        // Keeps the accent's RGB and forces the alpha byte to 0x4C, so an accent of 0xFF2196F3
        // becomes 0x4C2196F3; mutate gives this button its own drawable state so the tint does not
        // spread to other uses of bg_tag_button.
        bg?.setTint(selectedBgColor)
        background = bg
        
        setTextColor(accentTextColor)
        } else {
            // 未选中状态：使用浅灰背景色
            val defaultBgColor = ColorManager.getLightGrayBgColor(context)
            
            //  确保背景可以被设置颜色
            val bg = ContextCompat.getDrawable(context, R.drawable.bg_tag_button)?.mutate()
            bg?.setTint(defaultBgColor)
            background = bg
            
            setTextColor(textColor)
        }
    }

    /**
     * 设置选择状态改变监听器
     */
    fun setOnSelectionChangedListener(listener: (Boolean) -> Unit) {
        onSelectionChangedListener = listener
    }

    /**
     * 设置标签文本
     */
    fun setTagText(text: String) {
        this.text = text
    }

    /**
     * 附加到窗口时刷新外观
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Colors are read again from ColorManager on attach, so a button created earlier shows the
        // colors in effect when it enters the window.
        updateAppearance()
    }
}

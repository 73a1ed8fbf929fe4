/*
 * Inflates a title and arrow layout into itself, colors both from ColorManager once at
 * construction, and turns taps on the whole row into a call to a stored callback. The click
 * listener is attached once in init and reads onClickListener at tap time, so
 * setOnItemClickListener can replace or clear the callback later without registering a new
 * listener.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.torlenor.wardrobe.databinding.LayoutSimpleListItemBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 简单列表项视图组件，展示带箭头的列表项。
 *
 * @param context 上下文
 * @param attrs 属性集
 * @param defStyleAttr 样式属性
 */
class SimpleListItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Null means taps do nothing; the field is read on every click, not captured when the listener
     * is made.
     */
    private var onClickListener: (() -> Unit)? = null
    /**
     * Passing this with attachToParent true adds the inflated views as children at once, so init
     * can style them.
     */
    private val binding: LayoutSimpleListItemBinding =
        LayoutSimpleListItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        setupColors()
        setupClickListeners()
    }

    private fun setupColors() {
        binding.apply {
            tvTitle.setTextColor(ColorManager.getTextColor(context))
            ivArrow.setColorFilter(ColorManager.getGray999Color(context))
        }
    }

    private fun setupClickListeners() {
        setOnClickListener {
            onClickListener?.invoke()
        }
    }

    /**
     * 设置标题。
     *
     * @param title 标题文本
     */
    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }

    /**
     * 设置箭头显示状态。
     *
     * @param show 是否显示
     */
    fun showArrow(show: Boolean = true) {
        binding.ivArrow.visibility = if (show) VISIBLE else GONE
    }

    /**
     * 设置点击监听器。
     *
     * @param listener 点击回调
     */
    fun setOnItemClickListener(listener: (() -> Unit)?) {
        this.onClickListener = listener
    }
}

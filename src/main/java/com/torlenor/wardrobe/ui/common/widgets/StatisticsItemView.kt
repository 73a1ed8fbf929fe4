/*
 * Builds a clickable row showing a title, a count with a formatted total price, and an optional
 * arrow, all colored once from ColorManager when the view is created. A framework click listener
 * is installed once in init and forwards each tap to whichever lambda is currently stored. The
 * nested Builder only buffers values and, in build, applies them through the same public setters
 * to a new view.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.torlenor.wardrobe.databinding.LayoutStatisticsItemBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

/**
 * 统计项组件
 * 显示标题、数量：价格、箭头图标
 */
class StatisticsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding: LayoutStatisticsItemBinding
    private var onClickListener: (() -> Unit)? = null

    init {
        // Inflating with attachToParent true makes the layout's views children of this
        // LinearLayout, so the binding has to exist before setupColors and setupClickListeners
        // read its views.
        binding = LayoutStatisticsItemBinding.inflate(LayoutInflater.from(context), this, true)
        
        setupColors()
        setupClickListeners()
    }

    private fun setupColors() {
        binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvCount.setTextColor(ColorManager.getDetailTextColor(context))
        binding.tvPrice.setTextColor(ColorManager.getDetailTextColor(context))
        binding.tvSeparator.setTextColor(ColorManager.getDetailTextColor(context))
        binding.ivArrow.setColorFilter(ColorManager.getGray999Color(context))
    }

    /**
     * The listener is wrapped explicitly as View.OnClickListener so the call resolves to the
     * framework method, not the lambda-taking overload below; when no lambda is stored a tap does
     * nothing.
     */
    private fun setupClickListeners() {
        // 使用 View 的点击监听，转发给外部设置的回调
        setOnClickListener(View.OnClickListener {
            onClickListener?.invoke()
        })
    }

    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }

    fun setStatistics(count: Int, totalPrice: Float) {
        binding.tvCount.text = "$count"
        // The count is shown as its plain decimal value and the price goes through the currency
        // formatter, so setStatistics(3, 59.9f) shows 3 next to the formatted 59.9.
        binding.tvPrice.text = context.formatPriceByCurrentCurrency(totalPrice)
    }

    fun showArrow(show: Boolean = true) {
        binding.ivArrow.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Only swaps the stored lambda, which the listener from init reads on every tap; passing null
     * makes taps no-ops.
     */
    fun setOnClickListener(listener: (() -> Unit)?) {
        this.onClickListener = listener
    }

    /**
     * 构建器类
     */
    class Builder(private val context: Context) {
        private var title: String = ""
        private var count: Int = 0
        private var totalPrice: Float = 0f
        private var showArrow: Boolean = true
        private var clickListener: (() -> Unit)? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setStatistics(count: Int, totalPrice: Float): Builder {
            this.count = count
            this.totalPrice = totalPrice
            return this
        }

        fun showArrow(show: Boolean = true): Builder {
            this.showArrow = show
            return this
        }

        fun setOnClickListener(listener: (() -> Unit)?): Builder {
            this.clickListener = listener
            return this
        }

        /**
         * Unset fields fall back to an empty title, count 0, price 0 and a visible arrow.
         */
        fun build(): StatisticsItemView {
            val statisticsItem = StatisticsItemView(context)
            statisticsItem.setTitle(title)
            statisticsItem.setStatistics(count, totalPrice)
            statisticsItem.showArrow(showArrow)
            statisticsItem.setOnClickListener(clickListener)
            return statisticsItem
        }
    }
}

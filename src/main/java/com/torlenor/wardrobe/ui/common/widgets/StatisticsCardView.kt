/*
 * Displays item count, outfit-match count and total price in a card with a title, an icon and an
 * optional arrow. The layout is inflated via view binding into the card itself, and colours are
 * applied once during init. Numbers are formatted in the app's locale, and the price is truncated
 * to whole units with a symbol prefix. A card click is forwarded to a lambda set through a
 * separate setOnClickListener overload. Builder collects the same values and applies them in
 * build.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.LayoutStatisticsCardBinding
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.utils.ColorManager
import java.text.NumberFormat

/**
 * 统计信息卡片组件
 * 用于显示数量统计和总价格信息，支持点击回调
 */
class StatisticsCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this card.
     */
    private val binding: LayoutStatisticsCardBinding
    /**
     * Read at click time by the listener installed in init; while null, clicks are ignored.
     */
    private var onClickListener: (() -> Unit)? = null

    init {
        // 初始化ViewBinding
        binding = LayoutStatisticsCardBinding.inflate(LayoutInflater.from(context), this, true)
        
        // 设置颜色
        setupColors()
        
        // 设置点击监听
        setupClickListeners()
    }

    /**
     * 设置颜色
     */
    private fun setupColors() {
        // 设置背景颜色
        setCardBackgroundColor(ColorManager.getWhiteBgColor(context))
        
        // 设置文字颜色
        binding.tvStatisticsTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvItemsCount.setTextColor(ColorManager.getTextColor(context))
        binding.tvMatchesCount.setTextColor(ColorManager.getTextColor(context))
        binding.tvTotalPrice.setTextColor(ColorManager.getTextColor(context))
        binding.tvItemsLabel.setTextColor(ColorManager.getDetailTextColor(context))
        binding.tvMatchesLabel.setTextColor(ColorManager.getDetailTextColor(context))
        binding.tvPriceLabel.setTextColor(ColorManager.getDetailTextColor(context))
        
        // 设置图标和箭头颜色
        binding.ivStatisticsIcon.setImageResource(R.drawable.ic_statistics)
        // Only the arrow is tinted; the icon keeps its drawable's own colours.
        binding.ivStatisticsArrow.setColorFilter(ColorManager.getGray999Color(context))
        
        // 设置分割线颜色
        binding.root.findViewById<View>(
            binding.root.resources.getIdentifier("separator1", "id", context.packageName)
        )?.setBackgroundColor(ColorManager.getSeparatorColor(context))
        
        // Both separators are looked up by name at runtime: getIdentifier returns 0 when no such
        // id exists, findViewById then returns null, and the ?. call skips the colour.
        binding.root.findViewById<View>(
            binding.root.resources.getIdentifier("separator2", "id", context.packageName)
        )?.setBackgroundColor(ColorManager.getSeparatorColor(context))
    }

    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        // Installed once on View's own setter, and the lambda looks up onClickListener on every
        // click, so replacing it later needs no reinstall.
        super.setOnClickListener {
            onClickListener?.invoke()
        }
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String) {
        binding.tvStatisticsTitle.text = title
    }

    /**
     * 设置物品数量
     */
    fun setItemsCount(count: Int) {
        // Uses locale grouping, e.g. 1234 becomes "1,234" in an English locale.
        binding.tvItemsCount.text = NumberFormat.getNumberInstance(context.currentAppLocale()).format(count)
    }

    /**
     * 设置搭配数量
     */
    fun setMatchesCount(count: Int) {
        binding.tvMatchesCount.text = NumberFormat.getNumberInstance(context.currentAppLocale()).format(count)
    }

    /**
     * 设置总价格
     */
    fun setTotalPrice(price: Double, currencySymbol: String = "¥") {
        // toInt() drops the fraction and clamps to the Int range, e.g. 1999.99 becomes 1999 and
        // shows as "¥1,999" in an English locale.
        val formattedPrice = NumberFormat.getNumberInstance(context.currentAppLocale()).format(price.toInt())
        // The symbol always comes before the number, whatever the locale's usual placement.
        binding.tvTotalPrice.text = "$currencySymbol$formattedPrice"
    }

    /**
     * 显示/隐藏箭头图标
     */
    fun showArrow(show: Boolean = true) {
        // GONE rather than INVISIBLE, so a hidden arrow takes no space.
        binding.ivStatisticsArrow.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 设置点击监听器
     */
    fun setOnClickListener(listener: (() -> Unit)?) {
        // Takes a Kotlin lambda, and null clears it; calling View's
        // setOnClickListener(OnClickListener) instead would replace the forwarding listener set in
        // init.
        this.onClickListener = listener
    }

    /**
     * 更新数据
     */
    fun updateStatistics(
        itemsCount: Int,
        matchesCount: Int,
        totalPrice: Double,
        currencySymbol: String = "¥"
    ) {
        // Updates only the three figures; the title is left unchanged.
        setItemsCount(itemsCount)
        setMatchesCount(matchesCount)
        setTotalPrice(totalPrice, currencySymbol)
    }

    /**
     * 构建器模式
     */
    class Builder(private val context: Context) {
        /**
         * The default title is resolved from resources when the Builder is created.
         */
        private var title: String = context.getString(R.string.ui_outfit_statistics)
        private var itemsCount: Int = 0
        private var matchesCount: Int = 0
        private var totalPrice: Double = 0.0
        private var currencySymbol: String = "¥"
        private var showArrow: Boolean = true
        private var clickListener: (() -> Unit)? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setItemsCount(count: Int) = apply { this.itemsCount = count }
        fun setMatchesCount(count: Int) = apply { this.matchesCount = count }
        fun setTotalPrice(price: Double, symbol: String = "¥") = apply { 
            this.totalPrice = price
            this.currencySymbol = symbol
        }
        fun showArrow(show: Boolean = true) = apply { this.showArrow = show }
        fun setOnClickListener(listener: (() -> Unit)?) = apply { this.clickListener = listener }

        /**
         * Each call creates a new card from the current values, so one Builder can produce several
         * cards.
         */
        fun build(): StatisticsCardView {
            val card = StatisticsCardView(context)
            card.setTitle(title)
            card.updateStatistics(itemsCount, matchesCount, totalPrice, currencySymbol)
            card.showArrow(showArrow)
            // Passed even when null, leaving the card with no click action.
            card.setOnClickListener(clickListener)
            return card
        }
    }

    /**
     * 数据类
     */
    data class StatisticsData(
        val itemsCount: Int = 0,
        val matchesCount: Int = 0,
        val totalPrice: Double = 0.0,
        val currencySymbol: String = "¥"
    )
}

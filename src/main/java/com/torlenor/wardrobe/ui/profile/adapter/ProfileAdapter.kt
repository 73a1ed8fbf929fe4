/*
 * Renders the profile screen as one list with three row kinds: a statistics card, setting rows and
 * a version line. Each ProfileItem's itemType picks a view-type constant, onCreateViewHolder
 * inflates the matching binding, and onBindViewHolder hands the item to that holder's bind
 * together with the constructor callbacks. Statistics rows call onStatisticsClick, setting rows
 * pass their item to onItemClick, and version rows take no clicks. Colors are read from
 * ColorManager again on every bind, so rows bound after a theme change show the new colors.
 * Updates go through ListAdapter with ProfileItemDiffCallback.
 */
package com.torlenor.wardrobe.ui.profile.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemProfileSettingBinding
import com.torlenor.wardrobe.databinding.ItemProfileStatisticsBinding
import com.torlenor.wardrobe.databinding.ItemProfileVersionBinding
import com.torlenor.wardrobe.ui.profile.model.BackgroundType
import com.torlenor.wardrobe.ui.profile.model.ProfileItem
import com.torlenor.wardrobe.ui.profile.model.ProfileItemType
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency

/**
 * 个人中心列表适配器
 */
class ProfileAdapter(
    private val onStatisticsClick: () -> Unit,
    private val onItemClick: (ProfileItem) -> Unit
) : ListAdapter<ProfileItem, RecyclerView.ViewHolder>(ProfileItemDiffCallback()) {

    companion object {
        /** 统计数据类型 */
        private const val VIEW_TYPE_STATISTICS = 0

        /** 设置项类型 */
        private const val VIEW_TYPE_SETTING_ITEM = 1

        /** 版本号类型 */
        private const val VIEW_TYPE_VERSION = 2
    }

    /**
     * The when covers every ProfileItemType, so adding a new type will not compile until it is
     * mapped here and given a holder branch below.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).itemType) {
            ProfileItemType.STATISTICS -> VIEW_TYPE_STATISTICS
            ProfileItemType.SETTING_ITEM -> VIEW_TYPE_SETTING_ITEM
            ProfileItemType.VERSION -> VIEW_TYPE_VERSION
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Only the three constants are handled; any other viewType throws.
        return when (viewType) {
            VIEW_TYPE_STATISTICS -> {
                val binding = ItemProfileStatisticsBinding.inflate(inflater, parent, false)
                StatisticsViewHolder(binding)
            }

            VIEW_TYPE_SETTING_ITEM -> {
                val binding = ItemProfileSettingBinding.inflate(inflater, parent, false)
                SettingItemViewHolder(binding)
            }

            VIEW_TYPE_VERSION -> {
                val binding = ItemProfileVersionBinding.inflate(inflater, parent, false)
                VersionViewHolder(binding)
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // A holder of any other class is left unbound.
        when (holder) {
            is StatisticsViewHolder -> holder.bind(item, onStatisticsClick)
            is SettingItemViewHolder -> holder.bind(item, onItemClick)
            is VersionViewHolder -> holder.bind(item)
        }
    }

    /**
     * 统计数据ViewHolder
     */
    class StatisticsViewHolder(
        private val binding: ItemProfileStatisticsBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ProfileItem, onStatisticsClick: () -> Unit) {
            // Holders are reused across positions, so the old listener is cleared here and a new
            // one is set at the end of bind.
            binding.root.setOnClickListener(null)

            binding.ivStatisticsIcon.setImageResource(item.iconRes)

            setupColors()

            // 设置统计数据
            item.statisticsData?.let { data ->
                binding.tvItemsCount.text = data.itemsCount
                binding.tvMatchesCount.text = data.matchesCount
                binding.tvTotalPrice.text = data.totalPrice
            } ?: run {
                // 如果没有数据，显示默认值
                binding.tvItemsCount.text = "0"
                binding.tvMatchesCount.text = "0"
                // With no statisticsData, both counts show "0" and the price shows zero formatted
                // in the currency taken from the context.
                binding.tvTotalPrice.text = binding.root.context.formatPriceByCurrentCurrency(0f)
            }

            // 设置整个布局可点击
            binding.root.setOnClickListener {
                onStatisticsClick()
            }
        }

        /**
         * Called on every bind, so a recycled card picks up the current theme colors.
         */
        private fun setupColors() {
            val context = binding.root.context
            binding.tvStatisticsTitle.setTextColor(ColorManager.getTextColor(context))
            binding.ivStatisticsArrow.setColorFilter(ColorManager.getGray999Color(context))
            binding.tvItemsCount.setTextColor(ColorManager.getTextColor(context))
            binding.tvMatchesCount.setTextColor(ColorManager.getTextColor(context))
            binding.tvTotalPrice.setTextColor(ColorManager.getTextColor(context))
            binding.tvItemsLabel.setTextColor(ColorManager.getDetailTextColor(context))
            binding.tvMatchesLabel.setTextColor(ColorManager.getDetailTextColor(context))
            binding.tvPriceLabel.setTextColor(ColorManager.getDetailTextColor(context))
        }
    }

    /**
     * 设置项ViewHolder
     */
    class SettingItemViewHolder(
        private val binding: ItemProfileSettingBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ProfileItem, onItemClick: (ProfileItem) -> Unit) {
            binding.root.setOnClickListener(null)

            // 设置图标
            binding.ivIcon.setImageResource(item.iconRes)

            // 设置标题
            binding.tvTitle.text = item.title

            // 设置副标题
            binding.tvSubtitle.text = item.subtitle
            // Null and empty subtitles are both treated as absent; a subtitle of "" becomes GONE
            // and takes no space.
            binding.tvSubtitle.visibility = if (item.subtitle.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // 设置右侧文本
            binding.tvRightText.text = item.rightText
            binding.tvRightText.visibility = if (item.rightText.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // 设置箭头
            binding.ivArrow.visibility = if (item.showArrow && !item.showSwitch) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // 设置开关
            binding.switchToggle.visibility = if (item.showSwitch) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The arrow shows only when showArrow is true and showSwitch is false, so a row never
            // shows both. isChecked is set on every bind, even while the switch is hidden, so a
            // recycled holder does not keep another row's state.
            binding.switchToggle.isChecked = item.switchChecked

            // 根据背景类型设置正确的背景
            val backgroundRes = when (item.backgroundType) {
                // Each BackgroundType maps to its own ripple drawable. Because the when must cover
                // every BackgroundType, adding a type needs a drawable here.
                BackgroundType.SINGLE -> R.drawable.card_ripple
                BackgroundType.TOP -> R.drawable.card_ripple_top
                BackgroundType.MIDDLE -> R.drawable.card_ripple_middle
                BackgroundType.BOTTOM -> R.drawable.card_ripple_bottom
            }
            binding.root.setBackgroundResource(backgroundRes)

            // 设置点击事件
            binding.root.setOnClickListener {
                // The item passed to the callback is the one captured at bind time; rebinding
                // replaces the listener with one for the new item.
                onItemClick(item)
            }

            setupColors()
        }

        private fun setupColors() {
            val context = binding.root.context
            binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
            binding.tvSubtitle.setTextColor(ColorManager.getDetailTextColor(context))
            binding.tvRightText.setTextColor(ColorManager.getDetailTextColor(context))
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(context))
            binding.ivIcon.setColorFilter(ColorManager.getSettingsIconColor(context))

            // 动态设置iconContainer的背景色
            val gradientDrawable = GradientDrawable().apply {
                setColor(ColorManager.getSettingsIconBackgroundColor(context))
                // The radius is 8dp converted to pixels; for example, a density of 2.0 gives 16px.
                // A fresh GradientDrawable is built on every bind.
                cornerRadius = 8f * context.resources.displayMetrics.density
            }
            binding.iconContainer.background = gradientDrawable
        }
    }

    /**
     * 版本号ViewHolder
     */
    class VersionViewHolder(
        private val binding: ItemProfileVersionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ProfileItem) {
            // The version text comes from item.title. This holder sets no click listener.
            binding.tvVersionInfo.text = item.title
            binding.tvVersionInfo.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
        }
    }
}

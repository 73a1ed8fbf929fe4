/*
 * Shows brands as a sectioned list whose BrandDisplayItem entries are either section headers or
 * brands, mapped to two view types with their own holders. For each brand, onBindViewHolder builds
 * a BrandStatistics with zero count and price and passes it to the holder and click setup, so the
 * edit and delete callbacks receive that type. The adapter passes the edit flag to the brand
 * holder on every bind, which toggles a delete icon. updateItems and setEditMode trigger full
 * rebinds. getSectionPosition and getSectionPositions return the adapter positions of headers by
 * title.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.BrandStatistics
import com.torlenor.wardrobe.databinding.LayoutBrandItemBinding
import com.torlenor.wardrobe.databinding.LayoutBrandSectionHeaderBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dialogs.BrandDisplayItem
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 品牌分区管理适配器
 */
class BrandSectionManagementAdapter(
    private var items: List<BrandDisplayItem> = emptyList(),
    private var isEditMode: Boolean = false,
    private val onEditClick: (BrandStatistics) -> Unit,
    private val onDeleteClick: (BrandStatistics) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These values must match between getItemViewType and onCreateViewHolder.
     */
    companion object {
        private const val TYPE_SECTION_HEADER = 0
        private const val TYPE_BRAND_ITEM = 1
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so every BrandDisplayItem subtype must be mapped to a view
        // type here.
        return when (items[position]) {
            is BrandDisplayItem.SectionHeader -> TYPE_SECTION_HEADER
            is BrandDisplayItem.BrandItem -> TYPE_BRAND_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_SECTION_HEADER -> {
                val binding = LayoutBrandSectionHeaderBinding.inflate(inflater, parent, false)
                SectionHeaderViewHolder(binding)
            }
            TYPE_BRAND_ITEM -> {
                val binding = LayoutBrandItemBinding.inflate(inflater, parent, false)
                BrandItemViewHolder(binding, onEditClick, onDeleteClick)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The inner type checks guard against a holder and item that do not match. In that case
        // nothing is bound and the holder keeps its previous content.
        when (holder) {
            is SectionHeaderViewHolder -> {
                if (item is BrandDisplayItem.SectionHeader) {
                    holder.bind(item.title)
                }
            }
            is BrandItemViewHolder -> {
                if (item is BrandDisplayItem.BrandItem) {
                    // 将ItemBrandModel转换为BrandStatistics以兼容现有适配器
                    val brandStats = BrandStatistics(
                        item.brand.ID,
                        item.brand.name ?: "",
                        0, // 在管理模式下不需要显示数量
                        0.0f, // 在管理模式下不需要显示总价
                        item.brand.systemKey
                    )
                    holder.bind(brandStats, isEditMode)

            // 设置点击事件 - 根据编辑模式动态设置
            setupItemClickEvents(holder.itemView, brandStats)
                }
            }
        }
    }

    /**
     * 设置品牌项的点击事件
     */
    private fun setupItemClickEvents(itemView: View, brandStats: BrandStatistics) {
        // Both branches install the same tap-to-edit handler and clear long press, so a tap edits
        // in either mode and deletion is only possible through the icon shown in edit mode.
        if (isEditMode) {
            // 编辑模式下：点击可以编辑
            itemView.setOnClickListener {
                onEditClick(brandStats)
            }
            // 长按无效果
            itemView.setOnLongClickListener(null)
        } else {
            // 非编辑模式下：点击可以编辑，长按无效果
            itemView.setOnClickListener {
                onEditClick(brandStats)
            }
            itemView.setOnLongClickListener(null)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * 更新数据
     */
    fun updateItems(newItems: List<BrandDisplayItem>) {
        // The new list replaces the old reference and every row is rebound.
        items = newItems
        notifyDataSetChanged()
    }

    /**
     * 设置编辑模式
     */
    fun setEditMode(editMode: Boolean) {
        // Skipping an unchanged value avoids rebinding every row for nothing.
        if (isEditMode != editMode) {
            isEditMode = editMode
            notifyDataSetChanged()
        }
    }

    /**
     * 获取指定分区的位置
     */
    fun getSectionPosition(sectionTitle: String): Int {
        // This returns -1 when no header has that title, and the first match when titles repeat.
        return items.indexOfFirst { item ->
            (item as? BrandDisplayItem.SectionHeader)?.title == sectionTitle
        }
    }

    /**
     * 获取所有分区标题及其位置
     */
    fun getSectionPositions(): Map<String, Int> {
        // With duplicate titles the last index wins, since each later header overwrites the map
        // entry. getSectionPosition returns the first match instead.
        val result = mutableMapOf<String, Int>()
        items.forEachIndexed { index, item ->
            if (item is BrandDisplayItem.SectionHeader) {
                result[item.title] = index
            }
        }
        return result
    }

    /**
     * 分区标题ViewHolder
     */
    class SectionHeaderViewHolder(
        private val binding: LayoutBrandSectionHeaderBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(title: String) {
            binding.tvSectionTitle.text = title
            binding.tvSectionTitle.setTextColor(ColorManager.getSecondaryTextColor(binding.root.context))
        }
    }

    /**
     * 品牌项ViewHolder
     */
    class BrandItemViewHolder(
        private val binding: LayoutBrandItemBinding,
        private val onEditClick: (BrandStatistics) -> Unit,
        private val onDeleteClick: (BrandStatistics) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(brandStats: BrandStatistics, isEditMode: Boolean) {
            binding.tvBrandName.text = localizedSystemName(
                binding.root.context,
                brandStats.systemKey,
                brandStats.brandName
            )
            
            // 清除背景
            binding.itemRoot.background = null

            // 应用动态文字颜色
            binding.tvBrandName.setTextColor(ColorManager.getTextColor(binding.root.context))

            // 控制"选中"按钮的显示和功能
            binding.ivSelected.apply {
                if (isEditMode) {
                    // 编辑模式：显示删除按钮
                    val buttonSize = (30 * context.resources.displayMetrics.density).toInt()
                    // This cast requires ivSelected's parent in the layout to be a LinearLayout.
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                        width = buttonSize
                        height = buttonSize
                    }

                    // 为垃圾桶图标添加内边距
                    val iconPadding = (6 * context.resources.displayMetrics.density).toInt()
                    setPadding(iconPadding, iconPadding, iconPadding, iconPadding)

                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_trashbin) // 使用垃圾桶图标
                    setColorFilter(ContextCompat.getColor(context, R.color.text_red))
                    contentDescription = context.getString(R.string.ui_delete)

                    setOnClickListener {
                        onDeleteClick(brandStats)
                    }
                } else {
                    // 非编辑模式：恢复原始状态并隐藏
                    val buttonSize = (24 * context.resources.displayMetrics.density).toInt()
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                        width = buttonSize
                        height = buttonSize
                    }

                    // 清除内边距
                    setPadding(0, 0, 0, 0)

                    visibility = View.GONE
                    setOnClickListener(null) // 编辑模式外不可用
                    clearColorFilter()
                }
            }

            // 整个item点击事件在适配器的onBindViewHolder方法中统一设置
        }

    }

}

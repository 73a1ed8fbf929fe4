/*
 * Shows a flat list of BrandDisplayItem entries in a RecyclerView, each as either a section header
 * or a selectable brand row. Each item's type field picks the view type, which decides the binding
 * and holder that are created. The selection state lives in the items themselves as isSelected.
 * updateItems swaps the whole list, while updateSelectedBrandId copies only the rows whose state
 * changes and refreshes just those. The section lookups scan whatever list is current, and a tap
 * on a brand row passes that brand to the onBrandClick given at construction.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.databinding.LayoutBrandItemBinding
import com.torlenor.wardrobe.databinding.LayoutBrandSectionHeaderBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 品牌分组选择适配器
 *
 * 功能说明：
 * 1. 支持分组标题和品牌列表项两种类型（SECTION_HEADER / BRAND_ITEM）
 * 2. 使用 RecyclerView.ViewHolder 多类型布局实现
 * 3. 支持单选模式（选中效果）
 * 4. 支持品牌项点击回调
 * 5. 支持数据更新和选中状态更新
 * 6. 支持根据分组标题定位分组位置
 *
 * ViewHolder类型：
 * - SectionHeaderViewHolder：显示分组标题
 * - BrandItemViewHolder：显示品牌项（名称、选中状态）
 *
 * 颜色管理：
 * - 使用 ColorManager 获取文字颜色、强调色颜色
 *
 * @property items 品牌分组数据列表（默认：空列表）
 * @property selectedBrandId 已选品牌ID（默认：null）
 * @property onBrandClick 品牌点击回调（接收品牌数据）
 */
class BrandSectionAdapter(
  private var items: List<BrandDisplayItem> = emptyList(),
  private var selectedBrandId: Long? = null,
  private val onBrandClick: (ItemBrandModel) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * 伴生对象：定义视图类型常量
   *
   * 用于标识不同的列表项视图类型
   */
  companion object {
    /** 分组标题视图类型 */
    private const val TYPE_SECTION_HEADER = 0

    /** 品牌项视图类型 */
    private const val TYPE_BRAND_ITEM = 1
  }

  /**
   * The view type comes from the item's type field, not its Kotlin subclass, so onBindViewHolder
   * depends on the two agreeing.
   */
  override fun getItemViewType(position: Int): Int =
    when (items[position].type) {
      BrandItemType.SECTION_HEADER -> TYPE_SECTION_HEADER
      BrandItemType.BRAND_ITEM -> TYPE_BRAND_ITEM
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
        // The holder keeps the callback and attaches it to its root view on every bind.
        BrandItemViewHolder(binding, onBrandClick)
      }
      else -> throw IllegalArgumentException("Unknown view type: $viewType")
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = items[position]
    when (holder) {
      is SectionHeaderViewHolder -> {
        // The is-check acts as a guarded cast. If the type field and the subclass disagree,
        // nothing is bound and the holder keeps whatever it showed before.
        if (item is BrandDisplayItem.SectionHeader) {
          holder.bind(item.title)
        }
      }
      is BrandItemViewHolder -> {
        if (item is BrandDisplayItem.BrandItem) {
          holder.bind(item)
        }
      }
    }
  }

  override fun getItemCount(): Int = items.size

  /**
   * 更新列表数据
   *
   * 功能说明：
   * - 更新品牌分组数据列表
   * - 通知RecyclerView数据已改变（全量更新）
   *
   * @param newItems 新的品牌分组数据列表
   */
  fun updateItems(newItems: List<BrandDisplayItem>) {
    items = newItems
    // This is a full refresh, so any positions read earlier from getSectionPosition or
    // getSectionPositions may no longer match the list.
    notifyDataSetChanged()
  }

  /**
   * 更新选中的品牌ID
   *
   * 功能说明：
   * - 更新当前选中的品牌ID
   * - 同步更新所有BrandItem类型的选中状态
   * - 只通知选中状态变化的项目
   *
   * @param brandId 选中的品牌ID（可为null表示无选中）
   */
  fun updateSelectedBrandId(brandId: Long?) {
    // The previous ID is kept so that only rows whose state actually flips are touched.
    val oldSelectedBrandId = selectedBrandId
    selectedBrandId = brandId

    // 更新所有品牌项的选中状态
    items.withIndex().forEach { (index, item) ->
      if (item is BrandDisplayItem.BrandItem) {
        // A null ID never matches, so passing null only clears the row that held the old ID. For
        // example, going from 5 to 7 unselects the row with ID 5 and selects the row with ID 7,
        // which makes two notifyItemChanged calls.
        val wasSelected = oldSelectedBrandId != null && item.brand.ID == oldSelectedBrandId
        val shouldBeSelected = brandId != null && item.brand.ID == brandId

        // 只有当选中状态改变时才更新
        if (wasSelected != shouldBeSelected) {
          // 用新的选中状态替换列表副本中的该项
          val newItem = item.copy(isSelected = shouldBeSelected)
          // Iteration runs over the list captured by withIndex before any replacement. Each change
          // makes a fresh copy of the list of the same size, so the indexes stay valid and the
          // caller's list is never modified.
          items = items.toMutableList().also { it[index] = newItem }
          notifyItemChanged(index)
        }
      }
    }
  }

  /**
   * 根据分组标题获取该分组在列表中的位置
   *
   * 功能说明：
   * - 遍历列表查找匹配的分组标题
   * - 返回分组标题所在的位置
   *
   * @param sectionTitle 分组标题
   * @return 分组标题所在的位置，如果未找到则返回-1
   */
  fun getSectionPosition(sectionTitle: String): Int {
    // If titles repeat, the first matching header wins, and -1 is returned when there is none.
    items.forEachIndexed { index, item ->
      if (item is BrandDisplayItem.SectionHeader && item.title == sectionTitle) {
        return index
      }
    }
    return -1
  }

  /**
   * 获取所有分组标题及其位置的映射表
   *
   * 功能说明：
   * - 遍历列表找出所有分组标题
   * - 构建分组标题到位置的映射关系
   *
   * @return 分组标题到位置的映射表（Map<String, Int>）
   */
  fun getSectionPositions(): Map<String, Int> {
    val positions = mutableMapOf<String, Int>()
    items.forEachIndexed { index, item ->
      if (item is BrandDisplayItem.SectionHeader) {
        // A repeated title overwrites the earlier entry, so the map keeps the last occurrence,
        // unlike getSectionPosition.
        positions[item.title] = index
      }
    }
    return positions
  }

  /**
   * 品牌项ViewHolder
   *
   * 功能说明：
   * - 显示单个品牌项（名称、选中状态）
   * - 处理点击事件（触发品牌选择回调）
   * - 使用 ColorManager 获取颜色
   *
   * 布局元素：
   * - 品牌名称（tvBrandName）
   * - 选中状态图标（ivSelected，显示/隐藏）
   * - 整体点击区域（root）
   *
   * @param binding 布局绑定对象
   * @param onBrandClick 品牌点击回调
   */
  class BrandItemViewHolder(
    private val binding: LayoutBrandItemBinding,
    private val onBrandClick: (ItemBrandModel) -> Unit,
  ) : RecyclerView.ViewHolder(binding.root) {

    /**
     * 绑定品牌数据到视图
     *
     * 绑定内容：
     * - 品牌名称
     * - 选中状态显示
     * - 颜色设置（使用 ColorManager）
     * - 点击事件
     *
     * @param brandItem 品牌显示项数据
     */
    fun bind(brandItem: BrandDisplayItem.BrandItem) {
      val brand = brandItem.brand
      val isSelected = brandItem.isSelected

      // The text shown is the context's localized name for the brand, not a raw field.
      binding.tvBrandName.text = binding.root.context.localizedSystemName(brand)

      // 设置选中状态
      binding.ivSelected.visibility = if (isSelected) View.VISIBLE else View.GONE

      // 使用 ColorManager 设置颜色
      binding.tvBrandName.setTextColor(ColorManager.getTextColor(binding.root.context))
      // Colors are looked up on every bind, so a rebind picks up the current ColorManager values.
      binding.ivSelected.setColorFilter(ColorManager.getAccentTextColor(binding.root.context))

      // The listener is replaced on each bind, so a recycled holder reports the brand it was bound
      // to last.
      binding.root.setOnClickListener { onBrandClick(brand) }
    }
  }

  /**
   * 分组标题ViewHolder
   *
   * 功能说明：
   * - 显示分组标题
   * - 使用 ColorManager 获取次要文字颜色
   *
   * @param binding 布局绑定对象
   */
  class SectionHeaderViewHolder(private val binding: LayoutBrandSectionHeaderBinding) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * 绑定分组标题到视图
     *
     * @param title 分组标题
     */
    fun bind(title: String) {
      // The secondary text color is applied on each bind along with the title.
      binding.tvSectionTitle.text = title
      binding.tvSectionTitle.setTextColor(
        ColorManager.getSecondaryTextColor(binding.root.context)
      )
    }
  }
}

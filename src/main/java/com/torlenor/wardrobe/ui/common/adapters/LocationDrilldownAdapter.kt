/*
 * Lists one level of a location tree with a radio-style icon per row, so the user can either
 * select a location or drill into its children. The caller passes everything for a level in one
 * submit call: the rows, directly selected ids, ids selected by inheritance, a search flag, and
 * the naming and child-check functions. The adapter then redraws the whole list. Because
 * ViewHolder is an inner class, each bind reads these adapter fields as they are at that moment.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.databinding.ItemCommonSelectionOptionBinding
import com.torlenor.wardrobe.utils.ColorManager

class LocationDrilldownAdapter(
    private val onSelect: (ItemLocationModel) -> Unit,
    private val onOpenChildren: (ItemLocationModel) -> Unit
) : RecyclerView.Adapter<LocationDrilldownAdapter.ViewHolder>() {

    private var items: List<ItemLocationModel> = emptyList()
    private var selectedIDs: Set<Long> = emptySet()
    private var inheritedSelectedIDs: Set<Long> = emptySet()
    private var searching = false
    /**
     * These defaults apply before the first submit: the raw name (or empty when null) is shown,
     * and no row is treated as having children.
     */
    private var displayName: (ItemLocationModel) -> String = { it.name.orEmpty() }
    private var hasChildren: (ItemLocationModel) -> Boolean = { false }

    /** 提交当前层级的位置列表和状态，并整表刷新。 */
    fun submit(
        items: List<ItemLocationModel>,
        selectedIDs: Set<Long>,
        inheritedSelectedIDs: Set<Long> = emptySet(),
        searching: Boolean,
        displayName: (ItemLocationModel) -> String,
        hasChildren: (ItemLocationModel) -> Boolean
    ) {
        this.items = items
        this.selectedIDs = selectedIDs
        this.inheritedSelectedIDs = inheritedSelectedIDs
        this.searching = searching
        this.displayName = displayName
        this.hasChildren = hasChildren
        // Every submit rebinds all rows, since the selection sets and flags can change for rows
        // whose data did not.
        notifyDataSetChanged()
    }

    /** 创建位置单选行。 */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCommonSelectionOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /** 绑定位置名称、选中圆框和箭头状态。 */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /** 位置单选行。 */
    inner class ViewHolder(private val binding: ItemCommonSelectionOptionBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * 绑定位置单选行。
         *
         * 在 `selectedIDs` 或 `inheritedSelectedIDs` 中的位置都显示为选中；继承选中的项圆框置灰且不可点，
         * 不能再被选中。非搜索状态下点击带子位置的整行会进入 children。
         */
        fun bind(item: ItemLocationModel) {
            val childItem = hasChildren(item)
            val inherited = inheritedSelectedIDs.contains(item.id)
            val selected = selectedIDs.contains(item.id) || inherited
            
            binding.tvOptionName.text = displayName(item)
            binding.tvOptionName.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.ivSelectionState.setImageResource(
                if (selected) R.drawable.ic_radio_button_selected else R.drawable.ic_radio_button_unselected
            )
            binding.ivSelectionState.isEnabled = !inherited
            binding.ivSelectionState.alpha = if (inherited) 0.45f else 1f
            // While searching, the arrow is hidden even for parents, so the list behaves as a flat
            // result list.
            binding.ivChildArrow.isVisible = !searching && childItem
            binding.ivSelectionState.setOnClickListener {
                if (!inherited) onSelect(item)
            }
            // Example: when not searching and the row has children, a row tap opens them even if
            // the row is inherited. When searching, the same tap selects the row instead, and an
            // inherited row ignores the tap unless it opens children.
            binding.root.setOnClickListener {
                if (!searching && childItem) {
                    onOpenChildren(item)
                } else if (!inherited) {
                    onSelect(item)
                }
            }
        }
    }
}

/*
 * Renders category options as TagButton pills and keeps the selected id inside the adapter.
 * Holders read selectedId when they bind, so a change of selection only shows after
 * notifyItemChanged. submitOptions runs a DiffUtil pass for a changed list and then redraws the
 * old and new selected rows. For an equal list it only moves the selection. Clicks go straight to
 * the callback and leave selectedId alone, so the caller must call submitOptions again to show the
 * new selection.
 */
package com.torlenor.wardrobe.ui.itemoverview.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.common.widgets.TagButton
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewCategoryOption

/**
 * 衣物总览分类范围二级分类筛选适配器。
 *
 * 流程：
 * 1. 根据 options 渲染胶囊按钮。
 * 2. 维护当前选中 id，并只重绘选中状态发生变化的两项。
 * 3. 点击后通过回调把选中的选项传回调用方。
 */
class ItemCategoryScopeAdapter(
    private val onOptionClick: (ItemOverviewCategoryOption) -> Unit
) : RecyclerView.Adapter<ItemCategoryScopeAdapter.OptionViewHolder>() {

    private var options: List<ItemOverviewCategoryOption> = emptyList()
    /**
     * Null until the first submitOptions call, and while it is null no row shows as selected.
     */
    private var selectedId: Long? = null

    init {
        // Stable ids come from option.id through getItemId, so ids must be unique within a list.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = options[position].id

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        // Each button gets only an end margin, so the gap follows every button, the last one
        // included.
        val margin = parent.resources.getDimensionPixelSize(R.dimen.tag_button_margin)
        val tagButton = TagButton(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                parent.resources.getDimensionPixelSize(R.dimen.tag_button_height)
            ).apply {
                marginEnd = margin
            }
        }
        return OptionViewHolder(tagButton)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bind(options[position])
    }

    fun submitOptions(
        newOptions: List<ItemOverviewCategoryOption>,
        newSelectedId: Long
    ) {
        // For an identical or equal list the diff is skipped, and only the selection can change.
        if (options === newOptions || options == newOptions) {
            updateSelection(newSelectedId)
            return
        }

        val oldOptions = options
        val oldSelectedId = selectedId
        // The callback reads the oldOptions snapshot, because the options field is replaced before
        // the result is dispatched.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldOptions.size

            override fun getNewListSize(): Int = newOptions.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldOptions[oldItemPosition].id == newOptions[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldOptions[oldItemPosition] == newOptions[newItemPosition]
            }
        })

        // Both fields are assigned before dispatch, so rows rebound because of the diff already
        // see the new list and selection.
        options = newOptions
        selectedId = newSelectedId
        diffResult.dispatchUpdatesTo(this)

        // Rows with equal content get no update from the diff, so the old selected row is redrawn
        // here to clear its state if it still exists.
        oldSelectedId
            ?.takeIf { it != newSelectedId }
            ?.let(::indexOf)
            ?.takeIf { it >= 0 }
            ?.also(::notifyItemChanged)

        // For example, if a list that adds an item moves the selection from id 3 to id 7, the
        // insert is dispatched first and then both rows are notified.
        indexOf(newSelectedId)
            .takeIf { it >= 0 }
            ?.also(::notifyItemChanged)
    }

    /**
     * Returns -1 when no option has the id.
     */
    fun indexOf(optionId: Long): Int {
        return options.indexOfFirst { it.id == optionId }
    }

    private fun updateSelection(newSelectedId: Long) {
        if (selectedId == newSelectedId) return
        val oldSelectedId = selectedId
        // With no previous selection, Long.MIN_VALUE is searched. That gives -1 unless an option
        // carries that id, so no old row is redrawn.
        val oldIndex = indexOf(oldSelectedId ?: Long.MIN_VALUE)
        selectedId = newSelectedId
        val newIndex = indexOf(newSelectedId)
        if (oldIndex >= 0) {
            notifyItemChanged(oldIndex)
        }
        if (newIndex >= 0) {
            notifyItemChanged(newIndex)
        }
    }

    inner class OptionViewHolder(
        private val tagButton: TagButton
    ) : RecyclerView.ViewHolder(tagButton) {

        fun bind(option: ItemOverviewCategoryOption) {
            tagButton.setTagText(option.name)
            tagButton.isTagSelected = selectedId != null && option.id == selectedId
            // The listener is set again on every bind, so a recycled button reports the option it
            // currently shows.
            tagButton.setOnClickListener {
                onOptionClick(option)
            }
        }
    }
}

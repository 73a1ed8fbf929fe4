/*
 * Renders CategoryItem filter rows in a RecyclerView and highlights the row whose stableKey
 * matches the selected key. ListAdapter diffs submitted lists by stableKey. The selection is held
 * in the adapter rather than in the items, so setSelectedCategory only asks the old and new rows
 * to rebind. Each bound row passes clicks to onCategoryClick.
 */
package com.torlenor.wardrobe.ui.itemselection

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemCategoryFilterBinding
import com.torlenor.wardrobe.localization.localizedSystemName

class CategoryFilterAdapter(
    private val onCategoryClick: (CategoryItem) -> Unit
) : ListAdapter<CategoryItem, CategoryFilterAdapter.CategoryViewHolder>(CategoryDiffCallback()) {

    /**
     * Starts as ALL_KEY, so the "all" row is highlighted before any category is chosen.
     */
    private var selectedCategoryKey: String = CategoryItem.ALL_KEY

    companion object {
        // Created once and reused for every selected item instead of per bind.
        private val SELECTED_TYPEFACE = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }

    fun setSelectedCategory(categoryKey: String) {
        val previousKey = selectedCategoryKey
        selectedCategoryKey = categoryKey

        // Positions come from the list currently shown; a key that is not in it yields -1 and is
        // skipped. Example: going from "all" at index 0 to "category:5" at index 3 rebinds rows 0
        // and 3.
        val previousIndex = currentList.indexOfFirst { it.stableKey == previousKey }
        val newIndex = currentList.indexOfFirst { it.stableKey == categoryKey }

        if (previousIndex != -1) notifyItemChanged(previousIndex)
        // Choosing the key that is already selected gives equal indices, so that row is notified
        // only once.
        if (newIndex != -1 && newIndex != previousIndex) notifyItemChanged(newIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = ItemCategoryFilterBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = getItem(position)
        holder.bind(category)
    }

    private class CategoryDiffCallback : DiffUtil.ItemCallback<CategoryItem>() {
        override fun areItemsTheSame(oldItem: CategoryItem, newItem: CategoryItem): Boolean {
            // Rows match by stableKey alone, so a changed name keeps the same row, and
            // areContentsTheSame then decides whether it rebinds.
            return oldItem.stableKey == newItem.stableKey
        }

        override fun areContentsTheSame(oldItem: CategoryItem, newItem: CategoryItem): Boolean {
            return oldItem == newItem
        }
    }

    inner class CategoryViewHolder(private val binding: ItemCategoryFilterBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(categoryItem: CategoryItem) {
            // Localize category labels.
            binding.tvCategoryName.text = when {
                // A subclass wins over a class, in the same order stableKey uses; an item with
                // neither shows the "all" label, and its name field is not shown.
                categoryItem.subClassModel != null ->
                    localizedSystemName(binding.root.context, categoryItem.subClassModel)
                categoryItem.classModel != null ->
                    localizedSystemName(binding.root.context, categoryItem.classModel)
                else -> binding.root.context.getString(R.string.i18n_all)
            }

            // Selection is read from the adapter at bind time, so rows that scroll back into view
            // show the latest key.
            val isSelected = categoryItem.stableKey == selectedCategoryKey
            binding.tvCategoryName.isSelected = isSelected
            // Use the cached typeface to avoid per-bind allocation.
            binding.tvCategoryName.typeface = if (isSelected) SELECTED_TYPEFACE else Typeface.DEFAULT

            // The listener is reset on every bind, so a recycled holder reports the item it now
            // shows.
            binding.root.setOnClickListener {
                onCategoryClick(categoryItem)
            }
        }
    }
}

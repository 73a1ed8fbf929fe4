package com.torlenor.wardrobe.ui.itemoverview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.databinding.ItemFilterSectionBinding
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewCategoryOption
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewCategoryUiState

/**
 * 筛选弹窗顶部的分类范围分组：一行分类、一行所选分类的二级分类（无选中分类时隐藏）。
 */
class ItemCategoryScopeSectionAdapter(
    private val title: String,
    onCategoryClicked: (ItemOverviewCategoryOption) -> Unit,
    onSubcategoryClicked: (ItemOverviewCategoryOption) -> Unit
) : RecyclerView.Adapter<ItemCategoryScopeSectionAdapter.SectionViewHolder>() {

    private val categoryAdapter = ItemCategoryScopeAdapter(onCategoryClicked)
    private val subcategoryAdapter = ItemCategoryScopeAdapter(onSubcategoryClicked)
    private var state = ItemOverviewCategoryUiState()

    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val binding = ItemFilterSectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.flowLayoutOptions.visibility = View.GONE
        binding.rvColorOptions.visibility = View.GONE
        binding.ivExpandIcon.visibility = View.GONE
        fun row(adapter: ItemCategoryScopeAdapter) = RecyclerView(parent.context).apply {
            layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        binding.llCustomOptions.addView(row(categoryAdapter))
        binding.llCustomOptions.addView(row(subcategoryAdapter))
        return SectionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        FilterSectionHeaderBinder.bind(holder.binding, title)
        categoryAdapter.submitOptions(state.categoryOptions, state.scope.categoryId ?: -1L)
        subcategoryAdapter.submitOptions(state.subCategoryOptions, state.scope.subCategoryId ?: -1L)
        holder.binding.llCustomOptions.getChildAt(1).visibility =
            if (state.subCategoryOptions.isEmpty()) View.GONE else View.VISIBLE
    }

    fun submitState(newState: ItemOverviewCategoryUiState) {
        if (state == newState) return
        state = newState
        notifyItemChanged(0)
    }

    class SectionViewHolder(val binding: ItemFilterSectionBinding) : RecyclerView.ViewHolder(binding.root)
}

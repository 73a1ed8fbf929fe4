package com.torlenor.wardrobe.ui.wardrobe.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView

/**
 * One CategoryCardView per category with its items; isSubCategory is true on the category detail
 * page, whose cards are sub-categories.
 */
class CategoryAdapter(
    private val listener: CategoryCardView.OnCategoryCardListener,
    private val isSubCategory: Boolean = false
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    private val categories = mutableListOf<Pair<ClassModel, List<ItemModel>>>()

    fun updateCategories(newCategories: List<Pair<ClassModel, List<ItemModel>>>) {
        categories.clear()
        categories.addAll(newCategories)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val cardView = CategoryCardView(parent.context).apply {
            val dp12 = (12 * parent.context.resources.displayMetrics.density).toInt()
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(dp12, dp12 / 2, dp12, dp12 / 2)
            }
        }
        return CategoryViewHolder(cardView)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val (category, items) = categories[position]
        holder.cardView.setOnCategoryCardListener(listener)
        holder.cardView.setCategory(category, items, isSubCategory)
    }

    override fun getItemCount(): Int = categories.size

    class CategoryViewHolder(val cardView: CategoryCardView) : RecyclerView.ViewHolder(cardView)
}

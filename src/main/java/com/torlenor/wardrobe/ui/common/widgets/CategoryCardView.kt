/*
 * Shows one category as a card with a header and a horizontal strip of its items as 80dp square
 * thumbnails. setCategory stores the category and pushes the item list into a private grid
 * adapter. Header taps and adapter taps all read the stored category and the single listener at
 * click time. Until setCategory and setOnCategoryCardListener have both been called, a tap does
 * nothing, because each lookup is null-safe.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.LayoutAddItemCardBinding
import com.torlenor.wardrobe.databinding.LayoutGenericCardBinding
import com.torlenor.wardrobe.databinding.LayoutItemGridBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.adapter.BaseGridAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils

/**
 * 分类卡片：标题（件数）、更多、添加，下方横向排列该分类的单品
 */
class CategoryCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The title callback receives the whole category; the more and add callbacks receive only its
     * ID.
     */
    interface OnCategoryCardListener {
        fun onCategoryTitleClick(category: ClassModel)
        fun onMoreClick(categoryId: Long)
        fun onAddItemClick(categoryId: Long)
        fun onItemClick(item: ItemModel)
    }

    /**
     * Inflating with attachToParent true makes the card root a child of this FrameLayout.
     */
    private val binding = LayoutGenericCardBinding.inflate(LayoutInflater.from(context), this, true)
    private var currentCategory: ClassModel? = null
    private var listener: OnCategoryCardListener? = null
    /**
     * The lambdas read listener and currentCategory when a tap happens, so later calls to
     * setCategory or setOnCategoryCardListener take effect without rebuilding the adapter.
     */
    private val itemAdapter = CategoryItemGridAdapter(
        onItemClick = { item -> listener?.onItemClick(item) },
        onAddClick = { currentCategory?.let { listener?.onAddItemClick(it.ID) } }
    )

    init {
        binding.root.setCardBackgroundColor(ColorManager.getWhiteBgColor(context))
        binding.tvTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvCount.setTextColor(ColorManager.getTextColor(context))
        binding.ivArrow.setColorFilter(ColorManager.getGray999Color(context))
        binding.llTitleArea.setOnClickListener { currentCategory?.let { listener?.onCategoryTitleClick(it) } }
        binding.ivAdd.setOnClickListener { currentCategory?.let { listener?.onAddItemClick(it.ID) } }
        binding.ivMore.setOnClickListener { currentCategory?.let { listener?.onMoreClick(it.ID) } }
        binding.rvList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvList.adapter = itemAdapter
    }

    /**
     * The more button opens a category's sub-categories, so it is hidden on sub-category cards and
     * on the virtual uncategorized card (id <= 0).
     */
    fun setCategory(category: ClassModel, items: List<ItemModel>, isSubCategory: Boolean) {
        currentCategory = category
        binding.tvTitle.text = context.localizedSystemName(category)
        // An empty list hides the count, so "(0)" is never seen even though the text below is
        // still set.
        binding.tvCount.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        binding.tvCount.text = "(${items.size})"
        // For example, a top-level card whose category ID is 0 hides the more button, as does any
        // card bound with isSubCategory true.
        binding.ivMore.visibility = if (isSubCategory || category.ID <= 0L) View.GONE else View.VISIBLE
        itemAdapter.updateData(items)
    }

    fun setOnCategoryCardListener(listener: OnCategoryCardListener) {
        this.listener = listener
    }

    /**
     * Supplies the item and add click handlers to BaseGridAdapter; onAddClick overrides a property
     * of the base class.
     */
    private class CategoryItemGridAdapter(
        private val onItemClick: (ItemModel) -> Unit,
        override val onAddClick: (() -> Unit)?
    ) : BaseGridAdapter<ItemModel>() {

        override fun getOnItemClick(): (ItemModel) -> Unit = onItemClick

        override fun createItemViewHolder(binding: LayoutItemGridBinding): RecyclerView.ViewHolder =
            ItemViewHolder(binding)

        override fun createAddViewHolder(binding: LayoutAddItemCardBinding): RecyclerView.ViewHolder =
            AddViewHolder(binding)

        /**
         * Dispatches on holder type: item holders take the item at this position, while the add
         * holder ignores the position.
         */
        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ItemViewHolder -> holder.bind(items[position])
                is AddViewHolder -> holder.bind()
            }
        }

        /**
         * Converts dp to px with rounding; for example, 80dp at density 2.75 gives (220 +
         * 0.5).toInt() = 220. The layout params are reassigned only when the size differs, so
         * rebinding a recycled holder does not request another layout.
         */
        private fun View.squareDp(dp: Int) {
            val px = (dp * resources.displayMetrics.density + 0.5f).toInt()
            val params = layoutParams
            if (params.width != px || params.height != px) {
                params.width = px
                params.height = px
                layoutParams = params
            }
        }

        /**
         * Shows only the thumbnail with a fixed square size; the item name is hidden in this
         * strip.
         */
        inner class ItemViewHolder(binding: LayoutItemGridBinding) : BaseItemViewHolder(binding) {
            fun bind(item: ItemModel) {
                binding.root.setCardBackgroundColor(ColorManager.getWhiteBgColor(binding.root.context))
                binding.root.squareDp(80)
                binding.tvItemName.visibility = View.GONE
                ImageUtils.loadItemThumbnail(binding.ivItemImage, item.imgName)
                setItemClickListener(item)
            }
        }

        /**
         * Uses the base add colors and the same 80dp square so the add tile lines up with the item
         * thumbnails.
         */
        inner class AddViewHolder(binding: LayoutAddItemCardBinding) : BaseAddViewHolder(binding) {
            fun bind() {
                setupBaseAddColors()
                binding.root.squareDp(80)
                setAddClickListener()
            }
        }
    }
}

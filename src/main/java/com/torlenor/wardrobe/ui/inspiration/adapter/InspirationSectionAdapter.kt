/*
 * Shows a vertical list of collection sections. Each row is a card with a title, an item count, an
 * add button and a nested horizontal list drawn by InspirationGridAdapter. submitSections replaces
 * the whole list and redraws every row, and each bind builds a new inner adapter and layout
 * manager for that row. Taps go to the constructor callbacks: a header tap goes to onSectionClick,
 * a tap on an inner item goes to onInspirationClick, and both the add button and the inner add
 * action call onAddClick with the section's collectionId.
 */
package com.torlenor.wardrobe.ui.inspiration.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.databinding.ItemInspirationSectionBinding
import com.torlenor.wardrobe.ui.inspiration.model.InspirationSectionUiModel
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 灵感收藏组适配器
 * 用于显示灵感收藏组列表，每个收藏组有标题栏和可横向滚动的灵感图片列表
 */
class InspirationSectionAdapter(
    private val onSectionClick: (InspirationSectionUiModel) -> Unit,
    private val onInspirationClick: (InspirationModel) -> Unit,
    private val onAddClick: (Long?) -> Unit
) : RecyclerView.Adapter<InspirationSectionAdapter.SectionViewHolder>() {

    private val sections = mutableListOf<InspirationSectionUiModel>()

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * do not show until the next call.
     */
    fun submitSections(newSections: List<InspirationSectionUiModel>) {
        sections.clear()
        sections.addAll(newSections)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val binding = ItemInspirationSectionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SectionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.bind(sections[position])
    }

    override fun getItemCount(): Int = sections.size

    inner class SectionViewHolder(
        private val binding: ItemInspirationSectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(section: InspirationSectionUiModel) {
            // 设置标题和数量
            binding.tvTitle.text = section.title
            // Three inspirations show as "(3)". An empty section hides the count and keeps only
            // the title.
            binding.tvCount.text = "(${section.inspirations.size})"
            binding.tvCount.visibility = if (section.inspirations.isEmpty()) View.GONE else View.VISIBLE

            // 设置添加按钮可见性（未分组和没有数据的组不显示添加按钮）
            binding.btnAdd.visibility = 
                if (section.isUncategorized || section.inspirations.isEmpty()) View.INVISIBLE else View.VISIBLE

            // 设置颜色
            if (binding.root is androidx.cardview.widget.CardView) {
                (binding.root as androidx.cardview.widget.CardView)
                    .setCardBackgroundColor(ColorManager.getWhiteBgColor(binding.root.context))
            }
            // Colours are read from ColorManager with this row's context on every bind, so
            // recycled rows pick up the current values.
            binding.tvTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.tvCount.setTextColor(ColorManager.getTextColor(binding.root.context))
            binding.ivArrow.setColorFilter(ColorManager.getGray999Color(binding.root.context))

            // 点击标题栏
            binding.layoutHeader.setOnClickListener {
                // The lambda captures the section from this bind, and rebinding replaces the
                // listener, so a recycled row reports the section it shows now.
                onSectionClick(section)
            }

            // 点击添加按钮
            binding.btnAdd.setOnClickListener {
                // collectionId is a nullable Long and is passed on unchanged, so the callback must
                // handle null.
                onAddClick(section.collectionId)
            }

            // 设置横向滚动的灵感列表
            val adapter = InspirationGridAdapter(
                onItemClick = { inspiration ->
                    onInspirationClick(inspiration)
                },
                onAddClick = {
                    onAddClick(section.collectionId)
                }
            )

            // A new layout manager is set on every bind, so a recycled row's inner list starts
            // again from the first item.
            binding.rvInspirations.layoutManager = LinearLayoutManager(
                binding.rvInspirations.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            binding.rvInspirations.adapter = adapter
            // The data is handed over only after the adapter is attached to the inner
            // RecyclerView.
            adapter.updateInspirations(section.inspirations)
        }
    }
}

/*
 * Shows a list of outfit matches in a RecyclerView, each with its image and an optional checked or
 * unchecked icon. The owner passes a full list of MatchWithSelection to updateMatches, which
 * replaces the list and redraws every row. Each holder records its match on bind. When a row is
 * tapped, it looks up that match's current selection by ID in the adapter's list and passes the
 * match and the opposite state to onMatchClick. The adapter itself does not change selection, so
 * the new state only appears once the caller sends an updated list.
 */
package com.torlenor.wardrobe.ui.match

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.databinding.ItemMatchSelectionBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.Logger

/**
 * 搭配选择列表适配器
 */
class MatchSelectionAdapter(
    private val showSelectionIndicator: Boolean = true,
    private val onMatchClick: (MatchItemModel, Boolean) -> Unit
) : RecyclerView.Adapter<MatchSelectionAdapter.MatchViewHolder>() {

    /**
     * This list is replaced as a whole, never changed in place. Both binding and the click handler
     * read it.
     */
    private var matches: List<MatchSelectionViewModel.MatchWithSelection> = emptyList()

    fun updateMatches(newMatches: List<MatchSelectionViewModel.MatchWithSelection>) {
        matches = newMatches
        // No diffing is done, so every visible row is rebound even when only one selection flag
        // changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        val binding =
            ItemMatchSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MatchViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        val matchWithSelection = matches[position]
        holder.bind(matchWithSelection)
    }

    override fun getItemCount(): Int = matches.size

    inner class MatchViewHolder(private val binding: ItemMatchSelectionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * This is set on each bind so the click listener, registered once per holder, acts on the
         * match currently shown. It stays null until the first bind.
         */
        private var currentMatch: MatchItemModel? = null

        init {
            binding.root.setOnClickListener {
                currentMatch?.let { match ->
                    val isSelected = matches.find { it.match.ID == match.ID }?.isSelected ?: false
                    onMatchClick(match, !isSelected)
                }
            }
        }

        fun bind(matchWithSelection: MatchSelectionViewModel.MatchWithSelection) {
            val match = matchWithSelection.match
            val isSelected = matchWithSelection.isSelected

            currentMatch = match

            // 设置背景色
            setupBackgroundColors()

            // 加载搭配图片
            loadMatchImage(match)

            // 更新选择状态
            updateSelectionState(isSelected)
        }

        private fun setupBackgroundColors() {
            val context = binding.root.context

            val whiteBgColor = ColorManager.getWhiteBgColor(context)
            binding.cardView.setCardBackgroundColor(whiteBgColor)
        }

        private fun loadMatchImage(match: MatchItemModel) {
            // A null or empty image name goes straight to the placeholder.
            if (!match.imgName.isNullOrEmpty()) {
                try {
                    // 直接使用原图
                    ImageUtils.loadItemOriginalImage(
                        binding.ivMatchImage,
                        match.imgName
                    )
                    // The placeholder is hidden only after the load call returns without throwing.
                    // An exception from the call is logged and the placeholder is shown instead.
                    binding.ivPlaceholder.visibility = View.GONE
                } catch (e: Exception) {
                    Logger.e("MatchSelectionAdapter", "加载搭配图片失败: ${match.imgName}", e)
                    showPlaceholder()
                }
            } else {
                showPlaceholder()
            }
        }

        private fun showPlaceholder() {
            // Clearing the pending request and the drawable stops a recycled view from showing an
            // older image behind the placeholder.
            Glide.with(binding.root.context).clear(binding.ivMatchImage)
            binding.ivMatchImage.setImageDrawable(null)
            binding.ivPlaceholder.visibility = View.VISIBLE
        }

        private fun updateSelectionState(isSelected: Boolean) {
            // 控制选择指示器的显示
            binding.ivSelectionIcon.visibility = if (showSelectionIndicator) {
                View.VISIBLE
            } else {
                View.GONE
            }

            if (!showSelectionIndicator) {
                // 不显示选择指示器
                return
            }

            if (isSelected) {
                // 已选中状态 - 显示对号
                binding.ivSelectionIcon.setImageResource(R.drawable.ic_checked)
                // The color filter is cleared in both states so the drawable shows its own colors.
                binding.ivSelectionIcon.clearColorFilter()
            } else {
                // 未选中状态 - 显示未选中图标
                binding.ivSelectionIcon.setImageResource(R.drawable.ic_unchecked)
                binding.ivSelectionIcon.clearColorFilter()
            }
        }
    }
}

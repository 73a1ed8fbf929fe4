/*
 * Shows match items as square grid cards in a RecyclerView and can show an extra card for adding a
 * new one. BaseGridAdapter keeps the item list and creates the holders through the two factory
 * methods. bindHolder then picks the bind routine by holder type. Item cards are sized to 80dp and
 * show the item's image or a placeholder. The add card gets a gray background and keeps its height
 * equal to its width. Clicks go back to the base class's listener helpers.
 */
package com.torlenor.wardrobe.ui.match.adapter

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.databinding.LayoutAddItemCardBinding
import com.torlenor.wardrobe.databinding.LayoutItemGridBinding
import com.torlenor.wardrobe.ui.common.adapter.BaseGridAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils

class MatchGridAdapter(
    private val onItemClick: (MatchItemModel) -> Unit,
    override val onAddClick: (() -> Unit)? = null
) : BaseGridAdapter<MatchItemModel>() {

    override fun getOnItemClick(): (MatchItemModel) -> Unit = onItemClick

    /**
     * Exposes the same callback that was passed to the constructor.
     */
    val onMatchClick: (MatchItemModel) -> Unit = onItemClick

    /**
     * Passes the list straight to the base class's updateData and does no filtering or sorting
     * here.
     */
    fun updateMatches(newMatches: List<MatchItemModel>) {
        updateData(newMatches)
    }

    override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MatchViewHolder -> {
                val match = items[position]
                holder.bind(match)
            }
            is AddMatchViewHolder -> {
                holder.bind()
            }
        }
    }

    override fun createItemViewHolder(binding: LayoutItemGridBinding): RecyclerView.ViewHolder {
        return MatchViewHolder(binding)
    }

    override fun createAddViewHolder(binding: LayoutAddItemCardBinding): RecyclerView.ViewHolder {
        return AddMatchViewHolder(binding)
    }

    inner class MatchViewHolder(binding: LayoutItemGridBinding) : BaseItemViewHolder(binding) {
        fun bind(match: MatchItemModel) {
            // 设置卡片背景色
            val cardView = binding.root as? CardView
            // If the root view is not a CardView, the background color and the sizing step are
            // both skipped.
            cardView?.setCardBackgroundColor(ColorManager.getWhiteBgColor(binding.root.context))

            // 设置80dp尺寸
            if (cardView != null) {
                // Converts 80dp to pixels, rounding to the nearest pixel; for example, density
                // 1.33 gives 106.4 + 0.5 = 106.9, which becomes 106.
                val px80dp = (80 * binding.root.context.resources.displayMetrics.density + 0.5f).toInt()
                val layoutParams = cardView.layoutParams
                // Layout params are assigned only when the size differs, which avoids a layout
                // request every time a recycled card is bound again.
                if (layoutParams.width != px80dp || layoutParams.height != px80dp) {
                    layoutParams.width = px80dp
                    layoutParams.height = px80dp
                    cardView.layoutParams = layoutParams
                }
            }

            // 加载图片
            if (!match.imgName.isNullOrEmpty()) {
                ImageUtils.loadItemOriginalImage(binding.ivItemImage, match.imgName)
            } else {
                binding.ivItemImage.setImageResource(R.drawable.ic_placeholder)
            }

            // 设置点击事件
            setItemClickListener(match)
        }
    }

    inner class AddMatchViewHolder(binding: LayoutAddItemCardBinding) : BaseAddViewHolder(binding) {
        fun bind() {
            // 设置卡片背景色
            val cardView = binding.root as? CardView
            cardView?.setCardBackgroundColor(ColorManager.getGrayE8Color(binding.root.context))

            // 设置高度为宽度，确保正方形
            if (cardView != null) {
                val layoutParams = cardView.layoutParams
                // The height is changed only when it differs from the width, so rebinding a card
                // that is already square does not trigger a relayout.
                if (layoutParams.height != layoutParams.width) {
                    layoutParams.height = layoutParams.width
                    cardView.layoutParams = layoutParams
                }
            }

            // 设置图标颜色
            binding.ivAddIcon.setColorFilter(ColorManager.getGray999Color(binding.root.context))

            // 设置点击事件
            setAddClickListener()
        }
    }
}

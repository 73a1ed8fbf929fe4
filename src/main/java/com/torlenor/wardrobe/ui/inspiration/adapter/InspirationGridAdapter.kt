/*
 * Shows inspirations in a grid built on BaseGridAdapter, which holds the item list and the add
 * card. This class supplies the item click callback and creates one holder type for inspirations
 * and one for the add card, and bindHolder routes each holder to its own bind. Both holders set
 * their colors, image and click listener again on every bind, because recycled views keep the
 * previous item's state.
 */
package com.torlenor.wardrobe.ui.inspiration.adapter

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.databinding.LayoutAddItemCardBinding
import com.torlenor.wardrobe.databinding.LayoutItemGridBinding
import com.torlenor.wardrobe.ui.common.adapter.BaseGridAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils

/**
 * 灵感列表适配器类，用于在瀑布流布局中展示灵感列表
 *
 * 继承自BaseGridAdapter，实现灵感特定的视图展示逻辑。
 */
class InspirationGridAdapter(
    // 实现基类的抽象属性
    private val onItemClick: (InspirationModel) -> Unit,
    override val onAddClick: (() -> Unit)? = null
) : BaseGridAdapter<InspirationModel>() {

    /**
     * Exposes the constructor callback to the base class through the getter it requires.
     */
    override fun getOnItemClick(): (InspirationModel) -> Unit = onItemClick

    /**
     * 更新灵感列表数据
     */
    fun updateInspirations(newInspirations: List<InspirationModel>) {
        // Forwards the new list to the base class's updateData; this class keeps no copy of its
        // own.
        updateData(newInspirations)
    }

    // 实现基类的抽象方法
    override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only the two holder types created below are matched, and any other holder is left
        // unbound; inspiration holders read items at the same position index.
        when (holder) {
            is InspirationViewHolder -> holder.bind(items[position])
            is AddInspirationViewHolder -> holder.bind()
        }
    }

    override fun createItemViewHolder(binding: LayoutItemGridBinding): RecyclerView.ViewHolder {
        return InspirationViewHolder(binding)
    }

    override fun createAddViewHolder(binding: LayoutAddItemCardBinding): RecyclerView.ViewHolder {
        return AddInspirationViewHolder(binding)
    }

    /**
     * ViewHolder，用于展示单个灵感
     */
    inner class InspirationViewHolder(binding: LayoutItemGridBinding) :
        BaseItemViewHolder(binding) {

        fun bind(inspiration: InspirationModel) {
            // 设置卡片背景色
            (binding.root as? CardView)?.setCardBackgroundColor(
                ColorManager.getWhiteBg2Color(binding.root.context)
            )

            // 加载灵感图片
            if (inspiration.imgName.isNullOrEmpty()) {
                // 设置默认图片
                binding.ivItemImage.setImageResource(R.drawable.ic_placeholder)
            } else {
                ImageUtils.loadItemOriginalImage(binding.ivItemImage, inspiration.imgName)
            }

            setItemClickListener(inspiration)
        }
    }

    /**
     * ViewHolder，用于展示添加灵感的卡片
     */
    inner class AddInspirationViewHolder(binding: LayoutAddItemCardBinding) :
        BaseAddViewHolder(binding) {

        /**
         * The add card gets a gray background and a gray icon tint, and then its click is wired to
         * onAddClick through the base listener.
         */
        fun bind() {
            // 设置卡片背景色
            (binding.root as? CardView)?.setCardBackgroundColor(
                ColorManager.getGrayE8Color(binding.root.context)
            )
            // 设置图标颜色
            binding.ivAddIcon.setColorFilter(ColorManager.getGray999Color(binding.root.context))

            setAddClickListener()
        }
    }
}

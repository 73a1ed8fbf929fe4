/*
 * Grid adapter that keeps its own list of items and shows a single "add" placeholder card while
 * the list is empty and an add callback exists. updateData replaces the list and recomputes
 * whether the placeholder shows. getItemCount and getItemViewType both rely on that flag and on
 * the list being empty. Subclasses build the two holder kinds from the inflated bindings, bind
 * every position, and supply the click callbacks. The inner holder bases give them shared colour
 * and click setup.
 */
package com.torlenor.wardrobe.ui.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.databinding.LayoutAddItemCardBinding
import com.torlenor.wardrobe.databinding.LayoutItemGridBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 网格列表基础适配器
 * 提供支持"添加卡片"功能的通用RecyclerView适配器
 * 
 * 当列表为空时，显示一个"添加"占位卡片
 * 泛型 T: 数据项类型
 */
abstract class BaseGridAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types for a normal grid cell and the add placeholder.
     */
    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_ADD = 1
    }

    /**
     * The adapter's own copy; updateData clears and refills it rather than keeping the caller's
     * list.
     */
    protected val items = mutableListOf<T>()
    /**
     * Subclasses override this to turn the placeholder on; when it stays null, an empty list shows
     * nothing.
     */
    protected open val onAddClick: (() -> Unit)? = null
    /**
     * Starts true, so before the first updateData the list is empty and the count is 1.
     */
    private var showAddCard = true

    /**
     * 更新数据
     * @param newItems 新数据列表
     */
    fun updateData(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        // Examples: an empty list with onAddClick set gives count 1 and type TYPE_ADD; an empty
        // list with no callback gives count 0; three items give count 3.
        showAddCard = newItems.isEmpty() && onAddClick != null
        // A full refresh, since the whole list is replaced at once.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (showAddCard && items.isEmpty()) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The same type is returned for every position, because the placeholder only appears as
        // the sole row.
        return if (showAddCard && items.isEmpty()) TYPE_ADD else TYPE_ITEM
    }

    /**
     * Each view type gets its own binding, which is handed to the matching subclass factory.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_ADD) {
            val binding = LayoutAddItemCardBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return createAddViewHolder(binding)
        } else {
            val binding = LayoutItemGridBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return createItemViewHolder(binding)
        }
    }

    /**
     * The position is passed on unchanged; for the placeholder it is 0 while items is empty, so
     * bindHolder must not index items there.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 统一调用子类的绑定逻辑
        bindHolder(holder, position)
    }

    /**
     * 创建添加卡片的ViewHolder
     */
    protected abstract fun createAddViewHolder(binding: LayoutAddItemCardBinding): RecyclerView.ViewHolder

    /**
     * 创建普通项的ViewHolder
     */
    protected abstract fun createItemViewHolder(binding: LayoutItemGridBinding): RecyclerView.ViewHolder

    /**
     * 绑定ViewHolder，由子类实现具体逻辑
     */
    protected abstract fun bindHolder(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * 获取项点击回调
     */
    protected abstract fun getOnItemClick(): (T) -> Unit

    /**
     * 添加卡片ViewHolder基类
     */
    abstract inner class BaseAddViewHolder(
        protected val binding: LayoutAddItemCardBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        protected fun setupBaseAddColors() {
            // If the root is not a CardView, the card background is skipped but the icon tint is
            // still applied.
            val baseCardView = binding.root as? CardView
            baseCardView?.setCardBackgroundColor(ColorManager.getGrayE8Color(binding.root.context))
            binding.ivAddIcon.setColorFilter(ColorManager.getGray999Color(binding.root.context))
        }

        protected fun setAddClickListener() {
            binding.root.setOnClickListener {
                // onAddClick is read when the card is clicked, so a null callback makes the click
                // do nothing.
                onAddClick?.invoke()
            }
        }
    }

    /**
     * 普通项ViewHolder基类
     */
    abstract inner class BaseItemViewHolder(
        protected val binding: LayoutItemGridBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        protected fun setupBaseItemColors() {
            val baseCardView = binding.root as? CardView
            baseCardView?.setCardBackgroundColor(ColorManager.getWhiteBg2Color(binding.root.context))
        }

        protected fun setItemClickListener(item: T) {
            binding.root.setOnClickListener {
                // The callback is fetched on every click rather than stored, while the item is the
                // one captured at bind time.
                val onItemClick = this@BaseGridAdapter.getOnItemClick()
                onItemClick.invoke(item)
            }
        }
    }
}

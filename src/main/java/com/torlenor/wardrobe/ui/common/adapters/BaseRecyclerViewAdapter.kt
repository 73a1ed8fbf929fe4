/*
 * Base for list adapters that keep their items in a ListAdapter, diffed with the given callback,
 * and show each item through a view binding. onCreateViewHolder gets a binding from the subclass
 * through getViewBinding and wraps it in a BaseViewHolder. onBindViewHolder passes the item at
 * that position to the holder. The holder calls the subclass bind and then attaches click and
 * long-click handlers that forward the item and position to the two optional listener fields.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * 通用RecyclerView适配器基类
 * 提供统一的适配器实现模式
 */
abstract class BaseRecyclerViewAdapter<T, VB : ViewBinding>(
    diffCallback: DiffUtil.ItemCallback<T>
) : ListAdapter<T, BaseRecyclerViewAdapter<T, VB>.BaseViewHolder>(diffCallback) {

    /**
     * 点击与长按事件监听器
     */
    var onItemClickListener: ((T, Int) -> Unit)? = null
    /**
     * Returns whether the long press was handled; see the fallback in BaseViewHolder.bind.
     */
    var onItemLongClickListener: ((T, Int) -> Boolean)? = null

    /**
     * 基础ViewHolder类
     */
    inner class BaseViewHolder(private val binding: VB) : RecyclerView.ViewHolder(binding.root) {
        
        /**
         * 绑定数据到视图，并设置点击和长按事件
         */
        fun bind(item: T, position: Int) {
            // 绑定数据到ViewBinding
            this@BaseRecyclerViewAdapter.bind(binding, item, position)
            
            // 设置点击事件
            binding.root.setOnClickListener {
                // The position passed is the one captured when this row was last bound.
                onItemClickListener?.invoke(item, position)
            }
            
            // 设置长按事件
            binding.root.setOnLongClickListener {
                // With no long-click listener set, false is returned, so the long press is not
                // consumed.
                onItemLongClickListener?.invoke(item, position) ?: false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = getViewBinding(inflater, parent)
        return BaseViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    /**
     * 获取ViewBinding实例
     * 子类必须实现此方法
     */
    abstract fun getViewBinding(inflater: LayoutInflater, parent: ViewGroup): VB

    /**
     * 将数据绑定到视图
     * 子类必须实现此方法
     */
    abstract fun bind(binding: VB, item: T, position: Int)
}

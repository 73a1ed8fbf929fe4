/*
 * Adapts inspiration collections for the shared management list: it passes the three click
 * callbacks to BaseManagementAdapter and supplies, for each item, the collection name, a fallback
 * label from string resources, and how many inspirations the collection holds.
 */
package com.torlenor.wardrobe.ui.inspiration.adapter

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.inspiration.model.InspirationCollectionManagementItem
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

/**
 * 灵感集管理适配器类，用于在管理页面展示/编辑灵感集
 *
 * 继承自BaseManagementAdapter，实现灵感集特定的数据展示，
 * 包括集合名称和包含的灵感数量。
 */
class InspirationCollectionManagementAdapter(
    onItemClick: ((InspirationCollectionManagementItem) -> Unit)? = null,
    onEditClick: (InspirationCollectionManagementItem) -> Unit,
    onDeleteClick: (InspirationCollectionManagementItem) -> Unit
) : BaseManagementAdapter<InspirationCollectionManagementItem>(onItemClick, onEditClick, onDeleteClick) {

    // 实现获取商品名称
    override fun getItemName(item: InspirationCollectionManagementItem): String {
        // A null collection name is returned as an empty string rather than null.
        return item.collection.name ?: ""
    }

    // 实现获取空商品名称提示
    override fun getEmptyItemName(context: Context): String {
        return context.getString(R.string.remaining_unnamed_inspiration_collection)
    }

    // 实现获取商品数量
    override fun getItemCount(item: InspirationCollectionManagementItem): Int = item.inspirationCount
}

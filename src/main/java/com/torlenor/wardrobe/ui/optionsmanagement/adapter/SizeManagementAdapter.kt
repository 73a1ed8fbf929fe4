/*
 * Maps SizeStatistics onto BaseManagementAdapter, using sizeName as the row name and itemCount as
 * the count; the three callbacks go unchanged to the base class, and onItemClick is optional.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

/**
 * 尺码管理适配器
 * 用于展示和管理尺码列表
 */
class SizeManagementAdapter(
    onItemClick: ((SizeStatistics) -> Unit)? = null,
    onEditClick: (SizeStatistics) -> Unit,
    onDeleteClick: (SizeStatistics) -> Unit
) : BaseManagementAdapter<SizeStatistics>(
    onItemClick,
    onEditClick,
    onDeleteClick
) {

    override fun getItemName(item: SizeStatistics): String {
        return item.sizeName
    }

    override fun getItemCount(item: SizeStatistics): Int {
        return item.itemCount
    }
}

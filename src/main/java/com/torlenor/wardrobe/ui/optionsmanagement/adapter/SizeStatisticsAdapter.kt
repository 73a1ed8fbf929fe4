/*
 * Maps SizeStatistics onto BaseManagementAdapter with the same name and count mapping as
 * SizeManagementAdapter; onItemClick defaults to null, while the edit and delete callbacks are
 * required.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

/**
 * 尺码统计Adapter
 * 用于尺码管理列表，支持点击进入详情页
 * 使用BaseManagementAdapter处理公共逻辑
 */
class SizeStatisticsAdapter(
    onItemClick: ((SizeStatistics) -> Unit)? = null,
    onEditClick: (SizeStatistics) -> Unit,
    onDeleteClick: (SizeStatistics) -> Unit
) : BaseManagementAdapter<SizeStatistics>(onItemClick, onEditClick, onDeleteClick) {

    override fun getItemName(item: SizeStatistics): String {
        return item.sizeName
    }

    override fun getItemCount(item: SizeStatistics): Int {
        return item.itemCount
    }
}

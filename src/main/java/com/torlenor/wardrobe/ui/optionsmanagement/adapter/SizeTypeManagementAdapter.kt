/*
 * Shows size type statistics in the shared management list by giving each entry its sizeTypeName
 * as title and itemCount as number, while editing, deleting, drag order and row styling all come
 * from BaseManagementAdapter.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import com.torlenor.wardrobe.data.model.SizeTypeStatistics
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

class SizeTypeManagementAdapter(
    onItemClick: ((SizeTypeStatistics) -> Unit)? = null,
    onEditClick: (SizeTypeStatistics) -> Unit,
    onDeleteClick: (SizeTypeStatistics) -> Unit
) : BaseManagementAdapter<SizeTypeStatistics>(onItemClick, onEditClick, onDeleteClick) {

    override fun getItemName(item: SizeTypeStatistics): String = item.sizeTypeName

    override fun getItemCount(item: SizeTypeStatistics): Int = item.itemCount
}

/*
 * Adapts TagStatistics to BaseManagementAdapter, using tagName for the row title and itemCount for
 * the displayed number, with all interaction and styling inherited.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import com.torlenor.wardrobe.data.model.TagStatistics
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

class TagManagementStatisticsAdapter(
    onItemClick: ((TagStatistics) -> Unit)? = null,
    onEditClick: (TagStatistics) -> Unit,
    onDeleteClick: (TagStatistics) -> Unit
) : BaseManagementAdapter<TagStatistics>(onItemClick, onEditClick, onDeleteClick) {

    override fun getItemName(item: TagStatistics): String = item.tagName

    override fun getItemCount(item: TagStatistics): Int = item.itemCount
}

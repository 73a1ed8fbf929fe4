/*
 * Adapts TagTypeStatistics to BaseManagementAdapter: each row shows tagTypeName and itemCount, and
 * a blank name falls back to the base class's empty-name text.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import com.torlenor.wardrobe.data.model.TagTypeStatistics
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

class TagTypeManagementAdapter(
    onItemClick: ((TagTypeStatistics) -> Unit)? = null,
    onEditClick: (TagTypeStatistics) -> Unit,
    onDeleteClick: (TagTypeStatistics) -> Unit
) : BaseManagementAdapter<TagTypeStatistics>(onItemClick, onEditClick, onDeleteClick) {

    override fun getItemName(item: TagTypeStatistics): String = item.tagTypeName

    override fun getItemCount(item: TagTypeStatistics): Int = item.itemCount
}

/*
 * Shows sub-category statistics rows through BaseManagementAdapter, with subCategoryName as the
 * title and itemCount as the number, while click, edit, delete and drag handling are inherited
 * unchanged.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import com.torlenor.wardrobe.data.model.SubCategoryStatistics
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

class SubCategoryStatisticsAdapter(
    onItemClick: ((SubCategoryStatistics) -> Unit)? = null,
    onEditClick: (SubCategoryStatistics) -> Unit,
    onDeleteClick: (SubCategoryStatistics) -> Unit
) : BaseManagementAdapter<SubCategoryStatistics>(onItemClick, onEditClick, onDeleteClick) {

    override fun getItemName(item: SubCategoryStatistics): String = item.subCategoryName

    override fun getItemCount(item: SubCategoryStatistics): Int = item.itemCount
}

/*
 * Maps OccasionStatistics onto BaseManagementAdapter by supplying each row's name and item count;
 * the click, edit and delete callbacks pass unchanged to the base class, and onItemClick may be
 * null.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

/**
 * 场合管理适配器
 * 用于展示和管理场合列表
 */
class OccasionManagementAdapter(
    onItemClick: ((OccasionStatistics) -> Unit)? = null,
    onEditClick: (OccasionStatistics) -> Unit,
    onDeleteClick: (OccasionStatistics) -> Unit
) : BaseManagementAdapter<OccasionStatistics>(
    onItemClick,
    onEditClick,
    onDeleteClick
) {

    override fun getItemName(item: OccasionStatistics): String {
        return item.occasionName
    }

    override fun getItemCount(item: OccasionStatistics): Int {
        return item.itemCount
    }
}

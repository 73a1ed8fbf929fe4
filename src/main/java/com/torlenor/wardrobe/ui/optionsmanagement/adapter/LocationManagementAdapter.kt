/*
 * Maps LocationStatistics onto BaseManagementAdapter by supplying the row name, the count and a
 * group spacing resource; the click, edit and delete callbacks pass straight through to the base
 * class.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.LocationStatistics
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

/**
 * 位置管理适配器
 * 用于展示和管理位置列表
 */
class LocationManagementAdapter(
    onItemClick: ((LocationStatistics) -> Unit)? = null,
    onEditClick: (LocationStatistics) -> Unit,
    onDeleteClick: (LocationStatistics) -> Unit
) : BaseManagementAdapter<LocationStatistics>(
    onItemClick,
    onEditClick,
    onDeleteClick
) {

    /**
     * Overrides the base class's group vertical spacing with the 8dp grid dimension, which the
     * occasion and size adapters do not override.
     */
    override fun getGroupVerticalSpacingRes(): Int = R.dimen.grid_spacing_8dp

    override fun getItemName(item: LocationStatistics): String {
        return item.locationName
    }

    override fun getItemCount(item: LocationStatistics): Int {
        return item.itemCount
    }
}

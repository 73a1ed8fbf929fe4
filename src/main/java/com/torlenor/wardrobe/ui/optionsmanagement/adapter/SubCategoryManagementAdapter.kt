/*
 * Feeds SubClassModel entries to BaseManagementAdapter, which handles clicks, edit mode and
 * ordering.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.adapter

import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementAdapter

class SubCategoryManagementAdapter(
    onItemClick: ((SubClassModel) -> Unit)? = null,
    onEditClick: (SubClassModel) -> Unit,
    onDeleteClick: (SubClassModel) -> Unit
) : BaseManagementAdapter<SubClassModel>(onItemClick, onEditClick, onDeleteClick) {

    /**
     * A null name becomes an empty string, which the base class then shows as its empty-name text.
     */
    override fun getItemName(item: SubClassModel): String = item.name ?: ""

    override fun getItemCount(item: SubClassModel): Int = item.count
}

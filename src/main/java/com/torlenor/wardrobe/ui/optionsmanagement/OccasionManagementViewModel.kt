/*
 * Supplies the occasion-specific data operations for the shared management screen base class. Each
 * load, rename, add, delete and reorder request goes to OptionsRepository, and its DataResult
 * comes back unchanged. Loading and adding read the category id from the first element of the
 * params array, so callers must pass it there.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import dagger.hilt.android.lifecycle.HiltViewModel
import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel

import javax.inject.Inject

/**
 * 场合管理ViewModel
 * 继承BaseManagementViewModel，实现场合特有的CRUD操作
 */
@HiltViewModel
class OccasionManagementViewModel @Inject constructor(
    private val optionsRepository: OptionsRepository
) : BaseManagementViewModel<OccasionStatistics>() {

    override suspend fun loadData(params: Array<out Any?>): DataResult<List<OccasionStatistics>> {
        // The first param must be the category id as a Long; an empty array or a value of any
        // other type throws here.
        val categoryId = params[0] as Long
        return optionsRepository.getOccasionManagementList(categoryId)
    }

    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<Unit> {
        return optionsRepository.updateOccasionName(itemId, newName)
    }

    override suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<Long> {
        val categoryId = params[0] as Long
        return optionsRepository.createOccasion(categoryId, name)
    }
    
    override suspend fun deleteItem(itemId: Long): DataResult<Unit> {
        return optionsRepository.deleteOccasion(itemId)
    }
    
    override suspend fun updateItemOrder(reorderedList: List<OccasionStatistics>): DataResult<Unit> {
        // Only the occasion ids are passed, in the reordered list's order; no explicit sort
        // numbers are built here.
        val sortOrderUpdates = reorderedList.map { occasion ->
            (occasion as OccasionStatistics).occasionId
        }
        return optionsRepository.updateOccasionOrder(sortOrderUpdates)
    }
}

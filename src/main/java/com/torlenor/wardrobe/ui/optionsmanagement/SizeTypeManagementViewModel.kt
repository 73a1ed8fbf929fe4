/*
 * Provides the size-type management screen's operations by mapping BaseManagementViewModel hooks
 * onto OptionsRepository calls keyed by wardrobe id. Three public wrappers start the base class's
 * load, rename and add flows. Load and reorder return exceptions as DataResult.Error. Rename and
 * add let exceptions propagate, and delete always reports an error.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import com.torlenor.wardrobe.data.model.SizeTypeStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * 尺码类型管理ViewModel
 */
@HiltViewModel
class SizeTypeManagementViewModel @Inject constructor(
    private val optionsRepository: OptionsRepository
) : BaseManagementViewModel<SizeTypeStatistics>() {

    override suspend fun loadData(params: Array<out Any?>): DataResult<List<SizeTypeStatistics>> {
        return try {
            // Only index 0 is read, and it must be a Long wardrobe id.
            val wardrobeId = params[0] as Long
            optionsRepository.getSizeTypeManagementList(wardrobeId)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<*> {
        return optionsRepository.updateSizeTypeName(itemId, newName)
    }

    override suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<*> {
        val wardrobeId = params[0] as Long
        return optionsRepository.createSizeType(name, wardrobeId)
    }

    override suspend fun deleteItem(itemId: Long): DataResult<*> {
        // Deletion is never attempted: a fixed UnsupportedOperationException result is returned
        // without touching the repository.
        return DataResult.Error(UnsupportedOperationException("delete_not_supported"))
    }

    override suspend fun updateItemOrder(reorderedList: List<SizeTypeStatistics>): DataResult<*> {
        return try {
            @Suppress("UNCHECKED_CAST")
            val statisticsList = reorderedList as List<SizeTypeStatistics>
            // The ids keep the order of the reordered list.
            val sizeTypeIds = statisticsList.map { it.sizeTypeId }
            optionsRepository.updateTagTypeOrder(sizeTypeIds)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    // 公共方法
    fun loadSizeTypeManagementData(wardrobeId: Long) {
        loadManagementData(wardrobeId)
    }

    fun updateSizeTypeName(sizeTypeId: Long, newName: String) {
        updateName(sizeTypeId, newName)
    }

    /**
     * The wardrobe id is forwarded to addNew. addNewItem reads it from params index 0 without a
     * try, so a non-Long value throws instead of returning DataResult.Error.
     */
    fun addSizeType(name: String, wardrobeId: Long) {
        addNew(name, wardrobeId)
    }
}

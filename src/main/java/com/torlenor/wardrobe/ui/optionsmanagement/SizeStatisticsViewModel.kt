/*
 * Provides the size list screen's data operations for BaseManagementViewModel, with each
 * overridden hook turned into one OptionsRepository call. The hooks read positional params arrays
 * by index. Each hook catches thrown exceptions and returns them as DataResult.Error, so callers
 * only ever get a result.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * 尺码统计ViewModel
 * 继承BaseManagementViewModel，统一数据访问
 */
@HiltViewModel
class SizeStatisticsViewModel @Inject constructor(
    private val optionsRepository: OptionsRepository
) : BaseManagementViewModel<SizeStatistics>() {
    
    override suspend fun loadData(params: Array<out Any?>): DataResult<List<SizeStatistics>> {
        return try {
            // params must hold the wardrobe id at index 0 and the member id at index 1, both as
            // Long; a missing entry or a wrong type throws here and is returned as
            // DataResult.Error.
            val wardrobeId = params[0] as Long
            val memberId = params[1] as Long
            optionsRepository.getSizeManagementList(wardrobeId, memberId)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }
    
    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<*> {
        return try {
            optionsRepository.updateSizeName(itemId, newName)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }
    
    override suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<*> {
        return try {
            val wardrobeId = params[0] as Long
            // The size type is optional: when index 1 is absent or not a Long it falls back to 1L,
            // so addNewItem("M", arrayOf(5L)) creates size M in wardrobe 5 with type 1.
            val sizeTypeId = params.getOrNull(1) as? Long ?: 1L
            optionsRepository.createSize(wardrobeId, name, sizeTypeId)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }
    
    override suspend fun deleteItem(itemId: Long): DataResult<*> {
        return try {
            optionsRepository.deleteSize(itemId)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }
    
    override suspend fun updateItemOrder(reorderedList: List<SizeStatistics>): DataResult<*> {
        return try {
            @Suppress("UNCHECKED_CAST")
            val statisticsList = reorderedList as List<SizeStatistics>
            // Only the ids are sent, and their position in sizeIds carries the new order.
            val sizeIds = statisticsList.map { it.sizeId }
            optionsRepository.updateSizeOrder(sizeIds)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }
    
    /**
     * 从SizeStatistics获取尺码ID
     * @param statistics 尺码统计数据
     * @return 尺码ID
     */
    fun getSizeId(statistics: SizeStatistics): Long = statistics.sizeId
}

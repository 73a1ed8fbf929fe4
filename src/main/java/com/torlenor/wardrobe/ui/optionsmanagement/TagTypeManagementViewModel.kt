/*
 * Serves the tag type management list from OptionsRepository, split into item and match tag types
 * by a mode held in LiveData. Loading and creating pass that mode's value to the repository. For
 * that reason switchMode stores the new mode first and then reloads the list for the wardrobe that
 * WardrobeManager reports.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlenor.wardrobe.data.model.TagTypeStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel
import javax.inject.Inject

@HiltViewModel
class TagTypeManagementViewModel @Inject constructor(
    private val optionsRepository: OptionsRepository,
    private val wardrobeManager: WardrobeManager,
) : BaseManagementViewModel<TagTypeStatistics>() {

    // 当前模式：ITEM(单品) 或 MATCH(搭配)
    enum class TagMode(val value: Int) {
        /**
         * These values, not the ordinals, are what reach the repository, so MATCH sends 2.
         */
        ITEM(0),
        MATCH(2)
    }

    private val _currentMode = MutableLiveData<TagMode>(TagMode.ITEM)
    val currentMode: LiveData<TagMode> = _currentMode

    /**
     * This is read from WardrobeManager on every access rather than cached.
     */
    private val currentWardrobeId: Long get() = wardrobeManager.getCurrentWardrobeID()

    override suspend fun loadData(params: Array<out Any?>): DataResult<List<TagTypeStatistics>> {
        // params[0] must be the wardrobe id as a Long, and other types fail the cast. A null mode
        // falls back to ITEM.
        val wardrobeId = params[0] as Long
        val mode = _currentMode.value ?: TagMode.ITEM
        return optionsRepository.getTagTypeManagementList(wardrobeId, mode.value)
    }

    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<Unit> {
        return optionsRepository.updateTagTypeName(itemId, newName)
    }

    override suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<Long> {
        val wardrobeId = params[0] as Long
        // Tag types are created under whichever mode is current, so a new name added while MATCH
        // is shown becomes a match tag type.
        val mode = _currentMode.value ?: TagMode.ITEM
        return optionsRepository.createTagType(wardrobeId, name, mode.value)
    }

    override suspend fun deleteItem(itemId: Long): DataResult<Unit> {
        return optionsRepository.deleteTagType(itemId)
    }

    override suspend fun updateItemOrder(reorderedList: List<TagTypeStatistics>): DataResult<Unit> {
        return try {
            // 标签类型排序功能暂未实现，返回成功
            DataResult.Success(Unit)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    /**
     * 切换管理模式（单品标签/搭配标签）
     */
    fun switchMode(mode: TagMode) {
        // The mode is set before the reload so that loadData reads the new value, and setValue
        // must be called on the main thread.
        _currentMode.value = mode
        loadManagementData(currentWardrobeId)
    }
}

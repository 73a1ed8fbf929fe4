/*
 * Backs the storage-location management list, where locations form a tree and each screen shows
 * the children of one parent inside one wardrobe. loadData records the wardrobe and parent it was
 * called with, and rename, delete and reorder then act on that stored context. Calling them before
 * a successful load fails with an error, because the wardrobe ID still holds -1. Renames and moves
 * read the full location record, change one field and write the whole record back. Moves run on
 * their own coroutine and report through moveResult rather than through the base class's result
 * flow.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.LocationStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.LocationRepository
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 收納位置管理 ViewModel。
 *
 * - `loadData(params)` 預期 params = [wardrobeId, parentID?]。
 *   列表透過 OptionsRepository.getLocationManagementList 取得。
 * - `itemId` 即收納位置的 ID。
 * - `moveLocation` 透過 LocationRepository.updateLocation 整筆覆寫 parentID 完成。
 */
@HiltViewModel
class LocationManagementViewModel @Inject constructor(
    private val optionsRepository: OptionsRepository,
    private val locationRepository: LocationRepository,
) : BaseManagementViewModel<LocationStatistics>() {

    /**
     * Starts at -1 so that any write made before loadData has run fails the "<= 0" check instead
     * of targeting a real wardrobe.
     */
    private var currentWardrobeId: Long = -1L
    /**
     * Parent whose children are listed; 0 is the value used when no parent was passed and is the
     * parent that reorderSiblings targets.
     */
    private var currentParentId: Long = 0L

    /**
     * Nullable so clearMoveResult can reset it and an already handled result is not delivered
     * again.
     */
    private val _moveResult = MutableLiveData<DataResult<Unit>?>()
    val moveResult: LiveData<DataResult<Unit>?> = _moveResult

    override suspend fun loadData(params: Array<out Any?>): DataResult<List<LocationStatistics>> {
        // The first param must be a Long, otherwise the cast throws; the second is optional, so
        // [5L] lists parent 0 and [5L, 12L] lists parent 12.
        val wardrobeId = params[0] as Long
        currentWardrobeId = wardrobeId
        // A missing or non-Long second param becomes null here rather than throwing.
        val parentId = params.getOrNull(1) as? Long
        currentParentId = parentId ?: 0L
        return optionsRepository.getLocationManagementList(wardrobeId, currentParentId)
    }

    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<*> {
        val wardrobeId = currentWardrobeId
        if (wardrobeId <= 0) return DataResult.Error(IllegalStateException("衣橱 ID 无效"))

        // Loads the full record first, so the update writes the new name while keeping every other
        // stored field.
        val existing = locationRepository.getLocationById(wardrobeId, itemId)
        return when (existing) {
            is DataResult.Success -> {
                val location = existing.data
                if (location == null) {
                    DataResult.Error(IllegalArgumentException("收纳位置不存在"))
                } else {
                    location.name = newName
                    locationRepository.updateLocation(location)
                }
            }
            is DataResult.Error -> existing
            is DataResult.Loading -> DataResult.Loading
        }
    }

    /**
     * Reads the wardrobe and parent from params instead of the stored context, so it works even
     * when no load has run yet.
     */
    override suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<*> {
        val wardrobeId = params[0] as Long
        val parentId = params.getOrNull(1) as? Long
        return locationRepository.createLocation(name, wardrobeId, parentId ?: 0L)
    }

    override suspend fun deleteItem(itemId: Long): DataResult<*> {
        val wardrobeId = currentWardrobeId
        if (wardrobeId <= 0) return DataResult.Error(IllegalStateException("衣橱 ID 无效"))
        // Removes the location together with everything beneath it.
        return locationRepository.deleteSubtree(wardrobeId, itemId)
    }

    override suspend fun updateItemOrder(reorderedList: List<LocationStatistics>): DataResult<*> {
        val wardrobeId = currentWardrobeId
        if (wardrobeId <= 0) return DataResult.Error(IllegalStateException("衣橱 ID 无效"))
        // Only the IDs are passed on, in the list's new order, to be applied among the children of
        // currentParentId.
        val orderedIds = reorderedList.map { it.locationId }
        return locationRepository.reorderSiblings(
            wardrobeID = wardrobeId,
            parentID = currentParentId,
            locationIDs = orderedIds,
        )
    }

    /**
     * Results come back on moveResult, not through the base class's callbacks, so the screen has
     * to observe that field on its own.
     */
    fun moveLocation(locationID: Long, targetParentID: Long) {
        viewModelScope.launch {
            when (val existing = locationRepository.getLocationById(currentWardrobeId, locationID)) {
                is DataResult.Success -> {
                    val location = existing.data
                    if (location == null) {
                        _moveResult.value = DataResult.Error(IllegalArgumentException("收纳位置不存在"))
                    } else {
                        location.parentID = targetParentID
                        // Setting the value on the main thread is correct here because
                        // viewModelScope dispatches on the main thread by default.
                        _moveResult.value = locationRepository.updateLocation(location)
                    }
                }
                is DataResult.Error -> _moveResult.value = existing
                is DataResult.Loading -> _moveResult.value = DataResult.Loading
            }
        }
    }

    fun clearMoveResult() {
        _moveResult.value = null
    }
}

/*
 * Keeps the inspiration list and collection list for the current wardrobe as LiveData, filtered to
 * one collection or to all. load stores the filter and calls refresh, which fetches the items and
 * then the collections in a viewModelScope coroutine. The sort order is read from and saved to
 * PreferenceManager. Every list placed in items first goes through applySort, which reads
 * sortIndex. Delete and move reload only on success, then report the outcome through their
 * callback.
 */
package com.torlenor.wardrobe.ui.inspiration

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.InspirationRepository
import com.torlenor.wardrobe.manager.WardrobeManager
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class InspirationOverviewViewModel @Inject constructor(
    private val inspirationRepository: InspirationRepository,
    private val wardrobeManager: WardrobeManager,
    private val preferenceManager: PreferenceManager
) : ViewModel() {

    companion object {
        /**
         * Sentinel for no collection filter, which makes refresh call getInspirations instead of
         * the per-collection query.
         */
        const val COLLECTION_ALL = -1L
    }

    private val _items = MutableLiveData<List<InspirationModel>>()
    val items: LiveData<List<InspirationModel>> = _items

    private val _collections = MutableLiveData<List<InspirationCollectionModel>>()
    val collections: LiveData<List<InspirationCollectionModel>> = _collections

    private val _sortIndex = MutableLiveData<Int>(preferenceManager.inspirationSortType)
    val sortIndex: LiveData<Int> = _sortIndex

    private var collectionId: Long = COLLECTION_ALL

    fun load(targetCollectionId: Long) {
        collectionId = targetCollectionId
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            val wardrobeId = wardrobeManager.getCurrentWardrobeID()
            val itemsResult = if (collectionId != COLLECTION_ALL) {
                inspirationRepository.getInspirationsByCollection(wardrobeId, collectionId)
            } else {
                inspirationRepository.getInspirations(wardrobeId)
            }
            // Any result other than Success becomes an empty list, so a failed load looks like an
            // empty wardrobe.
            val list = when (itemsResult) {
                is DataResult.Success -> itemsResult.data
                else -> emptyList()
            }
            // Items are published before collections are fetched, so observers can briefly see new
            // items alongside the old collections.
            _items.value = applySort(list)

            val collectionsResult = inspirationRepository.getCollections(wardrobeId)
            _collections.value = when (collectionsResult) {
                is DataResult.Success -> collectionsResult.data
                else -> emptyList()
            }
        }
    }

    fun setSortIndex(index: Int) {
        // Only 0 and 1 are kept: for example, 5 is stored as 1. _sortIndex is set before
        // re-sorting because applySort reads it.
        preferenceManager.inspirationSortType = index.coerceIn(0, 1)
        _sortIndex.value = preferenceManager.inspirationSortType
        val current = _items.value ?: emptyList()
        _items.value = applySort(current)
    }

    fun deleteInspirations(ids: List<Long>, onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            val result = inspirationRepository.deleteInspirations(ids)
            val success = result is DataResult.Success
            // refresh only launches the reload and returns, so onDone does not wait for the new
            // lists.
            if (success) refresh()
            onDone(success)
        }
    }

    /**
     * This collectionId parameter shadows the field, so moving items does not change the current
     * filter.
     */
    fun moveInspirations(ids: List<Long>, collectionId: Long, onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            val result = inspirationRepository.moveInspirationsToCollection(ids, collectionId)
            val success = result is DataResult.Success
            if (success) refresh()
            onDone(success)
        }
    }

    private fun applySort(list: List<InspirationModel>): List<InspirationModel> {
        // Sort 1 puts the oldest first, with ties ordered by ascending ID. Any other value is
        // newest first. For example, dates 5,5,3 with IDs 2,7,1 give the order 7,2,1.
        val sort = sortIndex.value ?: 0
        return if (sort == 1) {
            list.sortedWith(compareBy({ it.createDate }, { it.ID }))
        } else {
            list.sortedWith(compareByDescending<InspirationModel> { it.createDate }.thenByDescending { it.ID })
        }
    }
}

/*
 * ViewModel for a recycle-bin screen with two tabs, TRASH and MEMORY. It loads the current
 * wardrobe's items for the active tab and tracks a multi-selection as a set of item IDs. Batch
 * restore, move and delete operations run over that selection through ItemRepository. When a whole
 * batch succeeds, the ViewModel clears the selection, reloads the tab and reports the change to
 * RefreshEventManager. If any item fails, only a count-based error is set and the selection stays
 * in place, so the user can retry.
 */
package com.torlenor.wardrobe.ui.recyclebin

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.UiText
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 回收站 ViewModel
 */
@HiltViewModel
class RecycleBinViewModel @Inject constructor(
    private val itemRepository: ItemRepository,
    private val wardrobeManager: WardrobeManager,
    private val refreshEventManager: RefreshEventManager
) : ViewModel() {

    /**
     * Holds the last list loaded for the active tab. deleteSelectedItems builds its work list from
     * this, not from the selection alone.
     */
    private val _items = MutableLiveData<List<ItemModel>>()
    val items: LiveData<List<ItemModel>> = _items

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<UiText?>()
    val errorMessage: LiveData<UiText?> = _errorMessage

    // 多选模式
    private val _isSelectionMode = MutableLiveData(false)
    val isSelectionMode: LiveData<Boolean> = _isSelectionMode

    /**
     * Each change replaces the whole set with a new immutable one, so observers always receive a
     * new value.
     */
    private val _selectedItems = MutableLiveData<Set<Long>>(emptySet())
    val selectedItems: LiveData<Set<Long>> = _selectedItems

    private val _currentTab = MutableLiveData(RecycleBinTab.TRASH)
    val currentTab: LiveData<RecycleBinTab> = _currentTab

    /**
     * A null tab is treated as TRASH. An Error result or any thrown exception sets ui_load_failed
     * and empties the list. A Loading result leaves the previous list unchanged, and isLoading is
     * reset in every case.
     */
    fun loadCurrentItems() {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _errorMessage.value = null

                val wardrobeID = wardrobeManager.getCurrentWardrobeID()
                when (val result = when (_currentTab.value ?: RecycleBinTab.TRASH) {
                    RecycleBinTab.TRASH -> itemRepository.getTrashItems(wardrobeID)
                    RecycleBinTab.MEMORY -> itemRepository.getMemoryItems(wardrobeID)
                }) {
                    is DataResult.Success -> {
                        _items.value = result.data
                    }

                    is DataResult.Error -> {
                        _errorMessage.value = UiText.StringResource(R.string.ui_load_failed)
                        _items.value = emptyList()
                    }

                    is DataResult.Loading -> {
                        // 不需要处理
                    }
                }
            } catch (e: Exception) {
                _errorMessage.value = UiText.StringResource(R.string.ui_load_failed)
                _items.value = emptyList()
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Picking the tab that is already active returns early, so it neither reloads nor drops the
     * selection. On a real switch the selection is cleared before loading, so IDs picked on one
     * tab never carry over to the other.
     */
    fun setCurrentTab(tab: RecycleBinTab) {
        if (_currentTab.value == tab) {
            return
        }
        _currentTab.value = tab
        clearSelectionState()
        loadCurrentItems()
    }

    /**
     * The flag is read before it flips, so the set is emptied only when leaving selection mode.
     * Entering the mode keeps whatever set already exists.
     */
    fun toggleSelectionMode() {
        val isSelectionMode = _isSelectionMode.value ?: false
        _isSelectionMode.value = !isSelectionMode
        if (isSelectionMode) {
            _selectedItems.value = emptySet()
        }
    }

    /**
     * With {3, 5} selected, toggling 5 gives {3} and toggling 7 gives {3, 5, 7}.
     */
    fun toggleItemSelection(itemId: Long) {
        val currentSelected = _selectedItems.value ?: emptySet()
        _selectedItems.value = if (itemId in currentSelected) {
            currentSelected - itemId
        } else {
            currentSelected + itemId
        }
    }

    /**
     * Items are restored one after another, and only DataResult.Error counts as a failure. If 2 of
     * 5 fail, the message carries the count 2, the selection is kept, nothing is reloaded and
     * onComplete is not called.
     */
    fun restoreSelectedItems(onComplete: () -> Unit) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                val selected = _selectedItems.value ?: emptySet()
                // The selection is read once at the start, so the batch works on a snapshot of the
                // IDs.
                var errors = 0
                selected.forEach { itemId ->
                    when (itemRepository.restoreItem(itemId)) {
                        is DataResult.Error -> errors++
                        else -> {}
                    }
                }
                if (errors > 0) {
                    _errorMessage.value = UiText.StringResource(R.string.ui_restore_failed_count, listOf(errors))
                } else {
                    // The selection is cleared before reloading so the new list is not shown with
                    // stale IDs still marked.
                    clearSelectionState()
                    loadCurrentItems()
                    refreshEventManager.onDataChanged(
                        "恢复单品",
                        "批量恢复 ${selected.size} 件单品"
                    )
                    onComplete()
                }
            } catch (e: Exception) {
                _errorMessage.value = UiText.StringResource(R.string.ui_operation_failed)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * The direction follows the active tab: TRASH items go to memory, and MEMORY items go back to
     * trash. The tab is re-read for each item inside the loop.
     */
    fun moveSelectedItemsToOppositeBin(onComplete: () -> Unit) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                val selected = _selectedItems.value ?: emptySet()
                var errors = 0
                selected.forEach { itemId ->
                    when (
                        when (_currentTab.value ?: RecycleBinTab.TRASH) {
                            RecycleBinTab.TRASH -> itemRepository.moveToMemory(itemId)
                            // The time is taken per item, so items in one batch can get slightly
                            // different trash timestamps.
                            RecycleBinTab.MEMORY -> itemRepository.moveToTrash(itemId, System.currentTimeMillis())
                        }
                    ) {
                        is DataResult.Error -> errors++
                        else -> {}
                    }
                }
                if (errors > 0) {
                    _errorMessage.value = UiText.StringResource(R.string.ui_operation_failed_count, listOf(errors))
                } else {
                    // The event label is chosen from the tab as it stands after the loop.
                    val action = when (_currentTab.value ?: RecycleBinTab.TRASH) {
                        RecycleBinTab.TRASH -> "归档单品"
                        RecycleBinTab.MEMORY -> "移入回收站"
                    }
                    clearSelectionState()
                    loadCurrentItems()
                    refreshEventManager.onDataChanged(
                        action,
                        "批量处理 ${selected.size} 件单品"
                    )
                    onComplete()
                }
            } catch (e: Exception) {
                _errorMessage.value = UiText.StringResource(R.string.ui_operation_failed)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * The repository takes the full ItemModel plus a Context, so selected IDs are matched against
     * the loaded list. IDs that are not in _items are never passed to deleteItemPermanently.
     */
    fun deleteSelectedItems(context: Context, onComplete: () -> Unit) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                val selected = _selectedItems.value ?: emptySet()
                val itemsToDelete = _items.value?.filter { it.ID in selected } ?: emptyList()

                var errors = 0
                itemsToDelete.forEach { item ->
                    when (itemRepository.deleteItemPermanently(context, item)) {
                        is DataResult.Error -> errors++
                        else -> {}
                    }
                }

                if (errors > 0) {
                    _errorMessage.value = UiText.StringResource(R.string.ui_delete_failed_count, listOf(errors))
                } else {
                    clearSelectionState()
                    loadCurrentItems()
                    // The reported size is the count of selected IDs, which can be larger than the
                    // number of items actually sent for deletion.
                    refreshEventManager.onDataChanged(
                        "item_deleted",
                        "批量彻底删除 ${selected.size} 件单品"
                    )
                    onComplete()
                }
            } catch (e: Exception) {
                // An exception aborts the remaining deletions, and items already deleted stay
                // deleted.
                _errorMessage.value = UiText.StringResource(R.string.ui_delete_failed)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Lets the UI reset the message after showing it, so it is not shown again to a new observer.
     */
    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * Besides emptying the selection, this also leaves selection mode, which every successful
     * batch and every tab switch relies on.
     */
    private fun clearSelectionState() {
        _selectedItems.value = emptySet()
        _isSelectionMode.value = false
    }
}

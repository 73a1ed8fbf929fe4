/*
 * Backs a dialog for picking related items from one wardrobe. loadItems fetches that wardrobe's
 * items on viewModelScope, drops the excluded IDs and seeds a set of selected IDs. The selection
 * methods then change only that set. Each change goes through updateItemsWithSelection, which
 * rebuilds both published lists from the stored item list. Until a load has stored that list,
 * selection calls publish nothing.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 相关单品选择对话框 ViewModel
 * 负责处理单品选择对话框的数据加载、选择状态管理和过滤逻辑
 */
@HiltViewModel
class RelatedItemPickerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val itemDao: ItemDao
) : ViewModel() {

    /**
     * 单品选择状态数据类
     */
    data class ItemWithSelection(
        val item: ItemModel,
        val isSelected: Boolean
    )

    // 原始的单品列表（用于过滤）
    private val _allItems = MutableLiveData<List<ItemModel>>()
    
    // 带选择状态的单品列表（用于 UI 显示）
    private val _itemsWithSelection = MutableLiveData<List<ItemWithSelection>>()
    /**
     * Read-only views of the private mutable holders; only this class writes to them.
     */
    val itemsWithSelection: LiveData<List<ItemWithSelection>> = _itemsWithSelection

    // 选中的单品列表
    private val _selectedItems = MutableLiveData<List<ItemModel>>()
    val selectedItems: LiveData<List<ItemModel>> = _selectedItems

    // 加载状态
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    // 错误信息
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    // 选中的单品 ID 集合
    private val selectedItemIds = mutableSetOf<Long>()

    // 需要排除的单品 ID
    private var excludeItemIds: Set<Long> = emptySet()

    /**
     * 加载衣橱中的可用单品
     * @param wardrobeId 衣橱 ID
     * @param initialSelectedIds 初始选中的单品 ID 列表
     * @param excludeIds 需要排除的单品 ID 列表
     */
    fun loadItems(
        wardrobeId: Long,
        initialSelectedIds: List<Long>,
        excludeIds: List<Long>
    ) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                // Clears any error left by an earlier failed load before the new query runs.
                _errorMessage.value = null

                // 保存需要排除的 ID
                excludeItemIds = excludeIds.toSet()

                // 查询衣橱中的所有单品
                val items = itemDao.getByWardrobeID(wardrobeId)
                
                // 过滤掉需要排除的单品
                val filteredItems = items.filter { item ->
                    !excludeItemIds.contains(item.ID)
                }

                // Must be stored before updateItemsWithSelection runs, because that method returns
                // early while this list is null.
                _allItems.value = filteredItems

                // 初始化选中状态
                selectedItemIds.clear()
                // The initial IDs are not checked against the exclusions or the loaded items. An
                // unknown or excluded ID stays in the set but never reaches selectedItems. For
                // example, initial [1, 5] with exclude [5] publishes only item 1.
                selectedItemIds.addAll(initialSelectedIds)

                // 更新 UI 数据
                updateItemsWithSelection()

            } catch (e: Exception) {
                Logger.e("RelatedItemPickerViewModel", "加载单品失败", e)
                // The message is resolved through the application context, so it does not depend
                // on any screen.
                _errorMessage.value = localizedString(context, R.string.core_remaining_load_related_items_failed)
            } finally {
                // Runs after success and after failure, so the loading flag never stays true once
                // the coroutine ends.
                _isLoading.value = false
            }
        }
    }

    /**
     * 切换单个单品的选择状态
     * @param item 要切换的单品
     * @param isSelected 是否选中
     */
    fun toggleItemSelection(item: ItemModel, isSelected: Boolean) {
        // Because the IDs are held in a set, adding an already-selected ID or removing an absent
        // one changes nothing, though the lists are still republished.
        if (isSelected) {
            selectedItemIds.add(item.ID)
        } else {
            selectedItemIds.remove(item.ID)
        }

        // 更新 UI 数据
        updateItemsWithSelection()
    }

    /**
     * 全选所有可用单品
     */
    fun selectAllItems() {
        // Does nothing before the first load has stored a list.
        val allItems = _allItems.value ?: return
        // Clearing first drops stale IDs, such as initial ones not present in the loaded list.
        selectedItemIds.clear()
        selectedItemIds.addAll(allItems.map { it.ID })

        // 更新 UI 数据
        updateItemsWithSelection()
    }

    /**
     * 清除所有选择
     */
    fun clearAllSelections() {
        // Also runs before a load, but then publishes nothing until loadItems refreshes the lists.
        selectedItemIds.clear()

        // 更新 UI 数据
        updateItemsWithSelection()
    }

    /**
     * 按分类过滤单品（当前未做任何处理）
     * @param categoryId 分类 ID
     */
    fun filterByCategory(categoryId: Long) {
    }

    /**
     * 搜索单品（当前未做任何处理）
     * @param query 搜索关键词
     */
    fun searchItems(query: String) {
    }

    /**
     * 更新单品选择状态数据
     */
    private fun updateItemsWithSelection() {
        // Silently skips publishing while no item list has been stored.
        val allItems = _allItems.value ?: return

        val itemsWithSelection = allItems.map { item ->
            ItemWithSelection(
                item = item,
                isSelected = selectedItemIds.contains(item.ID)
            )
        }

        _itemsWithSelection.value = itemsWithSelection

        // 更新选中的单品列表
        val selected = allItems.filter { selectedItemIds.contains(it.ID) }
        // Order follows the loaded item list, not the order in which items were picked.
        _selectedItems.value = selected
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        // Sets null, not an empty string, so observers can tell there is no error.
        _errorMessage.value = null
    }
}

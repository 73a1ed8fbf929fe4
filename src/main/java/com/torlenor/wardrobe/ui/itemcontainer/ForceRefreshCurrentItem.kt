/*
 * Reloads the item at currentIndex into the view state, using the batch or single list according
 * to isBatchMode. Quick mode only copies the list item's remark into the current display data.
 * Full mode reloads the row from itemDao, puts it into the backing list, sets it as the current
 * item and rebuilds its display data, then writes that to the cache through setDisplayDataAt. Any
 * exception is logged and swallowed.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.utils.Logger

/**
 * 强制刷新当前单品
 */
internal suspend fun ItemContainerViewModel.forceRefreshCurrentItem(quickMode: Boolean, isBatchMode: Boolean, currentIndex: Int) {
    try {
        // 优先使用临时更新列表，没有时再取当前列表
        val currentList = if (isBatchMode) {
            tempBatchUpdatedItems ?: _batchItemModels.value
        } else {
            tempUpdatedItems ?: _itemModels.value
        } ?: emptyList()

        // 边界检查：防止索引越界
        if (currentIndex >= currentList.size) {
            return
        }

        val updatedItemModel = currentList[currentIndex]

        // 1. 快速模式只更新备注，否则从数据库回填完整数据
        val displayData = if (quickMode) {
            _currentDisplayData.value?.copy(
                remarkText = updatedItemModel.remark ?: ""
            )
        } else {
            // 回填完整数据
            val fullEntity = itemDao.getItemById(updatedItemModel.ID) ?: return
            val baseList = if (isBatchMode) _batchItemModels.value else _itemModels.value
            val mutableList = baseList?.toMutableList() ?: mutableListOf()
            // The index is checked again because the backing list can differ in size from the
            // temporary list used in the earlier bounds check.
            if (currentIndex in mutableList.indices) {
                mutableList[currentIndex] = fullEntity
                if (isBatchMode) {
                    _batchItemModels.value = mutableList
                } else {
                    _itemModels.value = mutableList
                }
            }
            _currentItem.value = fullEntity
            convertItemToDisplayData(fullEntity)
        }

        // 2. 更新当前展示单品数据
        _currentDisplayData.value = displayData

        // 3. 快速模式不做缓存回写
        if (!quickMode && displayData != null) {
            setDisplayDataAt(currentIndex, displayData, true)
        }

    } catch (e: Exception) {
        Logger.e("ItemContainerViewModel", "强制刷新当前单品失败", e)
    }
}

/*
 * Changes an item's category in the item container view model: a copy of the item gets the new
 * class and subclass ids and is pushed into the display data, and the before-and-after state is
 * logged. Only in edit-existing mode is the copy then written through itemDao and read back to
 * check that both ids were stored. A match raises a refresh event; any mismatch, missing record or
 * exception sets a localized error message.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger

internal suspend fun ItemContainerViewModel.updateItemCategory(
    currentItem: ItemModel,
    classId: Long,
    subClassId: Long?,
    currentIndex: Int,
    displayValue: String,
) {
    try {
        // Snapshot taken before the update so the comparison log can show the old model.
        val oldItem = currentItem.copy()
        val oldDisplayData = _currentDisplayData.value // 获取oldDisplayData用于对比
        
        // 基于当前单品创建副本，只修改分类信息
        val updatedItem = createItemCopyWithParentFields(currentItem).apply {
            this.classID = classId
            // A null subclass is stored as 0L, and the later read-back check compares against that
            // 0L.
            this.subClassID = subClassId ?: 0L
        }
        
        syncItemAndDisplayData(updatedItem, currentIndex, displayValue, "category")
        
        // 打印新数据和旧数据对比（包括model和display）
        val newDisplayData = _currentDisplayData.value
        if (newDisplayData != null) {
            logDataUpdateComparison("category", displayValue, oldItem, updatedItem, oldDisplayData, newDisplayData)
        }
        
        // 只有明确处于编辑已有单品模式时才写入数据库
        if (_isAddNew.value != false) {
            // Both null and true count as not editing, so a new item is never written here.
            return
        }
        
        // 验证ID是否有效
        if (updatedItem.ID <= 0L) {
            Logger.e("ItemContainerViewModel", "分类更新失败：无效的ID ${updatedItem.ID}")
            _errorMessage.value = localizedString(context, R.string.core_remaining_category_update_invalid_id)
            return
        }
        
        try {
            // 使用ItemDao进行分类更新
            itemDao.update(updatedItem)
            
            // 验证数据库更新结果
            val verifyItem = itemDao.getItemById(updatedItem.ID)
            if (verifyItem != null) {
                val dbClassId = verifyItem.classID
                val dbSubClassId = verifyItem.subClassID
                
                // 检查分类更新是否成功
                if (dbClassId == updatedItem.classID && dbSubClassId == updatedItem.subClassID) {
                    // 通知应用数据已更新
                    refreshEventManager.onDataChanged(
                        changeType = "单品分类更新",
                        details = "更新分类: ${updatedItem.name ?: "未命名单品"} -> $displayValue"
                    )
                } else {
                    // The expected values logged are the raw arguments, so a null subClassId
                    // prints as null even though 0 was compared.
                    Logger.e("ItemContainerViewModel", "❌ 分类数据库更新验证失败：预期 classID=$classId, subClassID=$subClassId, 实际 classID=$dbClassId, subClassID=$dbSubClassId")
                    _errorMessage.value = localizedString(context, R.string.core_remaining_category_update_verification_failed)
                }
            } else {
                Logger.e("ItemContainerViewModel", "❌ 分类数据库验证失败：无法找到ID为 ${updatedItem.ID} 的记录")
                _errorMessage.value = localizedString(context, R.string.core_remaining_update_record_not_found)
            }
        } catch (dbException: Exception) {
            // Database failures are caught here, apart from the outer catch, which handles
            // failures in copying or syncing the item.
            Logger.e("ItemContainerViewModel", "分类数据库更新异常：${dbException.message}", dbException)
            _errorMessage.value = localizedString(context, R.string.ui_update_failed)
        }
    } catch (e: Exception) {
        Logger.e("ItemContainerViewModel", "更新分类失败", e)
        _errorMessage.value = localizedString(context, R.string.ui_update_failed)
    }
}

/*
 * Removes one remark image from an item by splitting the comma-separated remarkImgs, dropping the
 * entry at position and joining the rest into a copy of the item. That copy replaces the entry in
 * _itemModels, becomes the current item and current display data, and is cached. It is saved
 * through itemDao only when the item is not new. A failure in this part is logged and shown as a
 * localized error, and it stops before the image file is deleted, which happens in a separate
 * later step.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger

/**
 * 移除指定位置的备注图片
 *
 * 删除指定位置备注图，并同步更新列表数据和数据库。
 */
internal suspend fun ItemContainerViewModel.removeRemarkImage(currentItem: ItemModel, currentIndex: Int, context: Context, imageFileName: String, position: Int) {
    try {
        // 删除指定位置的备注图片
        val existingRemarkImages = currentItem.remarkImgs?.split(",")
            ?.filter { it.isNotBlank() }
            ?: emptyList()
        val newRemarkImages = existingRemarkImages.toMutableList()
        
        // 检查位置是否有效
        if (position < 0 || position >= newRemarkImages.size) {
            Logger.e("ItemContainerViewModel", "删除位置超出范围: $position (列表大小: ${newRemarkImages.size})")
            return
        }
        
        newRemarkImages.removeAt(position)
        
        // 更新 remarkImgs 字段
        val updatedRemarkImgs = if (newRemarkImages.isNotEmpty()) {
            newRemarkImages.joinToString(",")
        } else {
            ""
        }

        // 2. 更新本地状态
        val updatedItem = createItemCopyWithParentFields(currentItem)
        updatedItem.remarkImgs = updatedRemarkImgs

        // 更新本地列表中的单品
        val currentList = _itemModels.value?.toMutableList() ?: return
        currentList[currentIndex] = updatedItem
        _itemModels.value = currentList

        _currentItem.value = updatedItem

        val updatedDisplayData = convertItemToDisplayData(updatedItem)
        setDisplayDataAt(currentIndex, updatedDisplayData, true)
        _currentDisplayData.value = updatedDisplayData

        // 3. 如果是已有单品，同时更新数据库
        if (_isAddNew.value == false) {
            itemDao.update(updatedItem)
        }

    } catch (e: Exception) {
        Logger.e("ItemContainerViewModel", "移除备注图片失败", e)
        _errorMessage.value = context.localizedString(R.string.ui_delete_failed)
        return
    }

    // 4. 残留文件清理失败不影响用户刚完成的删除操作
    try {
        ImageStorageUtils.deleteImageWithName(context, imageFileName)
    } catch (cleanupError: Exception) {
        Logger.w("ItemContainerViewModel", "删除备注图片文件失败: $imageFileName", cleanupError)
    }
}

/*
 * Opens the match container to create a new mark from exactly one chosen image, tied to the given
 * item's ID.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.data.model.ItemModel

internal fun ItemContainerFragment.navigateToNewMarkMatch(selectedImagePath: String, currentItem: ItemModel) {
    // 以所选图片为当前单品新建标注，跳转到搭配容器
    navigateToMatchContainerForNewMark(
        selectedImagePaths = listOf(selectedImagePath), currentItemID = currentItem.ID
    )
}

package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle

/**
 * 将位置选择器的当前选中状态写入 Bundle。
 *
 * @param currentSelectedId 当前已选中的位置 ID。
 * @param selectedLocationIds 多选模式下已勾选的位置集合。
 * @param currentParentId 当前展示的父节点 ID。
 */
fun Bundle.putLocationPickerSelectionState(
    currentSelectedId: Long,
    selectedLocationIds: Set<Long>,
    currentParentId: Long
) {
    putLong("current_selected_id", currentSelectedId)
    // A Set has no Bundle type, so the IDs are stored as a LongArray; order follows the set's
    // iteration order.
    putLongArray("selected_location_ids", selectedLocationIds.toLongArray())
    putLong("current_parent_id", currentParentId)
}

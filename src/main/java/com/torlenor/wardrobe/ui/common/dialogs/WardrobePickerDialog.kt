package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle

/**
 * 将衣柜选择器的选中状态写入Bundle。
 * @param selectedWardrobeIds 已选中的衣柜ID列表。
 */
fun Bundle.putWardrobePickerSelectionState(
    selectedWardrobeIds: List<Long>
) {
    // Empty list writes an empty array, not a missing key.
    this.putLongArray("selected_wardrobe_ids", selectedWardrobeIds.toLongArray())
}

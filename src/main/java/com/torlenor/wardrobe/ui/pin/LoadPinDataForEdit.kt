/*
 * Hands saved pin data to the activity so the editor restores it for editing.
 */
package com.torlenor.wardrobe.ui.pin

import com.torlenor.wardrobe.data.repository.MatchItemRepository

/** 恢复已有 pin 数据以进入编辑。 */
suspend fun loadPinDataForEdit(activity: PinEditorActivity, pinData: MatchItemRepository.PinData) {
    activity.restorePinData(pinData)
}

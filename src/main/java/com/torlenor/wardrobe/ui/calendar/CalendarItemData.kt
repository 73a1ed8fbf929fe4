/*
 * Pairs a wear-log entry with its optional item and match, and picks the image to show for it.
 */
package com.torlenor.wardrobe.ui.calendar

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.WearLogModel

data class CalendarItemData(
    val wearLog: WearLogModel,
    val item: ItemModel?,
    val match: MatchItemModel?,
    val isCalendarCover: Boolean = false
) {
    /**
     * True for wear-log type 3, or for a log that links neither item nor match (both IDs 0) but
     * has a non-blank image of its own.
     */
    val isWearPhoto: Boolean
        get() = wearLog.type == 3 ||
                (wearLog.itemID == 0L && wearLog.matchID == 0L && !wearLog.imageName.isNullOrBlank())

    val displayImageName: String? get() {
        // Uses the first non-blank name in this order: wear log, then match, then item; returns
        // null when all three are missing or blank.
        return wearLog.imageName?.takeIf { it.isNotBlank() }
            ?: match?.imgName?.takeIf { it.isNotBlank() }
            ?: item?.imgName?.takeIf { it.isNotBlank() }
    }
}

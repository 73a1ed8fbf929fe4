/*
 * Returns one wardrobe's items whose trash and memory flags are both false and whose purchase time
 * falls within two whole days, newest purchase first.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.TimeUtils

suspend fun ItemRepository.itemsByPurchaseDateRange(startDate: Long, endDate: Long, wardrobeId: Long): List<ItemModel> {
    // Widening the bounds to the start and end of their days makes both days inclusive.
    val s = TimeUtils.getStartOfDayMillis(startDate)
    val e = TimeUtils.getEndOfDayMillis(endDate)
    if (s <= 0L || e <= 0L) throw IllegalArgumentException("Invalid purchase date range")
    // A single day passes, since its start is before its end.
    if (s > e) throw IllegalArgumentException("Purchase date range is invalid")
    val base = itemDao.getByWardrobeID(wardrobeId).filter { !it.trash && !it.memory }
    val filtered = base.filter { item ->
        val t = item.getNormalizedPurchaseTime()
        // Items without a positive purchase time are always dropped, even inside a valid range.
        t > 0L && s <= t && t <= e
    }
    return filtered.sortedByPurchaseDateDesc()
}

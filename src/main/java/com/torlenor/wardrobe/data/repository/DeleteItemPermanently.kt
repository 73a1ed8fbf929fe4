/*
 * Permanently removes one item. Each match that references the item is either detached or deleted,
 * the item is stripped from inspirations, and then its wear logs, long-wear periods and its own
 * row are deleted, in that order. Pin matches to regenerate and match image names to remove are
 * appended to the caller's lists instead of being handled here.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel

internal suspend fun ItemRepository.deleteItemPermanently(
    persistedItem: ItemModel,
    pendingPinMatchRegenerations: MutableList<MatchItemModel>,
    relatedMatchImages: MutableList<String>
) {
    val matchesToDelete = matchItemDao.getAllByRelatedItem(
        persistedItem.wardrobeID,
        persistedItem.id.toString()
    )
    // Type 0 matches take the pin-match path, and every other type only has the item detached.
    matchesToDelete.forEach { match ->
        if (match.type == 0) {
            // A pin match survives only while more than one other item remains in it.
            val remainingRelatedItemIds = parseLongIds(match.relatedItemIDs)
                .filter { it != persistedItem.id }
            // For example, removing item 5 from a pin match of 5, 7 and 9 leaves two items, so the
            // match is kept. With only 7 left, the match is deleted.
            if (remainingRelatedItemIds.size > 1) {
                pendingPinMatchRegenerations += detachItemFromPinMatch(
                    match = match,
                    itemId = persistedItem.id,
                    remainingIds = remainingRelatedItemIds
                )
            } else {
                relatedMatchImages += deleteMatchPermanently(match)
            }
        } else {
            detachItemFromMarkMatch(match, persistedItem.id)
        }
    }

    inspirationRepository.removeItemIdsFromInspirations(
        wardrobeID = persistedItem.wardrobeID,
        itemIds = listOf(persistedItem.id)
    ).throwOnRepositoryError()

    wearLogDao.deleteByItemID(persistedItem.id)
    itemLongWearPeriodDao.deleteByItemID(persistedItem.id)
    itemDao.delete(persistedItem)
}

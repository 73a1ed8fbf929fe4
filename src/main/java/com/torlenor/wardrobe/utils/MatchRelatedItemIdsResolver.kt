/*
 * Works out which item IDs a match refers to. It prefers the persisted comma-separated ID list and
 * falls back to item IDs taken from the match's serialized sticker data only when that list yields
 * nothing usable.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.StickerType

object MatchRelatedItemIdsResolver {
    fun resolve(match: MatchItemModel): List<Long> {
        val persistedIds = parsePersistedIds(match.relatedItemIDs)
        // A non-empty raw string still falls back if none of its entries is a positive number.
        if (persistedIds.isNotEmpty()) {
            return persistedIds
        }

        return StickerDataSerializer.deserializeStickers(match.itemsInfo)
            .asSequence()
            .filter { it.type == StickerType.ITEM || it.type == StickerType.MARK }
            .map { it.itemID }
            .filter { it > 0L }
            .distinct()
            .toList()
    }

    private fun parsePersistedIds(rawIds: String?): List<Long> {
        // orEmpty turns null into "", which yields no IDs. For example, "4, 4,x,0" gives [4].
        return rawIds
            .orEmpty()
            .split(",")
            .mapNotNull { it.trim().toLongOrNull() }
            .filter { it > 0L }
            .distinct()
    }
}

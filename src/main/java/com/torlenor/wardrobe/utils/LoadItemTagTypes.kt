/*
 * Fills the converter's tag-type cache per wardrobe and its tag cache per tag type, querying once
 * per distinct positive wardrobe ID among the items.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemModel

internal suspend fun loadItemTagTypes(
    items: List<ItemModel>,
    converter: ItemDataConverter
) {
    // IDs of zero or below are skipped and duplicates collapse, so [3, 3, 0] gives [3].
    val wardrobeIds = items.map { it.wardrobeID }.filter { it > 0 }.distinct()

    for (wardrobeId in wardrobeIds) {
        val tagTypes = converter.tagTypeDao.getByWardrobeAndType(wardrobeId, 0)
        converter.itemTagTypeCache[wardrobeId] = tagTypes

        tagTypes.forEach { tagType ->
            val tags = converter.tagDao.getByTypeAndWardrobe(tagType.ID, wardrobeId)
            converter.itemTagsByTypeCache[tagType.ID] = tags
        }
    }
}

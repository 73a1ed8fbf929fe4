/*
 * Saves each tag type's list position, from zero, as its stored index.
 */
package com.torlenor.wardrobe.data.repository

internal suspend fun OptionsRepository.updateTagTypeOrder(tagTypeIds: List<Long>) {
    tagTypeIds.forEachIndexed { index, tagTypeId ->
        tagTypeDao.updateIndex(tagTypeId, index.toLong())
    }
}

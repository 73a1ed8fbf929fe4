package com.torlenor.wardrobe.data.repository

/**
 * Writes each tag's list position as its index; an empty list changes nothing.
 */
suspend fun OptionsRepository.updateTagOrder(tagIds: List<Long>) {
    tagIds.forEachIndexed { index, id ->
        tagDao.updateIndex(id, index.toLong())
    }
}

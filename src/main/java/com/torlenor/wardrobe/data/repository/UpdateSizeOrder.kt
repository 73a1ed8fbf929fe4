package com.torlenor.wardrobe.data.repository

/**
 * Writes each size's list position as its index, and does this through tagDao.
 */
suspend fun OptionsRepository.updateSizeOrder(sizeIds: List<Long>) {
    sizeIds.forEachIndexed { index, id ->
        tagDao.updateIndex(id, index.toLong())
    }
}

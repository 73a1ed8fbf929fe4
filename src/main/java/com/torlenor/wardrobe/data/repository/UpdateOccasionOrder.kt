package com.torlenor.wardrobe.data.repository

/**
 * Writes each occasion's list position as its stored index, starting at zero.
 */
suspend fun OptionsRepository.updateOccasionOrder(occasionIds: List<Long>) {
    occasionIds.forEachIndexed { index, id ->
        occasionDao.updateIndex(id, index.toLong())
    }
}

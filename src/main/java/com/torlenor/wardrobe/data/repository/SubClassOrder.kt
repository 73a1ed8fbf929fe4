/*
 * Saves a new subclass order by writing each ID's list position as its index, making one DAO call
 * per ID.
 */
package com.torlenor.wardrobe.data.repository

private suspend fun ClassRepository.updateSubClassOrder(subClassIds: List<Long>) {
    subClassIds.forEachIndexed { index, subClassId ->
        subClassDao.updateIndex(
            ID = subClassId,
            newIndex = index.toLong(),
        )
    }
}

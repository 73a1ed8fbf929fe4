package com.torlenor.wardrobe.data.repository

/** persists wardrobe order by writing each wardrobe's current list position as its index. */
internal suspend fun reorderWardrobeIndexes(
    repository: WardrobeRepository,
    wardrobeIDs: List<Long>
) {
    // Index is the list position, e.g. [7, 3] gives 7→0 and 3→1; IDs absent from the list keep old
    // indexes.
    wardrobeIDs.forEachIndexed { index, wardrobeID ->
        repository.wardrobeDao.updateIndex(wardrobeID, index.toLong())
    }
}

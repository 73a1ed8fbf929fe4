/*
 * Reorders one level of storage locations: the ids must be exactly the current children of the
 * first id's wardrobe and parent, and each gets its list position.
 */
package com.torlenor.wardrobe.data.repository

suspend fun OptionsRepository.updateLocationOrder(locationIds: List<Long>) {
    if (locationIds.isEmpty()) return
    val firstLoc = itemLocationDao.getByIdUnscoped(locationIds.first())
        ?: throw IllegalArgumentException("收纳位置不存在")
    val currentSiblings = itemLocationDao.getChildren(firstLoc.wardrobeID, firstLoc.parentID)
    val actualSiblingIds = currentSiblings.map { it.ID }.toSet()
    // The size check catches duplicates: for [5,5,7] the set {5,7} matches siblings {5,7}, but
    // size 3 differs.
    if (locationIds.toSet() != actualSiblingIds || locationIds.size != actualSiblingIds.size) {
        throw IllegalArgumentException("只能对同一层级的完整位置列表排序")
    }

    locationIds.forEachIndexed { index, id ->
        val rows = itemLocationDao.updateIndex(id, firstLoc.wardrobeID, firstLoc.parentID, index.toLong())
        check(rows == 1) { "更新位置排序失败" }
    }
}

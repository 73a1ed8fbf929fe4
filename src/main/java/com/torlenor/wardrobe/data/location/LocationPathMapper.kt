/*
 * Copies a storage location's ancestor path from one wardrobe into another, reusing matching
 * target nodes and inserting missing ones. The source wardrobe is snapshotted, and the path is
 * walked root first, because each node's target ID becomes the parent for the next. At each level,
 * a target child is matched by non-blank systemKey first, then by trimmed, case-insensitive name.
 * The caller-owned cache, keyed by source wardrobe and location, lets shared ancestors and
 * repeated calls skip lookups.
 */
package com.torlenor.wardrobe.data.location

import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.utils.TimeUtils
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocationPathMapper @Inject constructor(
    private val itemLocationDao: ItemLocationDao
) {
    suspend fun mapLocation(
        sourceWardrobeID: Long, sourceLocationID: Long,
        targetWardrobeID: Long, cache: MutableMap<Pair<Long, Long>, Long>
    ): Long {
        // A non-positive location means none and maps to 0 without touching the cache.
        if (sourceLocationID <= 0) return 0L
        require(sourceWardrobeID > 0 && targetWardrobeID > 0) { "衣橱 ID 无效" }
        // Within one wardrobe, no copy is needed.
        if (sourceWardrobeID == targetWardrobeID) return sourceLocationID

        val originalKey = sourceWardrobeID to sourceLocationID
        cache[originalKey]?.let { return it }

        val sourceLocations = itemLocationDao.getByWardrobeID(sourceWardrobeID)
        val path = LocationTreeSnapshot(sourceLocations, sourceWardrobeID).pathTo(sourceLocationID)
        // A location missing from the snapshot yields an empty path and maps to 0.
        if (path.isEmpty()) return 0L

        var parentID = 0L
        for (sourceNode in path) {
            val sourceKey = sourceWardrobeID to sourceNode.ID
            val cachedID = cache[sourceKey]
            if (cachedID != null) { parentID = cachedID; continue }

            val targetCandidates = itemLocationDao.getChildren(targetWardrobeID, parentID)
            val target = findEquivalentNode(sourceNode, targetCandidates)
            val targetID = if (target != null) {
                target.ID
            } else {
                // The index goes one past the sibling maximum; with no siblings, the null maximum
                // gives -1 + 1 = 0.
                val newNode = ItemLocationModel(
                    parentID = parentID,
                    idx = (itemLocationDao.getMaxIndex(targetWardrobeID, parentID) ?: -1L) + 1L,
                    systemKey = sourceNode.systemKey
                )
                newNode.wardrobeID = targetWardrobeID
                newNode.userID = sourceNode.userID
                newNode.createDate = TimeUtils.getCurrentTimestampMillis()
                newNode.name = sourceNode.name?.trim()
                itemLocationDao.insert(newNode)
            }
            // The insert result is used as the new ID, so a non-positive value aborts the mapping.
            if (targetID <= 0) error("创建目标收纳位置失败")
            cache[sourceKey] = targetID
            parentID = targetID
        }
        cache[originalKey] = parentID
        return parentID
    }

    private fun findEquivalentNode(
        sourceNode: ItemLocationModel,
        candidates: List<ItemLocationModel>
    ): ItemLocationModel? {
        // A blank systemKey is ignored, so only name matching applies.
        val key = sourceNode.systemKey?.takeIf { it.isNotBlank() }
        if (key != null) candidates.firstOrNull { it.systemKey == key }?.let { return it }
        val name = sourceNode.name?.trim().orEmpty()
        return candidates.firstOrNull { it.name?.trim().equals(name, ignoreCase = true) }
    }
}

package com.torlenor.wardrobe.data.backup.crossplatform

import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.ItemLocationModel
import javax.inject.Singleton

@Singleton
class AndroidCrossPlatformBackupImporter {
    private var currentWardrobeId: Long = 0L

    // Legacy locations (wardrobe 0) are moved into the current wardrobe and copied
    // into every other wardrobe, remapping the items that pointed at them.
    private suspend fun migrateLegacyGlobalLocations() {
        val locationDao = database().itemLocationDao()
        val legacyLocations = locationDao.getByWardrobeID(0)
        if (legacyLocations.isEmpty()) return

        val wardrobes = database().wardrobeDao().getAll().filter { !it.deleted }
        require(wardrobes.isNotEmpty()) { "旧版位置迁移失败：备份中没有衣橱" }
        // Prefer the current wardrobe when it survived the import; otherwise the first non-deleted
        // one receives the originals.
        val targetWardrobe = if (wardrobes.any { it.id == currentWardrobeId }) currentWardrobeId else wardrobes.first().id

        legacyLocations.forEach { location ->
            location.wardrobeID = targetWardrobe
            // Reset to top level, since a parent id from the legacy set would no longer be checked
            // against the target wardrobe's tree.
            location.parentID = 0
            locationDao.update(location)
        }

        val legacyIds = legacyLocations.map { it.id }.toSet()
        wardrobes.filter { it.id != targetWardrobe }.forEach { wardrobe ->
            val idMap = mutableMapOf<Long, Long>()
            legacyLocations.forEach { location ->
                val clone = ItemLocationModel(0L, location.idx, location.systemKey).apply {
                    userID = location.userID
                    createDate = location.createDate
                    wardrobeID = wardrobe.id
                    name = location.name
                }
                idMap[location.id] = locationDao.insert(clone)
            }
            val itemDao = database().itemDao()
            // Only items already in this wardrobe are remapped; a legacy id missing from idMap
            // falls back to 0, meaning no location.
            itemDao.getAllByWardrobeIDIncludingHidden(wardrobe.id).forEach { item ->
                if (item.location in legacyIds) {
                    item.location = idMap[item.location] ?: 0
                    itemDao.update(item)
                }
            }
        }
    }

    private suspend fun validateImportedLocationTrees() {
        val db = database()
        val wardrobes = db.wardrobeDao().getAll().filter { !it.deleted }
        val wardrobeIds = wardrobes.map { it.id }.toSet()
        // Migration must have emptied wardrobe 0; any location still there fails the whole import.
        require(db.itemLocationDao().getByWardrobeID(0).isEmpty()) { "位置完整性校验失败：仍存在未归属衣橱的位置" }
        wardrobes.forEach { wardrobe ->
            val snapshot = LocationTreeSnapshot(db.itemLocationDao().getByWardrobeID(wardrobe.id), wardrobe.id)
            require(snapshot.isValid) { "位置完整性校验失败：衣橱 ${wardrobe.id} 的位置树异常 ${snapshot.issues}" }
        }
        // Catches locations whose wardrobe is deleted or absent, which the per-wardrobe tree
        // checks above never visit.
        val orphanCount = db.openHelper.writableDatabase.query(
            "SELECT COUNT(*) FROM DB_Location WHERE wardrobeID NOT IN (SELECT ID FROM DB_Wardrobe WHERE deleted = 0)"
        ).use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else 0L }
        // An import with no live wardrobes is rejected even when no orphans exist.
        require(orphanCount == 0L && wardrobeIds.isNotEmpty()) { "位置完整性校验失败：存在无效衣橱归属" }
        // Items pointing at a location outside their own wardrobe lose that location.
        db.openHelper.writableDatabase.execSQL(
            """
            UPDATE DB_Item
            SET location = 0
            WHERE location > 0
              AND NOT EXISTS (
                  SELECT 1 FROM DB_Location
                  WHERE DB_Location.ID = DB_Item.location
                    AND DB_Location.wardrobeID = DB_Item.wardrobeID
              )
            """.trimIndent()
        )
    }
}

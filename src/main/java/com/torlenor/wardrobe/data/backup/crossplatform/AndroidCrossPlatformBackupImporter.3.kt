package com.torlenor.wardrobe.data.backup.crossplatform

import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AndroidCrossPlatformBackupImporter @Inject constructor(
    private val jsonReader: CrossPlatformBackupJsonReader,
) {
    /**
     * State shared across the import steps of one run. The importer is a singleton, so these
     * values carry over from any earlier import unless they are reset.
     */
    private var currentWardrobeId: Long = 0L

    private var importFormatVersion: String? = null

    private val classWardrobeMap = mutableMapOf<Long, Long>()

    private val tagTypeWardrobeMap = mutableMapOf<Long, Long>()

    /**
     * Reads the subclass table and inserts it in one batch, keeping the backup's ids.
     * classWardrobeMap must already hold the class ids for the lookup to find a wardrobe. Returns
     * the number of rows read, which is 0 for an empty table.
     */
    private suspend fun importSubclasses(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.SUBCLASSES).map { row ->
            SubClassModel(
                parentId = row.longValue("class_id"),
                index = row.longValue("idx"),
                key = row.stringValue("system_key"),
            ).also {
                // The id is copied from the backup so that references by class_id and type_id in
                // other tables still match after import.
                it.id = row.longValue("id")
                it.userID = 0
                it.createDate = 0
                // Subclasses belong to the wardrobe of their class, or the current one if unknown.
                it.wardrobeID = classWardrobeMap[row.longValue("class_id")] ?: currentWardrobeId
                it.name = row.stringValue("name")
            }
        }
        // Skips the batch insert when the table is empty.
        if (rows.isNotEmpty()) {
            insertBatch(rows) { database().subClassDao().insertBatch(it) }
        }
        return rows.size
    }

    private suspend fun importTagTypes(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.TAG_TYPES).map { row ->
            TagTypeModel(
                type = row.intValue("type"),
                index = row.longValue("idx"),
                key = row.stringValue("system_key"),
            ).also {
                it.id = row.longValue("id")
                it.userID = row.longValue("user_id")
                it.createDate = 0
                it.wardrobeID = row.longValue("wardrobe_id")
                it.name = row.stringValue("name")
            }
        }
        // Record each tag type's wardrobe before any tag is read, because importTags resolves a
        // tag's wardrobe through this map. Tag types must therefore be imported before tags, or
        // every tag falls back to currentWardrobeId.
        rows.forEach { tagTypeWardrobeMap[it.id] = it.wardrobeID }
        rows.forEach { database().tagTypeDao().insert(it) }
        return rows.size
    }

    private suspend fun importTags(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.TAGS).map { row ->
            TagModel(
                parentId = row.longValue("type_id"),
                tagType = row.intValue("type"),
                index = row.longValue("idx"),
                key = row.stringValue("system_key"),
            ).also {
                it.id = row.longValue("id")
                it.userID = 0
                it.createDate = 0
                // Tags take the wardrobe of their tag type, or the current one if unknown.
                it.wardrobeID = tagTypeWardrobeMap[row.longValue("type_id")] ?: currentWardrobeId
                it.name = row.stringValue("name")
            }
        }
        rows.forEach { database().tagDao().insert(it) }
        return rows.size
    }

    private suspend fun importLocations(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.LOCATIONS).map { row ->
            // Parent and wardrobe ids are only read for format version 1.1.
            ItemLocationModel(
                parent = if (importFormatVersion == "1.1") row.longValue("parent_id") else 0,
                index = row.longValue("idx"),
                key = row.stringValue("system_key"),
            ).also {
                it.id = row.longValue("id")
                it.userID = row.longValue("user_id")
                it.createDate = 0
                it.wardrobeID = if (importFormatVersion == "1.1") row.longValue("wardrobe_id") else 0
                it.name = row.stringValue("name")
            }
        }
        rows.forEach { database().itemLocationDao().insert(it) }
        return rows.size
    }

}

package com.torlenor.wardrobe.data.backup.crossplatform

import android.content.Context
import com.torlenor.wardrobe.data.model.BodyDataModel
import com.torlenor.wardrobe.data.model.CalendarCoverModel
import com.torlenor.wardrobe.data.model.SizeDetailCategoryConfigModel
import com.torlenor.wardrobe.data.model.SizeDetailDefinitionModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the tables of an unpacked cross-platform backup package and writes their rows into the
 * local database. Every import returns the number of rows it handed to the DAO.
 */
@Singleton
class AndroidCrossPlatformBackupImporter @Inject constructor(
    @param:ApplicationContext private val context: Context
) {
    private val jsonReader = CrossPlatformBackupJsonReader(context)
    /**
     * Wardrobe that the base-data step runs against. Any value of 0 or below skips that step.
     */
    private var currentWardrobeId: Long = 0L

    private suspend fun importBodyData(packageRoot: File): Int {
        val bodyData = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.BODY_DATA).map { obj ->
            BodyDataModel(
                value = obj.stringValue("value"),
                idx = obj.longValue("idx"),
                type = obj.intValue("type"),
                systemKey = obj.stringValue("system_key")
            ).also {
                // Keeps the id, owner, creation date and wardrobe from the backup rather than
                // letting the database assign new ones.
                it.ID = obj.longValue("id")
                it.userID = obj.longValue("user_id")
                it.createDate = obj.longValue("create_date")
                it.wardrobeID = obj.longValue("wardrobe_id")
                it.name = obj.stringValue("name")
            }
        }
        // Rows are inserted one at a time, in table order, and none are filtered, so every row
        // read is counted.
        bodyData.forEach { database().bodyDataDao().insert(it) }
        return bodyData.size
    }

    private suspend fun importSizeDetailDefinitions(packageRoot: File): Int {
        val items = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.SIZE_DETAIL_DEFINITIONS)
            .map { obj ->
                SizeDetailDefinitionModel(
                    key = obj.stringValue("key").orEmpty(),
                    titleKey = obj.stringValue("title_key").orEmpty(),
                    customName = obj.stringValue("custom_name").orEmpty(),
                    unit = obj.stringValue("unit") ?: "cm",
                    source = obj.stringValue("source").orEmpty(),
                    sortIndex = obj.intValue("sort_index"),
                    enabled = obj.booleanValue("enabled", true),
                    wardrobeId = obj.longValue("wardrobe_id")
                ).also { it.id = obj.longValue("id") }
            }
            .filter { it.key.isNotBlank() && it.source.isNotBlank() }
        // Definitions with a blank key or blank source were filtered out, so the count returned
        // here can be lower than the number of rows in the table.
        if (items.isNotEmpty()) {
            insertBatch(items) { database().sizeDetailDefinitionDao().insertBatch(it) }
        }
        return items.size
    }

    private suspend fun importSizeDetailCategoryConfigs(packageRoot: File): Int {
        val items = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.SIZE_DETAIL_CATEGORY_CONFIGS)
            .map { obj ->
                SizeDetailCategoryConfigModel(
                    wardrobeId = obj.longValue("wardrobe_id"),
                    classId = obj.longValue("class_id"),
                    subClassId = obj.longValue("subclass_id"),
                    inheritParent = obj.booleanValue("inherit_parent"),
                    keysText = obj.stringValue("size_detail_keys") ?: "[]",
                    updateDate = obj.longValue("update_date")
                ).also { it.id = obj.longValue("id") }
            }
            .filter { it.wardrobeId > 0L && it.classId > 0L }
        // Rows without a positive wardrobe id and class id were dropped above. An empty result
        // skips the batch insert entirely.
        if (items.isNotEmpty()) {
            insertBatch(items) { database().sizeDetailCategoryConfigDao().insertBatch(it) }
        }
        return items.size
    }

    private suspend fun ensureSizeDetailBaseDataAfterImport() {
        // Does nothing until a wardrobe id has been set. With the initial value of 0 the
        // repository is never built.
        if (currentWardrobeId <= 0L) return
        val database = database()
        val repository = SizeDetailConfigurationRepository(
            definitionDao = database.sizeDetailDefinitionDao(),
            categoryConfigDao = database.sizeDetailCategoryConfigDao(),
            classDao = database.classDao(),
            subClassDao = database.subClassDao(),
            appSettingsDao = database.appSettingsDao(),
            context = context
        )
        // Fails the whole import when the size-detail base data cannot be ensured, so the error
        // reaches the caller instead of leaving the configuration half set up. Loading is treated
        // as done.
        when (val result = repository.ensureBaseData(currentWardrobeId)) {
            is DataResult.Success -> Unit
            is DataResult.Error -> throw result.exception
            DataResult.Loading -> Unit
        }
    }

    private suspend fun importCalendarCovers(packageRoot: File): Int {
        val items = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.CALENDAR_COVERS).map { obj ->
            CalendarCoverModel(
                date = obj.stringValue("date"),
                wearLogID = obj.longValue("wear_log_id"),
                updatedAt = obj.longValue("updated_at")
            ).also {
                it.ID = obj.longValue("id")
                it.userID = obj.longValue("user_id")
                it.createDate = obj.longValue("create_date")
                it.wardrobeID = obj.longValue("wardrobe_id")
                // Calendar covers are stored without a name, whatever the backup holds for that
                // column.
                it.name = null
            }
        }
        if (items.isNotEmpty()) {
            database().calendarCoverDao().insertBatch(items)
        }
        return items.size
    }

}

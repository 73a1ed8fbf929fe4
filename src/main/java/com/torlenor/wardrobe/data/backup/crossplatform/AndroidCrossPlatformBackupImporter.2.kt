package com.torlenor.wardrobe.data.backup.crossplatform

import android.content.Context
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.manager.WardrobeManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AndroidCrossPlatformBackupImporter @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val wardrobeDatabase: WardrobeDatabase,
    private val wardrobeManager: WardrobeManager,
    private val jsonReader: CrossPlatformBackupJsonReader
) {
    /**
     * Every callback is invoked on the IO dispatcher, so listeners must switch threads themselves
     * before updating UI.
     */
    interface ImportProgressListener {
        fun onOverallProgress(progress: Float)
        fun onTableImportStart(table: CrossPlatformBackupTable, currentIndex: Int, totalTables: Int)
        fun onTableImportComplete(table: CrossPlatformBackupTable, recordCount: Int)
        fun onTableImportFailed(table: CrossPlatformBackupTable, error: String)
    }

    /**
     * Nothing in this class assigns it; it stays null unless set elsewhere.
     */
    private var activeImportDatabase: WardrobeDatabase? = null
    private var currentWardrobeId: Long = 0
    // 缓存导入过程中的 classID -> wardrobeID 映射
    private val classWardrobeMap = mutableMapOf<Long, Long>()
    // 缓存导入过程中的 tagTypeID -> wardrobeID 映射
    private val tagTypeWardrobeMap = mutableMapOf<Long, Long>()
    /**
     * Defaults to "1.1"; nothing in this class changes it.
     */
    private var importFormatVersion = "1.1"

    suspend fun importFromPackage(
        packageRoot: File,
        beforeCommit: (suspend () -> Unit)? = null,
        progressListener: ImportProgressListener? = null
    ): ImportResult = withContext(Dispatchers.IO) {
        var totalRecords = 0
        var importedTables = 0
        val errors = mutableListOf<String>()
        val totalTables = TABLE_IMPORT_ORDER.size

        // All existing data is cleared before any table is read, so a package whose tables all
        // fail leaves the database empty rather than restoring the previous contents.
        wardrobeDatabase.clearAllData()
        wardrobeDatabase.refreshRuntimeStateFromDatabase()

        TABLE_IMPORT_ORDER.forEachIndexed { index, table ->
            progressListener?.onTableImportStart(table, index, totalTables)
            // Each table is wrapped on its own: a failure is recorded with its label and the loop
            // continues, so later tables still import even if an earlier table they reference
            // failed.
            runCatching {
                val count = importTable(packageRoot, table)
                totalRecords += count
                importedTables += 1
                progressListener?.onTableImportComplete(table, count)
            }.onFailure { e ->
                val label = resolveTableLabel(packageRoot, table)
                val errorMsg = "[$label] ${e.message}"
                errors.add(errorMsg)
                progressListener?.onTableImportFailed(table, errorMsg)
            }
            // Progress advances after every table whether it succeeded or failed; with 23 tables,
            // finishing the fifth table reports 5/23, about 0.217.
            progressListener?.onOverallProgress((index + 1).toFloat() / totalTables.toFloat())
        }

        // Runs after all tables are written but before switching wardrobes, so the caller can act
        // on the imported data before the default wardrobe becomes active.
        beforeCommit?.invoke()
        wardrobeManager.switchToWardrobe(wardrobeManager.getDefaultWardrobe().ID)

        ImportResult(
            totalRecords = totalRecords,
            importedTables = importedTables,
            errors = errors
        )
    }

    /**
     * Every CrossPlatformBackupTable value must have a branch here, because the when is used as an
     * expression and is checked for exhaustiveness. Tables missing from TABLE_IMPORT_ORDER are
     * never reached.
     */
    private suspend fun importTable(
        packageRoot: File,
        table: CrossPlatformBackupTable
    ): Int = when (table) {
        CrossPlatformBackupTable.WARDROBES -> importWardrobes(packageRoot)
        CrossPlatformBackupTable.CLASSES -> importClasses(packageRoot)
        CrossPlatformBackupTable.SUBCLASSES -> importSubclasses(packageRoot)
        CrossPlatformBackupTable.TAG_TYPES -> importTagTypes(packageRoot)
        CrossPlatformBackupTable.TAGS -> importTags(packageRoot)
        CrossPlatformBackupTable.LOCATIONS -> importLocations(packageRoot)
        CrossPlatformBackupTable.BRANDS -> importBrands(packageRoot)
        CrossPlatformBackupTable.COLORS -> importColors(packageRoot)
        CrossPlatformBackupTable.ITEMS -> importItems(packageRoot)
        CrossPlatformBackupTable.MATCHES -> importMatches(packageRoot)
        CrossPlatformBackupTable.WEAR_LOGS -> importWearLogs(packageRoot)
        CrossPlatformBackupTable.OCCASIONS -> importOccasions(packageRoot)
        CrossPlatformBackupTable.INSPIRATION_COLLECTIONS -> importInspirationCollections(packageRoot)
        CrossPlatformBackupTable.INSPIRATIONS -> importInspirations(packageRoot)
        CrossPlatformBackupTable.SETTINGS -> importSettings(packageRoot)
        CrossPlatformBackupTable.WEATHER -> importWeather(packageRoot)
        CrossPlatformBackupTable.MATCH_RULES -> importMatchRules(packageRoot)
        CrossPlatformBackupTable.CURRENCIES -> importCurrencies(packageRoot)
        CrossPlatformBackupTable.BODY_DATA -> importBodyData(packageRoot)
        CrossPlatformBackupTable.SIZE_DETAIL_DEFINITIONS -> importSizeDetailDefinitions(packageRoot)
        CrossPlatformBackupTable.SIZE_DETAIL_CATEGORY_CONFIGS ->
            importSizeDetailCategoryConfigs(packageRoot)
        CrossPlatformBackupTable.CALENDAR_COVERS -> importCalendarCovers(packageRoot)
        CrossPlatformBackupTable.CALENDAR_REMARKS -> importCalendarRemarks(packageRoot)
    }

    private suspend fun importWardrobes(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.WARDROBES)
        val wardrobes = rows.map { row ->
            WardrobeModel(
                longValue(row, "idx"),
                booleanValue(row, "deleted"),
                row.stringValue("system_key")
            ).apply {
                ID = longValue(row, "id")
                userID = longValue(row, "user_id")
                // The creation date is always reset to 0 rather than read from the row.
                createDate = 0
                name = row.stringValue("name")
            }
        }
        // 没有衣橱数据时保留当前的 currentWardrobeId
        if (wardrobes.isEmpty()) {
            return wardrobes.size
        }
        insertBatch(wardrobes) { database().wardrobeDao().insertBatch(it) }
        // Picks the lowest ID among wardrobes not marked deleted; if every wardrobe is deleted
        // this falls back to 0.
        currentWardrobeId = wardrobes.filter { !it.deleted }.minByOrNull { it.ID }?.ID ?: 0L
        return wardrobes.size
    }

    private suspend fun importClasses(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.CLASSES)
        val classes = rows.map { row ->
            ClassModel(
                longValue(row, "idx"),
                row.stringValue("system_key")
            ).apply {
                ID = longValue(row, "id")
                userID = longValue(row, "user_id")
                // As with wardrobes, the creation date is always reset to 0 rather than read from
                // the row.
                createDate = 0
                wardrobeID = longValue(row, "wardrobe_id")
                name = row.stringValue("name")
            }
        }
        // 缓存 classID -> wardrobeID 映射
        classes.forEach { classWardrobeMap[it.ID] = it.wardrobeID }
        if (classes.isNotEmpty()) {
            insertBatch(classes) { database().classDao().insertBatch(it) }
        }
        return classes.size
    }

    companion object {
        private const val TAG = "CrossPlatformImporter"

        // 按依赖关系排列的表导入顺序
        private val TABLE_IMPORT_ORDER = listOf(
            CrossPlatformBackupTable.SETTINGS,
            CrossPlatformBackupTable.LOCATIONS,
            CrossPlatformBackupTable.WARDROBES,
            CrossPlatformBackupTable.CLASSES,
            CrossPlatformBackupTable.BRANDS,
            CrossPlatformBackupTable.COLORS,
            CrossPlatformBackupTable.TAG_TYPES,
            CrossPlatformBackupTable.SUBCLASSES,
            CrossPlatformBackupTable.TAGS,
            CrossPlatformBackupTable.ITEMS,
            CrossPlatformBackupTable.WEAR_LOGS,
            CrossPlatformBackupTable.CALENDAR_COVERS,
            CrossPlatformBackupTable.CALENDAR_REMARKS,
            CrossPlatformBackupTable.OCCASIONS,
            CrossPlatformBackupTable.MATCHES,
            CrossPlatformBackupTable.INSPIRATION_COLLECTIONS,
            CrossPlatformBackupTable.INSPIRATIONS,
            CrossPlatformBackupTable.WEATHER,
            CrossPlatformBackupTable.MATCH_RULES,
            CrossPlatformBackupTable.CURRENCIES,
            CrossPlatformBackupTable.BODY_DATA,
            CrossPlatformBackupTable.SIZE_DETAIL_DEFINITIONS,
            CrossPlatformBackupTable.SIZE_DETAIL_CATEGORY_CONFIGS
        )
    }

}

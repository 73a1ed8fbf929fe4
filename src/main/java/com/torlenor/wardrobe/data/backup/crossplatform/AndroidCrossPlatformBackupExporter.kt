/*
 * Builds a cross-platform backup ZIP from the app's SQLite database and its original-image folder.
 * exportToZip runs a fixed sequence on the IO dispatcher: create a timestamped staging folder,
 * read the known tables into snake_case row maps and any other DB_ tables into raw extension
 * tables, copy images, write one JSON file per table, compute a checksum over the staged files,
 * write the manifest, and then zip the folder into the output file. The ExportPayload gathered in
 * the first step is the state shared by writeDataFiles and writeManifest. The known-table
 * exporters look up columns by name through null-tolerant cursor readers, so a missing table gives
 * an empty list and a missing or NULL column gives a default value.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.backup.FileCompressor
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.RatingUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 导出跨端备份 ZIP。
 *
 * 输入：Android SQLite、原图目录、汇总后的导出进度回调。
 * 输出：Result<File>。
 * 注意：extensions 表不是第二导出通道，只作为 manifest 和现有实体之外的表的兜底补充。
 */
@Singleton
class AndroidCrossPlatformBackupExporter @Inject constructor(
    @ApplicationContext private val context: Context,
    private val jsonWriter: CrossPlatformBackupJsonWriter,
    private val fileCompressor: FileCompressor
) : CrossPlatformBackupExporter {

    companion object {
        /**
         * Log tag used only for the warning that lists tables falling back to extension export.
         */
        private const val TAG = "CrossPlatformExporter"
    }

    /**
     * Reports progress at fixed points: 0.05 before staging, 0.20 after the database read, 0.35
     * after images, 0.55 after the table files, 0.62 after the checksum and 0.68 after the
     * manifest. The compressor drives the rest. Exceptions thrown by any step come back as
     * Result.failure instead of propagating.
     */
    override suspend fun exportToZip(
        outputFile: File,
        progressCallback: ((Float) -> Unit)?
    ): Result<File> = withContext(Dispatchers.IO) {
        // The millisecond timestamp gives each run its own staging folder under the cache
        // directory, so two exports started in different milliseconds never stage into the same
        // place.
        val stagingDir = File(context.cacheDir, "cross_platform_backup_${System.currentTimeMillis()}")
        val layout = CrossPlatformBackupPackageLayout(stagingDir)
        try {
            progressCallback?.invoke(0.05f)
            // Returning here still reaches the finally block, so whatever was partly created is
            // removed.
            if (!layout.ensureCreated()) {
                return@withContext Result.failure(IllegalStateException("无法创建跨端备份临时目录"))
            }

            // The database is read first because writeDataFiles needs its rows and writeManifest
            // needs its counts, image count and extension entries, all of which come from this
            // payload.
            val payload = collectExportPayload(layout)
            progressCallback?.invoke(0.20f)

            copyImages(layout)
            progressCallback?.invoke(0.35f)

            writeDataFiles(layout, payload)
            progressCallback?.invoke(0.55f)

            // The checksum is taken after the images and table files are staged but before
            // writeManifest adds the manifest, so the resulting value can be passed into the
            // manifest it describes.
            val checksum = CrossPlatformBackupChecksum.calculatePayloadChecksum(stagingDir)
            progressCallback?.invoke(0.62f)
            writeManifest(layout, payload, checksum)
            // 0.68 is where compression takes over. The lambda below scales the compressor's 0–100
            // value into the last 0.32: 50 gives 0.68 + 0.5 × 0.32 = 0.84, and 100 gives 1.0.
            progressCallback?.invoke(0.68f)

            // 压缩进度占总进度的最后 32%
            val zipped = fileCompressor.createZipFromDirectory(
                stagingDir,
                outputFile
            ) { progress -> progressCallback?.invoke(0.68f + progress / 100f * 0.32f) }
            // A false result from the compressor is turned into a failure Result with its own
            // message, in the same way as a staging-folder failure.
            if (!zipped) {
                return@withContext Result.failure(IllegalStateException("跨端备份压缩失败"))
            }
            Result.success(outputFile)
        } catch (e: Exception) {
            // Catches any Exception from staging, reading, copying, writing or zipping and hands
            // it to the caller inside the Result.
            Result.failure(e)
        } finally {
            // Runs after success, failure and early returns alike. Only the staging folder is
            // deleted; outputFile is left where it is.
            stagingDir.deleteRecursively()
        }
    }

    /**
     * Opens the database read-only and fills tableData in a fixed order; the linked map keeps that
     * insertion order. The image count is taken before the database is opened, and it is only a
     * number here, because images are copied later by copyImages. Extension tables are read inside
     * the same open database, after all known tables.
     */
    private fun collectExportPayload(layout: CrossPlatformBackupPackageLayout): ExportPayload {
        // getDatabasePath only resolves a path. If the file is missing, openDatabase below throws,
        // and exportToZip returns that exception as its failure.
        val db = context.getDatabasePath("wardrobe_.db")
        val imageCount = countImages()
        val tableData = linkedMapOf<CrossPlatformBackupTable, List<Map<String, Any?>>>()
        val extensionTables = mutableListOf<ExtensionTableExport>()
        // use closes the database once every known table and every extension table has been read.
        SQLiteDatabase.openDatabase(db.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { sqlite ->
            tableData[CrossPlatformBackupTable.WARDROBES] = exportWardrobes(sqlite)
            tableData[CrossPlatformBackupTable.CLASSES] = exportClasses(sqlite)
            tableData[CrossPlatformBackupTable.SUBCLASSES] = exportSubclasses(sqlite)
            tableData[CrossPlatformBackupTable.TAG_TYPES] = exportTagTypes(sqlite)
            tableData[CrossPlatformBackupTable.TAGS] = exportTags(sqlite)
            tableData[CrossPlatformBackupTable.LOCATIONS] = exportLocations(sqlite)
            tableData[CrossPlatformBackupTable.BRANDS] = exportBrands(sqlite)
            tableData[CrossPlatformBackupTable.COLORS] = exportColors(sqlite)
            tableData[CrossPlatformBackupTable.ITEMS] = exportItems(sqlite)
            // exportMatches reads DB_Occassion on its own to build its mask lookup, separately
            // from exportOccasions two lines below.
            tableData[CrossPlatformBackupTable.MATCHES] = exportMatches(sqlite)
            tableData[CrossPlatformBackupTable.WEAR_LOGS] = exportWearLogs(sqlite)
            tableData[CrossPlatformBackupTable.OCCASIONS] = exportOccasions(sqlite)
            tableData[CrossPlatformBackupTable.INSPIRATION_COLLECTIONS] = exportInspirationCollections(sqlite)
            tableData[CrossPlatformBackupTable.INSPIRATIONS] = exportInspirations(sqlite)
            tableData[CrossPlatformBackupTable.SETTINGS] = exportSettings(sqlite)
            tableData[CrossPlatformBackupTable.WEATHER] = exportWeather(sqlite)
            tableData[CrossPlatformBackupTable.MATCH_RULES] = exportMatchRules(sqlite)
            tableData[CrossPlatformBackupTable.CURRENCIES] = exportCurrencies(sqlite)
            tableData[CrossPlatformBackupTable.BODY_DATA] = exportBodyData(sqlite)
            tableData[CrossPlatformBackupTable.SIZE_DETAIL_DEFINITIONS] = exportSizeDetailDefinitions(sqlite)
            tableData[CrossPlatformBackupTable.SIZE_DETAIL_CATEGORY_CONFIGS] = exportSizeDetailCategoryConfigs(sqlite)
            tableData[CrossPlatformBackupTable.CALENDAR_COVERS] = exportCalendarCovers(sqlite)
            tableData[CrossPlatformBackupTable.CALENDAR_REMARKS] = exportCalendarRemarks(sqlite)

            // Every table handled above counts as known, and so does DB_ItemLongWearPeriod, whose
            // rows are already nested into each item's long_wear_periods. Without that extra name
            // those rows would also be written a second time as an extension table.
            val knownTableNames = tableData.keys.map { it.tableName }.toSet() +
                setOf("DB_ItemLongWearPeriod")
            extensionTables += exportExtensionTables(sqlite, layout, knownTableNames)
        }

        val payload = ExportPayload(tableData, extensionTables, imageCount)
        // The export continues after this warning. The log only names the tables that went into
        // the extensions fallback.
        if (payload.extensionTables.isNotEmpty()) {
            Logger.w(
                TAG,
                "检测到未纳入协议的新表，将仅作为 extensions 兜底导出: " +
                    payload.extensionTables.joinToString(", ") { it.manifestEntry.tableName }
            )
        }
        return payload
    }

    /**
     * Counts every regular file at any depth under the original-images folder. It returns 0 when
     * the folder is missing or is not a directory, and the number goes into the manifest as
     * imageCount.
     */
    private fun countImages(): Int {
        val imageDir = ImagePathManager.getOriginalImagesDirectory(context)
        return if (!imageDir.exists() || !imageDir.isDirectory) {
            0
        } else {
            imageDir.walkTopDown().count { it.isFile }
        }
    }

    /**
     * Mirrors the original-images tree into layout.imagesDir, skipping files whose name starts
     * with a dot, and copies nothing if the source folder is missing. Each relative path is
     * normalised before the target is built, so a leading images/ segment is not repeated inside
     * the package's images directory.
     */
    private fun copyImages(layout: CrossPlatformBackupPackageLayout) {
        val imageDir = ImagePathManager.getOriginalImagesDirectory(context)
        if (!imageDir.exists() || !imageDir.isDirectory) return

        imageDir.walkTopDown()
            .filter { it.isFile && !it.name.startsWith(".") }
            .forEach { sourceFile ->
                val relativePath = normalizeImageRelativePath(
                    sourceFile.relativeTo(imageDir).invariantSeparatorsPath
                )
                // Different sources can normalise to the same path: a.jpg and images/a.jpg both
                // become a.jpg. The copy with overwrite = true then keeps whichever file the walk
                // reaches last.
                val targetFile = File(layout.imagesDir, relativePath)
                targetFile.parentFile?.mkdirs()
                sourceFile.copyTo(targetFile, overwrite = true)
            }
    }

    /**
     * Turns backslashes into slashes, trims leading slashes, then strips leading images/ segments
     * repeatedly. For example, \images\images\a.jpg becomes /images/images/a.jpg, then
     * images/images/a.jpg, then a.jpg. An images/ segment in the middle of a path is kept.
     */
    private fun normalizeImageRelativePath(rawPath: String): String {
        var path = rawPath.replace("\\", "/").trimStart('/')
        while (path.startsWith("images/")) {
            path = path.removePrefix("images/")
        }
        return path
    }

    /**
     * Builds the manifest from the payload's counts, image count and extension entries, plus the
     * app version and the checksum, and writes it as JSON to layout.manifestFile. The checksum
     * must already be computed, so this runs only after that step in exportToZip.
     */
    private fun writeManifest(
        layout: CrossPlatformBackupPackageLayout,
        payload: ExportPayload,
        checksumSha256: String
    ) {
        val manifest = CrossPlatformBackupManifestFactory.createForAndroid(
            appVersion = getAppVersion(),
            counts = payload.toCounts(),
            imageCount = payload.imageCount,
            extensionTables = payload.extensionTables.map { it.manifestEntry },
            checksum = checksumSha256
        )
        jsonWriter.writeJson(layout.manifestFile, manifest)
    }

    /**
     * Writes one JSON array per table, walking CrossPlatformBackupTable.getExportTables() rather
     * than the payload's keys. A listed table with no collected entry still gets a file, holding
     * an empty array through orEmpty.
     */
    private fun writeDataFiles(layout: CrossPlatformBackupPackageLayout, payload: ExportPayload) {
        CrossPlatformBackupTable.getExportTables().forEach { table ->
            val target = layout.tableFile(table)
            jsonWriter.writeJson(target, payload.tableData[table].orEmpty())
        }
        payload.extensionTables.forEach { extension ->
            val dataFile = File(layout.extensionTablesDir, File(extension.manifestEntry.dataPath).name)
            val schemaFile = File(layout.extensionSchemaDir, File(extension.manifestEntry.schemaPath).name)
            jsonWriter.writeJson(dataFile, extension.rows)
            jsonWriter.writeJson(schemaFile, extension.schema)
        }
    }

    /**
     * Exports every DB_ table not in knownTableNames, in the alphabetical order given by
     * queryBusinessTables. Each table gets its raw rows and a schema map. The manifest entry's
     * rowCount is the number of rows read, and columnCount is the size of the schema's columns
     * list, or 0 if that entry is not a list.
     */
    private fun exportExtensionTables(
        db: SQLiteDatabase,
        layout: CrossPlatformBackupPackageLayout,
        knownTableNames: Set<String>
    ): List<ExtensionTableExport> {
        val extensionTables = queryBusinessTables(db)
            .filterNot { it in knownTableNames }
            .map { tableName ->
                val rows = exportRawTable(db, tableName)
                val schema = exportTableSchema(db, tableName)
                ExtensionTableExport(
                    manifestEntry = CrossPlatformBackupExtensionTable(
                        tableName = tableName,
                        dataPath = layout.extensionTableRelativePath(tableName),
                        schemaPath = layout.extensionSchemaRelativePath(tableName),
                        rowCount = rows.size,
                        columnCount = (schema["columns"] as? List<*>)?.size ?: 0
                    ),
                    rows = rows,
                    schema = schema
                )
            }
        return extensionTables
    }

    /**
     * Any exception from the package manager, and a null versionName, both yield an empty string,
     * so the manifest can still be built.
     */
    private fun getAppVersion(): String {
        return runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        }.getOrDefault("")
    }

    /**
     * This is the pattern most exporters below follow. It checks that the table exists so an
     * absent table gives an empty list rather than a SQL error, then maps each row to a linked map
     * with a fixed key order. Absent or NULL columns fall back to 0, null or false instead of
     * failing the export.
     */
    private fun exportWardrobes(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Wardrobe")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Wardrobe", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "system_key" to getStringOrNull(cursor, "systemKey"),
                        "idx" to getLongOrDefault(cursor, "idx"),
                        "deleted" to getBooleanOrDefault(cursor, "deleted")
                    )
                )
            }
            result
        }
    }

    /**
     * Same pattern as exportWardrobes. Class rows add wardrobe_id and have no deleted key.
     */
    private fun exportClasses(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Class")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Class", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "system_key" to getStringOrNull(cursor, "systemKey"),
                        "idx" to getLongOrDefault(cursor, "idx")
                    )
                )
            }
            result
        }
    }

    /**
     * Subclass rows carry neither user_id nor wardrobe_id; they point to their class only through
     * class_id.
     */
    private fun exportSubclasses(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_SubClass")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_SubClass", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "system_key" to getStringOrNull(cursor, "systemKey"),
                        "class_id" to getLongOrDefault(cursor, "classID"),
                        "idx" to getLongOrDefault(cursor, "idx")
                    )
                )
            }
            result
        }
    }

    /**
     * type is read with getIntOrDefault, so a NULL or absent type becomes 0, while ids and idx are
     * read as Long.
     */
    private fun exportTagTypes(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_TagType")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_TagType", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "system_key" to getStringOrNull(cursor, "systemKey"),
                        "type" to getIntOrDefault(cursor, "type"),
                        "idx" to getLongOrDefault(cursor, "idx")
                    )
                )
            }
            result
        }
    }

    /**
     * Each tag points to its tag type through type_id and also carries its own type value. No user
     * or wardrobe key is exported for tags.
     */
    private fun exportTags(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Tag")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Tag", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "system_key" to getStringOrNull(cursor, "systemKey"),
                        "type_id" to getLongOrDefault(cursor, "typeID"),
                        "type" to getIntOrDefault(cursor, "type"),
                        "idx" to getLongOrDefault(cursor, "idx")
                    )
                )
            }
            result
        }
    }

    /**
     * parent_id falls back to 0 when NULL or absent, so a row with a NULL parent and a row lacking
     * the column look the same in the output.
     */
    private fun exportLocations(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Location")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Location", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "parent_id" to getLongOrDefault(cursor, "parentID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "system_key" to getStringOrNull(cursor, "systemKey"),
                        "idx" to getLongOrDefault(cursor, "idx")
                    )
                )
            }
            result
        }
    }

    /**
     * Besides the keys shared with colors, brands carry pinyin as a nullable string.
     */
    private fun exportBrands(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Brand")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Brand", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "system_key" to getStringOrNull(cursor, "systemKey"),
                        "pinyin" to getStringOrNull(cursor, "pinyin"),
                        "idx" to getLongOrDefault(cursor, "idx")
                    )
                )
            }
            result
        }
    }

    /**
     * hex is copied exactly as stored, with no validation or case change.
     */
    private fun exportColors(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Color")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Color", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "system_key" to getStringOrNull(cursor, "systemKey"),
                        "hex" to getStringOrNull(cursor, "hex"),
                        "idx" to getLongOrDefault(cursor, "idx")
                    )
                )
            }
            result
        }
    }

    /**
     * Produces the largest row map. Long-wear periods are grouped by item first so each item row
     * can embed its own list, and an item with no periods gets an empty list. The date fields come
     * from crossPlatformPurchaseDateFields, which receives the text column and the legacy numeric
     * column together.
     */
    private fun exportItems(db: SQLiteDatabase): List<Map<String, Any?>> {
        val longWearPeriods = exportItemLongWearPeriodsByItem(db)
        if (!tableExists(db, "DB_Item")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Item", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                val itemId = getLongOrDefault(cursor, "ID")
                // getValue throws when a key is missing, so crossPlatformPurchaseDateFields must
                // return both purchase_date and date_of_purchase for every row, or the whole
                // export fails.
                val purchaseDateFields = crossPlatformPurchaseDateFields(
                    purchaseDateText = getStringOrNull(cursor, "purchase_date"),
                    legacyValue = getLongOrDefault(cursor, "dateOfPurchase")
                )
                // Defaults differ by column: quantity falls back to 1 and item_status to
                // ItemStatus.WEARING.value, other numbers to 0 and flags to false. rating goes
                // through RatingUtils.normalize after a NULL has become 0.
                result.add(
                    linkedMapOf(
                        "id" to itemId,
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "create_date" to getLongOrDefault(cursor, "createDate"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "global_order" to getLongOrDefault(cursor, "globalOrder"),
                        "img_name" to getStringOrNull(cursor, "imgName"),
                        "extra_img_names" to getStringOrNull(cursor, "extraImgNames"),
                        "class_id" to getLongOrDefault(cursor, "classID"),
                        "subclass_id" to getLongOrDefault(cursor, "subClassID"),
                        "season" to getStringOrNull(cursor, "season"),
                        "season_int" to getLongOrDefault(cursor, "season_int"),
                        "color" to getStringOrNull(cursor, "color"),
                        "location" to getLongOrDefault(cursor, "location"),
                        "brand" to getLongOrDefault(cursor, "brand"),
                        "price" to getDoubleOrDefault(cursor, "price"),
                        "size" to getStringOrNull(cursor, "size"),
                        "size_details" to getStringOrNull(cursor, "sizeDetails"),
                        "link" to getStringOrNull(cursor, "link"),
                        "purchase_date" to purchaseDateFields.getValue("purchase_date"),
                        "date_of_purchase" to purchaseDateFields.getValue("date_of_purchase"),
                        "quantity" to getLongOrDefault(cursor, "quantity", 1L),
                        "material" to getStringOrNull(cursor, "material"),
                        "tags" to getStringOrNull(cursor, "tags"),
                        "remark" to getStringOrNull(cursor, "remark"),
                        "remark_imgs" to getStringOrNull(cursor, "remarkImgs"),
                        "trash" to getBooleanOrDefault(cursor, "trash"),
                        "trash_time" to getLongOrDefault(cursor, "trashTime"),
                        "memory" to getBooleanOrDefault(cursor, "memory"),
                        "match" to getStringOrNull(cursor, "match"),
                        "inspiration" to getStringOrNull(cursor, "inspiration"),
                        "manual_count" to getLongOrDefault(cursor, "manualCount"),
                        "wear_stats_mode" to getIntOrDefault(cursor, "wear_stats_mode"),
                        "item_status" to getIntOrDefault(cursor, "item_status", ItemStatus.WEARING.value),
                        "rating" to RatingUtils.normalize(getIntOrDefault(cursor, "rating")),
                        "archived_by_sold_status" to getBooleanOrDefault(cursor, "archived_by_sold_status"),
                        "suitable_temp_enabled" to getBooleanOrDefault(cursor, "suitableTempEnabled"),
                        "suitable_temp_min" to getIntOrDefault(cursor, "suitableTempMin"),
                        "suitable_temp_max" to getIntOrDefault(cursor, "suitableTempMax"),
                        "long_wear_periods" to (longWearPeriods[itemId].orEmpty())
                    )
                )
            }
            result
        }
    }

    /**
     * Groups period rows by itemID, keeping table order within each group, and emits only
     * start_date and end_date as strings. Rows whose itemID is NULL, absent or not positive are
     * grouped and then dropped by the final filter. For example, rows with itemID 0, 7 and 7 yield
     * a single entry for 7 holding two periods.
     */
    private fun exportItemLongWearPeriodsByItem(
        db: SQLiteDatabase
    ): Map<Long, List<Map<String, Any?>>> {
        if (!tableExists(db, "DB_ItemLongWearPeriod")) {
            return emptyMap()
        }
        return db.rawQuery(
            "SELECT * FROM DB_ItemLongWearPeriod",
            null
        ).use { cursor ->
            val grouped = LinkedHashMap<Long, MutableList<Map<String, Any?>>>()
            while (cursor.moveToNext()) {
                val itemId = getLongOrDefault(cursor, "itemID")
                // getOrPut creates the list the first time an itemID is seen and appends to it
                // afterwards.
                grouped.getOrPut(itemId) { mutableListOf() }.add(
                    linkedMapOf(
                        "start_date" to getStringOrNull(cursor, "startDate"),
                        "end_date" to getStringOrNull(cursor, "endDate")
                    )
                )
            }
            grouped.filterKeys { it > 0L }
        }
    }

    /**
     * First loads each occasion into a map from ID to the pair (wardrobeID, bitMask). For every
     * match, that map goes to crossPlatformOccasionMask together with the match's wardrobe, its
     * occassionIDs text and its saved mask, and occassion_bit_mask is whatever that helper
     * returns. occassion_ids is copied unchanged, and a missing DB_Occassion table gives the
     * helper an empty map.
     */
    private fun exportMatches(db: SQLiteDatabase): List<Map<String, Any?>> {
        val occasionById = if (!tableExists(db, "DB_Occassion")) {
            emptyMap()
        } else {
            db.rawQuery("SELECT * FROM DB_Occassion", null).use { cursor ->
                val result = mutableMapOf<Long, Pair<Long, Long>>()
                while (cursor.moveToNext()) {
                    // A NULL ID is read as 0, and a later row with the same key replaces the
                    // earlier pair in the map.
                    val id = getLongOrDefault(cursor, "ID")
                    result[id] = getLongOrDefault(cursor, "wardrobeID") to getLongOrDefault(cursor, "bitMask")
                }
                result
            }
        }
        if (!tableExists(db, "DB_MatchItem")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_MatchItem", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                val wardrobeId = getLongOrDefault(cursor, "wardrobeID")
                val occassionIds = getStringOrNull(cursor, "occassionIDs")
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "create_date" to getLongOrDefault(cursor, "createDate"),
                        "wardrobe_id" to wardrobeId,
                        "type" to getIntOrDefault(cursor, "type"),
                        "global_order" to getLongOrDefault(cursor, "globalOrder"),
                        "occassion_ids" to occassionIds,
                        "occassion_bit_mask" to crossPlatformOccasionMask(
                            wardrobeId = wardrobeId,
                            occasionIds = occassionIds,
                            savedMask = getLongOrDefault(cursor, "occassionBitMask"),
                            occasionMasks = occasionById
                        ),
                        "img_name" to getStringOrNull(cursor, "imgName"),
                        "items_info" to getStringOrNull(cursor, "itemsInfo"),
                        "content_bg_info" to getStringOrNull(cursor, "contentBgInfo"),
                        "season" to getStringOrNull(cursor, "season"),
                        "season_int" to getLongOrDefault(cursor, "season_int"),
                        "tags" to getStringOrNull(cursor, "tags"),
                        "remark" to getStringOrNull(cursor, "remark"),
                        "remark_imgs" to getStringOrNull(cursor, "remarkImgs"),
                        "related_item_ids" to getStringOrNull(cursor, "relatedItemIDs"),
                        "trash" to getBooleanOrDefault(cursor, "trash"),
                        "memory" to getBooleanOrDefault(cursor, "memory"),
                        "rating" to RatingUtils.normalize(getIntOrDefault(cursor, "rating")),
                        "suitable_temp_enabled" to getBooleanOrDefault(cursor, "suitableTempEnabled"),
                        "suitable_temp_min" to getIntOrDefault(cursor, "suitableTempMin"),
                        "suitable_temp_max" to getIntOrDefault(cursor, "suitableTempMax")
                    )
                )
            }
            result
        }
    }

    /**
     * item_id, diary_id and match_id are numbers that become 0 when NULL, while related_match_id
     * stays as nullable text.
     */
    private fun exportWearLogs(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_WearLog")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_WearLog", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "create_date" to getLongOrDefault(cursor, "createDate"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "item_id" to getLongOrDefault(cursor, "itemID"),
                        "diary_id" to getLongOrDefault(cursor, "diaryID"),
                        "match_id" to getLongOrDefault(cursor, "matchID"),
                        "date" to getStringOrNull(cursor, "date"),
                        "weather" to getStringOrNull(cursor, "weather"),
                        "invisible" to getBooleanOrDefault(cursor, "invisible"),
                        "related_match_id" to getStringOrNull(cursor, "relatedMatchID"),
                        "type" to getIntOrDefault(cursor, "type"),
                        "image_name" to getStringOrNull(cursor, "imageName"),
                        "sort_index" to getLongOrDefault(cursor, "sortIndex")
                    )
                )
            }
            result
        }
    }

    /**
     * bit_mask is exported as stored here. A match's occassion_bit_mask, by contrast, is the value
     * returned by crossPlatformOccasionMask.
     */
    private fun exportOccasions(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Occassion")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Occassion", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "create_date" to getLongOrDefault(cursor, "createDate"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "system_key" to getStringOrNull(cursor, "systemKey"),
                        "idx" to getLongOrDefault(cursor, "idx"),
                        "bit_mask" to getLongOrDefault(cursor, "bitMask")
                    )
                )
            }
            result
        }
    }

    private fun exportInspirationCollections(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_InspirationCollection")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_InspirationCollection", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "create_date" to getLongOrDefault(cursor, "createDate"),
                        "name" to getStringOrNull(cursor, "name"),
                        "idx" to getLongOrDefault(cursor, "idx")
                    )
                )
            }
            result
        }
    }

    /**
     * related_item_ids, related_match_ids and tags are copied as raw strings; nothing here parses
     * or checks them against other tables.
     */
    private fun exportInspirations(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Inspiration")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Inspiration", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "create_date" to getLongOrDefault(cursor, "createDate"),
                        "name" to getStringOrNull(cursor, "name"),
                        "updated_at" to getLongOrDefault(cursor, "updatedAt"),
                        "global_order" to getLongOrDefault(cursor, "globalOrder"),
                        "img_name" to getStringOrNull(cursor, "imgName"),
                        "collection_id" to getLongOrDefault(cursor, "collectionID"),
                        "remark" to getStringOrNull(cursor, "remark"),
                        "remark_imgs" to getStringOrNull(cursor, "remarkImgs"),
                        "related_item_ids" to getStringOrNull(cursor, "relatedItemIDs"),
                        "related_match_ids" to getStringOrNull(cursor, "relatedMatchIDs"),
                        "tags" to getStringOrNull(cursor, "tags")
                    )
                )
            }
            result
        }
    }

    /**
     * key, value and type are all read as strings, so each setting keeps the text form it has in
     * the table whatever its type says.
     */
    private fun exportSettings(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Settings")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Settings", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "key" to getStringOrNull(cursor, "key"),
                        "value" to getStringOrNull(cursor, "value"),
                        "type" to getStringOrNull(cursor, "type"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID")
                    )
                )
            }
            result
        }
    }

    /**
     * Temperatures are read as Double with 0.0 for NULL or an absent column, so such a row and a
     * stored 0.0 look the same in the output.
     */
    private fun exportWeather(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Weather")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Weather", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "date" to getStringOrNull(cursor, "date"),
                        "high_temp" to getDoubleOrDefault(cursor, "highTemp"),
                        "low_temp" to getDoubleOrDefault(cursor, "lowTemp"),
                        "symbol_name" to getStringOrNull(cursor, "symbolName"),
                        "condition" to getStringOrNull(cursor, "condition")
                    )
                )
            }
            result
        }
    }

    /**
     * The three id-list columns are copied as stored strings.
     */
    private fun exportMatchRules(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_MatchRule")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_MatchRule", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "item_ids" to getStringOrNull(cursor, "itemIDs"),
                        "class_ids" to getStringOrNull(cursor, "classIDs"),
                        "subclass_ids" to getStringOrNull(cursor, "subclassIDs")
                    )
                )
            }
            result
        }
    }

    /**
     * count and decimal_places are Long values that fall back to 0. The code, the symbol and the
     * three localised names stay nullable strings.
     */
    private fun exportCurrencies(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_Currency")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_Currency", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "create_date" to getLongOrDefault(cursor, "createDate"),
                        "name" to getStringOrNull(cursor, "name"),
                        "count" to getLongOrDefault(cursor, "count"),
                        "code" to getStringOrNull(cursor, "code"),
                        "symbol" to getStringOrNull(cursor, "symbol"),
                        "name_zh_cn" to getStringOrNull(cursor, "name_zh_cn"),
                        "name_zh_tw" to getStringOrNull(cursor, "name_zh_tw"),
                        "name_en" to getStringOrNull(cursor, "name_en"),
                        "decimal_places" to getLongOrDefault(cursor, "decimal_places")
                    )
                )
            }
            result
        }
    }
    /**
     * value is kept as nullable text, while type is read as an Int that falls back to 0.
     */
    private fun exportBodyData(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_BodyData")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_BodyData", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "create_date" to getLongOrDefault(cursor, "createDate"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "name" to getStringOrNull(cursor, "name"),
                        "system_key" to getStringOrNull(cursor, "systemKey"),
                        "value" to getStringOrNull(cursor, "value"),
                        "idx" to getLongOrDefault(cursor, "idx"),
                        "type" to getIntOrDefault(cursor, "type")
                    )
                )
            }
            result
        }
    }

    /**
     * Uses queryTable instead of the inline loop. Its columns are looked up as id and wardrobeId
     * rather than the ID and wardrobeID used for the DB_ tables. enabled falls back to true when
     * NULL or absent.
     */
    private fun exportSizeDetailDefinitions(db: SQLiteDatabase): List<Map<String, Any?>> {
        return queryTable(db, "SizeDetailDefinition") { cursor ->
            linkedMapOf(
                "id" to getLongOrDefault(cursor, "id"),
                "key" to getStringOrNull(cursor, "key"),
                "title_key" to getStringOrNull(cursor, "titleKey"),
                "custom_name" to getStringOrNull(cursor, "customName"),
                "unit" to getStringOrNull(cursor, "unit"),
                "source" to getStringOrNull(cursor, "source"),
                "sort_index" to getIntOrDefault(cursor, "sortIndex"),
                "enabled" to getBooleanOrDefault(cursor, "enabled", true),
                "wardrobe_id" to getLongOrDefault(cursor, "wardrobeId")
            )
        }
    }

    /**
     * Uses queryTable. inherit_parent falls back to false, and size_detail_keys is copied as
     * stored text.
     */
    private fun exportSizeDetailCategoryConfigs(db: SQLiteDatabase): List<Map<String, Any?>> {
        return queryTable(db, "SizeDetailCategoryConfig") { cursor ->
            linkedMapOf(
                "id" to getLongOrDefault(cursor, "id"),
                "wardrobe_id" to getLongOrDefault(cursor, "wardrobeId"),
                "class_id" to getLongOrDefault(cursor, "classId"),
                "subclass_id" to getLongOrDefault(cursor, "subClassId"),
                "inherit_parent" to getBooleanOrDefault(cursor, "inheritParent"),
                "size_detail_keys" to getStringOrNull(cursor, "sizeDetailKeys"),
                "update_date" to getLongOrDefault(cursor, "updateDate")
            )
        }
    }

    /**
     * Each cover points to a wear log through wear_log_id, which becomes 0 when NULL, and its date
     * string is copied unchanged.
     */
    private fun exportCalendarCovers(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_CalendarCover")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_CalendarCover", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "create_date" to getLongOrDefault(cursor, "createDate"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "date" to getStringOrNull(cursor, "date"),
                        "wear_log_id" to getLongOrDefault(cursor, "wearLogID"),
                        "updated_at" to getLongOrDefault(cursor, "updatedAt")
                    )
                )
            }
            result
        }
    }
    /**
     * Same key layout as calendar covers, with the free-text content in place of wear_log_id.
     */
    private fun exportCalendarRemarks(db: SQLiteDatabase): List<Map<String, Any?>> {
        if (!tableExists(db, "DB_CalendarRemark")) return emptyList()
        return db.rawQuery("SELECT * FROM DB_CalendarRemark", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(
                    linkedMapOf(
                        "id" to getLongOrDefault(cursor, "ID"),
                        "user_id" to getLongOrDefault(cursor, "userID"),
                        "create_date" to getLongOrDefault(cursor, "createDate"),
                        "wardrobe_id" to getLongOrDefault(cursor, "wardrobeID"),
                        "date" to getStringOrNull(cursor, "date"),
                        "content" to getStringOrNull(cursor, "content"),
                        "updated_at" to getLongOrDefault(cursor, "updatedAt")
                    )
                )
            }
            result
        }
    }

    /**
     * Shared form of the per-table loop. It returns an empty list when the table is absent, and
     * otherwise calls mapper once per row while the cursor sits on that row. The mapper must read
     * values during the call and must not keep the cursor, because use closes it when the loop
     * ends.
     */
    private fun queryTable(
        db: SQLiteDatabase,
        tableName: String,
        mapper: (Cursor) -> Map<String, Any?>
    ): List<Map<String, Any?>> {
        if (!tableExists(db, tableName)) return emptyList()
        return db.rawQuery("SELECT * FROM $tableName", null).use { cursor ->
            val result = mutableListOf<Map<String, Any?>>()
            while (cursor.moveToNext()) {
                result.add(mapper(cursor))
            }
            result
        }
    }

    /**
     * Lists table names from sqlite_master in ascending order and keeps only names starting with
     * DB_. Tables such as SizeDetailDefinition, the listed system tables and SQLite's own tables
     * therefore never become extension candidates.
     */
    private fun queryBusinessTables(db: SQLiteDatabase): List<String> {
        val systemTables = setOf("android_metadata", "room_master_table", "sqlite_sequence")
        return db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name ASC",
            null
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    // A NULL name is skipped rather than added.
                    val tableName = cursor.getString(0) ?: continue
                    if (tableName.startsWith("DB_") &&
                        tableName !in systemTables &&
                        !tableName.startsWith("sqlite_")
                    ) {
                        add(tableName)
                    }
                }
            }
        }
    }

    /**
     * Copies each row using the table's own column names as keys, in column order, and converts
     * each cell through readCursorValue. Extension rows therefore keep SQLite's storage types
     * instead of the snake_case mapping used for known tables. A table with no rows gives an empty
     * list.
     */
    private fun exportRawTable(db: SQLiteDatabase, tableName: String): List<Map<String, Any?>> {
        return db.rawQuery("SELECT * FROM $tableName", null).use { cursor ->
            val columnNames = cursor.columnNames ?: emptyArray()
            buildList {
                while (cursor.moveToNext()) {
                    val row = linkedMapOf<String, Any?>()
                    for (index in columnNames.indices) {
                        row[columnNames[index]] = readCursorValue(cursor, index)
                    }
                    add(row)
                }
            }
        }
    }

    private fun exportTableSchema(db: SQLiteDatabase, tableName: String): Map<String, Any?> {
        val columns = db.rawQuery("PRAGMA table_info(`$tableName`)", null).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        linkedMapOf(
                            "cid" to getIntOrDefault(cursor, "cid"),
                            "name" to getStringOrNull(cursor, "name"),
                            "type" to getStringOrNull(cursor, "type"),
                            "not_null" to (getIntOrDefault(cursor, "notnull") != 0),
                            "default_value" to getStringOrNull(cursor, "dflt_value"),
                            "primary_key_position" to getIntOrDefault(cursor, "pk")
                        )
                    )
                }
            }
        }

        val createSql = db.rawQuery(
            "SELECT sql FROM sqlite_master WHERE type='table' AND name=?",
            arrayOf(tableName)
        ).use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }

        return linkedMapOf(
            "table_name" to tableName,
            "create_sql" to createSql,
            "columns" to columns
        )
    }

    /**
     * Binds the name as a parameter and returns true when sqlite_master has at least one row of
     * type table with that name. An index or view with the same name does not count.
     */
    private fun tableExists(db: SQLiteDatabase, tableName: String): Boolean {
        db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
            arrayOf(tableName)
        ).use { cursor ->
            return cursor.moveToFirst()
        }
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks. Every reader below treats -1 like
     * NULL and returns its default, which lets the exporters run against tables that lack some
     * requested columns.
     */
    private fun getColumnIndexCompat(cursor: Cursor, columnName: String): Int {
        return cursor.getColumnIndex(columnName)
    }

    private fun getStringOrNull(cursor: Cursor, columnName: String): String? {
        val index = getColumnIndexCompat(cursor, columnName)
        return if (index == -1 || cursor.isNull(index)) null else cursor.getString(index)
    }

    /**
     * The default is 0 unless the caller passes another value, as exportItems does with 1 for
     * quantity.
     */
    private fun getLongOrDefault(cursor: Cursor, columnName: String, defaultValue: Long = 0): Long {
        val index = getColumnIndexCompat(cursor, columnName)
        return if (index == -1 || cursor.isNull(index)) defaultValue else cursor.getLong(index)
    }

    /**
     * Callers can pass their own default; exportItems passes ItemStatus.WEARING.value for
     * item_status.
     */
    private fun getIntOrDefault(cursor: Cursor, columnName: String, defaultValue: Int = 0): Int {
        val index = getColumnIndexCompat(cursor, columnName)
        return if (index == -1 || cursor.isNull(index)) defaultValue else cursor.getInt(index)
    }

    private fun getDoubleOrDefault(cursor: Cursor, columnName: String, defaultValue: Double = 0.0): Double {
        val index = getColumnIndexCompat(cursor, columnName)
        return if (index == -1 || cursor.isNull(index)) defaultValue else cursor.getDouble(index)
    }

    /**
     * Any non-zero integer counts as true, so 1 or 2 gives true and 0 gives false. NULL or an
     * absent column gives defaultValue, which is true only where a caller asks for it, as with
     * enabled.
     */
    private fun getBooleanOrDefault(cursor: Cursor, columnName: String, defaultValue: Boolean = false): Boolean {
        val index = getColumnIndexCompat(cursor, columnName)
        return if (index == -1 || cursor.isNull(index)) defaultValue else cursor.getInt(index) != 0
    }

    /**
     * Converts one cell according to its SQLite storage type: integers to Long, reals to Double
     * and text to String. Blobs become a small map tagged "__type" = "blob" that holds the bytes
     * as Base64 without line breaks, so they can be written as JSON. NULL returns null before the
     * type is checked, and any other type code falls back to getString.
     */
    private fun readCursorValue(cursor: Cursor, index: Int): Any? {
        if (cursor.isNull(index)) return null
        return when (cursor.getType(index)) {
            Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(index)
            Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(index)
            Cursor.FIELD_TYPE_BLOB -> linkedMapOf(
                "__type" to "blob",
                "base64" to Base64.encodeToString(cursor.getBlob(index), Base64.NO_WRAP)
            )
            Cursor.FIELD_TYPE_STRING -> cursor.getString(index)
            else -> cursor.getString(index)
        }
    }

    /**
     * Carries one extension table to two places: writeDataFiles writes its rows and schema, and
     * writeManifest lists its manifestEntry.
     */
    internal data class ExtensionTableExport(
        val manifestEntry: CrossPlatformBackupExtensionTable,
        val rows: List<Map<String, Any?>>,
        val schema: Map<String, Any?>
    )

    /**
     * Holds everything read during the single database pass, so the later steps write files and
     * the manifest without reopening the database.
     */
    private data class ExportPayload(
        val tableData: Map<CrossPlatformBackupTable, List<Map<String, Any?>>>,
        val extensionTables: List<ExtensionTableExport>,
        val imageCount: Int
    ) {
        /**
         * Counts rows for ten tables only, and a table absent from tableData counts as 0 through
         * orEmpty. Other tables, such as classes, tags or settings, add nothing to these counts.
         */
        fun toCounts(): CrossPlatformBackupDataCounts {
            return CrossPlatformBackupDataCounts(
                wardrobes = tableData[CrossPlatformBackupTable.WARDROBES].orEmpty().size,
                items = tableData[CrossPlatformBackupTable.ITEMS].orEmpty().size,
                matches = tableData[CrossPlatformBackupTable.MATCHES].orEmpty().size,
                inspirationCollections = tableData[CrossPlatformBackupTable.INSPIRATION_COLLECTIONS].orEmpty().size,
                inspirations = tableData[CrossPlatformBackupTable.INSPIRATIONS].orEmpty().size,
                wearLogs = tableData[CrossPlatformBackupTable.WEAR_LOGS].orEmpty().size,
                calendarCovers = tableData[CrossPlatformBackupTable.CALENDAR_COVERS].orEmpty().size,
                calendarRemarks = tableData[CrossPlatformBackupTable.CALENDAR_REMARKS].orEmpty().size,
                sizeDetailDefinitions = tableData[CrossPlatformBackupTable.SIZE_DETAIL_DEFINITIONS].orEmpty().size,
                sizeDetailCategoryConfigs = tableData[CrossPlatformBackupTable.SIZE_DETAIL_CATEGORY_CONFIGS].orEmpty().size
            )
        }
    }
}

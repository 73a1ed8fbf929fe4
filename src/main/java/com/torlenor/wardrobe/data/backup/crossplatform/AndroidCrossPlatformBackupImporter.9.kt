package com.torlenor.wardrobe.data.backup.crossplatform

import com.google.gson.JsonObject
import com.torlenor.wardrobe.data.model.CalendarRemarkModel
import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.ItemLongWearRepository
import com.torlenor.wardrobe.utils.ImagePathCompat
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TimeUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class AndroidCrossPlatformBackupImporter @Inject constructor(
    private val jsonReader: CrossPlatformBackupJsonReader
) {
    companion object

    private suspend fun importCalendarRemarks(packageRoot: File): Int {
        val entities = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.CALENDAR_REMARKS).map {
            CalendarRemarkModel(
                it.stringValue("date"),
                it.stringValue("content"),
                it.longValue("updated_at")
            ).apply {
                ID = it.longValue("id")
                userID = it.longValue("user_id")
                createDate = it.longValue("create_date")
                wardrobeID = it.longValue("wardrobe_id")
                // name is always null here, so the backup is never read for it.
                name = null
            }
        }

        // An empty table skips the DAO call, and 0 is returned.
        if (entities.isNotEmpty()) {
            database().calendarRemarkDao().insertBatch(entities)
        }
        return entities.size
    }

    private fun resetAndroidDatabase() {
        val db = database().openHelper.writableDatabase
        val tables = listOf(
            "DB_Item",
            "DB_Wardrobe",
            "DB_Class",
            "DB_SubClass",
            "DB_Tag",
            "DB_TagType",
            "DB_Location",
            "DB_Brand",
            "DB_Color",
            "DB_WearLog",
            "DB_MatchItem",
            "DB_Occassion",
            "DB_Settings",
            "DB_Weather",
            "DB_MatchRule",
            "DB_Currency",
            "DB_BodyData",
            "DB_CalendarCover",
            "DB_CalendarRemark",
            "DB_InspirationCollection",
            "DB_Inspiration",
            "DB_ItemLongWearPeriod",
            "SizeDetailDefinition",
            "SizeDetailCategoryConfig"
        )

        // Every listed table is emptied, so anything missing from this list would keep its old
        // rows alongside the imported ones.
        tables.forEach { table ->
            db.execSQL("DELETE FROM $table")
        }

        // sqlite_sequence exists only after some table has used AUTOINCREMENT. Querying
        // sqlite_master first avoids issuing a DELETE against a table that does not exist.
        val hasSequence = db.query(
            "SELECT name FROM sqlite_master WHERE type='table' AND name='sqlite_sequence'"
        ).use { cursor -> cursor.moveToFirst() }
        if (hasSequence) {
            // Clearing these rows restarts AUTOINCREMENT counters, so new rows do not continue
            // from ids that were used before the reset.
            tables.forEach { table ->
                db.execSQL("DELETE FROM sqlite_sequence WHERE name = '$table'")
            }
        }
    }

    private fun normalizeTimestamps(database: SupportSQLiteDatabase) {
        val timestampColumns = mapOf(
            "DB_Item" to listOf("createDate", "trashTime"),
            "DB_MatchItem" to listOf("createDate"),
            "DB_WearLog" to listOf("createDate"),
            "DB_Wardrobe" to listOf("createDate"),
            "DB_Class" to listOf("createDate"),
            "DB_SubClass" to listOf("createDate"),
            "DB_TagType" to listOf("createDate"),
            "DB_Tag" to listOf("createDate"),
            "DB_Brand" to listOf("createDate"),
            "DB_Location" to listOf("createDate"),
            "DB_Color" to listOf("createDate"),
            "DB_Occassion" to listOf("createDate"),
            "DB_MatchRule" to listOf("createDate"),
            "DB_Currency" to listOf("createDate"),
            "DB_BodyData" to listOf("createDate"),
            "DB_CalendarCover" to listOf("createDate", "updatedAt"),
            "DB_CalendarRemark" to listOf("createDate", "updatedAt"),
            "DB_InspirationCollection" to listOf("createDate"),
            "DB_Inspiration" to listOf("createDate", "updatedAt"),
            "DB_ItemLongWearPeriod" to listOf("createDate", "updateDate"),
            "SizeDetailCategoryConfig" to listOf("updateDate")
        )
        // Each UPDATE runs inside its own runCatching, so a column the table lacks only logs a
        // warning and the remaining columns are still processed.
        timestampColumns.forEach { (table, columns) ->
            columns.forEach { column ->
                // Values below 1e12 are taken as seconds and scaled to milliseconds.
                runCatching {
                    // Only rows with a value above 0 and below 1e12 are multiplied. 1e12 ms falls
                    // in 2001 while 1e12 s is far in the future, so 1700000000 (seconds) becomes
                    // 1700000000000 and a millisecond value such as 1700000000000 is left alone.
                    // Running this twice changes nothing.
                    database.execSQL(
                        """
                        UPDATE $table
                        SET $column = $column * 1000
                        WHERE $column > 0 AND $column < 1000000000000
                        """.trimIndent()
                    )
                }.onFailure { error ->
                    Logger.w("CrossPlatformImporter", "时间戳标准化失败: $table.$column", error)
                }
            }
        }
    }

    private fun sanitizeImageName(raw: String?): String? {
        return ImagePathCompat.sanitize(raw)
    }

    /**
     * Blank entries and entries the sanitizer rejects are removed, and duplicates are dropped in
     * first-seen order. For example, "a.jpg,,a.jpg,b.jpg" becomes "a.jpg,b.jpg". If nothing is
     * left the result is null, not an empty string.
     */
    private fun sanitizeImageList(raw: String?): String? {
        if (raw.isNullOrBlank()) return raw
        val sanitized = raw.split(",")
            .mapNotNull { sanitizeImageName(it)?.ifBlank { null } }
            .distinct()
        return if (sanitized.isEmpty()) null else sanitized.joinToString(",")
    }

    private fun sanitizeContentBgInfo(raw: String?): String? {
        // Null or blank input is returned unchanged.
        if (raw.isNullOrBlank()) return raw
        return try {
            val json = JSONObject(raw)
            if (json.has("bgImgName")) {
                // Only bgImgName is rewritten, and the other fields of the JSON object are kept.
                json.put("bgImgName", sanitizeImageName(json.optString("bgImgName").ifBlank { null }))
            }
            json.toString()
        } catch (_: Throwable) {
            raw
        }
    }

    private fun JsonObject.readSuitableTemperatureState(): SuitableTemperatureState {
        val enabled = booleanValue("suitable_temp_enabled")
        val minTemp = intValue("suitable_temp_min")
        val maxTemp = intValue("suitable_temp_max")
        return normalizeSuitableTemperature(enabled, minTemp, maxTemp)
    }

    private fun JsonObject.readLongWearPeriods(
        item: ItemModel
    ): List<ItemLongWearPeriodModel> {
        // Both snake_case and camelCase keys are accepted. A missing value or one that is not an
        // array gives no periods.
        val array = get("long_wear_periods") ?: get("longWearPeriods")
        if (array == null || !array.isJsonArray) {
            return emptyList()
        }

        val now = TimeUtils.getCurrentTimestampMillis()
        val result = mutableListOf<ItemLongWearPeriodModel>()
        array.asJsonArray.forEach { element ->
            val periodObj = element.asJsonObjectOrNull() ?: return@forEach
            // A period without a usable start date is dropped. A missing end date is stored as an
            // empty string instead.
            val startDate = periodObj.stringValueAny("start_date", "startDate")
                ?.takeIf { it.isNotBlank() } ?: return@forEach
            val endDate = periodObj.stringValueAny("end_date", "endDate") ?: ""
            val legacyID = periodObj.longValueAny("id", "ID")
            val userId = periodObj.longValueAny("user_id", "userID", "userId")
            val createDate = periodObj.longValueAny("create_date", "createDate")
            val updateDate = periodObj.longValueAny("update_date", "updateDate")
            val wardrobeId = periodObj.longValueAny("wardrobe_id", "wardrobeID", "wardrobeId")
            // Any user, create date or wardrobe value that is 0 or below falls back to the owning
            // item's value, and a missing update date falls back to the current time.
            val period = ItemLongWearPeriodModel(
                updateDate.takeIf { it > 0L } ?: now,
                item.ID,
                startDate,
                endDate
            ).apply {
                ID = legacyID
                this.userID = userId.takeIf { it > 0L } ?: item.userID
                this.createDate = createDate.takeIf { it > 0L } ?: item.createDate
                wardrobeID = wardrobeId.takeIf { it > 0L } ?: item.wardrobeID
                name = periodObj.stringValueAny("name")
            }
            result += period
        }
        return result
    }

    private suspend fun normalizeImportedLongWearPeriods(periods: List<ItemLongWearPeriodModel>) {
        val dao = database().itemLongWearPeriodDao()
        val nowStamp = TimeUtils.getCurrentTimestampMillis()
        // Ids of 0 or below are skipped, and distinct() makes each item be normalized only once
        // however many periods it has.
        periods.map { it.itemID }
            .filter { it > 0L }
            .distinct()
            .forEach { itemID ->
                val normalized = ItemLongWearRepository.normalizePeriodsForStorage(
                    dao.getByItemID(itemID),
                    nowStamp
                )
                // The item's stored periods are read before this delete, and the normalized result
                // replaces them as a whole. A list that normalizes to empty leaves the item with
                // no periods.
                dao.deleteByItemID(itemID)
                if (normalized.isNotEmpty()) {
                    dao.insertBatch(normalized)
                }
            }
    }
}

/*
 * Copies an iOS backup SQLite file into the Room database table by table, matching columns by name
 * and filling gaps. migrateFromIOSBackup opens the backup read-only and runs the migration block
 * inside one Room transaction. It shares the failed-table list, the migrated counts and a pending
 * failure with that block. The other public methods are steps that work on the same target
 * database. migrateTable and attemptTableRepair both copy through copyRows and differ only in
 * conflict handling.
 */
package com.torlenor.wardrobe.data.backup

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteDatabase
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.utils.Logger
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref

/**
 * Restores an iOS backup database (same table names, partly different columns) into the Room
 * database: each table's rows are copied by the columns both sides have, all in one transaction.
 */
@Singleton
class IOSDataMigrator @Inject constructor(private val wardrobeDatabase: WardrobeDatabase) {

    companion object {
        private const val TAG = "IOSDataMigrator"

        /** Parents before children, so IDs referenced by later tables already exist. */
        val TABLE_MIGRATION_ORDER = listOf(
            "DB_Settings", "DB_Wardrobe", "DB_Class", "DB_SubClass", "DB_Brand", "DB_Color", "DB_Location",
            "DB_TagType", "DB_Tag", "DB_Occassion", "DB_Item", "DB_MatchItem", "DB_WearLog", "DB_CalendarCover",
            "DB_CalendarRemark", "DB_Weather", "DB_MatchRule", "DB_Currency", "DB_BodyData",
            "DB_InspirationCollection", "DB_Inspiration", "DB_ItemLongWearPeriod"
        )

        /** iOS column names that Android stores under another name. */
        private val COLUMN_ALIASES = mapOf("imageName" to "imgName")
        /**
         * Boundary between second and millisecond timestamps. A createDate of 5,000 is below it
         * and becomes 5,000,000; values at or above it are left alone.
         */
        private const val SECONDS_LIMIT = 100_000_000_000L
    }

    data class MigrationResult(
        val success: Boolean,
        val message: String = "",
        val migratedTables: Map<String, Int> = emptyMap(),
        val failedTables: List<String> = emptyList()
    ) {
        val isSuccess: Boolean get() = success
        /**
         * Null on success, the message otherwise.
         */
        val errorMessage: String? get() = message.takeUnless { success }
        val report: String
            get() = buildString {
                appendLine("iOS migration: ${if (success) "ok" else "failed"} $message")
                migratedTables.forEach { (table, count) -> appendLine("  $table: $count") }
                if (failedTables.isNotEmpty()) appendLine("  failed: ${failedTables.joinToString()}")
            }
    }

    class MigrationAbortException(message: String) : Exception(message)

    interface MigrationProgressListener {
        fun onTableMigrationStart(tableName: String, currentIndex: Int, totalTables: Int)
        fun onTableMigrationComplete(tableName: String, recordCount: Int)
        fun onTableMigrationFailed(tableName: String, error: String)
        fun onOverallProgress(percentage: Float)
    }

    fun database(): WardrobeDatabase = wardrobeDatabase

    /**
     * Fetched from the open helper on each access, so every query goes to Room's current writable
     * database.
     */
    private val target: SupportSQLiteDatabase get() = wardrobeDatabase.openHelper.writableDatabase

    /** Replaces all Android data; a failure anywhere rolls the whole restore back. */
    suspend fun migrateFromIOSBackup(
        backupDbFile: File,
        imageFileProcessor: (suspend () -> Unit)? = null,
        progressListener: MigrationProgressListener? = null
    ): MigrationResult {
        val failedTables = mutableListOf<String>()
        val migratedTables = linkedMapOf<String, Int>()
        // Lets the migration block leave a detailed failure, which the catch below returns in
        // place of a generic one.
        val pendingFailure = Ref.ObjectRef<MigrationResult?>()
        return try {
            // use closes the backup file even when the transaction fails.
            SQLiteDatabase.openDatabase(backupDbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { iosDb ->
                wardrobeDatabase.withTransaction {
                    IOSDataMigrationBlock(this, progressListener, failedTables, pendingFailure, migratedTables, imageFileProcessor, iosDb)()
                }
            }
            // Reached only after the transaction has committed.
            progressListener?.onOverallProgress(1f)
            MigrationResult(true, "", migratedTables, failedTables)
        } catch (e: MigrationAbortException) {
            // Only MigrationAbortException becomes a failed result. Any other exception propagates
            // to the caller after the rollback.
            pendingFailure.element ?: MigrationResult(false, e.message.orEmpty(), migratedTables, failedTables)
        }
    }

    fun resetAndroidDatabase() {
        TABLE_MIGRATION_ORDER.filter { targetColumns(it).isNotEmpty() }.forEach { target.execSQL("DELETE FROM `$it`") }
    }

    /** Returns the rows copied, or -1 when either side lacks the table. */
    fun migrateTable(iosDb: SQLiteDatabase, tableName: String): Int = copyRows(iosDb, tableName, SQLiteDatabase.CONFLICT_REPLACE)

    /** Copies row by row, skipping rows that still fail; -1 when nothing could be copied. */
    fun attemptTableRepair(iosDb: SQLiteDatabase, tableName: String, error: Exception): Int {
        Logger.w(TAG, "repairing $tableName after ${error.message}")
        // CONFLICT_IGNORE skips conflicting rows. If the copy still throws, -1 is returned.
        return runCatching { copyRows(iosDb, tableName, SQLiteDatabase.CONFLICT_IGNORE) }.getOrDefault(-1)
    }

    /** iOS stores seconds; every createDate below the millisecond range is scaled up. */
    fun normalizeTimestamps(db: SupportSQLiteDatabase) {
        TABLE_MIGRATION_ORDER.filter { "createDate" in targetColumns(it) }.forEach {
            db.execSQL("UPDATE `$it` SET createDate = createDate * 1000 WHERE createDate > 0 AND createDate < $SECONDS_LIMIT")
        }
    }

    /** Locations whose parent did not come over become top-level ones. */
    fun validateImportedLocationTrees() {
        // A location whose parentID is 7, with no ID 7 present, gets parentID 0.
        target.execSQL("UPDATE DB_Location SET parentID = 0 WHERE parentID != 0 AND parentID NOT IN (SELECT ID FROM DB_Location)")
    }

    /**
     * Inserts every backup row with the given conflict rule. Returns -1 when either side lacks the
     * table; otherwise returns the number of inserts that produced a row ID.
     */
    private fun copyRows(iosDb: SQLiteDatabase, tableName: String, conflict: Int): Int {
        val targetCols = targetColumns(tableName)
        if (targetCols.isEmpty() || !tableExists(iosDb, tableName)) return -1
        // Fallback wardrobe for rows without one: the smallest existing wardrobe ID, or 1 when
        // DB_Wardrobe is empty.
        val defaultWardrobeId = target.query("SELECT IFNULL(MIN(ID), 1) FROM DB_Wardrobe").use { if (it.moveToFirst()) it.getLong(0) else 1L }
        var count = 0
        iosDb.rawQuery("SELECT * FROM `$tableName`", null).use { cursor ->
            while (cursor.moveToNext()) {
                val values = ContentValues()
                for (i in 0 until cursor.columnCount) {
                    // A backup column keeps its name when the target has it, is renamed through
                    // COLUMN_ALIASES otherwise, and is skipped if neither applies. So "imageName"
                    // goes to "imgName" when the target has no "imageName".
                    val column = cursor.getColumnName(i).let { if (it in targetCols) it else COLUMN_ALIASES[it] } ?: continue
                    // The alias may also be missing from the target, so the check is repeated.
                    if (column in targetCols) putValue(values, column, cursor, i)
                }
                if ("wardrobeID" in targetCols && !values.containsKey("wardrobeID") && tableName != "DB_Wardrobe") {
                    values.put("wardrobeID", defaultWardrobeId)
                }
                // insert returns -1 for an ignored or failed row, so such rows are not counted.
                if (target.insert(tableName, conflict, values) != -1L) count++
            }
        }
        return count
    }

    private fun putValue(values: ContentValues, column: String, cursor: Cursor, index: Int) {
        // Each cell keeps its SQLite storage type, and NULL cells become explicit nulls.
        when (cursor.getType(index)) {
            Cursor.FIELD_TYPE_INTEGER -> values.put(column, cursor.getLong(index))
            Cursor.FIELD_TYPE_FLOAT -> values.put(column, cursor.getDouble(index))
            Cursor.FIELD_TYPE_STRING -> values.put(column, cursor.getString(index))
            Cursor.FIELD_TYPE_BLOB -> values.put(column, cursor.getBlob(index))
            else -> values.putNull(column)
        }
    }

    private fun targetColumns(tableName: String): Set<String> =
        target.query("PRAGMA table_info(`$tableName`)").use { c -> buildSet { while (c.moveToNext()) add(c.getString(1)) } }

    private fun tableExists(db: SQLiteDatabase, tableName: String): Boolean =
        db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(tableName)).use { it.moveToFirst() }
}

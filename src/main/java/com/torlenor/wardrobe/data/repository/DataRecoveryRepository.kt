/*
 * Recreates missing DB_Wardrobe rows for wardrobe IDs that owned tables still reference, all
 * inside one Room transaction. restoreDeletedWardrobes asks findOrphanWardrobeIds for the IDs. For
 * each ID it inserts a row with a localized name, a userID from findUserIdForWardrobe and an idx
 * after the current maximum, then gathers per-table counts through countRows. queryLong is the
 * shared single-value reader behind the idx lookup and the counts.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DataRecoveryRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: WardrobeDatabase,
) {
    /**
     * Tables searched for wardrobeID references; every table listed here must have both wardrobeID
     * and userID columns, because the helper queries select both.
     */
    private val wardrobeOwnedTables = listOf(
        "DB_Item",
        "DB_Class",
        "DB_SubClass",
        "DB_Tag",
        "DB_TagType",
        "DB_Brand",
        "DB_Color",
        "DB_WearLog",
        "DB_MatchItem",
        "DB_Occassion",
        "DB_Weather",
        "DB_MatchRule",
        "DB_BodyData",
        "DB_CalendarCover",
        "DB_CalendarRemark",
        "DB_InspirationCollection",
        "DB_Inspiration",
        "DB_Currency",
    )

    // Recreates DB_Wardrobe rows for wardrobe IDs that are still referenced by owned tables.
    suspend fun restoreDeletedWardrobes(): DataResult<RestoreDeletedWardrobeResult> = safeCall {
        // Room commits the inserts only if the whole block finishes; a thrown exception rolls back
        // every inserted row.
        database.withTransaction {
            val db = database.openHelper.writableDatabase
            val orphanWardrobeIds = findOrphanWardrobeIds()
            if (orphanWardrobeIds.isEmpty()) {
                return@withTransaction RestoreDeletedWardrobeResult(emptyList())
            }

            // Example: if the largest idx is 7, three orphans get idx 8, 9 and 10; an empty table
            // starts numbering at 1.
            val maxIdx = queryLong("SELECT COALESCE(MAX(idx), 0) FROM DB_Wardrobe")
            val createdAt = TimeUtils.currentTimestampMillis
            val restored = orphanWardrobeIds.mapIndexed { offset, wardrobeId ->
                val wardrobeName = if (orphanWardrobeIds.size == 1) {
                    context.localizedString(R.string.review_recovered_wardrobe)
                } else {
                    context.localizedString(R.string.review_recovered_wardrobe_with_id, wardrobeId)
                }
                val userId = findUserIdForWardrobe(wardrobeId)
                db.execSQL(
                    """
                        INSERT INTO DB_Wardrobe (ID, userID, createDate, name, idx, deleted)
                        VALUES (?, ?, ?, ?, ?, 0)
                    """.trimIndent(),
                    arrayOf(wardrobeId, userId, createdAt, wardrobeName, maxIdx + offset + 1L)
                )
                // The first three counts cover single tables, while the last sums every owned
                // table, so it includes those three.
                RestoredWardrobeInfo(
                    wardrobeId,
                    wardrobeName,
                    countRows("DB_Item", wardrobeId),
                    countRows("DB_Class", wardrobeId),
                    countRows("DB_MatchItem", wardrobeId),
                    wardrobeOwnedTables.sumOf { countRows(it, wardrobeId) },
                )
            }
            RestoreDeletedWardrobeResult(restored)
        }
    }

    private fun findOrphanWardrobeIds(): List<Long> {
        // UNION removes duplicates across tables, and wardrobeID > 0 skips rows that use zero or
        // negative IDs.
        val unionSql = wardrobeOwnedTables.joinToString(" UNION ") { table ->
            "SELECT wardrobeID FROM $table WHERE wardrobeID > 0"
        }
        // Ascending order makes the mapIndexed offsets, and so the new idx values, follow wardrobe
        // ID order.
        val sql = """
            SELECT DISTINCT wardrobeID
            FROM ($unionSql)
            WHERE wardrobeID NOT IN (SELECT ID FROM DB_Wardrobe)
            ORDER BY wardrobeID ASC
        """.trimIndent()
        return database.openHelper.writableDatabase.query(sql).use { cursor ->
            buildList {
                while (cursor.moveToNext()) add(cursor.getLong(0))
            }
        }
    }

    private fun findUserIdForWardrobe(wardrobeId: Long): Long {
        // UNION ALL keeps every row; the ORDER BY prefers any positive userID, and the method
        // returns 0 if no row matches.
        val unionSql = wardrobeOwnedTables.joinToString(" UNION ALL ") { table ->
            "SELECT userID FROM $table WHERE wardrobeID = $wardrobeId"
        }
        val sql = """
            SELECT userID
            FROM ($unionSql)
            ORDER BY CASE WHEN userID > 0 THEN 0 ELSE 1 END
            LIMIT 1
        """.trimIndent()
        return database.openHelper.writableDatabase.query(sql).use { cursor ->
            if (cursor.moveToFirst()) cursor.getLong(0) else 0L
        }
    }

    /**
     * The Long count is narrowed to Int without a range check.
     */
    private fun countRows(table: String, wardrobeId: Long): Int =
        queryLong(
            "SELECT COUNT(*) FROM $table WHERE wardrobeID = ?",
            arrayOf(wardrobeId),
        ).toInt()

    /**
     * Returns 0 when the query yields no row, and reads only the first column of the first row.
     */
    private fun queryLong(sql: String, args: Array<Any?> = emptyArray()): Long =
        database.openHelper.writableDatabase.query(sql, args).use { cursor ->
            if (cursor.moveToFirst()) cursor.getLong(0) else 0L
        }
}

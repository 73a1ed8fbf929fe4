/*
 * Keeps a history of try-on result images for each user and wardrobe as one JSON array in a
 * private SharedPreferences file. Every public call re-reads and parses the whole array through
 * allRecords and filters it by the user id from PreferenceManager. addResult then writes the full
 * list back through save. Each wardrobe keeps only its newest 30 records, and image files of
 * dropped records are deleted only after the commit succeeds. Records whose image file has
 * vanished are hidden from recordsForCurrentWardrobe and replaced when the same job is added
 * again.
 */
package com.torlenor.wardrobe.ui.tryon

import android.content.Context
import android.content.SharedPreferences
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class TryOnHistoryStore @Inject constructor(
    @ApplicationContext context: Context,
    private val preferenceManager: PreferenceManager) {

    private val preferences = context.getSharedPreferences(
        PREFERENCE_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Returns the current user's records for the current wardrobe, newest first, or an empty list
     * when no non-blank user id is set.
     */
    fun recordsForCurrentWardrobe(): List<TryOnHistoryRecord> {
        val userId = preferenceManager.userId
            ?.takeIf(String::isNotBlank)
            ?: return emptyList()
        val wardrobeId = preferenceManager.getCurrentWardrobeId()

        return allRecords()
            .filter { record ->
                record.ownerUserId == userId &&
                    record.wardrobeId == wardrobeId &&
                    File(record.imagePath).isFile
            }
            .sortedByDescending(TryOnHistoryRecord::createdAt)
    }

    /**
     * Gives job numbers for all of the user's records across every wardrobe, without checking
     * image files; it is empty when there is no user.
     */
    fun allJobNos(): Set<String> {
        val userId = preferenceManager.userId
            ?.takeIf(String::isNotBlank)
            ?: return emptySet()

        return allRecords()
            .filter { record -> record.ownerUserId == userId }
            .map(TryOnHistoryRecord::jobNo)
            .toSet()
    }

    fun addResult(
        jobNo: String,
        file: File,
        ownerUserId: String,
        wardrobeId: Long,
        selection: TryOnHistorySelection? = null
    ): TryOnHistoryRecord? {
        // Blank ids, a non-positive wardrobe id or a missing file return null without touching
        // storage.
        if (
            jobNo.isBlank() ||
            ownerUserId.isBlank() ||
            wardrobeId <= 0L ||
            !file.isFile
        ) {
            return null
        }

        val records = allRecords().toMutableList()
        // A job counts as a duplicate only within the same owner and wardrobe.
        val existingIndex = records.indexOfFirst { record ->
            record.ownerUserId == ownerUserId &&
                record.wardrobeId == wardrobeId &&
                record.jobNo == jobNo
        }

        if (existingIndex >= 0) {
            val existing = records[existingIndex]
            // A duplicate with a live image is returned unchanged, so the new file and time are
            // not recorded.
            if (File(existing.imagePath).isFile) {
                return existing
            }

            // A stale entry whose image is gone is replaced by the new record.
            records.removeAt(existingIndex)
        }

        val record = TryOnHistoryRecord(
            jobNo = jobNo,
            imagePath = file.absolutePath,
            createdAt = System.currentTimeMillis(),
            ownerUserId = ownerUserId,
            wardrobeId = wardrobeId,
            mode = selection?.mode ?: -1,
            topItemId = selection?.topItemId ?: 0L,
            bottomItemId = selection?.bottomItemId ?: 0L,
            dressItemId = selection?.dressItemId ?: 0L
        )
        records.add(record)

        // Records of this wardrobe beyond the newest MAX_RECORDS_PER_WARDROBE.
        val overflow = records
            .filter { item ->
                item.ownerUserId == ownerUserId && item.wardrobeId == wardrobeId
            }
            .sortedByDescending(TryOnHistoryRecord::createdAt)
            .drop(MAX_RECORDS_PER_WARDROBE)

        // Matches by owner, wardrobe and job; for example, with 31 records in the wardrobe,
        // drop(30) leaves the oldest, which is removed here.
        val next = records.filterNot { item ->
            overflow.any { dropped ->
                dropped.ownerUserId == item.ownerUserId &&
                    dropped.wardrobeId == item.wardrobeId &&
                    dropped.jobNo == item.jobNo
            }
        }

        // On a failed commit nothing is deleted and null is returned, so dropped images stay on
        // disk.
        if (!save(next)) {
            return null
        }

        // Delete results are ignored.
        overflow.forEach { item -> File(item.imagePath).delete() }
        return record
    }

    private fun allRecords(): List<TryOnHistoryRecord> {
        // A missing key reads as an empty array.
        val raw = preferences.getString(KEY_RECORDS, "[]") ?: "[]"

        // Any parse error yields an empty list, so corrupt storage looks like no history and the
        // next save overwrites it.
        return runCatching {
            val array = JSONArray(raw)
            val result = mutableListOf<TryOnHistoryRecord>()

            for (index in 0 until array.length()) {
                // Entries that are not objects, or that lack a job number or image path, are
                // skipped.
                val item = array.optJSONObject(index) ?: continue
                val jobNo = item.optString("jobNo")
                val imagePath = item.optString("imagePath")
                if (jobNo.isBlank() || imagePath.isBlank()) continue

                result += TryOnHistoryRecord(
                    jobNo = jobNo,
                    imagePath = imagePath,
                    createdAt = item.optLong("createdAt"),
                    ownerUserId = item.optString("ownerUserId"),
                    wardrobeId = item.optLong("wardrobeId"),
                    mode = item.optInt("mode", -1),
                    topItemId = item.optLong("topItemId"),
                    bottomItemId = item.optLong("bottomItemId"),
                    dressItemId = item.optLong("dressItemId")
                )
            }

            result.toList()
        }.getOrDefault(emptyList())
    }

    /**
     * Rewrites the whole array in one synchronous commit and returns whether it was written.
     */
    private fun save(records: List<TryOnHistoryRecord>): Boolean {
        val array = JSONArray()
        records.forEach { record ->
            array.put(
                JSONObject().apply {
                    put("jobNo", record.jobNo)
                    put("imagePath", record.imagePath)
                    put("createdAt", record.createdAt)
                    put("ownerUserId", record.ownerUserId)
                    put("wardrobeId", record.wardrobeId)
                    put("mode", record.mode)
                    put("topItemId", record.topItemId)
                    put("bottomItemId", record.bottomItemId)
                    put("dressItemId", record.dressItemId)
                }
            )
        }

        return preferences.edit()
            .putString(KEY_RECORDS, array.toString())
            .commit()
    }

    private companion object {
        const val PREFERENCE_NAME = "try_on_history"
        const val KEY_RECORDS = "records"
        /**
         * The limit applies to each owner and wardrobe pair, not to the whole store.
         */
        const val MAX_RECORDS_PER_WARDROBE = 30
    }
}

package com.torlenor.wardrobe.data.backup.crossplatform

import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.WearLogModel
import java.io.File
import javax.inject.Singleton

@Singleton
class AndroidCrossPlatformBackupImporter(
    private val jsonReader: CrossPlatformBackupJsonReader
) {

    /**
     * Image names, the remark image list and the background info pass through the sanitize helpers
     * before they are stored. Rating goes through strictCrossPlatformRating on the raw "rating"
     * value.
     */
    private suspend fun importMatches(packageRoot: File): Int {
        val entries = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.MATCHES).map { obj ->
            val suitableTemperatureState = readSuitableTemperatureState(obj)
            MatchItemModel(
                id = longValue(obj, "id"),
                userID = longValue(obj, "user_id"),
                createDate = longValue(obj, "create_date"),
                wardrobeID = longValue(obj, "wardrobe_id"),
                name = null,
                type = intValue(obj, "type"),
                globalOrder = longValue(obj, "global_order"),
                occassionIds = stringValue(obj, "occassion_ids"),
                occassionBitMask = longValue(obj, "occassion_bit_mask"),
                imgName = sanitizeImageName(stringValue(obj, "img_name")),
                itemsInfo = stringValue(obj, "items_info"),
                contentBgInfo = sanitizeContentBgInfo(stringValue(obj, "content_bg_info")),
                season = stringValue(obj, "season"),
                seasonInt = longValue(obj, "season_int"),
                tags = stringValue(obj, "tags"),
                remark = stringValue(obj, "remark"),
                remarkImgs = sanitizeImageList(stringValue(obj, "remark_imgs")),
                relatedItemIds = stringValue(obj, "related_item_ids"),
                memory = booleanValue(obj, "memory"),
                trash = booleanValue(obj, "trash"),
                hasSuitableTemperature = suitableTemperatureState.enabled,
                suitableTemperatureMin = suitableTemperatureState.min,
                suitableTemperatureMax = suitableTemperatureState.max,
                rating = strictCrossPlatformRating(obj["rating"])
            )
        }
        // The batch insert is skipped when the table has no rows. The returned count is then 0.
        if (entries.isNotEmpty()) {
            insertBatch(entries) { database().matchItemDao().insertBatch(it) }
        }
        // The count returned is the number of rows parsed from the table, not a count confirmed by
        // the database insert.
        return entries.size
    }

    private suspend fun importWearLogs(packageRoot: File): Int {
        val entries = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.WEAR_LOGS).map { obj ->
            WearLogModel(
                itemID = longValue(obj, "item_id"),
                diaryID = longValue(obj, "diary_id"),
                matchID = longValue(obj, "match_id"),
                date = stringValue(obj, "date"),
                weather = stringValue(obj, "weather"),
                invisible = booleanValue(obj, "invisible"),
                relatedMatchID = stringValue(obj, "related_match_id"),
                type = intValue(obj, "type"),
                imageName = sanitizeImageName(stringValue(obj, "image_name")),
                sortIndex = longValue(obj, "sort_index")
            ).also {
                // These fields are assigned after construction because WearLogModel takes them as
                // mutable properties, not as constructor parameters. The primary key comes from
                // the backup's "id" field, so imported rows keep the source IDs.
                it.ID = longValue(obj, "id")
                it.userID = longValue(obj, "user_id")
                it.createDate = longValue(obj, "create_date")
                it.wardrobeID = longValue(obj, "wardrobe_id")
                // The name is always cleared for wear logs and is never read from the backup,
                // matching how matches pass name = null.
                it.name = null
            }
        }
        if (entries.isNotEmpty()) {
            insertBatch(entries) { database().wearLogDao().insertBatch(it) }
        }
        return entries.size
    }

    private suspend fun importOccasions(packageRoot: File): Int {
        val entries = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.OCCASIONS).map { obj ->
            OccassionModel(
                idx = longValue(obj, "idx"),
                bitMask = longValue(obj, "bit_mask"),
                systemKey = stringValue(obj, "system_key")
            ).also {
                it.ID = longValue(obj, "id")
                it.userID = longValue(obj, "user_id")
                it.createDate = longValue(obj, "create_date")
                it.wardrobeID = longValue(obj, "wardrobe_id")
                it.name = stringValue(obj, "name")
            }
        }
        // Occasions are inserted one row at a time through insert, not through insertBatch. An
        // empty table therefore skips the database entirely without needing an isEmpty check.
        entries.forEach { database().occassionDao().insert(it) }
        return entries.size
    }

    /**
     * Inspiration collections are read with longValueAny/stringValueAny, so each field accepts
     * several key spellings (snake_case, camelCase, and "ID"/"userId" variants). The other tables
     * accept only the snake_case key.
     */
    private suspend fun importInspirationCollections(packageRoot: File): Int {
        val entries = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.INSPIRATION_COLLECTIONS)
            .map { obj ->
                InspirationCollectionModel(
                    idx = longValueAny(obj, "idx")
                ).also {
                    it.ID = longValueAny(obj, "id", "ID")
                    it.userID = longValueAny(obj, "user_id", "userID", "userId")
                    it.createDate = longValueAny(obj, "create_date", "createDate")
                    it.wardrobeID = longValueAny(obj, "wardrobe_id", "wardrobeID", "wardrobeId")
                    it.name = stringValueAny(obj, "name")
                }
            }
        if (entries.isNotEmpty()) {
            insertBatch(entries) { database().inspirationCollectionDao().insertBatch(it) }
        }
        return entries.size
    }

}

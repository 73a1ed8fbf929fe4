package com.torlenor.wardrobe.data.backup.crossplatform

import com.google.gson.JsonObject
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.PurchaseDateUtils
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

// Each import routine reads JSON rows, turns them into models and saves them in batches.
@Singleton
class AndroidCrossPlatformBackupImporter @Inject constructor(
    private val jsonReader: CrossPlatformBackupJsonReader,
) {
    private suspend fun importBrands(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.BRANDS)
        val models = rows.map {
            // Older backups have no "idx" column for brands, so the index is derived from the
            // brand name. A present "idx" always wins, even for a built-in name.
            ItemBrandModel(it.stringValue("pinyin"), if (it.has("idx")) it.longValue("idx") else legacyBuiltinBrandIndex(it.stringValue("name")), it.stringValue("system_key")).apply {
                // createDate is forced to 0 for brands and colors, while items keep the backed-up
                // "create_date".
                ID = it.longValue("id"); userID = it.longValue("user_id"); createDate = 0L; wardrobeID = it.longValue("wardrobe_id"); name = it.stringValue("name")
            }
        }
        // An empty table skips the database call entirely. The return value counts parsed rows,
        // not confirmed inserts.
        if (models.isNotEmpty()) insertBatch(models) { database().itemBrandDao().insertBatch(it) }
        return models.size
    }
    private suspend fun importColors(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.COLORS)
        val models = rows.map {
            // Unlike brands, a missing "idx" falls back to whatever longValue returns by default,
            // with no legacy lookup.
            ColorModel(it.stringValue("hex"), it.longValue("idx"), it.stringValue("system_key")).apply {
                ID = it.longValue("id"); userID = it.longValue("user_id"); createDate = 0L; wardrobeID = it.longValue("wardrobe_id"); name = it.stringValue("name")
            }
        }
        if (models.isNotEmpty()) insertBatch(models) { database().colorDao().insertBatch(it) }
        return models.size
    }
    private suspend fun importItems(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.ITEMS)
        val importedPeriods = mutableListOf<ItemLongWearPeriodModel>()
        val models = rows.map {
            val temperature = it.readSuitableTemperatureState()
            val itemId = it.longValue("id")
            // One resolved result feeds both dateOfPurchase and purchaseDate, so the two fields
            // cannot disagree after import. A conflict or invalid text only logs a warning and
            // never drops the row.
            val purchaseDate = PurchaseDateUtils.resolve(it.stringValue("purchase_date"), it.longValue("date_of_purchase"))
            if (purchaseDate.hadConflict) {
                Logger.w("CrossPlatformImporter", "单品 $itemId 购买日期双字段冲突，已以 purchase_date 为准")
            } else if (purchaseDate.invalidText) {
                Logger.w("CrossPlatformImporter", "单品 $itemId 的 purchase_date 非法，已回退 date_of_purchase")
            }
            ItemModel(
                globalOrder = it.longValue("global_order"), imgName = sanitizeImageName(it.stringValue("img_name")), classID = it.longValue("class_id"), subclassID = it.longValue("subclass_id"), season = it.stringValue("season"), seasonInt = it.longValue("season_int"),
                color = it.stringValue("color"), location = it.longValue("location"), brand = it.longValue("brand"), price = it.doubleValue("price").toFloat(), size = it.stringValue("size"), sizeDetails = it.stringValue("size_details"), itemLink = it.stringValue("link"),
                dateOfPurchase = purchaseDate.legacySeconds, purchaseDate = purchaseDate.purchaseDateText, material = it.stringValue("material"), tags = it.stringValue("tags"), remark = it.stringValue("remark"),
                remarkImgs = sanitizeImageList(it.stringValue("remark_imgs")), extraImgNames = sanitizeImageList(it.stringValue("extra_img_names")), quantity = it.longValue("quantity", 1L),
                trash = it.booleanValue("trash"), trashTime = it.longValue("trash_time"), memory = it.booleanValue("memory"), match = it.stringValue("match"), inspiration = it.stringValue("inspiration"),
                manualCount = it.longValue("manual_count"), wearStatsMode = it.intValue("wear_stats_mode", 0), itemStatus = it.intValue("item_status", ItemStatus.WEARING.value),
                rating = strictCrossPlatformRating(it.get("rating")), archivedBySoldStatus = it.booleanValue("archived_by_sold_status", false), isSuitableTemperature = temperature.enabled, suitableMinTemperature = temperature.min, suitableMaxTemperature = temperature.max
            ).also { item ->
                item.ID = itemId
                item.userID = it.longValue("user_id")
                item.createDate = it.longValue("create_date")
                item.wardrobeID = it.longValue("wardrobe_id")
                item.name = it.stringValue("name")
                // Periods are read only after ID, userID and wardrobeID are set, so each period is
                // built from a fully identified item. They are gathered here and saved only after
                // every item is inserted.
                importedPeriods += it.readLongWearPeriods(item)
            }
        }
        // Items with the same ID follow whatever conflict rule insertAll applies. Nothing here
        // removes duplicates first.
        if (models.isNotEmpty()) insertBatch(models) { database().itemDao().insertAll(it) }
        if (importedPeriods.isNotEmpty()) {
            // Periods are inserted after the items they refer to, and
            // normalizeImportedLongWearPeriods runs only on rows that are already saved. Skipping
            // it when the list is empty avoids a pointless pass.
            insertBatch(importedPeriods) { database().itemLongWearPeriodDao().insertAll(it) }
            normalizeImportedLongWearPeriods(importedPeriods)
        }
        return models.size
    }
}

package com.torlenor.wardrobe.data.backup.crossplatform

import com.torlenor.wardrobe.data.model.AppSettingsModel
import com.torlenor.wardrobe.data.model.CurrencyModel
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.model.MatchRuleModel
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

// Reads backup tables of inspirations, settings, weather, match rules and currencies
// from JSON and stores the resulting models through their DAOs.
@Singleton
class AndroidCrossPlatformBackupImporter @Inject constructor(
    private val jsonReader: CrossPlatformBackupJsonReader
) {
    /**
     * Returns the number of rows read from the inspirations table, which is also the number handed
     * to the batch insert.
     */
    private suspend fun importInspirations(packageRoot: File): Int {
        // Each field accepts several key spellings, snake_case and camelCase, so backups written
        // with either naming convention map onto the same model.
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.INSPIRATIONS).map { row ->
            InspirationModel(
                updatedAt = longValueAny(row, "updated_at", "updatedAt"),
                globalOrder = longValueAny(row, "global_order", "globalOrder"),
                imgName = sanitizeImageName(stringValueAny(row, "img_name", "imgName")),
                collectionID = longValueAny(row, "collection_id", "collectionID", "collectionId"),
                remark = stringValueAny(row, "remark"),
                remarkImgs = sanitizeImageList(stringValueAny(row, "remark_imgs", "remarkImgs")),
                relatedItemIDs = stringValueAny(row, "related_item_ids", "relatedItemIDs", "relatedItemIds"),
                relatedMatchIDs = stringValueAny(row, "related_match_ids", "relatedMatchIDs", "relatedMatchIds"),
                tags = stringValueAny(row, "tags")
            ).apply {
                // Base-model fields are set after construction because they are not constructor
                // parameters of InspirationModel.
                id = longValueAny(row, "id", "ID")
                userID = longValueAny(row, "user_id", "userID", "userId")
                createDate = longValueAny(row, "create_date", "createDate")
                wardrobeID = longValueAny(row, "wardrobe_id", "wardrobeID", "wardrobeId")
                name = stringValueAny(row, "name")
            }
        }
        // Skips the batch insert for an empty table, so no database call is made when the backup
        // holds no inspirations.
        if (rows.isNotEmpty()) {
            insertBatch(rows) { batch -> database().inspirationDao().insertBatch(batch) }
        }
        return rows.size
    }

    /**
     * Settings read only snake_case keys, unlike inspirations, so a camelCase key is not matched
     * here.
     */
    private suspend fun importSettings(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.SETTINGS).map { row ->
            AppSettingsModel(
                id = longValue(row, "id"),
                key = stringValue(row, "key"),
                value = stringValue(row, "value"),
                type = stringValue(row, "type"),
                wardrobeID = longValue(row, "wardrobe_id")
            )
        }
        // Settings are inserted one at a time rather than in a batch; the count returned is the
        // number of rows read.
        rows.forEach { setting ->
            database().appSettingsDao().insert(setting)
        }
        return rows.size
    }

    private suspend fun importWeather(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.WEATHER).map { row ->
            WeatherInfoModel(
                date = stringValue(row, "date"),
                highTemp = doubleValue(row, "high_temp").toFloat(),
                lowTemp = doubleValue(row, "low_temp").toFloat(),
                symbolName = stringValue(row, "symbol_name"),
                condition = stringValue(row, "condition")
            ).apply {
                // Weather rows carry no user, creation date or name in the backup, so these are
                // fixed to 0L, 0L and null for every imported row.
                id = longValue(row, "id")
                userID = 0L
                createDate = 0L
                wardrobeID = longValue(row, "wardrobe_id")
                name = null
            }
        }
        rows.forEach { row ->
            database().weatherInfoDao().insert(row)
        }
        return rows.size
    }

    private suspend fun importMatchRules(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.MATCH_RULES).map { row ->
            MatchRuleModel(
                itemIDs = stringValue(row, "item_ids"),
                classIDs = stringValue(row, "class_ids"),
                subclassIDs = stringValue(row, "subclass_ids")
            ).apply {
                id = longValue(row, "id")
                userID = longValue(row, "user_id")
                // Match rules take their creation date as 0L for every row rather than reading it
                // from the backup.
                createDate = 0L
                wardrobeID = longValue(row, "wardrobe_id")
                name = stringValue(row, "name")
            }
        }
        rows.forEach { rule ->
            database().matchRuleDao().insert(rule)
        }
        return rows.size
    }

    /**
     * Each row yields one CurrencyModel, inserted individually; the return value counts rows read,
     * not rows stored.
     */
    private suspend fun importCurrencies(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.CURRENCIES).map { row ->
            CurrencyModel(
                code = stringValue(row, "code"),
                symbol = stringValue(row, "symbol"),
                name_zh_CN = stringValue(row, "name_zh_cn"),
                name_zh_TW = stringValue(row, "name_zh_tw"),
                name_en = stringValue(row, "name_en"),
                decimalPlaces = longValue(row, "decimal_places"),
                0L,
                wardrobeID = longValue(row, "wardrobe_id"),
                count = longValue(row, "count")
            ).apply {
                // id, userID, createDate and name come from the row after construction; wardrobeID
                // is already passed to the constructor.
                id = longValue(row, "id")
                userID = longValue(row, "user_id")
                createDate = longValue(row, "create_date")
                name = stringValue(row, "name")
            }
        }
        rows.forEach { currency ->
            database().currencyDao().insert(currency)
        }
        return rows.size
    }

}

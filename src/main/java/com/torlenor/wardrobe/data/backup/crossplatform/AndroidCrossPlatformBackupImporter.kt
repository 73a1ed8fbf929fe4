/*
 * Restores a cross-platform JSON backup into the app's Room database, one table at a time.
 * importTable sends each table to a routine that reads its rows through jsonReader, turns them
 * into models with the lenient JsonObject readers at the bottom, and writes them through the DAOs
 * of database(). While activeImportDatabase is set, database() is the transient import database.
 * Order matters: importWardrobes sets currentWardrobeId, and importClasses and importTagTypes fill
 * the maps that importSubclasses and importTags read, which TABLE_IMPORT_ORDER respects. Separate
 * helpers migrate legacy locations, validate location trees, scale timestamps and seed size-detail
 * base data over the stored rows.
 */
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
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.google.gson.JsonObject
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.PurchaseDateUtils
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.model.AppSettingsModel
import com.torlenor.wardrobe.data.model.CurrencyModel
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.model.MatchRuleModel
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.model.BodyDataModel
import com.torlenor.wardrobe.data.model.CalendarCoverModel
import com.torlenor.wardrobe.data.model.SizeDetailCategoryConfigModel
import com.torlenor.wardrobe.data.model.SizeDetailDefinitionModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import com.torlenor.wardrobe.data.model.CalendarRemarkModel
import com.torlenor.wardrobe.data.repository.ItemLongWearRepository
import com.torlenor.wardrobe.utils.ImagePathCompat
import com.torlenor.wardrobe.utils.TimeUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import org.json.JSONObject
import androidx.room.Room
import androidx.room.RoomDatabase
import com.google.gson.JsonElement
import com.torlenor.wardrobe.data.database.migrations.DatabaseMigrations
import com.torlenor.wardrobe.utils.RatingUtils

/**
 * One instance per Hilt component holds the mutable per-run fields below, so only one import run
 * at a time can use them.
 */
@Singleton
class AndroidCrossPlatformBackupImporter @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val wardrobeDatabase: WardrobeDatabase,
    internal val wardrobeManager: WardrobeManager,
    internal val jsonReader: CrossPlatformBackupJsonReader
) {

    /**
     * When non-null, database() returns this instead of the injected wardrobeDatabase, so every
     * import routine and helper writes into it.
     */
    internal var activeImportDatabase: WardrobeDatabase? = null
    /**
     * Set by importWardrobes to the smallest id among non-deleted wardrobes, and 0 means none is
     * known. Subclasses and tags fall back to it when their parent's wardrobe is unknown, and
     * ensureSizeDetailBaseDataAfterImport does nothing while it is 0 or below.
     */
    internal var currentWardrobeId: Long = 0
    // 缓存导入过程中的 classID -> wardrobeID 映射
    internal val classWardrobeMap = mutableMapOf<Long, Long>()
    // 缓存导入过程中的 tagTypeID -> wardrobeID 映射
    internal val tagTypeWardrobeMap = mutableMapOf<Long, Long>()
    /**
     * importLocations compares this by exact string. Only "1.1" reads parent_id and wardrobe_id,
     * and any other value, null included, stores 0 for both. runImportFromPackage sets it from the
     * manifest and puts "1.1" back when it finishes.
     */
    internal var importFormatVersion: String? = "1.1"

    /**
     * Returns how many rows the chosen routine stored, or for the size-detail tables how many rows
     * survived their filter. The when is an expression with no else branch, so a new
     * CrossPlatformBackupTable value needs a branch here before the code compiles.
     */
    internal suspend fun importTable(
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

    /**
     * Wardrobe rows keep their backed-up ids, so wardrobe_id columns in later tables still match
     * them. createDate is always stored as 0 rather than read from the row.
     */
    private suspend fun importWardrobes(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.WARDROBES)
        val wardrobes = rows.map { row ->
            WardrobeModel(
                row.longValue("idx"),
                row.booleanValue("deleted"),
                row.stringValue("system_key")
            ).apply {
                ID = row.longValue("id")
                userID = row.longValue("user_id")
                createDate = 0
                name = row.stringValue("name")
            }
        }
        // 没有衣橱数据时保留当前的 currentWardrobeId
        if (wardrobes.isEmpty()) {
            return wardrobes.size
        }
        insertBatch(wardrobes) { database().wardrobeDao().insertBatch(it) }
        // Takes the smallest id among non-deleted wardrobes. For example, ids 3 (deleted), 5 and 8
        // give 5. If every wardrobe is deleted the result is 0, which later steps treat as no
        // current wardrobe.
        currentWardrobeId = wardrobes.filter { !it.deleted }.minByOrNull { it.ID }?.ID ?: 0L
        return wardrobes.size
    }

    /**
     * Records every class's wardrobe in classWardrobeMap before inserting, so importSubclasses can
     * place each subclass in the wardrobe of its class. createDate is always 0.
     */
    private suspend fun importClasses(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.CLASSES)
        val classes = rows.map { row ->
            ClassModel(
                row.longValue("idx"),
                row.stringValue("system_key")
            ).apply {
                ID = row.longValue("id")
                userID = row.longValue("user_id")
                createDate = 0
                wardrobeID = row.longValue("wardrobe_id")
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
        private const val BATCH_SIZE = 200

        /**
         * Parents come before the rows that refer to them. Wardrobes come before classes and tag
         * types, classes before subclasses, tag types before tags, and items before wear logs,
         * matches and inspirations.
         */
        internal val TABLE_IMPORT_ORDER = listOf(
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





    /**
     * Depends on importClasses having run earlier in the same run. If it had not, classWardrobeMap
     * would be empty and every subclass would get currentWardrobeId. userID and createDate are
     * always 0.
     */
    private suspend fun importSubclasses(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.SUBCLASSES).map { row ->
            SubClassModel(
                classID = row.longValue("class_id"),
                idx = row.longValue("idx"),
                systemKey = row.stringValue("system_key"),
            ).also {
                it.ID = row.longValue("id")
                it.userID = 0
                it.createDate = 0
                // Subclasses belong to the wardrobe of their class, or the current one if unknown.
                it.wardrobeID = classWardrobeMap[row.longValue("class_id")] ?: currentWardrobeId
                it.name = row.stringValue("name")
            }
        }
        if (rows.isNotEmpty()) {
            insertBatch(rows) { database().subClassDao().insertBatch(it) }
        }
        return rows.size
    }

    /**
     * Inserts rows one call at a time instead of through insertBatch. It also records each tag
     * type's wardrobe in tagTypeWardrobeMap, which importTags reads.
     */
    private suspend fun importTagTypes(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.TAG_TYPES).map { row ->
            TagTypeModel(
                type = row.intValue("type"),
                idx = row.longValue("idx"),
                systemKey = row.stringValue("system_key"),
            ).also {
                it.ID = row.longValue("id")
                it.userID = row.longValue("user_id")
                it.createDate = 0
                it.wardrobeID = row.longValue("wardrobe_id")
                it.name = row.stringValue("name")
            }
        }
        rows.forEach { tagTypeWardrobeMap[it.id] = it.wardrobeID }
        rows.forEach { database().tagTypeDao().insert(it) }
        return rows.size
    }

    /**
     * Needs importTagTypes to have filled tagTypeWardrobeMap first. userID and createDate are
     * stored as 0, and each tag is inserted on its own.
     */
    private suspend fun importTags(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.TAGS).map { row ->
            TagModel(
                typeID = row.longValue("type_id"),
                type = row.intValue("type"),
                idx = row.longValue("idx"),
                systemKey = row.stringValue("system_key"),
            ).also {
                it.ID = row.longValue("id")
                it.userID = 0
                it.createDate = 0
                // Tags take the wardrobe of their tag type, or the current one if unknown.
                it.wardrobeID = tagTypeWardrobeMap[row.longValue("type_id")] ?: currentWardrobeId
                it.name = row.stringValue("name")
            }
        }
        rows.forEach { database().tagDao().insert(it) }
        return rows.size
    }

    /**
     * Under any format version other than "1.1", every location gets wardrobe 0. Those are exactly
     * the rows that migrateLegacyGlobalLocations later moves into real wardrobes.
     */
    private suspend fun importLocations(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.LOCATIONS).map { row ->
            // Parent and wardrobe ids are only read for format version 1.1.
            ItemLocationModel(
                parentID = if (importFormatVersion == "1.1") row.longValue("parent_id") else 0,
                idx = row.longValue("idx"),
                systemKey = row.stringValue("system_key"),
            ).also {
                it.ID = row.longValue("id")
                it.userID = row.longValue("user_id")
                it.createDate = 0
                it.wardrobeID = if (importFormatVersion == "1.1") row.longValue("wardrobe_id") else 0
                it.name = row.stringValue("name")
            }
        }
        rows.forEach { database().itemLocationDao().insert(it) }
        return rows.size
    }


    // Legacy locations (wardrobe 0) are moved into the current wardrobe and copied
    // into every other wardrobe, remapping the items that pointed at them.
    internal suspend fun migrateLegacyGlobalLocations() {
        val locationDao = database().itemLocationDao()
        val legacyLocations = locationDao.getByWardrobeID(0)
        // Returns at once when every location already belongs to a wardrobe.
        if (legacyLocations.isEmpty()) return

        val wardrobes = database().wardrobeDao().getAll().filter { !it.deleted }
        // Throws IllegalArgumentException when the import has no non-deleted wardrobe, since there
        // would be nowhere to move the legacy locations.
        require(wardrobes.isNotEmpty()) { "旧版位置迁移失败：备份中没有衣橱" }
        // Uses currentWardrobeId when it names a live wardrobe, and otherwise the first live
        // wardrobe that getAll returns.
        val targetWardrobe = if (wardrobes.any { it.id == currentWardrobeId }) currentWardrobeId else wardrobes.first().id

        legacyLocations.forEach { location ->
            location.wardrobeID = targetWardrobe
            // Parent links are cleared, so the moved locations become a flat list of roots in the
            // target wardrobe.
            location.parentID = 0
            locationDao.update(location)
        }

        val legacyIds = legacyLocations.map { it.id }.toSet()
        wardrobes.filter { it.id != targetWardrobe }.forEach { wardrobe ->
            val idMap = mutableMapOf<Long, Long>()
            legacyLocations.forEach { location ->
                val clone = ItemLocationModel(0L, location.idx, location.systemKey).apply {
                    userID = location.userID
                    createDate = location.createDate
                    wardrobeID = wardrobe.id
                    name = location.name
                }
                idMap[location.id] = locationDao.insert(clone)
            }
            val itemDao = database().itemDao()
            // Only items of this wardrobe are checked, hidden ones included. A legacy id with no
            // entry in idMap falls back to location 0.
            itemDao.getAllByWardrobeIDIncludingHidden(wardrobe.id).forEach { item ->
                if (item.location in legacyIds) {
                    item.location = idMap[item.location] ?: 0
                    itemDao.update(item)
                }
            }
        }
    }

    /**
     * Throws IllegalArgumentException at the first broken rule. It has to run after
     * migrateLegacyGlobalLocations, because any location still in wardrobe 0 fails the first
     * check.
     */
    internal suspend fun validateImportedLocationTrees() {
        val db = database()
        val wardrobes = db.wardrobeDao().getAll().filter { !it.deleted }
        val wardrobeIds = wardrobes.map { it.id }.toSet()
        require(db.itemLocationDao().getByWardrobeID(0).isEmpty()) { "位置完整性校验失败：仍存在未归属衣橱的位置" }
        wardrobes.forEach { wardrobe ->
            val snapshot = LocationTreeSnapshot(db.itemLocationDao().getByWardrobeID(wardrobe.id), wardrobe.id)
            require(snapshot.isValid) { "位置完整性校验失败：衣橱 ${wardrobe.id} 的位置树异常 ${snapshot.issues}" }
        }
        // Counts locations whose wardrobe is missing or deleted. The check also fails when there
        // is no live wardrobe at all.
        val orphanCount = db.openHelper.writableDatabase.query(
            "SELECT COUNT(*) FROM DB_Location WHERE wardrobeID NOT IN (SELECT ID FROM DB_Wardrobe WHERE deleted = 0)"
        ).use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else 0L }
        require(orphanCount == 0L && wardrobeIds.isNotEmpty()) { "位置完整性校验失败：存在无效衣橱归属" }
        // Items pointing at a location outside their own wardrobe lose that location.
        db.openHelper.writableDatabase.execSQL(
            """
            UPDATE DB_Item
            SET location = 0
            WHERE location > 0
              AND NOT EXISTS (
                  SELECT 1 FROM DB_Location
                  WHERE DB_Location.ID = DB_Item.location
                    AND DB_Location.wardrobeID = DB_Item.wardrobeID
              )
            """.trimIndent()
        )
    }

    /**
     * Backups without an idx key get an index from legacyBuiltinBrandIndex by brand name. has() is
     * also true for a key holding JSON null, and that value then reads as 0. createDate is always
     * 0.
     */
    private suspend fun importBrands(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.BRANDS)
        val models = rows.map {
            ItemBrandModel(it.stringValue("pinyin"), if (it.has("idx")) it.longValue("idx") else legacyBuiltinBrandIndex(it.stringValue("name")), it.stringValue("system_key")).apply {
                ID = it.longValue("id"); userID = it.longValue("user_id"); createDate = 0L; wardrobeID = it.longValue("wardrobe_id"); name = it.stringValue("name")
            }
        }
        if (models.isNotEmpty()) insertBatch(models) { database().itemBrandDao().insertBatch(it) }
        return models.size
    }
    /**
     * Colors keep their backed-up id, hex string and wardrobe, and createDate is always 0.
     */
    private suspend fun importColors(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.COLORS)
        val models = rows.map {
            ColorModel(it.stringValue("hex"), it.longValue("idx"), it.stringValue("system_key")).apply {
                ID = it.longValue("id"); userID = it.longValue("user_id"); createDate = 0L; wardrobeID = it.longValue("wardrobe_id"); name = it.stringValue("name")
            }
        }
        if (models.isNotEmpty()) insertBatch(models) { database().colorDao().insertBatch(it) }
        return models.size
    }
    /**
     * Builds item models and, in the same pass, collects their long-wear periods. Items are
     * inserted first, then the periods, and then normalizeImportedLongWearPeriods rewrites the
     * periods of each item.
     */
    private suspend fun importItems(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.ITEMS)
        val importedPeriods = mutableListOf<ItemLongWearPeriodModel>()
        val models = rows.map {
            val temperature = it.readSuitableTemperatureState()
            val itemId = it.longValue("id")
            // Reconciles the purchase_date text with the date_of_purchase number. A conflict or
            // invalid text is only logged and never stops the import.
            val purchaseDate = PurchaseDateUtils.resolve(it.stringValue("purchase_date"), it.longValue("date_of_purchase"))
            if (purchaseDate.hadConflict) {
                Logger.w("CrossPlatformImporter", "单品 $itemId 购买日期双字段冲突，已以 purchase_date 为准")
            } else if (purchaseDate.invalidText) {
                Logger.w("CrossPlatformImporter", "单品 $itemId 的 purchase_date 非法，已回退 date_of_purchase")
            }
            // A missing quantity becomes 1 and a missing item_status becomes ItemStatus.WEARING.
            // Image fields pass through the sanitisers, and rating keeps only plain integer JSON
            // numbers.
            ItemModel(
                globalOrder = it.longValue("global_order"), imgName = sanitizeImageName(it.stringValue("img_name")), classID = it.longValue("class_id"), subClassID = it.longValue("subclass_id"), season = it.stringValue("season"), season_int = it.longValue("season_int"),
                color = it.stringValue("color"), location = it.longValue("location"), brand = it.longValue("brand"), price = it.doubleValue("price").toFloat(), size = it.stringValue("size"), sizeDetails = it.stringValue("size_details"), link = it.stringValue("link"),
                dateOfPurchase = purchaseDate.legacySeconds, purchaseDateText = purchaseDate.purchaseDateText, material = it.stringValue("material"), tags = it.stringValue("tags"), remark = it.stringValue("remark"),
                remarkImgs = sanitizeImageList(it.stringValue("remark_imgs")), extraImgNames = sanitizeImageList(it.stringValue("extra_img_names")), quantity = it.longValue("quantity", 1L),
                trash = it.booleanValue("trash"), trashTime = it.longValue("trash_time"), memory = it.booleanValue("memory"), match = it.stringValue("match"), inspiration = it.stringValue("inspiration"),
                manualCount = it.longValue("manual_count"), wearStatsMode = it.intValue("wear_stats_mode", 0), itemStatus = it.intValue("item_status", ItemStatus.WEARING.value),
                rating = strictCrossPlatformRating(it.get("rating")), archivedBySoldStatus = it.booleanValue("archived_by_sold_status", false), suitableTempEnabled = temperature.enabled, suitableTempMin = temperature.min, suitableTempMax = temperature.max
            ).also { item ->
                item.ID = itemId
                item.userID = it.longValue("user_id")
                item.createDate = it.longValue("create_date")
                item.wardrobeID = it.longValue("wardrobe_id")
                item.name = it.stringValue("name")
                // readLongWearPeriods uses item.ID, and it takes the item's userID, createDate and
                // wardrobeID for missing period fields. It therefore has to stay after the
                // assignments above.
                importedPeriods += it.readLongWearPeriods(item)
            }
        }
        if (models.isNotEmpty()) insertBatch(models) { database().itemDao().insertAll(it) }
        if (importedPeriods.isNotEmpty()) {
            insertBatch(importedPeriods) { database().itemLongWearPeriodDao().insertBatch(it) }
            // Normalising reads back the rows that were just inserted, so it must follow the
            // insert.
            normalizeImportedLongWearPeriods(importedPeriods)
        }
        return models.size
    }

    /**
     * The id and metadata go in through the constructor, and name is always null. The temperature
     * range is normalised in the same way as for items.
     */
    private suspend fun importMatches(packageRoot: File): Int {
        val entries = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.MATCHES).map { obj ->
            val suitableTemperatureState = obj.readSuitableTemperatureState()
            MatchItemModel(
                ID = obj.longValue("id"),
                userID = obj.longValue("user_id"),
                createDate = obj.longValue("create_date"),
                wardrobeID = obj.longValue("wardrobe_id"),
                name = null,
                type = obj.intValue("type"),
                globalOrder = obj.longValue("global_order"),
                occassionIDs = obj.stringValue("occassion_ids"),
                occassionBitMask = obj.longValue("occassion_bit_mask"),
                imgName = sanitizeImageName(obj.stringValue("img_name")),
                itemsInfo = obj.stringValue("items_info"),
                contentBgInfo = sanitizeContentBgInfo(obj.stringValue("content_bg_info")),
                season = obj.stringValue("season"),
                season_int = obj.longValue("season_int"),
                tags = obj.stringValue("tags"),
                remark = obj.stringValue("remark"),
                remarkImgs = sanitizeImageList(obj.stringValue("remark_imgs")),
                relatedItemIDs = obj.stringValue("related_item_ids"),
                memory = obj.booleanValue("memory"),
                trash = obj.booleanValue("trash"),
                suitableTempEnabled = suitableTemperatureState.enabled,
                suitableTempMin = suitableTemperatureState.min,
                suitableTempMax = suitableTemperatureState.max,
                rating = strictCrossPlatformRating(obj["rating"])
            )
        }
        if (entries.isNotEmpty()) {
            insertBatch(entries) { database().matchItemDao().insertBatch(it) }
        }
        return entries.size
    }

    /**
     * Item, diary and match ids are stored exactly as read, and name is always null. The image
     * name is sanitised.
     */
    private suspend fun importWearLogs(packageRoot: File): Int {
        val entries = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.WEAR_LOGS).map { obj ->
            WearLogModel(
                itemID = obj.longValue("item_id"),
                diaryID = obj.longValue("diary_id"),
                matchID = obj.longValue("match_id"),
                date = obj.stringValue("date"),
                weather = obj.stringValue("weather"),
                invisible = obj.booleanValue("invisible"),
                relatedMatchID = obj.stringValue("related_match_id"),
                type = obj.intValue("type"),
                imageName = sanitizeImageName(obj.stringValue("image_name")),
                sortIndex = obj.longValue("sort_index")
            ).also {
                it.ID = obj.longValue("id")
                it.userID = obj.longValue("user_id")
                it.createDate = obj.longValue("create_date")
                it.wardrobeID = obj.longValue("wardrobe_id")
                it.name = null
            }
        }
        if (entries.isNotEmpty()) {
            insertBatch(entries) { database().wearLogDao().insertBatch(it) }
        }
        return entries.size
    }

    /**
     * Occasions keep create_date and bit_mask from the backup, and each row is inserted on its
     * own.
     */
    private suspend fun importOccasions(packageRoot: File): Int {
        val entries = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.OCCASIONS).map { obj ->
            OccassionModel(
                idx = obj.longValue("idx"),
                bitMask = obj.longValue("bit_mask"),
                systemKey = obj.stringValue("system_key")
            ).also {
                it.ID = obj.longValue("id")
                it.userID = obj.longValue("user_id")
                it.createDate = obj.longValue("create_date")
                it.wardrobeID = obj.longValue("wardrobe_id")
                it.name = obj.stringValue("name")
            }
        }
        entries.forEach { database().occassionDao().insert(it) }
        return entries.size
    }

    /**
     * Each field accepts snake_case or camelCase keys through longValueAny and stringValueAny. For
     * example, {"ID": 7} gives id 7 when "id" is absent, and no usable key gives 0.
     */
    private suspend fun importInspirationCollections(packageRoot: File): Int {
        val entries = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.INSPIRATION_COLLECTIONS)
            .map { obj ->
                InspirationCollectionModel(
                    idx = obj.longValueAny("idx")
                ).also {
                    it.ID = obj.longValueAny("id", "ID")
                    it.userID = obj.longValueAny("user_id", "userID", "userId")
                    it.createDate = obj.longValueAny("create_date", "createDate")
                    it.wardrobeID = obj.longValueAny("wardrobe_id", "wardrobeID", "wardrobeId")
                    it.name = obj.stringValueAny("name")
                }
            }
        if (entries.isNotEmpty()) {
            insertBatch(entries) { database().inspirationCollectionDao().insertBatch(it) }
        }
        return entries.size
    }

    /**
     * Uses the same key fallback as collections. The image name and remark image list are
     * sanitised, and rows go in chunks of BATCH_SIZE.
     */
    private suspend fun importInspirations(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.INSPIRATIONS).map { row ->
            InspirationModel(
                updatedAt = row.longValueAny("updated_at", "updatedAt"),
                globalOrder = row.longValueAny("global_order", "globalOrder"),
                imgName = sanitizeImageName(row.stringValueAny("img_name", "imgName")),
                collectionID = row.longValueAny("collection_id", "collectionID", "collectionId"),
                remark = row.stringValueAny("remark"),
                remarkImgs = sanitizeImageList(row.stringValueAny("remark_imgs", "remarkImgs")),
                relatedItemIDs = row.stringValueAny("related_item_ids", "relatedItemIDs", "relatedItemIds"),
                relatedMatchIDs = row.stringValueAny("related_match_ids", "relatedMatchIDs", "relatedMatchIds"),
                tags = row.stringValueAny("tags")
            ).apply {
                ID = row.longValueAny("id", "ID")
                userID = row.longValueAny("user_id", "userID", "userId")
                createDate = row.longValueAny("create_date", "createDate")
                wardrobeID = row.longValueAny("wardrobe_id", "wardrobeID", "wardrobeId")
                name = row.stringValueAny("name")
            }
        }
        if (rows.isNotEmpty()) {
            insertBatch(rows) { batch -> database().inspirationDao().insertBatch(batch) }
        }
        return rows.size
    }

    /**
     * Settings are inserted one at a time with their backed-up id, key, value, type and wardrobe,
     * and no value is sanitised.
     */
    private suspend fun importSettings(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.SETTINGS).map { row ->
            AppSettingsModel(
                ID = row.longValue("id"),
                key = row.stringValue("key"),
                value = row.stringValue("value"),
                type = row.stringValue("type"),
                wardrobeID = row.longValue("wardrobe_id")
            )
        }
        rows.forEach { setting ->
            database().appSettingsDao().insert(setting)
        }
        return rows.size
    }

    /**
     * Temperatures are read as doubles and narrowed to Float, and a missing or unparseable value
     * becomes 0.0. userID and createDate are always 0.
     */
    private suspend fun importWeather(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.WEATHER).map { row ->
            WeatherInfoModel(
                date = row.stringValue("date"),
                highTemp = row.doubleValue("high_temp").toFloat(),
                lowTemp = row.doubleValue("low_temp").toFloat(),
                symbolName = row.stringValue("symbol_name"),
                condition = row.stringValue("condition")
            ).apply {
                ID = row.longValue("id")
                userID = 0L
                createDate = 0L
                wardrobeID = row.longValue("wardrobe_id")
                name = null
            }
        }
        rows.forEach { row ->
            database().weatherInfoDao().insert(row)
        }
        return rows.size
    }

    /**
     * The item, class and subclass id lists are kept as the raw strings from the backup.
     * createDate is always 0.
     */
    private suspend fun importMatchRules(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.MATCH_RULES).map { row ->
            MatchRuleModel(
                itemIDs = row.stringValue("item_ids"),
                classIDs = row.stringValue("class_ids"),
                subclassIDs = row.stringValue("subclass_ids")
            ).apply {
                ID = row.longValue("id")
                userID = row.longValue("user_id")
                createDate = 0L
                wardrobeID = row.longValue("wardrobe_id")
                name = row.stringValue("name")
            }
        }
        rows.forEach { rule ->
            database().matchRuleDao().insert(rule)
        }
        return rows.size
    }

    /**
     * currencyCount comes from the row's "count" field, and decimal_places is read as a Long with
     * 0 when missing.
     */
    private suspend fun importCurrencies(packageRoot: File): Int {
        val rows = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.CURRENCIES).map { row ->
            CurrencyModel(
                code = row.stringValue("code"),
                symbol = row.stringValue("symbol"),
                name_zh_cn = row.stringValue("name_zh_cn"),
                name_zh_tw = row.stringValue("name_zh_tw"),
                name_en = row.stringValue("name_en"),
                decimal_places = row.longValue("decimal_places"),
                0L,
                wardrobeID = row.longValue("wardrobe_id"),
                currencyCount = row.longValue("count")
            ).apply {
                ID = row.longValue("id")
                userID = row.longValue("user_id")
                createDate = row.longValue("create_date")
                name = row.stringValue("name")
            }
        }
        rows.forEach { currency ->
            database().currencyDao().insert(currency)
        }
        return rows.size
    }


    /**
     * Body data rows are inserted one per call and keep their backed-up id, type, idx and create
     * date.
     */
    private suspend fun importBodyData(packageRoot: File): Int {
        val bodyData = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.BODY_DATA).map { obj ->
            BodyDataModel(
                value = obj.stringValue("value"),
                idx = obj.longValue("idx"),
                type = obj.intValue("type"),
                systemKey = obj.stringValue("system_key")
            ).also {
                it.ID = obj.longValue("id")
                it.userID = obj.longValue("user_id")
                it.createDate = obj.longValue("create_date")
                it.wardrobeID = obj.longValue("wardrobe_id")
                it.name = obj.stringValue("name")
            }
        }
        bodyData.forEach { database().bodyDataDao().insert(it) }
        return bodyData.size
    }

    /**
     * Missing text fields become empty strings, a missing unit becomes "cm", and enabled defaults
     * to true. Rows with a blank key or source are dropped before insert and are not counted in
     * the returned size.
     */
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
        if (items.isNotEmpty()) {
            insertBatch(items) { database().sizeDetailDefinitionDao().insertBatch(it) }
        }
        return items.size
    }

    /**
     * size_detail_keys defaults to "[]". Rows whose wardrobe or class id is 0 or below are dropped
     * and not counted, while a subclass id of 0 is kept.
     */
    private suspend fun importSizeDetailCategoryConfigs(packageRoot: File): Int {
        val items = jsonReader.readTable(packageRoot, CrossPlatformBackupTable.SIZE_DETAIL_CATEGORY_CONFIGS)
            .map { obj ->
                SizeDetailCategoryConfigModel(
                    wardrobeId = obj.longValue("wardrobe_id"),
                    classId = obj.longValue("class_id"),
                    subClassId = obj.longValue("subclass_id"),
                    inheritParent = obj.booleanValue("inherit_parent"),
                    sizeDetailKeys = obj.stringValue("size_detail_keys") ?: "[]",
                    updateDate = obj.longValue("update_date")
                ).also { it.id = obj.longValue("id") }
            }
            .filter { it.wardrobeId > 0L && it.classId > 0L }
        if (items.isNotEmpty()) {
            insertBatch(items) { database().sizeDetailCategoryConfigDao().insertBatch(it) }
        }
        return items.size
    }

    /**
     * Seeds size-detail base data for currentWardrobeId through a repository built over
     * database(), so during a run it works on the import database. An Error result rethrows its
     * exception to the caller, while Loading and Success both count as done.
     */
    internal suspend fun ensureSizeDetailBaseDataAfterImport() {
        if (currentWardrobeId <= 0L) return
        val database = database()
        val repository = SizeDetailConfigurationRepository(
            definitionDao = database.sizeDetailDefinitionDao(),
            configDao = database.sizeDetailCategoryConfigDao(),
            classDao = database.classDao(),
            subClassDao = database.subClassDao(),
            appSettingsDao = database.appSettingsDao(),
            context = context
        )
        when (val result = repository.ensureBaseData(currentWardrobeId)) {
            is DataResult.Success -> Unit
            is DataResult.Error -> throw result.exception
            DataResult.Loading -> Unit
        }
    }

    /**
     * All covers go in one insertBatch call without chunking. The wear-log id is kept as read, and
     * name is always null.
     */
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
                it.name = null
            }
        }
        if (items.isNotEmpty()) {
            database().calendarCoverDao().insertBatch(items)
        }
        return items.size
    }


    /**
     * The positional arguments are date, content and updated_at, and all remarks go in one
     * insertBatch call without chunking.
     */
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
                name = null
            }
        }

        if (entities.isNotEmpty()) {
            database().calendarRemarkDao().insertBatch(entities)
        }
        return entities.size
    }

    /**
     * Empties every listed table of database() with DELETE, which keeps the schema. It then clears
     * these tables' AUTOINCREMENT counters in sqlite_sequence, so generated ids start from 1
     * again. That table only exists once some table uses AUTOINCREMENT, hence the check first.
     */
    internal fun resetAndroidDatabase() {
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

        tables.forEach { table ->
            db.execSQL("DELETE FROM $table")
        }

        val hasSequence = db.query(
            "SELECT name FROM sqlite_master WHERE type='table' AND name='sqlite_sequence'"
        ).use { cursor -> cursor.moveToFirst() }
        if (hasSequence) {
            tables.forEach { table ->
                db.execSQL("DELETE FROM sqlite_sequence WHERE name = '$table'")
            }
        }
    }

    /**
     * Rewrites the listed timestamp columns of the given database from seconds to milliseconds,
     * table by table and column by column.
     */
    internal fun normalizeTimestamps(database: SupportSQLiteDatabase) {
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
        timestampColumns.forEach { (table, columns) ->
            columns.forEach { column ->
                // Values below 1e12 are taken as seconds and scaled to milliseconds.
                runCatching {
                    // For example, 1700000000 becomes 1700000000000, while 1700000000000 and 0 are
                    // left as they are. A failing statement, such as one naming a column the
                    // schema lacks, is logged and the remaining columns still run.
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

    /**
     * Every image field goes through ImagePathCompat.sanitize via this method.
     */
    private fun sanitizeImageName(raw: String?): String? {
        return ImagePathCompat.sanitize(raw)
    }

    /**
     * Null or blank input is returned unchanged. Otherwise each comma-separated part is sanitised,
     * blank or null results are dropped and duplicates removed in first-seen order, and nothing
     * left gives null. For example, if sanitising keeps the names, "a.jpg,b.jpg,a.jpg" gives
     * "a.jpg,b.jpg".
     */
    private fun sanitizeImageList(raw: String?): String? {
        if (raw.isNullOrBlank()) return raw
        val sanitized = raw.split(",")
            .mapNotNull { sanitizeImageName(it)?.ifBlank { null } }
            .distinct()
        return if (sanitized.isEmpty()) null else sanitized.joinToString(",")
    }

    /**
     * Only the bgImgName key of the JSON is rewritten. A blank name is sanitised as null, and
     * org.json's put with a null value removes the key. Any parse failure returns the raw text
     * unchanged.
     */
    private fun sanitizeContentBgInfo(raw: String?): String? {
        if (raw.isNullOrBlank()) return raw
        return try {
            val json = JSONObject(raw)
            if (json.has("bgImgName")) {
                json.put("bgImgName", sanitizeImageName(json.optString("bgImgName").ifBlank { null }))
            }
            json.toString()
        } catch (_: Throwable) {
            raw
        }
    }

    /**
     * Missing fields read as false and 0, so a row without temperature data ends up disabled with
     * the range 0 to 0.
     */
    private fun JsonObject.readSuitableTemperatureState(): SuitableTemperatureState {
        val enabled = booleanValue("suitable_temp_enabled")
        val minTemp = intValue("suitable_temp_min")
        val maxTemp = intValue("suitable_temp_max")
        return normalizeSuitableTemperature(enabled, minTemp, maxTemp)
    }

    /**
     * Reads the snake_case array first and the camelCase one only when that key is absent. A key
     * that is present but holds JSON null or a non-array yields no periods. Elements that are not
     * objects, or that lack a non-blank start date, are skipped, and a missing end date becomes an
     * empty string.
     */
    private fun JsonObject.readLongWearPeriods(
        item: ItemModel
    ): List<ItemLongWearPeriodModel> {
        val array = get("long_wear_periods") ?: get("longWearPeriods")
        if (array == null || !array.isJsonArray) {
            return emptyList()
        }

        val now = TimeUtils.getCurrentTimestampMillis()
        val result = mutableListOf<ItemLongWearPeriodModel>()
        array.asJsonArray.forEach { element ->
            val periodObj = element.asJsonObjectOrNull() ?: return@forEach
            val startDate = periodObj.stringValueAny("start_date", "startDate")
                ?.takeIf { it.isNotBlank() } ?: return@forEach
            val endDate = periodObj.stringValueAny("end_date", "endDate") ?: ""
            val legacyID = periodObj.longValueAny("id", "ID")
            val userId = periodObj.longValueAny("user_id", "userID", "userId")
            val createDate = periodObj.longValueAny("create_date", "createDate")
            val updateDate = periodObj.longValueAny("update_date", "updateDate")
            val wardrobeId = periodObj.longValueAny("wardrobe_id", "wardrobeID", "wardrobeId")
            // Values of 0 or below fall back: the update date to now, and user, create date and
            // wardrobe to the owning item. The backed-up id is kept, and it is 0 when absent.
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

    /**
     * For each distinct item id above 0, reads all stored periods of that item and runs them
     * through normalizePeriodsForStorage with one shared timestamp. It then deletes them and
     * inserts the normalised list. An empty result leaves the item with no periods.
     */
    private suspend fun normalizeImportedLongWearPeriods(periods: List<ItemLongWearPeriodModel>) {
        val dao = database().itemLongWearPeriodDao()
        val nowStamp = TimeUtils.getCurrentTimestampMillis()
        periods.map { it.itemID }
            .filter { it > 0L }
            .distinct()
            .forEach { itemID ->
                val normalized = ItemLongWearRepository.normalizePeriodsForStorage(
                    dao.getByItemID(itemID),
                    nowStamp
                )
                dao.deleteByItemID(itemID)
                if (normalized.isNotEmpty()) {
                    dao.insertBatch(normalized)
                }
            }
    }


    /**
     * runImportFromPackage catches this separately. By then the transaction has rolled back, and a
     * prepared result is preferred over the message.
     */
    internal class ImportAbortException(message: String) : Exception(message)


    /**
     * A disabled range always becomes false, 0, 0. An enabled range is put in order: min 30 and
     * max 10 give min 10 and max 30, while 5 and 20 stay as they are.
     */
    private fun normalizeSuitableTemperature(
        enabled: Boolean,
        min: Int,
        max: Int
    ): SuitableTemperatureState {
        if (!enabled) {
            return SuitableTemperatureState()
        }

        return SuitableTemperatureState(
            enabled = true,
            min = min.coerceAtMost(max),
            max = max.coerceAtLeast(min)
        )
    }

    /**
     * Calls insertAction once per chunk of BATCH_SIZE rows, in order. For example, 450 rows give
     * calls of 200, 200 and 50, and an empty list makes no call.
     */
    private suspend fun <T> insertBatch(
        items: List<T>,
        insertAction: suspend (List<T>) -> Unit
    ) {
        if (items.isEmpty()) return
        items.chunked(BATCH_SIZE).forEach { batch ->
            insertAction(batch)
        }
    }

    /**
     * 导入结果
     */
    data class ImportResult(
        val isSuccess: Boolean,
        val errorMessage: String? = null,
        val importedTables: Map<String, Int> = emptyMap(),
        val failedTables: List<String> = emptyList()
    ) {
        /**
         * Builds multi-line text: the status, the error when present, one line per imported table
         * in map order, then all failed table names on one line. Empty sections are left out.
         */
        fun getReport(): String {
            val sb = StringBuilder()
            sb.appendLine("=== 跨端 JSON 导入结果 ===")
            sb.appendLine("状态: ${if (isSuccess) "✅ 成功" else "❌ 失败"}")
            if (errorMessage != null) {
                sb.appendLine("错误: $errorMessage")
            }
            if (importedTables.isNotEmpty()) {
                sb.appendLine("成功导入的表:")
                importedTables.forEach { (table, count) ->
                    sb.appendLine("  - $table: $count 条记录")
                }
            }
            if (failedTables.isNotEmpty()) {
                sb.appendLine("失败的表: ${failedTables.joinToString(", ")}")
            }
            return sb.toString()
        }
    }

    /**
     * The defaults stand for no temperature range: disabled, with 0 and 0.
     */
    private data class SuitableTemperatureState(
        val enabled: Boolean = false,
        val min: Int = 0,
        val max: Int = 0
    )

    /**
     * 导入进度监听器
     */
    interface ImportProgressListener {
        /**
         * 开始导入某个表
         * @param table 表类型
         * @param currentIndex 当前表索引
         * @param totalTables 总表数
         */
        fun onTableImportStart(table: CrossPlatformBackupTable, currentIndex: Int, totalTables: Int)
        
        /**
         * 某个表导入完成
         * @param table 表类型
         * @param recordCount 导入的记录数
         */
        fun onTableImportComplete(table: CrossPlatformBackupTable, recordCount: Int)
        
        /**
         * 某个表导入失败
         * @param table 表类型
         * @param error 错误信息
         */
        fun onTableImportFailed(table: CrossPlatformBackupTable, error: String)
        
        /**
         * 总体进度更新
         * @param progress 总体进度
         */
        fun onOverallProgress(progress: Float)
    }

    /**
     * All routines and helpers go through this method. While activeImportDatabase is set they
     * touch the transient database, and otherwise the injected one.
     */
    internal fun database(): WardrobeDatabase = activeImportDatabase ?: wardrobeDatabase

    /**
     * Opens a Room database under its own fixed file name, with every migration from
     * DatabaseMigrations and TRUNCATE journal mode. The caller owns it and has to close it.
     */
    internal fun createTransientImportDatabase(): WardrobeDatabase {
        val appContext = context.applicationContext
        return Room.databaseBuilder(
            appContext,
            WardrobeDatabase::class.java,
            "wardrobe_.db"
        ).setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
            .addMigrations(*DatabaseMigrations.allMigrations)
            .build()
    }

    /**
     * A missing key or JSON null gives null. Conversion errors are not caught here, unlike in the
     * numeric readers below.
     */
    private fun JsonObject.stringValue(key: String): String? {
        return this[key]?.takeUnless { it.isJsonNull }?.asString
    }

    /**
     * Returns the value of the first key that is neither missing nor JSON null, even if that value
     * is an empty string.
     */
    private fun JsonObject.stringValueAny(vararg keys: String): String? {
        for (key in keys) {
            val value = stringValue(key)
            if (value != null) return value
        }
        return null
    }

    /**
     * Missing, null or unconvertible values give defaultValue. Gson also parses numeric strings,
     * so "42" reads as 42 and "abc" reads as the default.
     */
    private fun JsonObject.longValue(key: String, defaultValue: Long = 0L): Long {
        return this[key]?.takeUnless { it.isJsonNull }?.let {
            runCatching { it.asLong }.getOrDefault(defaultValue)
        } ?: defaultValue
    }

    /**
     * Unlike longValue, a value that fails to parse does not end the search. For example, {"id":
     * "x", "ID": 5} read with "id" and "ID" gives 5, and no usable key gives 0.
     */
    private fun JsonObject.longValueAny(vararg keys: String): Long {
        for (key in keys) {
            val raw = this[key]?.takeUnless { it.isJsonNull } ?: continue
            val value = runCatching { raw.asLong }.getOrNull()
            if (value != null) return value
        }
        return 0L
    }

    /**
     * Maps five fixed brand names to indexes 0 to 4 for backups whose brand rows have no idx key.
     * Any other name, or null, gives 0.
     */
    private fun legacyBuiltinBrandIndex(name: String?): Long {
        return when (name) {
            "李宁" -> 0L
            "耐克" -> 1L
            "阿迪达斯" -> 2L
            "优衣库" -> 3L
            "斐乐" -> 4L
            else -> 0L
        }
    }

    /**
     * Follows the same missing, null and failure rules as longValue, but reads an Int.
     */
    private fun JsonObject.intValue(key: String, defaultValue: Int = 0): Int {
        return this[key]?.takeUnless { it.isJsonNull }?.let {
            runCatching { it.asInt }.getOrDefault(defaultValue)
        } ?: defaultValue
    }

    /**
     * Follows the same rules, reading a Double. It is used for price and temperatures before they
     * are narrowed to Float.
     */
    private fun JsonObject.doubleValue(key: String, defaultValue: Double = 0.0): Double {
        return this[key]?.takeUnless { it.isJsonNull }?.let {
            runCatching { it.asDouble }.getOrDefault(defaultValue)
        } ?: defaultValue
    }

    /**
     * A missing or null value gives defaultValue, and any other value goes through
     * asBooleanCompat.
     */
    private fun JsonObject.booleanValue(key: String, defaultValue: Boolean = false): Boolean {
        return this[key]?.takeUnless { it.isJsonNull }?.asBooleanCompat(defaultValue) ?: defaultValue
    }

    /**
     * Accepts JSON booleans, numbers (any non-zero value is true, so 2 gives true) and the strings
     * 1/true/yes or 0/false/no after trimming and lower-casing, so " Yes " gives true. Anything
     * else, objects, arrays and conversion errors included, gives defaultValue.
     */
    private fun JsonElement.asBooleanCompat(defaultValue: Boolean): Boolean {
        return runCatching {
            when {
                isJsonPrimitive && asJsonPrimitive.isBoolean -> asBoolean
                isJsonPrimitive && asJsonPrimitive.isNumber -> asInt != 0
                isJsonPrimitive && asJsonPrimitive.isString -> {
                    when (asString.trim().lowercase()) {
                        "1", "true", "yes" -> true
                        "0", "false", "no" -> false
                        else -> defaultValue
                    }
                }

                else -> defaultValue
            }
        }.getOrDefault(defaultValue)
    }

    /**
     * Lets readLongWearPeriods skip array elements that are not objects.
     */
    private fun JsonElement.asJsonObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

}

// Each import routine reads JSON rows, turns them into models and saves them in batches.

// Reads backup tables of inspirations, settings, weather, match rules and currencies
// from JSON and stores the resulting models through their DAOs.

fun strictCrossPlatformRating(element: JsonElement?): Int {
    // Accepts only a JSON number written as a plain integer. 4 passes, while 4.0, 4e0, 04, the
    // string "4", null or a missing element all give 0. Digits too large for Int are treated as 0
    // before RatingUtils.normalize.
    val primitive = element?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
        ?: return 0
    if (!primitive.isNumber) return 0
    val rawValue = primitive.toString()
    if (!rawValue.matches(Regex("-?(0|[1-9]\\d*)"))) return 0
    return RatingUtils.normalize(rawValue.toIntOrNull() ?: 0)
}

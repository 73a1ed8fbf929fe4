/*
 * Stores, queries and reshapes wardrobe items in the Room database, and keeps the rows that point
 * at an item consistent with it: wear logs, matches, inspirations, calendar covers and image
 * files. Public methods wrap their work in safeCall and return a DataResult. Methods that write
 * run their DAO calls inside database.withTransaction. While the transaction runs they collect
 * follow-up work into mutable lists: calendar dates to recheck, pin matches whose covers must be
 * regenerated, and image names to delete. That follow-up work runs only after the transaction
 * returns. Copying and moving items between wardrobes share one TargetWardrobeMappingCache per
 * batch. The cache maps classes, sub-classes, brands, colours, tag types and tags onto the target
 * wardrobe, creating any that are missing there.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.dao.CalendarCoverDao
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.ItemLongWearPeriodDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.location.LocationPathMapper
import com.torlenor.wardrobe.data.model.BatchItemAttributeUpdates
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.normalizePurchaseDate
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.setPurchaseDateFromTimestamp
import com.torlenor.wardrobe.utils.TypedValueParser
import kotlinx.coroutines.flow.Flow
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.toItemModel
import com.torlenor.wardrobe.utils.TimeUtils
import com.torlenor.wardrobe.utils.hasPurchaseDate
import kotlin.math.absoluteValue
import kotlin.math.min
import com.torlenor.wardrobe.utils.Logger
import java.util.concurrent.CancellationException
import com.torlenor.wardrobe.data.model.StickerType
import com.torlenor.wardrobe.utils.PinMatchCoverRenderer
import com.torlenor.wardrobe.utils.StickerDataSerializer
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import com.torlenor.wardrobe.data.model.ItemRecentStats
import com.torlenor.wardrobe.utils.SizeDisplayMetadataResolver
import com.torlenor.wardrobe.utils.SizeDisplayOption
import com.torlenor.wardrobe.utils.SizeDisplayType
import com.torlenor.wardrobe.data.model.CalendarCoverModel
import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.localization.findSystemOrNameMatch
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.purchaseDateComparator
import com.torlenor.wardrobe.utils.purchaseDateMillis
import java.io.File
import java.util.UUID
import kotlin.io.copyTo

/**
 * Hilt builds one instance. locationPathMapper and itemWearStatsResolver default to objects built
 * from the same database and DAOs. WardrobeManager comes through a Provider, and get() is called
 * each time the current wardrobe is needed, so every call reads the id at that moment.
 */
@Singleton
class ItemRepository @Inject constructor(
    @param:ApplicationContext internal val context: Context,
    internal val database: WardrobeDatabase,
    internal val itemDao: ItemDao,
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao,
    internal val itemBrandDao: ItemBrandDao,
    internal val colorDao: ColorDao,
    internal val wearLogDao: WearLogDao,
    internal val matchItemDao: MatchItemDao,
    internal val calendarCoverDao: CalendarCoverDao,
    internal val itemLongWearPeriodDao: ItemLongWearPeriodDao,
    internal val inspirationRepository: InspirationRepository,
    private val tagDao: TagDao,
    private val tagTypeDao: TagTypeDao,
    private val wardrobeManagerProvider: Provider<WardrobeManager>,
    internal val locationPathMapper: LocationPathMapper = LocationPathMapper(
        database.itemLocationDao()
    ),
    private val itemWearStatsResolver: ItemWearStatsResolver = ItemWearStatsResolver(
        wearLogDao = wearLogDao,
        itemLongWearPeriodDao = itemLongWearPeriodDao
    )
) : BaseRepository<ItemModel, ItemDao>(itemDao) {

    companion object {
        private const val TAG = "ItemRepository"
        private const val DAY_IN_MILLIS = 24 * 60 * 60 * 1000L
        private const val TRASH_RETENTION_DAYS = 30
    }

    /**
     * 插入一个衣物
     * @return DataResult<Long> 插入成功后返回新生成的 ID
     */
    suspend fun insertItem(item: ItemModel): DataResult<Long> = safeCall {
        // The insert runs inside one Room transaction, so its writes are committed or rolled back
        // together.
        database.withTransaction {
            insertItemLambda(item)
        }
    }

    /**
     * 批量插入衣物
     * @return DataResult<List<Long>> 插入成功后返回新生成的 ID 列表
     */
    suspend fun insertItems(items: List<ItemModel>): DataResult<List<Long>> = safeCall {
        // Every item in the list is inserted inside the same transaction, so a failure part way
        // through leaves none of them stored.
        database.withTransaction {
            insertItemsLambda(items)
        }
    }

    /**
     * Mutates the given models in place and does nothing for an empty list. Each item gets a
     * normalised purchase date. A missing wardrobe id is filled with the current wardrobe, and a
     * zero createDate is filled with the current time. The items then receive globalOrder values
     * just below the wardrobe's current minimum.
     */
    internal suspend fun prepareItemsForInsert(items: List<ItemModel>) {
        if (items.isEmpty()) return

        // A current wardrobe id of zero or less falls back to wardrobe 1.
        val wardrobeId = wardrobeManagerProvider.get().getCurrentWardrobeID().takeIf { it > 0 } ?: 1L
        items.forEach { item ->
            item.normalizePurchaseDate()
            // Only a wardrobe id of zero or less is replaced, so an item that already names a
            // wardrobe keeps it.
            if (item.wardrobeID <= 0L) {
                item.wardrobeID = wardrobeId
            }
            if (item.createDate == 0L) {
                item.createDate = System.currentTimeMillis()
            }
        }
        // 新插入的衣物排在当前最小排序值之前，并保持列表内的相对顺序
        val targetWardrobeID = items.first().wardrobeID
        // When the DAO returns null, the base is 0, so three new items get -3, -2 and -1.
        val baseOrder = itemDao.getMinGlobalOrder(targetWardrobeID) ?: 0L
        val size = items.size
        // With baseOrder 5 and three items, the values are 5-3=2, 5-2=3 and 5-1=4. All three sit
        // below the old minimum and keep their list order.
        items.forEachIndexed { index, item ->
            item.globalOrder = baseOrder - (size - index)
        }
    }

    /**
     * 更新一个衣物
     */
    suspend fun updateItem(item: ItemModel): DataResult<Unit> = safeCall {
        updateItemBlock(item)
    }

    /**
     * 批量更新衣物信息
     */
    suspend fun updateItems(items: List<ItemModel>): DataResult<Unit> = safeCall {
        updateItemsBlock(items)
    }

    /**
     * 更新衣物状态
     */
    suspend fun updateItemStatus(
        itemId: Long,
        newStatus: ItemStatus,
        archiveWhenSold: Boolean,
        restoreWhenLeavingSoldArchive: Boolean
    ): DataResult<Unit> = safeCall {
        // Filled by updateItemStatusInTransaction during the transaction. The calendar covers for
        // these dates are checked only after the transaction returns, so the check reads the
        // committed wear logs.
        val statusCleanupTargets = mutableListOf<StatusCleanupTarget>()
        database.withTransaction {
            updateItemStatusInTransaction(
                itemId = itemId,
                newStatus = newStatus,
                archiveWhenSold = archiveWhenSold,
                restoreWhenLeavingSoldArchive = restoreWhenLeavingSoldArchive,
                cleanupTargets = statusCleanupTargets
            )
        }
        // Each target carries its own wardrobe id, because items updated together need not share a
        // wardrobe.
        statusCleanupTargets.forEach { target ->
            cleanupInvalidCalendarCoversForDates(
                wardrobeId = target.wardrobeId,
                dates = target.dates
            )
        }
    }

    /**
     * 批量更新选中衣物的状态
     */
    suspend fun batchUpdateItemStatus(
        itemIds: Collection<Long>,
        newStatus: ItemStatus,
        archiveWhenSold: Boolean,
        restoreWhenLeavingSoldArchive: Boolean
    ): DataResult<Int> = safeCall {
        batchUpdateItemStatusBlock(
            itemIds = itemIds,
            newStatus = newStatus,
            archiveWhenSold = archiveWhenSold,
            restoreWhenLeavingSoldArchive = restoreWhenLeavingSoldArchive
        )
    }

    /**
     * 批量更新衣物属性与状态
     */
    suspend fun batchUpdateItemAttributesAndStatus(
        itemIds: Collection<Long>,
        attributeUpdates: BatchItemAttributeUpdates,
        newStatus: ItemStatus?,
        archiveWhenSold: Boolean,
        restoreWhenLeavingSoldArchive: Boolean
    ): DataResult<Int> = safeCall {
        batchUpdateItemAttributesAndStatusBlock(
            itemIds = itemIds,
            attributeUpdates = attributeUpdates,
            newStatus = newStatus,
            archiveWhenSold = archiveWhenSold,
            restoreWhenLeavingSoldArchive = restoreWhenLeavingSoldArchive
        )
    }

    // 卖掉状态自动归档属于物品业务规则：统一在状态真正落库前计算关联日历日期。
    internal suspend fun applyItemStatusChange(
        item: ItemModel,
        newStatus: ItemStatus,
        archiveWhenSold: Boolean,
        restoreWhenLeavingSoldArchive: Boolean,
        cleanupTargets: MutableList<StatusCleanupTarget>
    ) {
        val targetStatus = newStatus
        var targetMemory = item.memory
        var targetArchivedBySoldStatus = item.archivedBySoldStatus
        var hiddenWearLogs = false

        if (!item.trash) {
            when {
                // Selling an active item archives it, and the flag records that the archive came
                // from the sale.
                newStatus == ItemStatus.SOLD && !item.memory && archiveWhenSold -> {
                    targetArchivedBySoldStatus = true
                    targetMemory = true
                    hiddenWearLogs = true
                }
                // Any other move to SOLD, such as one that is already archived or has archiving
                // switched off, only clears the flag and leaves memory as it was.
                newStatus == ItemStatus.SOLD -> {
                    targetArchivedBySoldStatus = false
                }
                // Reached only for statuses other than SOLD. An item that was archived by a sale,
                // is still archived, and has restore enabled returns to the active list.
                item.archivedBySoldStatus && item.memory && restoreWhenLeavingSoldArchive -> {
                    targetArchivedBySoldStatus = false
                    targetMemory = false
                    hiddenWearLogs = true
                }
                else -> {
                    targetArchivedBySoldStatus = false
                }
            }
        }

        // The dates are read from the item's wear logs before the status row is written. They are
        // collected only when the archive state flips.
        val calendarDates = if (hiddenWearLogs) collectItemCalendarDates(item.id) else emptySet()
        itemDao.updateItemStatusState(
            itemId = item.id,
            status = targetStatus.value,
            memory = targetMemory,
            archivedBySoldStatus = targetArchivedBySoldStatus
        )
        if (hiddenWearLogs) {
            // markVisibleByItemID runs only in the two branches that change memory.
            wearLogDao.markVisibleByItemID(item.id)
        }
        if (calendarDates.isNotEmpty()) {
            // An empty date set adds no target, so the caller does no cleanup for this item.
            cleanupTargets += StatusCleanupTarget(item.wardrobeID, calendarDates)
        }
    }

    /**
     * Duplicate ids are read once, and ids with no row are left out, so the list can be shorter
     * than the input.
     */
    suspend fun getItemsByIds(itemIds: Collection<Long>): DataResult<List<ItemModel>> = safeCall {
        loadExistingItems(itemIds)
    }

    // 批量修改只更新业务字段，不重新生成正面、背面、搭配图和缩略图。
    suspend fun batchUpdateItemAttributes(
        itemIds: Collection<Long>,
        updates: BatchItemAttributeUpdates
    ): DataResult<Int> = safeCall {
        // Every edit runs in one transaction, so a failed update leaves all the items unchanged.
        database.withTransaction {
            val items = loadExistingItems(itemIds)
            // Throws when none of the ids exist. The returned count is the number of items found,
            // not the number of ids passed.
            if (items.isEmpty()) {
                throw IllegalArgumentException("没有可编辑的物品")
            }

            items.forEach { item ->
                itemDao.update(applyBatchAttributeUpdates(item, updates))
            }

            items.size
        }
    }

    /**
     * Works on a copy, so source is left as it was. A null update field leaves that attribute
     * alone. A field with shouldClear resets the attribute to its empty value: null for text, 0
     * for ids and price, 1 for quantity. Otherwise the field's value is written.
     */
    internal fun applyBatchAttributeUpdates(
        source: ItemModel,
        updates: BatchItemAttributeUpdates
    ): ItemModel {
        val target = copyItemForUpdate(source)
        updates.name?.let { target.name = if (it.shouldClear) null else it.value }
        updates.category?.let {
            // Class and sub-class always change together: clearing sets both to 0, and otherwise
            // both come from the same update.
            target.classID = if (it.shouldClear) 0 else it.classId
            target.subClassID = if (it.shouldClear) 0 else it.subClassId
        }
        updates.color?.let { target.color = if (it.shouldClear) null else it.value }
        updates.season?.let {
            target.season = if (it.shouldClear) null else it.season
            target.season_int = if (it.shouldClear) 0 else it.seasonInt
        }
        // The helper gets enabled = !shouldClear, so clearing switches the range off, and the
        // stored enabled, min and max are whatever it returns.
        updates.suitableTemperature?.let { update ->
            val temperature = SuitableTemperatureHelper.normalize(
                enabled = !update.shouldClear,
                min = update.min,
                max = update.max
            )
            target.suitableTempEnabled = temperature.enabled
            target.suitableTempMin = temperature.min
            target.suitableTempMax = temperature.max
        }
        updates.location?.let {
            // A non-clearing update with a null value also stores 0, the same as a clear.
            target.location = if (it.shouldClear) 0 else it.value ?: 0
        }
        updates.brand?.let {
            target.brand = if (it.shouldClear) 0 else it.value ?: 0
        }
        updates.price?.let {
            target.price = if (it.shouldClear) 0f else it.value ?: 0f
        }
        updates.size?.let { target.size = if (it.shouldClear) null else it.value }
        updates.sizeDetails?.let { target.sizeDetails = if (it.shouldClear) null else it.value }
        updates.link?.let { target.link = if (it.shouldClear) null else it.value }
        updates.purchaseDate?.let {
            // A clear passes timestamp 0 to setPurchaseDateFromTimestamp, and so does a null
            // value.
            val timestamp = if (it.shouldClear) 0L else it.value ?: 0L
            target.setPurchaseDateFromTimestamp(timestamp)
        }
        updates.quantity?.let {
            // The quantity never goes below 1: a value of -3 or 0 is stored as 1, and a null value
            // also gives 1.
            target.quantity = if (it.shouldClear) 1 else (it.value ?: 1).coerceAtLeast(1)
        }
        updates.tags?.let { target.tags = if (it.shouldClear) null else it.value }
        updates.remark?.let { target.remark = if (it.shouldClear) null else it.value }
        return target
    }

    /**
     * Deletes only the item row, with none of the match, image or calendar cleanup that
     * deleteItemPermanently performs.
     */
    suspend fun deleteItem(item: ItemModel): DataResult<Unit> = safeCall {
        itemDao.delete(item)
    }

    /**
     * Re-reads the item by id and returns at once when it is gone. The item's calendar dates are
     * read before the transaction runs. After the transaction, affected pin matches get new
     * covers, image files are deleted, and calendar covers on the dates are rechecked. When the
     * transaction throws, none of these later steps run, so no file is removed for rows that still
     * exist.
     */
    suspend fun deleteItemPermanently(context: Context, item: ItemModel): DataResult<Unit> = safeCall {
        val currentItem = itemDao.getById(item.id) ?: return@safeCall
        val calendarDates = collectItemCalendarDates(currentItem.id)
        val removedImageNames = mutableListOf<String>()
        val pinUpdates = mutableListOf<MatchItemModel>()
        database.withTransaction {
            deleteItemPermanently(currentItem, pinUpdates, removedImageNames)
        }
        pinUpdates.forEach { match ->
            regeneratePinMatchCover(match)
        }
        // Image names come from the freshly read row, not from the caller's model, and are joined
        // with the names the transaction collected. distinct stops a file shared by both lists
        // from being deleted twice.
        val imageNames = collectItemImageNames(currentItem) + removedImageNames
        imageNames.distinct().forEach { imageName ->
            ImageStorageUtils.deleteImageWithName(context, imageName)
        }
        cleanupInvalidCalendarCoversForDates(currentItem.wardrobeID, calendarDates)
    }

    suspend fun getItemById(id: Long): DataResult<ItemModel?> =
        safeCall { itemDao.getById(id) }

    suspend fun getItemsByWardrobeID(wardrobeID: Long): DataResult<List<ItemModel>> =
        safeCall { itemDao.getByWardrobeID(wardrobeID) }

    fun getItemsByWardrobeIDFlow(wardrobeID: Long): Flow<DataResult<List<ItemModel>>> =
        itemDao.getByWardrobeIDFlow(wardrobeID).asDataResult()

    suspend fun getActiveItemCount(wardrobeID: Long): DataResult<Int> =
        safeCall { itemDao.getActiveItemCount(wardrobeID) }

    suspend fun getAllActiveItemCount(): DataResult<Int> =
        safeCall { itemDao.getAllActiveItemCount() }

    /**
     * seasonMask is passed to itemsWithCategoryFilter first, before the ids.
     */
    suspend fun getItemsWithCategoryFilter(
        wardrobeID: Long,
        classID: Long = -1L,
        subClassID: Long = -1L,
        seasonMask: Int = 0,
    ): DataResult<List<ItemModel>> =
        safeCall {
            itemsWithCategoryFilter(seasonMask, wardrobeID, classID, subClassID)
        }

    suspend fun getItemsWithFilter(
        wardrobeID: Long,
        classID: Long = -1L,
        subClassID: Long = -1L,
        brand: Long = -1L,
        location: Long = -1L,
        minPrice: Float = 0f,
        maxPrice: Float = 0f,
    ): DataResult<List<ItemModel>> =
        safeCall {
            itemDao.getItemsWithFilter(
                wardrobeID = wardrobeID,
                classID = classID,
                subClassID = subClassID,
                brand = brand,
                location = location,
                minPrice = minPrice,
                maxPrice = maxPrice,
            )
        }

    /**
     * Matching for a colour id given as a string is left to the DAO, unlike the Long overload
     * below, which parses the colours in memory.
     */
    suspend fun getItemsByColor(wardrobeID: Long, colorID: String): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsByColor(wardrobeID, colorID) }

    // A colorID of zero or less selects items that use none of the wardrobe's known colours.
    suspend fun getItemsByColor(wardrobeID: Long, colorID: Long): DataResult<List<ItemModel>> =
        safeCall {
            // Items in the trash or in memory are dropped before any colour check.
            val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            val wardrobeColorIDs = colorDao.getByWardrobeID(wardrobeID).map { it.ID }.toSet()
            // Example: with wardrobe colours {1, 2} and colorID 0, an item with colour "3" is kept
            // because 3 is unknown. An item with no colour is kept as well, since an empty set has
            // no known colour.
            items.filter { item ->
                val itemColorIDs = parseItemColorIds(item.color)
                if (colorID <= 0L) itemColorIDs.none { it in wardrobeColorIDs }
                else itemColorIDs.contains(colorID)
            }
        }

    suspend fun getItemsBySeason(wardrobeID: Long, seasonMask: Long): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsBySeason(wardrobeID, seasonMask) }

    suspend fun getItemsByTag(wardrobeID: Long, tag: String): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsByTag(wardrobeID, tag) }

    /**
     * Matches any stored entry whose value id equals tagID, whatever its type. Items in the trash
     * and in memory are included.
     */
    suspend fun getItemsByTag(wardrobeID: Long, tagID: Long): DataResult<List<ItemModel>> =
        safeCall {
            itemDao.getByWardrobeID(wardrobeID).filter { item ->
                TypedValueParser.parse(item.tags).any { it.valueId == tagID }
            }
        }

    // An entry without a type id matches the value under any type.
    suspend fun getItemsByTag(wardrobeID: Long, tagTypeId: Long, tagID: Long): DataResult<List<ItemModel>> =
        safeCall {
            itemDao.getByWardrobeID(wardrobeID).filter { item ->
                val entries = TypedValueParser.parse(item.tags)
                if (entries.isEmpty()) return@filter false
                entries.any { it.valueId == tagID && (it.typeId == null || it.typeId == tagTypeId) }
            }
        }

    suspend fun getItemsWithoutTags(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        // Type 0 selects tag types; getItemsWithoutSizes passes 1 for size types.
        val validTypedValues = getValidTypedValues(wardrobeID, 0)
        // An item is kept when containsAnyValidValue reports false against the wardrobe's current
        // tag types and values.
        itemDao.getByWardrobeID(wardrobeID).filter { item ->
            TypedValueParser.containsAnyValidValue(item.tags, validTypedValues.typeValuePairs, validTypedValues.valueIds) == false
        }
    }

    /**
     * Matches on the value id alone, and an item with several size entries matches when any one of
     * them has sizeID.
     */
    suspend fun getItemsBySize(wardrobeID: Long, sizeID: Long): DataResult<List<ItemModel>> = safeCall {
        itemDao.getByWardrobeID(wardrobeID).filter { item ->
            val entries = TypedValueParser.parse(item.size)
            if (entries.isEmpty()) return@filter false
            entries.any { it.valueId == sizeID }
        }
    }

    suspend fun getItemsBySize(wardrobeID: Long, sizeTypeId: Long, sizeID: Long): DataResult<List<ItemModel>> = safeCall {
        itemDao.getByWardrobeID(wardrobeID).filter { item ->
            val entries = TypedValueParser.parse(item.size)
            if (entries.isEmpty()) return@filter false
            entries.any { it.valueId == sizeID && (it.typeId == null || it.typeId == sizeTypeId) }
        }
    }

    suspend fun getItemsWithoutSizes(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        // The same check as getItemsWithoutTags, run against the size types (type 1) and the size
        // column.
        val validTypedValues = getValidTypedValues(wardrobeID, 1)
        itemDao.getByWardrobeID(wardrobeID).filter { item ->
            TypedValueParser.containsAnyValidValue(item.size, validTypedValues.typeValuePairs, validTypedValues.valueIds) == false
        }
    }

    // Collects every (type id, value id) pair and every value id that still exists for the wardrobe.
    private suspend fun getValidTypedValues(wardrobeId: Long, tagType: Int): ValidTypedValues {
        val pairs = linkedSetOf<Pair<Long, Long>>()
        val valueIds = linkedSetOf<Long>()
        tagTypeDao.getByWardrobeAndType(wardrobeId, tagType).forEach { tagType ->
            tagDao.getByTypeID(tagType.ID).forEach { value ->
                pairs.add(tagType.ID to value.ID)
                valueIds.add(value.ID)
            }
        }
        return ValidTypedValues(pairs, valueIds)
    }

    suspend fun getItemsByBrand(wardrobeID: Long, brandID: Long): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsByBrand(wardrobeID, brandID) }

    suspend fun getItemsByRating(wardrobeID: Long, rating: Int): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsByRating(wardrobeID, rating) }

    suspend fun getItemsByLocation(wardrobeID: Long, locationID: Long): DataResult<List<ItemModel>> =
        safeCall { itemDao.getItemsByLocation(wardrobeID, locationID) }

    /**
     * Filters in memory with no trash or memory check. An empty set returns an empty list.
     */
    suspend fun getItemsByLocations(wardrobeID: Long, locationIDs: Set<Long>): DataResult<List<ItemModel>> =
        safeCall { itemDao.getByWardrobeID(wardrobeID).filter { it.location in locationIDs } }


    suspend fun getItemsWithoutLocation(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        // Builds the wardrobe's location tree and takes the ids reachable in it.
        val reachableLocationIds = LocationTreeSnapshot(
            database.itemLocationDao().getByWardrobeID(wardrobeID),
            wardrobeID
        ).reachableLocationIDs()
        // Excludes archived and trashed items. Keeps an item whose location is 0 or any id not
        // reachable in the snapshot.
        itemDao.getByWardrobeID(wardrobeID).filterNot { it.memory || it.trash || it.location in reachableLocationIds }
    }

    suspend fun getItemsByPriceRange(wardrobeID: Long, minPrice: Float, maxPrice: Float): DataResult<List<ItemModel>> = safeCall {
        itemDao.getItemsByPriceRange(wardrobeID, minPrice, maxPrice)
    }

    private suspend fun getActiveItems(wardrobeID: Long): List<ItemModel> =
        itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }

    /**
     * Only active items with a price above zero take part. Range 0 returns all of them. Ranges 1
     * to 6 compare the price cut to an Int: 100.9 becomes 100 and falls in range 1, 300.5 becomes
     * 300 and falls in range 2. Any other id throws inside safeCall.
     */
    suspend fun getItemsByPriceRange(wardrobeID: Long, rangeId: Int): DataResult<List<ItemModel>> = safeCall {
        val items = getActiveItems(wardrobeID)
        when (rangeId) {
            0 -> items.filter { hasPurchasePrice(it) }
                .sortedWith(priceRangeIdComparator(rangeId))

            1, 2, 3, 4, 5, 6 -> items.filter { item ->
                val purchasePrice = item.price.takeIf { hasPurchasePrice(item) } ?: return@filter false
                purchasePrice.toInt() in allowedRange(rangeId)
            }.sortedWith(priceRangeIdComparator(rangeId))

            else -> throw IllegalArgumentException("Invalid price range id: $rangeId")
        }
    }

    suspend fun getItemsByPurchaseDatePeriod(wardrobeID: Long, periodId: Int): DataResult<List<ItemModel>> = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        // Period 0 returns the items with no purchase date. Periods 1 to 5 cover the last 7, 30,
        // 90, 180 or 365 natural days as computed by TimeUtils. Either way, the result is sorted
        // newest purchase first.
        when (periodId) {
            0 -> items.filterNot { it.hasPurchaseDate() }
            in 1..5 -> {
                val days = when (periodId) {
                    1 -> 7
                    2 -> 30
                    3 -> 90
                    4 -> 180
                    else -> 365
                }
                val range = TimeUtils.getRecentNaturalDayRange(days)
                items.filter { it.getNormalizedPurchaseTime() in range }
            }

            else -> throw IllegalArgumentException("Invalid purchase date period id: $periodId")
        }.sortedByPurchaseDateDesc()
    }

    suspend fun getItemsByPurchaseDateRange(wardrobeID: Long, startDate: Long, endDate: Long): DataResult<List<ItemModel>> = safeCall {
        val items = getActiveItems(wardrobeID)
        // TimeUtils turns the two dates into a range of milliseconds. Items are kept when their
        // normalised purchase time falls inside it.
        val range = TimeUtils.getPurchaseDateRangeMillis(startDate, endDate)
        items.filter { it.getNormalizedPurchaseTime() in range }
            .sortedByPurchaseDateDesc()
    }

    suspend fun getItemsByWearFrequency(wardrobeID: Long, minCount: Int, maxCount: Int): DataResult<List<ItemModel>> = safeCall {
        // wearCount here holds the resolver's wear days, not the stored count. Both bounds are
        // inclusive: min 2 and max 5 keep items worn 2 to 5 days.
        getActiveItemsWithResolvedWearStats(wardrobeID)
            .filter { minCount <= it.wearCount && it.wearCount <= maxCount }
            .sortedWith(wearFrequencyDescendingComparator())
    }

    suspend fun getItemsByMatchCount(wardrobeID: Long, minCount: Int, maxCount: Int): DataResult<List<ItemModel>> = safeCall {
        // relatedMatchCount comes from the DAO's joined rows, both bounds are inclusive, and the
        // rows are then converted to ItemModel.
        itemDao.getItemsWithMatchCount(wardrobeID)
            .filter { it.relatedMatchCount in minCount..maxCount }
            .map { it.toItemModel() }
    }

    suspend fun getItemsByAvgPrice(wardrobeID: Long, minPrice: Float, maxPrice: Float): DataResult<List<ItemModel>> = safeCall {
        getActiveItemsWithResolvedWearStats(wardrobeID)
            .filter { item ->
                // A 0..0 range selects the items whose average price is zero.
                if (minPrice == 0f && maxPrice == 0f) {
                    item.avgPrice == 0f
                } else {
                    // Any other range is half open: with min 10 and max 20, an average price of 10
                    // is kept and 20 is not.
                    minPrice <= item.avgPrice && item.avgPrice < maxPrice
                }
            }
            .sortedWith(avgPriceAscendingComparator())
    }

    suspend fun getItemsWithoutSuitableTemperature(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        // Keeps items whose temperature range is switched off, whatever values remain in min and
        // max. Trashed and archived items are not filtered out.
        itemDao.getByWardrobeID(wardrobeID).filterNot { it.suitableTempEnabled }
    }

    /** 获取适宜温度范围与给定温度范围相交的物品
     * @param wardrobeID 衣柜ID
     * @param minTemp 最低温度
     * @param maxTemp 最高温度
     * @return DataResult<List<ItemModel>> 返回结果
     */
    suspend fun getItemsBySuitableTemperature(
        wardrobeID: Long,
        minTemp: Int,
        maxTemp: Int
    ): DataResult<List<ItemModel>> = safeCall {
        // Every item in the wardrobe is checked, including trashed and archived ones. The overlap
        // test is left to SuitableTemperatureHelper.intersects.
        itemDao.getByWardrobeID(wardrobeID)
            .filter { item ->
                SuitableTemperatureHelper.intersects(
                    item.suitableTempEnabled,
                    item.suitableTempMin,
                    item.suitableTempMax,
                    minTemp,
                    maxTemp
                )
            }
    }

    /** 获取未分类的物品
     * @param wardrobeID 衣柜ID
     * @return DataResult<List<ItemModel>> 返回结果
     */
    suspend fun getUncategorizedItems(
        wardrobeID: Long
    ): DataResult<List<ItemModel>> = safeCall {
        // A class id missing from this set counts as uncategorised, which covers 0 as well as ids
        // with no class row in the wardrobe.
        val validClassIds = classDao.getByWardrobeID(wardrobeID).map { it.ID }.toSet()

        itemDao.getByWardrobeID(wardrobeID)
            .filter { item ->
                !item.trash &&
                !item.memory &&
                !validClassIds.contains(item.classID)
            }
    }

    /** 获取一级分类下未设置二级分类的物品
     * @param wardrobeID 衣柜ID
     * @param classID 一级分类ID
     * @return DataResult<List<ItemModel>> 返回结果
     */
    suspend fun getItemsWithoutSubCategory(wardrobeID: Long, classID: Long): DataResult<List<ItemModel>> = safeCall {
        // The valid sub-classes are read by class, not by wardrobe. An item in classID whose
        // sub-class id is 0 or unknown under that class is returned.
        val validSubClassIds = subClassDao.getByClassID(classID).map { it.ID }.toSet()
        itemDao.getByWardrobeID(wardrobeID)
            .filter { item ->
                !item.trash &&
                !item.memory &&
                item.classID == classID &&
                !validSubClassIds.contains(item.subClassID)
            }
    }

    /** 根据排序类型获取物品
     * @param wardrobeID 衣柜ID
     * @param sortType 排序类型
     * @return DataResult<List<ItemModel>> 返回结果
     */
    suspend fun getItemsWithSort(wardrobeID: Long, sortType: String): DataResult<List<ItemModel>> = safeCall {
        itemDao.getItemsWithSort(wardrobeID, sortType)
    }

    /** 获取衣柜中的物品，并按穿着次数排序
     * @param wardrobeID 衣柜ID
     * @return DataResult<List<ItemModel>> 返回结果
     */
    suspend fun getItemsWithWearCount(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        // The sort is stable, so items with equal wear days keep the DAO's order.
        getActiveItemsWithResolvedWearStats(wardrobeID)
            .sortedByDescending { it.wearCount }
    }

    /** 获取衣柜中的物品，并按平均价格排序
     * @param wardrobeID 衣柜ID
     * @return DataResult<List<ItemModel>> 返回结果
     */
    suspend fun getItemsWithAvgPrice(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        getActiveItemsWithResolvedWearStats(wardrobeID)
            .sortedBy { it.avgPrice }
    }

    /** 获取衣柜中的物品，并按最近使用日期排序
     * @param wardrobeID 衣柜ID
     * @return DataResult<List<ItemModel>> 返回结果
     */
    suspend fun getItemsWithRecentUseDate(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        itemDao.getItemsWithRecentUseDate(wardrobeID)
            .map { it.toItemModel() }
    }

    /** 获取所有物品
     * @param wardrobeId 衣柜Id
     * @param sortType 排序方式
     * @return DataResult<List<ItemModel>> 返回结果
     */
    suspend fun getAllItems(wardrobeId: Long, sortType: String): DataResult<List<ItemModel>> = safeCall {
        itemDao.getItemsWithSort(wardrobeId, sortType)
    }
    

    override val dao: ItemDao get() = itemDao

    /**
     * 获取衣橱内未删除、未归档的物品，并填充解析后的穿着天数和日均价格
     */
    internal suspend fun getActiveItemsWithResolvedWearStats(wardrobeID: Long): List<ItemModel> {
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        val statsMap = itemWearStatsResolver.resolve(wardrobeID, items)
        items.forEach { item ->
            statsMap[item.ID]?.let { stats ->
                item.wearCount = stats.wearDays
                item.avgPrice = stats.avgPrice
            }
        }
        return items
    }

    /**
     * 解析单个物品用于排序的日均值。
     */
    internal fun ItemModel.resolveAvgPriceForSort(): Float? {
        return when {
            avgPrice > 0f -> avgPrice
            price > 0f && wearCount > 0 -> price / wearCount
            else -> null
        }
    }

    /**
     * 获取物品及其衣橱内的穿搭套数
     * @param wardrobeID 衣橱ID，用于限定只统计该衣橱内的物品/套装
     */
    suspend fun getItemsWithMatchCount(wardrobeID: Long): DataResult<List<ItemModel>> =
        safeCall {
            itemDao.getItemsWithMatchCount(wardrobeID).map { it.toItemModel() }
        }

    // ===== 搜索 =====

    /**
     * 搜索物品
     */
    suspend fun searchItems(keyword: String): DataResult<List<ItemModel>> = safeCall {
        itemDao.search(keyword)
    }

    /**
     * 搜索物品（指定衣橱）
     */
    suspend fun searchItemsInWardrobe(
        wardrobeID: Long,
        keyword: String,
        seasonMask: Int = 0
    ): DataResult<List<ItemModel>> = safeCall {
        itemDao.searchInWardrobe(wardrobeID, keyword, seasonMask)
    }

    // ===== 统计 =====

    /**
     * 根据分类获取物品数量
     */
    suspend fun getItemCountByClass(wardrobeID: Long, classID: Long): DataResult<Int> = safeCall {
        itemDao.getItemCountByClass(wardrobeID, classID)
    }

    /**
     * 根据小类获取物品数量
     */
    suspend fun getItemCountBySubClass(wardrobeID: Long, subClassID: Long): DataResult<Int> =
        safeCall {
            itemDao.getItemCountBySubClass(wardrobeID, subClassID)
        }

    /**
     * 根据品牌获取物品数量
     */
    suspend fun getItemCountByBrand(wardrobeID: Long, brand: Long): DataResult<Int> = safeCall {
        itemDao.getItemCountByBrand(wardrobeID, brand)
    }

    /**
     * 根据存放位置获取物品数量
     */
    suspend fun getItemCountByLocation(wardrobeID: Long, location: Long): DataResult<Int> =
        safeCall {
            itemDao.getItemCountByLocation(wardrobeID, location)
        }

    /**
     * 获取衣橱物品总花费
     */
    suspend fun getTotalCost(wardrobeID: Long): DataResult<Float> = safeCall {
        // A null total from the DAO becomes 0.
        itemDao.getTotalCost(wardrobeID) ?: 0f
    }

    /**
     * 将单品移入回收站，并联动处理该单品关联日历插画的 valid 状态。
     *
     * 事务保证原子性。
     */
    suspend fun moveToTrash(itemID: Long, trashTime: Long): DataResult<Unit> {
        // The item is read only to check that it exists and to get its wardrobe id; a missing id
        // returns without changes. The item's dates are read before the transaction, and covers on
        // those dates are rechecked after it.
        return safeCall {
            val item = itemDao.getById(itemID) ?: return@safeCall
            val affectedDates = collectItemCalendarDates(itemID)

            database.withTransaction {
                moveToTrashTransaction(itemID, trashTime)
            }

            cleanupInvalidCalendarCoversForDates(item.wardrobeID, affectedDates)
        }
    }

    /**
     * 将单品移入存档区，并联动处理该单品关联日历插画的 valid 状态。
     *
     * 事务保证原子性。
     */
    suspend fun moveToMemory(itemID: Long): DataResult<Unit> {
        // Follows the same order as moveToTrash: the existence check and dates come first, then
        // the transaction, then the cover check for the item's wardrobe.
        return safeCall {
            val item = itemDao.getById(itemID) ?: return@safeCall
            val affectedDates = collectItemCalendarDates(itemID)

            database.withTransaction {
                moveToMemoryLambda(itemID)
            }

            cleanupInvalidCalendarCoversForDates(item.wardrobeID, affectedDates)
        }
    }

    /**
     * 从回收站或存档区恢复单品，并联动处理该单品关联日历插画的 valid 状态。
     *
     * 事务保证原子性。
     */
    suspend fun restoreItem(itemID: Long): DataResult<Unit> {
        // Follows the same order as moveToTrash and moveToMemory, using the dates read before the
        // restore.
        return safeCall {
            val item = itemDao.getById(itemID) ?: return@safeCall
            val affectedDates = collectItemCalendarDates(itemID)

            database.withTransaction {
                restoreItemTransaction(itemID)
            }

            cleanupInvalidCalendarCoversForDates(item.wardrobeID, affectedDates)
        }
    }

    suspend fun getTrashItems(wardrobeID: Long): DataResult<List<ItemModel>> {
        return safeCall { itemDao.getTrashItems(wardrobeID) }
    }

    suspend fun getMemoryItems(wardrobeID: Long): DataResult<List<ItemModel>> {
        return safeCall { itemDao.getMemoryItems(wardrobeID) }
    }

    /**
     * Works with an explicit try/catch, so one failed item is logged and skipped instead of ending
     * the run. Returns the number of items deleted. Cancellation is rethrown.
     */
    suspend fun deleteExpiredTrashItems(retentionDays: Int = 30): DataResult<Int> {
        return try {
            // The Long factor keeps the arithmetic in 64 bits: 30 days gives 2,592,000,000 ms
            // subtracted from now.
            val cutoffTime = System.currentTimeMillis() - retentionDays * 24L * 60 * 60 * 1000
            val expiredItems = itemDao.getTrashItemsForAutoCleanup()
                .filter { item ->
                    val normalizedTrashTime = TimeUtils.ensureMilliseconds(item.trashTime)
                    // The lower bound of 1 skips items whose normalised trash time is 0 or
                    // negative. An item trashed exactly at the cutoff is kept.
                    normalizedTrashTime in 1 until cutoffTime
                }

            var deletedCount = 0
            expiredItems.forEach { item ->
                when (val result = deleteItemPermanently(context, item)) {
                    is DataResult.Success -> deletedCount++
                    is DataResult.Error -> Logger.e(
                        "ItemRepository",
                        "自动清理回收站单品失败: itemId=${item.id}",
                        result.exception
                    )
                    // A Loading result is neither counted nor logged.
                    DataResult.Loading -> Unit
                }
            }
            DataResult.Success(deletedCount)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    /**
     * Gathers the main image, when it is not blank, plus every name in remarkImgs and
     * extraImgNames, with duplicates removed.
     */
    private fun collectItemImageNames(item: ItemModel): List<String> {
        return buildList {
            item.imgName?.takeIf { it.isNotBlank() }?.let(::add)
            addAll(parseImageNames(item.remarkImgs))
            addAll(parseImageNames(item.extraImgNames))
        }.distinct()
    }

    /**
     * A match has only a main image and remark images. These are the names deleteMatchPermanently
     * hands back for deletion.
     */
    private fun collectMatchImageNames(match: MatchItemModel): List<String> {
        return buildList {
            match.imgName?.takeIf { it.isNotBlank() }?.let(::add)
            addAll(parseImageNames(match.remarkImgs))
        }.distinct()
    }

    /**
     * Splits on commas and trims: "a, ,b" gives [a, b], and null gives an empty list.
     */
    private fun parseImageNames(rawValue: String?): List<String> {
        return rawValue
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            .orEmpty()
    }

    /**
     * Entries that do not parse are dropped and repeats are removed, keeping the first: "3, x,3,5"
     * gives [3, 5].
     */
    internal fun parseLongIds(rawValue: String?): List<Long> {
        return rawValue
            ?.split(",")
            ?.mapNotNull { it.trim().toLongOrNull() }
            ?.distinct()
            .orEmpty()
    }

    /**
     * Keeps only ids that parse and are above zero, so "3,abc,-1,0" gives {3} and null gives an
     * empty set.
     */
    internal fun parseItemColorIds(rawValue: String?): Set<Long> {
        return rawValue
            ?.split(",")
            ?.mapNotNull { it.trim().toLongOrNull()?.takeIf { colorId -> colorId > 0 } }
            ?.toSet()
            .orEmpty()
    }

    /**
     * Turns an Error result from another repository into a thrown exception. Inside
     * withTransaction the throw makes Room roll back the whole transaction, and safeCall then sees
     * the failure.
     */
    private fun throwOnRepositoryError(result: DataResult<*>) {
        if (result is DataResult.Error) {
            throw result.exception
        }
    }

    internal suspend fun detachItemFromMarkMatch(match: MatchItemModel, itemId: Long) {
        // Removes every occurrence of the item id. An empty remainder is stored as null instead of
        // an empty string.
        val remainingIds = parseLongIds(match.relatedItemIDs).filterNot { it == itemId }
        matchItemDao.update(
            match.copy(relatedItemIDs = remainingIds.joinToString(",").ifEmpty { null })
        )
    }

    /**
     * Removes the ITEM stickers for this item from the serialized layout. relatedItemIDs is set to
     * the list the caller computed, not re-parsed here. Returns the saved model.
     */
    internal suspend fun detachItemFromPinMatch(
        match: MatchItemModel,
        itemId: Long,
        remainingIds: List<Long>
    ): MatchItemModel {
        val remainingStickers = StickerDataSerializer.deserializeStickers(match.itemsInfo)
            .filterNot { it.type == StickerType.ITEM && it.itemID == itemId }
        val updatedMatch = match.copy(
            itemsInfo = StickerDataSerializer.serializeStickers(remainingStickers),
            relatedItemIDs = remainingIds.joinToString(",").ifEmpty { null }
        )
        matchItemDao.update(updatedMatch)
        return updatedMatch
    }

    /**
     * Returns without changes when the renderer gives back null. Any failure other than
     * cancellation is logged and swallowed, so one bad cover does not stop the caller's other
     * work. The renderer looks up each item's current image through itemDao.
     */
    internal suspend fun regeneratePinMatchCover(match: MatchItemModel) {
        try {
            val oldCoverImageName = match.imgName
            val generatedCoverImageName = PinMatchCoverRenderer.regenerateCoverImage(
                context = context,
                match = match,
                resolveItemImageName = { itemId -> itemDao.getById(itemId)?.imgName }
            ) ?: return
            matchItemDao.update(match.copy(imgName = generatedCoverImageName))
            // The previous cover is removed only once the match points at the new one.
            if (
                !oldCoverImageName.isNullOrBlank() &&
                oldCoverImageName != generatedCoverImageName
            ) {
                ImageStorageUtils.deleteImageWithName(context, oldCoverImageName)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e("ItemRepository", "重生成拼图封面失败: matchId=${match.ID}", e)
        }
    }

    /**
     * Removes the match id from every related item's match list, deletes wear logs tied to the
     * match directly or by relatedMatchID, removes it from inspirations and deletes its row. Image
     * files are not deleted here. Their names are returned for the caller to delete once the
     * transaction has finished.
     */
    internal suspend fun deleteMatchPermanently(match: MatchItemModel): List<String> {
        parseLongIds(match.relatedItemIDs)
            .forEach { itemId ->
                val currentItem = itemDao.getById(itemId) ?: return@forEach
                // Items that no longer exist are skipped. When the item's list ends up empty, it
                // is stored as null.
                val updatedRelatedMatchIds = parseLongIds(currentItem.match)
                    .filterNot { it == match.ID }
                    .joinToString(",")
                    .ifEmpty { null }
                itemDao.update(
                    copyItemForUpdate(currentItem).apply {
                        this.match = updatedRelatedMatchIds
                    }
                )
            }
        wearLogDao.deleteByMatchID(match.ID)
        wearLogDao.deleteByRelatedMatchID(match.ID.toString())
        // A failed inspiration update throws and rolls back the enclosing transaction.
        throwOnRepositoryError(
            inspirationRepository.removeMatchIdsFromInspirations(match.wardrobeID, listOf(match.ID))
        )
        matchItemDao.delete(match)
        return collectMatchImageNames(match)
    }

    suspend fun updateGlobalOrder(itemID: Long, order: Long): DataResult<Unit> = safeCall {
        itemDao.updateGlobalOrder(itemID, order)
    }

    suspend fun moveToWardrobe(itemID: Long, newWardrobeID: Long): DataResult<Unit> = safeCall {
        database.withTransaction { moveToWardrobeTransaction(itemID, newWardrobeID) }
    }

    suspend fun moveItemsToCategory(
        itemIds: Collection<Long>,
        classId: Long,
        subClassId: Long?,
    ): DataResult<Int> = safeCall {
        moveItemsToCategoryLambda(itemIds, classId, subClassId)
    }

    suspend fun moveItemsToWardrobe(
        itemIds: Collection<Long>,
        targetWardrobeId: Long,
    ): DataResult<Int> =
        try {
            // An empty id list succeeds with 0 and touches no database rows.
            if (itemIds.isEmpty()) DataResult.Success(0)
            else {
                val items = loadExistingItems(itemIds)
                if (items.isEmpty()) throw IllegalArgumentException("未找到要移动的单品")
                // Any item already in the target wardrobe makes the whole call fail before any
                // write.
                items.forEach { item ->
                    if (item.wardrobeID == targetWardrobeId) throw IllegalArgumentException("请选择其他衣橱")
                }
                // One cache serves the whole batch, so each source class, brand, colour or tag
                // maps to a single target row even when many items share it.
                val mappingCache = TargetWardrobeMappingCache(targetWardrobeId)
                val affectedSourceDates = linkedSetOf<Pair<Long, String>>()
                val pendingPinMatchRegenerationIds = linkedSetOf<Long>()
                val imagesToDelete = mutableListOf<String>()
                database.withTransaction {
                    moveItemsToWardrobeBody(
                        items = items,
                        affectedSourceDates = affectedSourceDates,
                        pendingPinMatchRegenerationIds = pendingPinMatchRegenerationIds,
                        relatedMatchImageNamesToDelete = imagesToDelete,
                        targetWardrobeId = targetWardrobeId,
                        locationMappingCache = mutableMapOf(),
                        mappingCache = mappingCache,
                    )
                }
                // The collected pin-match ids and image names are handled only after the commit,
                // under NonCancellable, so a cancelled caller does not stop this work part way
                // through.
                withContext(NonCancellable) { regenerateAndDeleteImagesLambda(pendingPinMatchRegenerationIds, imagesToDelete) }
                // Counts the items that were found, not the ids that were requested.
                DataResult.Success(items.size)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DataResult.Error(e)
        }

    suspend fun copyItemsToWardrobe(
        itemIds: Collection<Long>,
        targetWardrobeId: Long,
    ): DataResult<Int> {
        if (itemIds.isEmpty()) return DataResult.Success(0)
        // Records every image file copied for the new items. Copied files are not covered by a
        // rollback, so both catch blocks delete them.
        val createdImages = mutableListOf<String>()
        return try {
            val items = loadExistingItems(itemIds)
            if (items.isEmpty()) throw IllegalArgumentException("未找到要复制的单品")
            items.forEach { item ->
                if (item.wardrobeID == targetWardrobeId) throw IllegalArgumentException("请选择其他衣橱")
            }
            val mappingCache = TargetWardrobeMappingCache(targetWardrobeId)
            database.withTransaction {
                copyItemsToWardrobeTransaction(
                    items = items,
                    createdImages = createdImages,
                    targetWardrobeId = targetWardrobeId,
                    mappingCache = mappingCache,
                )
            }
            DataResult.Success(items.size)
        } catch (e: CancellationException) {
            // The copied files are deleted before cancellation is passed on, inside
            // NonCancellable.
            cleanupCopiedImages(createdImages)
            throw e
        } catch (e: Exception) {
            cleanupCopiedImages(createdImages)
            DataResult.Error(e)
        }
    }

    /** Copies each item with its wear logs and long-wear periods; categories and options are mapped into the target. */
    private suspend fun copyItemsToWardrobeTransaction(
        items: List<ItemModel>,
        createdImages: MutableList<String>,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache,
    ) {
        // Keyed by source wardrobe and source location, and shared by all items in the batch, so
        // each location path is mapped once.
        val locationCache = mutableMapOf<Pair<Long, Long>, Long>()
        items.forEach { source ->
            val copy = buildCopiedItem(source, targetWardrobeId, createdImages).apply {
                location = locationPathMapper.mapLocation(source.wardrobeID, source.location, targetWardrobeId, locationCache)
                classID = mapClassId(source.classID, targetWardrobeId, mappingCache)
                subClassID = mapSubClassId(source.subClassID, targetWardrobeId, mappingCache)
                brand = mapBrandId(source.brand, targetWardrobeId, mappingCache)
                color = mapColorIds(source.color, targetWardrobeId, mappingCache)
                tags = mapTypedValueIds(source.tags, targetWardrobeId, mappingCache, 0)
                size = mapTypedValueIds(source.size, targetWardrobeId, mappingCache, 1)
            }
            // Called for one item at a time, so each copy is ordered one below the minimum at that
            // moment. Its wardrobe id and createDate are already set, so only the order and the
            // purchase date change.
            prepareItemsForInsert(listOf(copy))
            val newItemId = itemDao.insert(copy)
            // Only plain logs with a date are copied. A log tied to a match is left behind,
            // because the copy has no match links. The date!! below relies on this filter.
            wearLogDao.getAllByItemID(source.ID).filter { it.relatedMatchID.isNullOrBlank() && !it.date.isNullOrBlank() }
                .forEach { log ->
                    val sortIndex = nextCalendarSortIndex(targetWardrobeId, log.date!!)
                    wearLogDao.insert(buildCopiedWearLog(log, newItemId, targetWardrobeId, sortIndex, createdImages))
                }
            itemLongWearPeriodDao.getByItemID(source.ID).forEach { period ->
                itemLongWearPeriodDao.insert(buildCopiedLongWearPeriod(period, newItemId, targetWardrobeId))
            }
        }
    }

    private suspend fun cleanupCopiedImages(imageNames: Collection<String>) {
        // Runs under NonCancellable so the files are removed even when the surrounding coroutine
        // is being cancelled.
        withContext(NonCancellable) { deleteImageFiles(imageNames) }
    }

    suspend fun deleteTrashItems(wardrobeID: Long): DataResult<Unit> = safeCall {
        val items = itemDao.getTrashItems(wardrobeID)
        // Items are deleted one by one, and the first failure throws and ends the loop. Items
        // deleted before it stay deleted, since each ran its own transaction.
        items.forEach { throwOnRepositoryError(deleteItemPermanently(context, it)) }
    }

    /**
     * 智能排序：从未穿过的排前面（按入库时间），穿过的按最近穿衣时间降序。
     */
    suspend fun getSmartSortedItems(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        val items = getActiveItemsWithResolvedWearStats(wardrobeID)
        // The recent-use stats are keyed by item id. Items without stats count as never worn in
        // the comparator.
        val stats = itemDao.getItemsWithRecentUseDate(wardrobeID).associateBy { it.id }
        items.sortedWith(recentStatsComparator(stats))
    }

    /**
     * 今日推荐：符合当前目标季节 + 穿着次数最少的前 N 件。
     */
    suspend fun getRecommendedItems(
        wardrobeID: Long,
        seasonMask: Long,
        maxCount: Int = 10
    ): DataResult<List<ItemModel>> = safeCall {
        val seasonItems = itemDao.getItemsBySeason(wardrobeID, seasonMask)
        // Wear days are taken from the active items only. A season item missing from this map,
        // such as a trashed one, counts as 0 wears.
        val allItems = getActiveItemsWithResolvedWearStats(wardrobeID).associateBy { it.ID }

        seasonItems
            .map { item -> item to (allItems[item.ID]?.wearCount ?: 0) }
            .sortedBy { it.second }
            .take(maxCount)
            .map { it.first }
    }

    suspend fun updateItemsGlobalOrder(items: List<ItemModel>): DataResult<Unit> = safeCall {
        // Rewrites the order as 0, 1, 2, … in list order, one update per item.
        items.forEachIndexed { index, item -> itemDao.updateGlobalOrder(item.ID, index.toLong()) }
    }

    /**
     * 获取衣橱中已用的尺码（去重），结合尺码类型与尺码选项解析后返回。
     */
    suspend fun getAvailableSizesByType(wardrobeID: Long): DataResult<Map<String, List<Pair<Long, String>>>> = safeCall {
        // Tag types of kind 1 are the size types. Types and options with blank names are dropped
        // before the sizes are resolved.
        val tagTypes = tagTypeDao.getByWardrobeAndType(wardrobeID, 1)
        val sizeTypes = tagTypes
            .mapNotNull { type -> type.name?.trim()?.takeIf(String::isNotEmpty)?.let { SizeDisplayType(type.ID, it) } }
        val sizeOptions = tagTypes.flatMap { type ->
            tagDao.getByTypeAndWardrobe(type.ID, wardrobeID)
                .mapNotNull { tag -> tag.name?.trim()?.takeIf(String::isNotEmpty)?.let { SizeDisplayOption(tag.ID, type.ID, it) } }
        }
        SizeDisplayMetadataResolver.resolveAvailableSizesByType(
            itemDao.getDistinctSizes(wardrobeID),
            sizeTypes,
            sizeOptions
        )
    }

    suspend fun getItemsWithInvalidWardrobeID(): DataResult<List<ItemModel>> = safeCall {
        itemDao.getItemsWithInvalidWardrobeID()
    }

    /**
     * 修复没有关联到有效衣柜的孤儿单品
     * @param newWardrobeID 要设置的衣柜ID
     * @return 修复的单品数量
     */
    suspend fun fixInvalidWardrobeID(newWardrobeID: Long): DataResult<Int> =
        safeCall { itemDao.fixInvalidWardrobeID(newWardrobeID) }

    // ==================== 【关联搭配】相关方法 ====================

    /**
     * 添加单品关联搭配
     * @param itemID 单品ID
     * @param matchID 要关联的搭配ID
     * @return 是否成功
     */
    suspend fun addRelatedMatch(itemID: Long, matchID: Long): Boolean {
        // Adding a match id already present returns true without writing. Any failure is logged
        // and reported as false.
        return try {
            // 获取单品
            val itemResult = getItemById(itemID)
            if (itemResult !is DataResult.Success || itemResult.data == null) {
                Logger.w("ItemRepo", "单品不存在: $itemID")
                return false
            }

            val item = itemResult.data

            // 解析现有的关联搭配ID
            val existingMatches = item.match?.let {
                // Splits on commas, trims each id and drops empty parts. The ids are compared as
                // strings.
                it.split(",").map { id -> id.trim() }.filter { id -> id.isNotEmpty() }
            } ?: emptyList()

            // 检查是否已存在
            val matchIDString = matchID.toString()
            if (matchIDString in existingMatches) {
                return true // 已存在，无需添加
            }

            // 添加新的关联
            val updatedMatches = existingMatches + matchIDString
            // The new id is appended at the end, so "4,9" plus 12 becomes "4,9,12".
            val newMatchString = updatedMatches.joinToString(",")

            // 更新数据库
            val updatedItem = copyItemForUpdate(item).apply { match = newMatchString }
            val updateResult = updateItem(updatedItem)

            if (updateResult is DataResult.Success) {
                true
            } else {
                Logger.e("ItemRepo", "更新单品关联搭配失败: itemID=$itemID")
                false
            }
        } catch (e: Exception) {
            Logger.e("ItemRepo", "添加关联搭配失败: itemID=$itemID, matchID=$matchID", e)
            false
        }
    }

    /**
     * 移除单品关联搭配
     * @param itemID 单品ID
     * @param matchID 要移除的搭配ID
     * @return 是否成功
     */
    suspend fun removeRelatedMatch(itemID: Long, matchID: Long): Boolean {
        return try {
            // 获取单品
            val itemResult = getItemById(itemID)
            if (itemResult !is DataResult.Success || itemResult.data == null) {
                Logger.w("ItemRepo", "单品不存在: $itemID")
                return false
            }

            val item = itemResult.data

            // 解析现有的关联搭配ID
            val existingMatches = item.match?.let {
                it.split(",").map { id -> id.trim() }.filter { id -> id.isNotEmpty() }
            } ?: emptyList()

            // 检查是否存在
            val matchIDString = matchID.toString()
            if (matchIDString !in existingMatches) {
                // An id that is not present is treated as success and nothing is written.
                return true // 不存在，无需移除
            }

            // 移除关联
            val updatedMatches = existingMatches.filter { it != matchIDString }
            // When the last id is removed, the column is stored as null instead of an empty
            // string.
            val newMatchString = if (updatedMatches.isEmpty()) null else updatedMatches.joinToString(",")

            // 更新数据库
            val updatedItem = copyItemForUpdate(item).apply { match = newMatchString }
            val updateResult = updateItem(updatedItem)

            if (updateResult is DataResult.Success) {
                true
            } else {
                Logger.e("ItemRepo", "更新单品关联搭配失败: itemID=$itemID")
                false
            }
        } catch (e: Exception) {
            Logger.e("ItemRepo", "移除关联搭配失败: itemID=$itemID, matchID=$matchID", e)
            false
        }
    }

    /**
     * 批量更新单品的关联搭配
     * @param itemUpdates 单品ID到新的关联搭配字符串的映射
     * @return 是否成功
     */
    suspend fun updateRelatedMatches(itemUpdates: Map<Long, String?>): Boolean {
        // Ids with no row are logged and skipped. When none remain, the call returns true without
        // writing.
        return try {
            val itemsToUpdate = mutableListOf<ItemModel>()

            // 收集所有需要更新的单品
            for ((itemID, newMatchString) in itemUpdates) {
                val itemResult = getItemById(itemID)
                if (itemResult is DataResult.Success && itemResult.data != null) {
                    // The given string replaces the item's whole match list. Null clears it.
                    val updatedItem = copyItemForUpdate(itemResult.data).apply { match = newMatchString }
                    itemsToUpdate.add(updatedItem)
                } else {
                    Logger.w("ItemRepo", "跳过不存在的单品: $itemID")
                }
            }

            if (itemsToUpdate.isEmpty()) {
                Logger.w("ItemRepo", "没有需要更新的单品")
                return true
            }

            // 批量更新
            val updateResult = updateItems(itemsToUpdate)

            if (updateResult is DataResult.Success) {
                true
            } else {
                Logger.e("ItemRepo", "批量更新单品关联搭配失败")
                false
            }
        } catch (e: Exception) {
            Logger.e("ItemRepo", "批量更新关联搭配失败", e)
            false
        }
    }

    /**
     * 获取单品关联出现的所有套装 ID
     */
    suspend fun getRelatedMatchIDs(itemID: Long): List<Long> {
        return try {
            // A failed lookup or a missing item gives an empty list, and so does a null match
            // column.
            val item = (getItemById(itemID) as? DataResult.Success)?.data ?: return emptyList()
            val matchStr = item.match ?: return emptyList()
            
            // 格式为 "ID1, ID2, ..."
            matchStr.split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .mapNotNull { it.toLongOrNull() }
        } catch (e: Exception) {
            Logger.e("ItemRepo", "获取单品关联搭配失败: itemID=$itemID", e)
            emptyList()
        }
    }

    /**
     * 清理单品的关联搭配
     */
    suspend fun clearRelatedMatches(itemID: Long): Boolean {
        return try {
            // Returns false when the item cannot be read. Otherwise the result follows the update.
            val item = (getItemById(itemID) as? DataResult.Success)?.data ?: return false
            val updated = copyItemForUpdate(item)
            updated.match = null
            updateItem(updated) is DataResult.Success
        } catch (e: Exception) {
            Logger.e("ItemRepo", "清理单品关联搭配失败: itemID=$itemID", e)
            false
        }
    }

    /**
     * 获取单品关联的搭配列表
     */
    suspend fun getRelatedMatches(itemID: Long, wardrobeID: Long = -1): DataResult<List<MatchItemModel>> {
        return safeCall {
            val currentWardrobeID = wardrobeManagerProvider.get().currentWardrobeID
            // A wardrobe id of zero or less falls back to the current wardrobe. The item id is
            // passed to the DAO as a string.
            val targetWardrobeID = if (wardrobeID > 0) wardrobeID else currentWardrobeID
            matchItemDao.getByRelatedItem(targetWardrobeID, itemID.toString())
        }
    }
    /**
     * 获取单品关联的搭配数量
     */
    suspend fun getRelatedMatchCount(itemID: Long, wardrobeID: Long = -1): DataResult<Int> {
        return safeCall {
            val currentWardrobeID = wardrobeManagerProvider.get().currentWardrobeID
            val targetWardrobeID = if (wardrobeID > 0) wardrobeID else currentWardrobeID
            matchItemDao.getAllByRelatedItem(targetWardrobeID, itemID.toString()).size
        }
    }

    /**
     * Deduplicates while keeping the first order, then runs one query per id, silently leaving out
     * ids that have no row.
     */
    internal suspend fun loadExistingItems(itemIds: Collection<Long>): List<ItemModel> {
        return itemIds
            .distinct()
            .mapNotNull { itemDao.getById(it) }
    }

    internal fun copyItemForUpdate(source: ItemModel): ItemModel {
        // copy() on a data class carries only primary-constructor properties, so the other fields
        // are copied by hand. colorHexs goes into a new list so the two models do not share one
        // list.
        return source.copy().apply {
            ID = source.ID
            userID = source.userID
            createDate = source.createDate
            name = source.name
            wardrobeID = source.wardrobeID
            wearCount = source.wearCount
            avgPrice = source.avgPrice
            relatedMatchCount = source.relatedMatchCount
            className = source.className
            subclassName = source.subclassName
            brandName = source.brandName
            locationName = source.locationName
            recent = source.recent
            colorHexs = source.colorHexs?.toList()
        }
    }

    internal fun copyWearLogForUpdate(source: WearLogModel): WearLogModel {
        // Carries over the fields that copy() leaves out, as copyItemForUpdate does for items.
        return source.copy().apply {
            ID = source.ID
            userID = source.userID
            createDate = source.createDate
            name = source.name
            wardrobeID = source.wardrobeID
        }
    }

    private fun buildCopiedLongWearPeriod(
        source: ItemLongWearPeriodModel,
        newItemId: Long,
        targetWardrobeId: Long
    ): ItemLongWearPeriodModel {
        // The ID is reset to 0 for the insert. The period is pointed at the new item and the
        // target wardrobe.
        return source.copy(itemID = newItemId).apply {
            ID = 0L
            userID = source.userID
            createDate = source.createDate
            name = source.name
            wardrobeID = targetWardrobeId
        }
    }

    internal suspend fun collectRelevantCalendarCovers(
        sourceWardrobeId: Long,
        ownLogs: List<WearLogModel>
    ): Map<String, CalendarCoverModel> {
        // An empty list returns an empty map without any queries.
        if (ownLogs.isEmpty()) return emptyMap()
        val result = LinkedHashMap<String, CalendarCoverModel>()
        // Keyed by date, with at most one cover per date. Logs with no date are skipped.
        ownLogs.forEach { log ->
            val dateStr = log.date ?: return@forEach
            val cover = calendarCoverDao.getByWardrobeAndDate(sourceWardrobeId, dateStr)
            // 只保留指向该穿着记录的封面
            if (cover != null && cover.wearLogID == log.ID) {
                result[dateStr] = cover
            }
        }
        return result
    }

    // Detaches the item from every match referencing it, collecting the dates, pin matches
    // and image names the caller has to process afterwards.
    internal suspend fun detachItemFromSourceMatches(
        item: ItemModel,
        affectedSourceDates: MutableSet<Pair<Long, String>>,
        pendingPinMatchRegenerationIds: MutableSet<Long>,
        relatedMatchImageNamesToDelete: MutableList<String>
    ) {
        // The match search uses the item's own wardrobe and its id as a string.
        val relatedMatches = matchItemDao.getAllByRelatedItem(item.wardrobeID, item.id.toString())
        for (match in relatedMatches) {
            var shouldCleanupOrphanedRows = false
            val remainingIds = parseLongIds(match.relatedItemIDs).filter { candidateID -> candidateID != item.id }

            // A match whose type is not 0 only loses the item id. A pin match (type 0) keeps going
            // and has its cover regenerated while more than one other item remains. Otherwise it
            // is deleted. Example: removing 5 from a pin match of [5, 7] leaves one item, so the
            // match is deleted.
            if (match.type != 0) {
                detachItemFromMarkMatch(match, item.id)
                shouldCleanupOrphanedRows = true
            } else if (remainingIds.size > 1) {
                detachItemFromPinMatch(match, item.id, remainingIds)
                pendingPinMatchRegenerationIds.add(match.ID)
                shouldCleanupOrphanedRows = true
            } else {
                // Too few items remain, so the match is removed entirely.
                val linkedDates = (
                    wearLogDao.getAllByMatchID(match.ID).mapNotNull { log -> log.date } +
                    wearLogDao.getAllByRelatedMatchID(match.ID.toString()).mapNotNull { log -> log.date }
                ).distinct()
                linkedDates.forEach { date ->
                    affectedSourceDates.add(Pair(match.wardrobeID, date))
                }
                // A deleted match is taken off the regeneration set in case an earlier step added
                // it.
                pendingPinMatchRegenerationIds.remove(match.ID)
                relatedMatchImageNamesToDelete += deleteMatchPermanently(match)
            }

            if (shouldCleanupOrphanedRows) {
                // Logs for this item on the match's dates are removed only for matches that
                // survive. A deleted match already had its logs cleared in deleteMatchPermanently.
                val dates = wearLogDao.getDatesByMatchID(match.ID)
                if (dates.isNotEmpty()) {
                    wearLogDao.deleteMatchRelatedItemLogs(dates, listOf(item.id), match.ID.toString())
                }
            }
        }

        // Inspirations are updated once per item, after all matches. An error throws and rolls
        // back the transaction.
        throwOnRepositoryError(
            inspirationRepository.removeItemIdsFromInspirations(
                wardrobeID = item.wardrobeID,
                itemIds = listOf(item.id)
            )
        )
    }

    // Maps a class id onto the matching class of the target wardrobe, creating it there if missing.
    internal suspend fun mapClassId(
        sourceClassId: Long,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache
    ): Long {
        // Lookup order: the id cache, then the key cache, then a system or name match among the
        // target's classes, and only then a new row. An id of zero or less, a missing class, or a
        // class with neither a name nor a system key maps to 0.
        if (sourceClassId <= 0L) return 0L
        mappingCache.classIdMap[sourceClassId]?.let { return it }

        val sourceClass = classDao.getById(sourceClassId) ?: return 0L
        val name = sourceClass.name?.trim().orEmpty()
        if (name.isBlank() && sourceClass.systemKey.isNullOrBlank()) return 0L
        // A name such as " Tops " with no system key becomes "name:tops", so names that differ
        // only in case or spacing share a target class.
        val key = systemOrNameKey(sourceClass.systemKey, name)

        mappingCache.classKeyMap[key]?.let { mapped ->
            mappingCache.classIdMap[sourceClassId] = mapped
            return mapped
        }

        val targetMatch = findSystemOrNameMatch(sourceClass, classDao.getByWardrobeID(targetWardrobeId))
        if (targetMatch != null) {
            mappingCache.classIdMap[sourceClassId] = targetMatch.ID
            mappingCache.classKeyMap[key] = targetMatch.ID
            return targetMatch.ID
        }

        // New classes are appended after the highest index of the target wardrobe.
        val maxIndex = classDao.getMaxIndex(targetWardrobeId)
        // A wardrobe with no classes gets index 0; otherwise the new class goes one past the
        // highest index.
        val newClass = ClassModel((maxIndex ?: -1L) + 1L, sourceClass.systemKey).apply {
            wardrobeID = targetWardrobeId
            userID = sourceClass.userID
            createDate = TimeUtils.getCurrentTimestampMillis()
            this.name = sourceClass.name
        }
        val createdId = classDao.insert(newClass)
        mappingCache.classIdMap[sourceClassId] = createdId
        mappingCache.classKeyMap[key] = createdId
        return createdId
    }

    // Maps a sub-class id onto the matching sub-class under the mapped target class, creating it if missing.
    internal suspend fun mapSubClassId(
        sourceSubClassId: Long,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache
    ): Long {
        if (sourceSubClassId <= 0L) return 0L
        mappingCache.subClassIdMap[sourceSubClassId]?.let { return it }

        val sourceSubClass = subClassDao.getById(sourceSubClassId) ?: return 0L
        val name = sourceSubClass.name?.trim().orEmpty()
        if (name.isBlank() && sourceSubClass.systemKey.isNullOrBlank()) return 0L

        // The parent class is mapped first and may be created by this call. When the parent maps
        // to 0, the sub-class does too.
        val targetClassId = mapClassId(sourceSubClass.classID, targetWardrobeId, mappingCache)
        if (targetClassId <= 0L) return 0L
        val key = systemOrNameKey(sourceSubClass.systemKey, name)
        // Sub-class keys are scoped to the mapped target class.
        val compositeKey = "$targetClassId:$key"
        mappingCache.subClassKeyMap[compositeKey]?.let { mapped ->
            mappingCache.subClassIdMap[sourceSubClassId] = mapped
            return mapped
        }

        val targetSubClasses = subClassDao.getByClassID(targetClassId)
        val targetMatch = findSystemOrNameMatch(sourceSubClass, targetSubClasses)
        if (targetMatch != null) {
            mappingCache.subClassIdMap[sourceSubClassId] = targetMatch.ID
            mappingCache.subClassKeyMap[compositeKey] = targetMatch.ID
            return targetMatch.ID
        }

        // New sub-classes are appended after the highest index of the target class.
        val maxIndex = subClassDao.getMaxIndexByClass(targetClassId)
        // The first sub-class under a class gets index 0.
        val newSubClass = SubClassModel(targetClassId, (maxIndex ?: -1L) + 1L, sourceSubClass.systemKey).apply {
            wardrobeID = targetWardrobeId
            userID = sourceSubClass.userID
            createDate = TimeUtils.getCurrentTimestampMillis()
            this.name = sourceSubClass.name
        }
        val createdId = subClassDao.insert(newSubClass)
        mappingCache.subClassIdMap[sourceSubClassId] = createdId
        mappingCache.subClassKeyMap[compositeKey] = createdId
        return createdId
    }

  internal suspend fun mapBrandId(
    sourceBrandId: Long,
    targetWardrobeId: Long,
    mappingCache: TargetWardrobeMappingCache,
  ): Long {
    // Follows the same order as mapClassId: id cache, key cache, a system or name match in the
    // target, and otherwise a new brand that keeps the source's pinyin.
    if (sourceBrandId <= 0L) return 0L
    mappingCache.brandIdMap[sourceBrandId]?.let { return it }

    val sourceBrand = itemBrandDao.getById(sourceBrandId) ?: return 0L
    val name = sourceBrand.name?.trim() ?: ""
    if (name.isBlank() && sourceBrand.systemKey.isNullOrBlank()) return 0L
    val key = systemOrNameKey(sourceBrand.systemKey, name)
    mappingCache.brandKeyMap[key]?.let { id ->
      mappingCache.brandIdMap[sourceBrandId] = id
      return id
    }

    val existing = findSystemOrNameMatch(sourceBrand, itemBrandDao.getByWardrobeID(targetWardrobeId))
    // The brand index is read only when a new row must be created.
    val id =
      existing?.ID ?: itemBrandDao.insert(
        ItemBrandModel(
          sourceBrand.pinyin,
          (itemBrandDao.getMaxIndex(targetWardrobeId) ?: -1L) + 1L,
          sourceBrand.systemKey,
        ).apply {
          wardrobeID = targetWardrobeId
          userID = sourceBrand.userID
          createDate = TimeUtils.getCurrentTimestampMillis()
          this.name = sourceBrand.name
        },
      )
    mappingCache.brandIdMap[sourceBrandId] = id
    mappingCache.brandKeyMap[key] = id
    return id
  }

  internal suspend fun mapColorIds(
    rawValue: String?,
    targetWardrobeId: Long,
    mappingCache: TargetWardrobeMappingCache,
  ): String? {
    if (rawValue.isNullOrBlank()) return null
    // Ids that do not parse or are not above zero are dropped: "4,0,x,4" gives [4, 4].
    val sourceIds =
      rawValue
        .split(",")
        .mapNotNull { it.trim().toLongOrNull()?.takeIf { value -> value > 0L } }
    val mappedIds =
      sourceIds
        .mapNotNull { sourceId ->
          mappingCache.colorIdMap[sourceId] ?: run {
            val sourceColor = colorDao.getById(sourceId) ?: return@run null
            mapColorId(sourceColor, targetWardrobeId, mappingCache).also {
              mappingCache.colorIdMap[sourceId] = it
            }
          }
        }.distinct()
    // Returns null when nothing maps, instead of an empty string.
    return mappedIds.joinToString(",").takeIf { it.isNotEmpty() }
  }

  private suspend fun mapColorId(
    sourceColor: ColorModel,
    targetWardrobeId: Long,
    mappingCache: TargetWardrobeMappingCache,
  ): Long {
    // Colors are matched by system key first, then by hex value, then by name.
    val cacheKey =
      when {
        // Hex values are trimmed and upper-cased, and names are trimmed and lower-cased, so "
        // #ff0000" and "#FF0000" share a cache key.
        !sourceColor.systemKey.isNullOrBlank() -> "system:${sourceColor.systemKey}"
        !sourceColor.hex.isNullOrBlank() -> "hex:${sourceColor.hex!!.trim().uppercase()}"
        !sourceColor.name.isNullOrBlank() -> "name:${sourceColor.name!!.trim().lowercase()}"
        else -> return 0L
      }
    mappingCache.colorKeyMap[cacheKey]?.let { return it }
    val existingColors = colorDao.getByWardrobeID(targetWardrobeId)
    val existing =
      when {
        !sourceColor.systemKey.isNullOrBlank() ->
          findSystemOrNameMatch(sourceColor, existingColors)

        !sourceColor.hex.isNullOrBlank() ->
          colorDao.getByHex(sourceColor.hex!!.trim(), targetWardrobeId)

        else ->
          existingColors.firstOrNull {
            it.name.equals(sourceColor.name, ignoreCase = true)
          }
      }
    // An existing target colour is cached under this key, so the next colour with the same key
    // does not query again.
    if (existing != null) return existing.ID.also { mappingCache.colorKeyMap[cacheKey] = it }
    val created =
      ColorModel(sourceColor.hex, (colorDao.getMaxIndex(targetWardrobeId) ?: -1L) + 1L, sourceColor.systemKey).apply {
        wardrobeID = targetWardrobeId
        userID = sourceColor.userID
        createDate = TimeUtils.getCurrentTimestampMillis()
        name = sourceColor.name
      }
    val id = colorDao.insert(created)
    return id.also { mappingCache.colorKeyMap[cacheKey] = it }
  }

    // Maps "typeId-tagId" values onto the tag types and tags of the target wardrobe.
    internal suspend fun mapTypedValueIds(
        rawValue: String?,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache,
        defaultType: Int,
    ): String? {
        val sourceTags = TypedValueParser.parse(rawValue)
        if (sourceTags.isEmpty()) return null
        // An entry whose tag no longer exists is dropped. The type comes from the entry when it
        // has a positive type id, otherwise from the tag's own type.
        val mappedTags = sourceTags.mapNotNull { entry ->
            val sourceTag = tagDao.getById(entry.valueId) ?: return@mapNotNull null
            val sourceTagType = when {
                entry.typeId != null && entry.typeId > 0L -> tagTypeDao.getById(entry.typeId)
                sourceTag.typeID > 0L -> tagTypeDao.getById(sourceTag.typeID)
                else -> null
            }
            val mappedTypeId = mapTagTypeId(sourceTagType, targetWardrobeId, mappingCache, defaultType)
            if (mappedTypeId <= 0L) return@mapNotNull null
            val mappedTagId = mapTagId(sourceTag, mappedTypeId, targetWardrobeId, mappingCache)
            // If source type 3 maps to 21 and tag 8 maps to 40, the entry becomes "21-40". Entries
            // that fail to map are dropped, and duplicates are merged before joining.
            if (mappedTagId <= 0L) null else "$mappedTypeId-$mappedTagId"
        }
        return mappedTags.distinct().joinToString(",").takeIf { it.isNotEmpty() }
    }

    /**
     * With no source type, the tag's kind falls back to defaultType and the name to a localized
     * default for that kind. The cache key includes the kind, so a size type and a tag type with
     * the same name stay apart.
     */
    private suspend fun mapTagTypeId(
        sourceTagType: TagTypeModel?,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache,
        defaultType: Int,
    ): Long {
        sourceTagType?.let {
            mappingCache.tagTypeIdMap[it.ID]?.let { mappedId -> return mappedId }
        }
        val type = sourceTagType?.type ?: defaultType
        val name = sourceTagType?.name?.trim()?.takeIf { it.isNotEmpty() }
            ?: when (type) {
                1 -> localizedString(context, R.string.generated_default_size_type)
                2 -> localizedString(context, R.string.generated_default_match_tag_type)
                else -> localizedString(context, R.string.generated_default_tag)
            }
        val key = "$type:${systemOrNameKey(sourceTagType?.systemKey, name)}"
        mappingCache.tagTypeKeyMap[key]?.let { mappedId ->
            sourceTagType?.let { mappingCache.tagTypeIdMap[it.ID] = mappedId }
            return mappedId
        }
        val targetTagTypes = tagTypeDao.getByWardrobeAndType(targetWardrobeId, type)
        // When no target type matches by system key or name, the first target type of the same
        // kind is used. A new type is created only when the target has none of that kind.
        val mappedId = (sourceTagType?.let { findSystemOrNameMatch(it, targetTagTypes) }
            ?: targetTagTypes.firstOrNull())
            ?.ID
            ?: run {
                val nextIndex =
                    (tagTypeDao.getMaxIndex(targetWardrobeId) ?: -1L) + 1L
                TagTypeModel(
                    type,
                    nextIndex,
                    sourceTagType?.systemKey,
                ).apply {
                    wardrobeID = targetWardrobeId
                    // A type created without a source type gets userID 0.
                    userID = sourceTagType?.userID ?: 0L
                    createDate = TimeUtils.getCurrentTimestampMillis()
                    this.name = name
                }.let { tagTypeDao.insert(it) }
            }
        mappingCache.tagTypeKeyMap[key] = mappedId
        sourceTagType?.let { mappingCache.tagTypeIdMap[it.ID] = mappedId }
        return mappedId
    }

    // Resolves the target wardrobe's tag for sourceTag: cached mapping, then a system/name match, else a new copy.
    private suspend fun mapTagId(
        sourceTag: TagModel,
        targetTypeId: Long,
        targetWardrobeId: Long,
        mappingCache: TargetWardrobeMappingCache,
    ): Long {
        mappingCache.tagIdMap[sourceTag.id]?.let { return it }
        val sourceName = sourceTag.name?.trim().orEmpty()
        if (sourceName.isBlank() && sourceTag.systemKey.isNullOrBlank()) return 0L
        // The key is scoped to the mapped target type, so tags with the same name under different
        // types stay separate.
        val key = "$targetTypeId:${systemOrNameKey(sourceTag.systemKey, sourceName)}"
        mappingCache.tagKeyMap[key]?.let {
            mappingCache.tagIdMap[sourceTag.id] = it
            return it
        }
        val existing = findSystemOrNameMatch(sourceTag, tagDao.getByTypeAndWardrobe(targetTypeId, targetWardrobeId))
        // A new tag goes one past the highest index within its target type.
        val targetId = existing?.id ?: tagDao.insert(
            TagModel(
                targetTypeId,
                sourceTag.type,
                (tagDao.getMaxIndex(targetTypeId) ?: -1L) + 1L,
                sourceTag.systemKey
            ).apply {
                wardrobeID = targetWardrobeId
                userID = sourceTag.userID
                createDate = TimeUtils.getCurrentTimestampMillis()
                name = sourceTag.name
            }
        )
        mappingCache.tagIdMap[sourceTag.id] = targetId
        mappingCache.tagKeyMap[key] = targetId
        return targetId
    }

    /**
     * A system key is used as it is; otherwise the trimmed, lower-cased name is used.
     */
    private fun systemOrNameKey(systemKey: String?, name: String): String {
        return if (!systemKey.isNullOrBlank()) "system:$systemKey" else "name:${name.trim().lowercase()}"
    }

    internal suspend fun nextCalendarSortIndex(wardrobeId: Long, date: String): Long {
        // Returns 0 for a date with no entries, otherwise one past the highest sort index.
        return (wearLogDao.getMaxCalendarSortIndex(wardrobeId, date) ?: -1L) + 1L
    }

    internal fun buildCalendarCover(
        date: String,
        wardrobeId: Long,
        wearLogId: Long,
        sourceCover: CalendarCoverModel,
    ): CalendarCoverModel {
        // The date and wear log come from the arguments. Only userID and name are taken from
        // sourceCover; both timestamps are set to the current time.
        return CalendarCoverModel(
            date = date,
            wearLogID = wearLogId,
            updatedAt = TimeUtils.getCurrentTimestampMillis()
        ).apply {
            userID = sourceCover.userID
            createDate = TimeUtils.getCurrentTimestampMillis()
            name = sourceCover.name
            wardrobeID = wardrobeId
        }
    }

    /**
     * With no calendar logs on the date, the cover is deleted. A cover that still points at one of
     * the logs is left alone. Otherwise the cover is pointed at the first log, reusing the
     * existing cover object when there is one.
     */
    internal suspend fun refreshCalendarCoverForDate(wardrobeId: Long, date: String) {
        val existingCover = calendarCoverDao.getByWardrobeAndDate(wardrobeId, date)
        val logsForDate = wearLogDao.getCalendarLogsForDate(date, wardrobeId)
        if (logsForDate.isEmpty()) {
            calendarCoverDao.deleteByWardrobeAndDate(wardrobeId, date)
            return
        }
        val currentCoverLogId = existingCover?.wearLogID
        if (currentCoverLogId != null && logsForDate.any { it.id == currentCoverLogId }) {
            return
        }
        val replacementLog = logsForDate.first()
        // The existing cover is changed in place and written back with insert, keeping its other
        // fields.
        existingCover?.apply {
            this.date = date
            wearLogID = replacementLog.id
            updatedAt = TimeUtils.getCurrentTimestampMillis()
            wardrobeID = wardrobeId
        }?.let {
            calendarCoverDao.insert(it)
            return
        }
        calendarCoverDao.insert(
            CalendarCoverModel(
                date = date,
                wearLogID = replacementLog.id,
                updatedAt = TimeUtils.getCurrentTimestampMillis()
            ).apply {
                val now = TimeUtils.getCurrentTimestampMillis()
                wardrobeID = wardrobeId
                createDate = now
            }
        )
    }

    private suspend fun collectItemCalendarDates(itemId: Long): Set<String> {
        // Blank and null dates are dropped, and a date that appears on several logs is returned
        // once.
        return wearLogDao.getAllByItemID(itemId)
            .mapNotNull { it.date?.takeIf(String::isNotBlank) }
            .toSet()
    }

    // Drops calendar covers that point to no wear log, or to one no longer logged on that date.
    internal suspend fun cleanupInvalidCalendarCoversForDates(wardrobeId: Long, dates: Set<String>) {
        dates.forEach { date ->
            val cover = calendarCoverDao.getByWardrobeAndDate(wardrobeId, date) ?: return@forEach
            // A cover that points at no wear log is deleted without querying the logs.
            if (cover.wearLogID <= 0L) {
                calendarCoverDao.deleteByWardrobeAndDate(wardrobeId, date)
                return@forEach
            }
            val hasMatchingLog = wearLogDao.getCalendarLogsForDate(date, wardrobeId)
                .any { it.ID == cover.wearLogID }
            if (!hasMatchingLog) {
                calendarCoverDao.deleteByWardrobeAndDate(wardrobeId, date)
            }
        }
    }

    /**
     * Starts from a full copy, then clears the id, the trash and archive state, the match links
     * and the display fields that are worked out at read time. Each image is copied to a new file,
     * so the copy never shares files with the source.
     */
    private suspend fun buildCopiedItem(
        source: ItemModel,
        targetWardrobeId: Long,
        createdImageNames: MutableList<String>
    ): ItemModel = copyItemForUpdate(source).apply {
        ID = 0L
        wardrobeID = targetWardrobeId
        createDate = TimeUtils.getCurrentTimestampMillis()
        imgName = copySingleImage(source.imgName, createdImageNames)
        remarkImgs = copyImageList(source.remarkImgs, createdImageNames)
        extraImgNames = copyImageList(source.extraImgNames, createdImageNames)
        trash = false
        trashTime = 0L
        memory = false
        archivedBySoldStatus = false
        match = null
        wearCount = 0
        avgPrice = 0f
        relatedMatchCount = 0
        className = null
        subclassName = null
        brandName = null
        locationName = null
        recent = null
        colorHexs = null
    }

    private suspend fun buildCopiedWearLog(
        source: WearLogModel,
        newItemId: Long,
        targetWardrobeId: Long,
        sortIndex: Long,
        createdImageNames: MutableList<String>
    ): WearLogModel = copyWearLogForUpdate(source).apply {
        // The copied log gets a new id, the new item and wardrobe, and no match link. Its image is
        // copied to a new file.
        ID = 0L
        itemID = newItemId
        wardrobeID = targetWardrobeId
        createDate = TimeUtils.getCurrentTimestampMillis()
        relatedMatchID = null
        this.sortIndex = sortIndex
        imageName = copySingleImage(source.imageName, createdImageNames)
    }

    private suspend fun copyImageList(
        rawValue: String?,
        createdImageNames: MutableList<String>
    ): String? {
        // A null or blank list gives null. Names whose source file is missing are dropped. When
        // every name is dropped, the result is null.
        if (rawValue.isNullOrBlank()) return null
        val newNames = rawValue.split(",")
            .mapNotNull { imageName -> copySingleImage(imageName.trim().takeIf { it.isNotEmpty() }, createdImageNames) }
        return newNames.joinToString(",").takeIf { it.isNotEmpty() }
    }

    private suspend fun copySingleImage(
        imageName: String?,
        createdImageNames: MutableList<String>
    ): String? {
        if (imageName.isNullOrBlank()) return null
        // A missing source file yields null instead of an error.
        val originalFile = ImagePathManager.getOriginalImageFile(context, imageName) ?: return null
        val extension = originalFile.extension.takeIf { it.isNotBlank() }
        val newName = buildString {
            // The new name is a random UUID without hyphens plus the original extension, if it has
            // one.
            append(UUID.randomUUID().toString().replace("-", ""))
            if (!extension.isNullOrBlank()) { append('.'); append(extension) }
        }
        val targetFile = File(ImagePathManager.getOriginalImagesDirectory(context), newName)
        // overwrite = false makes the copy throw if the target name already exists. The name is
        // recorded only after the copy succeeds, so cleanup deletes only files that were written.
        originalFile.copyTo(targetFile, overwrite = false)
        createdImageNames.add(newName)
        return newName
    }

    internal fun ItemModel.getNormalizedPurchaseTime(): Long = purchaseDateMillis()

    internal fun List<ItemModel>.sortedByPurchaseDateDesc(): List<ItemModel> {
        // The true argument gives newest-first ordering, as the callers' names state.
        return sortedWith(purchaseDateComparator(true))
    }

    /**
     * Holds one wardrobe and the dates whose calendar covers must be rechecked after a status
     * change commits.
     */
    internal data class StatusCleanupTarget(
        val wardrobeId: Long,
        val dates: Set<String>
    )

    /**
     * Maps class, sub-class, brand, color, tag type and tag ids and keys to their
     * counterparts in the target wardrobe.
     */
    internal data class TargetWardrobeMappingCache(
        val targetWardrobeId: Long,
        val classIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val classKeyMap: MutableMap<String, Long> = mutableMapOf(),
        val subClassIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val subClassKeyMap: MutableMap<String, Long> = mutableMapOf(),
        val brandIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val brandKeyMap: MutableMap<String, Long> = mutableMapOf(),
        val colorIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val colorKeyMap: MutableMap<String, Long> = mutableMapOf(),
        val tagTypeIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val tagTypeKeyMap: MutableMap<String, Long> = mutableMapOf(),
        val tagIdMap: MutableMap<Long, Long> = mutableMapOf(),
        val tagKeyMap: MutableMap<String, Long> = mutableMapOf()
    )

    /**
     * Holds the tag type and value pairs and the value ids that exist in a wardrobe.
     * getItemsWithoutTags and getItemsWithoutSizes test each item against them.
     */
    private data class ValidTypedValues(
        val typeValuePairs: Set<Pair<Long, Long>>,
        val valueIds: Set<Long>
    )
}

/**
 * A price of zero or less counts as no purchase price.
 */
private fun hasPurchasePrice(item: ItemModel): Boolean =
    item.price > 0f

/**
 * The bounds are inclusive and checked against the price cut to an Int, so 100.99 becomes 100 and
 * falls in range 1, not range 2.
 */
private fun allowedRange(rangeId: Int): IntRange = when (rangeId) {
    1 -> 0..100
    2 -> 101..300
    3 -> 301..500
    4 -> 501..1000
    5 -> 1001..3000
    6 -> 3001..Int.MAX_VALUE
    else -> throw IllegalArgumentException("Invalid price range id: $rangeId")
}

private fun priceRangeIdComparator(rangeId: Int): Comparator<ItemModel> = when (rangeId) {
    // Ranges 0 and 1 list the most expensive items first.
    0 -> compareByDescending { it.price }
    1 -> compareByDescending { it.price }
    2 -> compareBy { min(it.price.toInt(), 101) }
    3 -> compareBy { min(it.price.toInt(), 301) }
    4 -> compareBy { min(it.price.toInt(), 501) }
    5 -> compareBy { min(it.price.toInt(), 1001) }
    // All prices in range 6 are at least 3001, so ordering by distance from 3001 lists them
    // cheapest first.
    6 -> compareBy { (it.price - 3001).absoluteValue }
    else -> throw IllegalArgumentException("Invalid price range id: $rangeId")
}

private fun wearFrequencyDescendingComparator(): Comparator<ItemModel> =
    compareByDescending<ItemModel> { it.wearCount }

private fun avgPriceAscendingComparator(): Comparator<ItemModel> =
    compareBy<ItemModel> { it.avgPrice }

private fun recentStatsComparator(stats: Map<Long, ItemRecentStats?>): Comparator<ItemModel> {
    // false sorts before true, so items with no recent date come first. The rest follow with the
    // latest date first. Ties, including items that were never worn, are ordered by createDate,
    // with 0 used when there are no stats.
    return compareBy<ItemModel> { stats[it.ID]?.recent != null }
        .thenByDescending { stats[it.ID]?.recent }
        .thenBy { stats[it.ID]?.createDate ?: 0L }
}

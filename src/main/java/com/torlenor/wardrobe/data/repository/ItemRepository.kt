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
        /**
         * One day in milliseconds, 86,400,000, kept as Long so products with it do not overflow
         * Int.
         */
        private const val DAY_IN_MILLIS = 24 * 60 * 60 * 1000L
        private const val TRASH_RETENTION_DAYS = 30
    }

    /**
     * 插入一个衣物
     * @return DataResult<Long> 插入成功后返回新生成的 ID
     */
    suspend fun insertItem(item: ItemModel): DataResult<Long> = safeCall {
        // Insert and its related writes commit together or not at all; safeCall turns a failure
        // into a DataResult.
        database.withTransaction {
            insertItemInTransaction(
                item = item,
                context = this@ItemRepository
            )
        }
    }

    /**
     * 批量插入衣物
     * @return DataResult<List<Long>> 插入成功后返回新生成的 ID 列表
     */
    suspend fun insertItems(items: List<ItemModel>): DataResult<List<Long>> = safeCall {
        // The whole batch is one transaction, so one failing item rolls back every insert in the
        // list.
        database.withTransaction {
            insertItemsInTransaction(
                items = items,
                context = this@ItemRepository
            )
        }
    }

    /**
     * Mutates the given items in place and returns nothing; an empty list is left untouched and
     * reads no order.
     */
    internal suspend fun prepareItemsForInsert(items: List<ItemModel>) {
        if (items.isEmpty()) return

        // A non-positive current wardrobe ID falls back to 1, so inserted items are never left
        // without a wardrobe.
        val wardrobeId = wardrobeManagerProvider.get().getCurrentWardrobeID().takeIf { it > 0 } ?: 1L
        items.forEach { item ->
            normalizePurchaseDate(item)
            // Only unset (non-positive) wardrobe IDs are filled; an ID already on the item is
            // kept.
            if (item.wardrobeID <= 0L) {
                item.wardrobeID = wardrobeId
            }
            // A createDate of 0 means unset and is stamped with the current time; any other value
            // is kept.
            if (item.createDate == 0L) {
                item.createDate = System.currentTimeMillis()
            }
        }
        // 新插入的衣物排在当前最小排序值之前，并保持列表内的相对顺序
        val targetWardrobeID = items.first().wardrobeID
        // An empty wardrobe has no minimum, so numbering counts down from 0.
        val baseOrder = itemDao.getMinGlobalOrder(targetWardrobeID) ?: 0L
        val size = items.size
        items.forEachIndexed { index, item ->
            item.globalOrder = baseOrder - (size - index)
        }
    }

    /**
     * 更新一个衣物
     */
    suspend fun updateItem(item: ItemModel): DataResult<Unit> = safeCall {
        updateItemBlock(
            item = item,
            context = this@ItemRepository
        )
    }

    /**
     * 批量更新衣物信息
     */
    suspend fun updateItems(items: List<ItemModel>): DataResult<Unit> = safeCall {
        updateItemsBlock(
            items = items,
            context = this@ItemRepository
        )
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
        // Filled by the transactional update; stays empty when nothing needs cleanup.
        val statusCleanupTargets = mutableListOf<StatusCleanupTarget>()
        database.withTransaction {
            updateItemStatusInTransaction(
                itemId = itemId,
                newStatus = newStatus,
                archiveWhenSold = archiveWhenSold,
                restoreWhenLeavingSoldArchive = restoreWhenLeavingSoldArchive,
                statusCleanupTargets = statusCleanupTargets,
                context = this@ItemRepository
            )
        }
        // Calendar cover cleanup runs only after the transaction commits, using targets collected
        // inside it, so it sees the new status and a rollback skips it.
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
            restoreWhenLeavingSoldArchive = restoreWhenLeavingSoldArchive,
            context = this@ItemRepository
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
            restoreWhenLeavingSoldArchive = restoreWhenLeavingSoldArchive,
            context = this@ItemRepository
        )
    }

}

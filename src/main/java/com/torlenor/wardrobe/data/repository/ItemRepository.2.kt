package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.BatchItemAttributeUpdates
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.setPurchaseDateFromTimestamp
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemRepository @Inject constructor(
    private val database: WardrobeDatabase,
    private val itemDao: ItemDao,
    private val wearLogDao: WearLogDao
) : BaseRepository<ItemModel, ItemDao>() {

    // 卖掉状态自动归档属于物品业务规则：统一在状态真正落库前计算关联日历日期。
    suspend fun applyItemStatusChange(
        item: ItemModel,
        newStatus: ItemStatus,
        archiveWhenSold: Boolean,
        restoreWhenLeavingSoldArchive: Boolean,
        cleanupTargets: MutableList<StatusCleanupTarget>
    ) {
        // The new status is always written, even for trashed items, whose memory and sold-archive
        // flags are left exactly as stored.
        val targetStatus = newStatus
        var targetMemory = item.memory
        var targetArchivedBySoldStatus = item.archivedBySoldStatus
        var hiddenWearLogs = false

        if (!item.trash) {
            when {
                // Only an item not already in memory is auto-archived on sale, so a manually
                // archived item never gets the sold-archive flag and is never auto-restored later.
                newStatus == ItemStatus.SOLD && !item.memory && archiveWhenSold -> {
                    targetArchivedBySoldStatus = true
                    targetMemory = true
                    hiddenWearLogs = true
                }
                newStatus == ItemStatus.SOLD -> {
                    targetArchivedBySoldStatus = false
                }
                // Restore applies only when both flags are set, meaning the archive came from an
                // earlier sale; the order matters because the SOLD branches above must win first.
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

        // Calendar dates are read before the status update so the dates touched by the wear-log
        // visibility change are known for cleanup afterwards.
        val calendarDates = if (hiddenWearLogs) collectItemCalendarDates(item.id) else emptySet()
        itemDao.updateItemStatusState(
            itemId = item.id,
            status = targetStatus.value,
            memory = targetMemory,
            archivedBySoldStatus = targetArchivedBySoldStatus
        )
        if (hiddenWearLogs) {
            wearLogDao.markVisibleByItemID(item.id)
        }
        if (calendarDates.isNotEmpty()) {
            // Dates are queued on the caller's list instead of cleaned here, so a batch of status
            // changes can clean each wardrobe's calendar covers once.
            cleanupTargets += StatusCleanupTarget(item.wardrobeID, calendarDates)
        }
    }

    suspend fun getItemsByIds(itemIds: Collection<Long>): DataResult<List<ItemModel>> = safeCall {
        loadExistingItems(itemIds)
    }

    // 批量修改只更新业务字段，不重新生成正面、背面、搭配图和缩略图。
    suspend fun batchUpdateItemAttributes(
        itemIds: Collection<Long>,
        updates: BatchItemAttributeUpdates
    ): DataResult<Int> = safeCall {
        database.withTransaction {
            val items = loadExistingItems(itemIds)
            // Throwing inside the transaction turns an empty selection into a failed result
            // instead of a silent zero count.
            if (items.isEmpty()) {
                throw IllegalArgumentException("没有可编辑的物品")
            }

            items.forEach { item ->
                itemDao.update(applyBatchAttributeUpdates(item, updates))
            }

            // The count is of items that still exist, which can be smaller than itemIds when some
            // were removed.
            items.size
        }
    }

    private fun applyBatchAttributeUpdates(
        source: ItemModel,
        updates: BatchItemAttributeUpdates
    ): ItemModel {
        // Each update group is applied only when non-null; null leaves the field untouched, while
        // shouldClear writes the cleared value.
        val target = copyItemForUpdate(source)
        updates.name?.let { target.name = if (it.shouldClear) null else it.value }
        updates.category?.let {
            // Category clears both levels together so classID and subClassID never disagree.
            target.classID = if (it.shouldClear) 0 else it.classId
            target.subClassID = if (it.shouldClear) 0 else it.subClassId
        }
        updates.color?.let { target.color = if (it.shouldClear) null else it.value }
        updates.season?.let {
            target.season = if (it.shouldClear) null else it.season
            target.season_int = if (it.shouldClear) 0 else it.seasonInt
        }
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
            val timestamp = if (it.shouldClear) 0L else it.value ?: 0L
            target.setPurchaseDateFromTimestamp(timestamp)
        }
        updates.quantity?.let {
            // Quantity never drops below 1; a cleared or 0 value becomes 1.
            target.quantity = if (it.shouldClear) 1 else (it.value ?: 1).coerceAtLeast(1)
        }
        updates.tags?.let { target.tags = if (it.shouldClear) null else it.value }
        updates.remark?.let { target.remark = if (it.shouldClear) null else it.value }
        return target
    }

    suspend fun deleteItem(item: ItemModel): DataResult<Unit> = safeCall {
        itemDao.delete(item)
    }

    suspend fun deleteItemPermanently(context: Context, item: ItemModel): DataResult<Unit> = safeCall {
        // An item already gone is treated as success with nothing to delete.
        val currentItem = itemDao.getById(item.id) ?: return@safeCall
        // Dates are collected before the delete, since the item's wear logs may no longer be
        // readable afterwards.
        val calendarDates = collectItemCalendarDates(currentItem.id)
        val removedImageNames = mutableListOf<String>()
        val pinUpdates = mutableListOf<MatchItemModel>()
        database.withTransaction {
            itemDao.delete(currentItem)
        }
        pinUpdates.forEach { match ->
            regeneratePinMatchCover(match)
        }
        // Image files are deleted only after the database row, so a failed delete leaves no row
        // pointing at missing files; distinct avoids deleting the same name twice.
        val imageNames = collectItemImageNames(currentItem) + removedImageNames
        imageNames.distinct().forEach { imageName ->
            ImageStorageUtils.deleteImageWithName(context, imageName)
        }
        cleanupInvalidCalendarCoversForDates(currentItem.wardrobeID, calendarDates)
    }

}

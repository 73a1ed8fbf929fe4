package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.CalendarCoverDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.CalendarCoverModel
import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.Logger
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class ItemRepository @Inject constructor(
    private val itemDao: ItemDao,
    private val matchItemDao: MatchItemDao,
    private val calendarCoverDao: CalendarCoverDao,
    private val wardrobeManagerProvider: Provider<WardrobeManager>
) : BaseRepository<ItemModel, ItemDao>(itemDao) {

    /**
     * 获取单品关联出现的所有套装 ID
     */
    suspend fun getRelatedMatchIDs(itemID: Long): List<Long> {
        return try {
            // A missing or failed lookup gives an empty list, not an error.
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
            val item = (getItemById(itemID) as? DataResult.Success)?.data ?: return false
            // The fields are changed on a copy, so the loaded item stays as it was if the update
            // fails.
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
            // A wardrobeID of 0 or less, including the default -1, means the current wardrobe.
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
            // The count is the size of the fully loaded list.
            matchItemDao.getAllByRelatedItem(targetWardrobeID, itemID.toString()).size
        }
    }

    private suspend fun loadExistingItems(itemIds: Collection<Long>): List<ItemModel> {
        // distinct() keeps the same ID from being fetched twice. IDs with no stored item are left
        // out.
        return itemIds
            .distinct()
            .mapNotNull { itemDao.getById(it) }
    }

    /**
     * Fields set here are carried over explicitly, so the copy keeps identity, ownership and
     * derived values that copy() alone might not set.
     */
    private fun copyItemForUpdate(source: ItemModel): ItemModel {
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
            // A new list, so later edits to the copy's colours do not change the source item.
            colorHexs = source.colorHexs?.toList()
        }
    }

    private fun copyWearLogForUpdate(source: WearLogModel): WearLogModel {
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
        // ID is reset to 0, so the copy does not carry the source row's ID. Owner, date and name
        // stay, and it moves to the target wardrobe.
        return source.copy(itemID = newItemId).apply {
            ID = 0L
            userID = source.userID
            createDate = source.createDate
            name = source.name
            wardrobeID = targetWardrobeId
        }
    }

    private suspend fun collectRelevantCalendarCovers(
        sourceWardrobeId: Long,
        ownLogs: List<WearLogModel>
    ): Map<String, CalendarCoverModel> {
        if (ownLogs.isEmpty()) return emptyMap()
        // Keeps the order of the logs. If two logs share a date, the later matching one replaces
        // the earlier in the map.
        val result = LinkedHashMap<String, CalendarCoverModel>()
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

}

package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.ItemRecentStats
import com.torlenor.wardrobe.utils.SizeDisplayMetadataResolver
import com.torlenor.wardrobe.utils.SizeDisplayOption
import com.torlenor.wardrobe.utils.SizeDisplayType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val itemDao: ItemDao,
    private val tagDao: TagDao,
    private val tagTypeDao: TagTypeDao
) : BaseRepository<ItemModel, ItemDao>() {

    suspend fun deleteTrashItems(wardrobeID: Long): DataResult<Unit> = safeCall {
        val items = itemDao.getTrashItems(wardrobeID)
        // The first failed deletion throws and stops the loop, so items already deleted stay
        // deleted and the rest remain in trash.
        items.forEach { throwOnRepositoryError(deleteItemPermanently(context, it)) }
    }


    /**
     * 智能排序：从未穿过的排前面（按入库时间），穿过的按最近穿衣时间降序。
     */
    suspend fun getSmartSortedItems(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        val items = getActiveItemsWithResolvedWearStats(wardrobeID)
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
        val allItems = getActiveItemsWithResolvedWearStats(wardrobeID).associateBy { it.ID }

        seasonItems
            .map { item -> item to (allItems[item.ID]?.wearCount ?: 0) }
            .sortedBy { it.second }
            .take(maxCount)
            .map { it.first }
    }

    suspend fun updateItemsGlobalOrder(items: List<ItemModel>): DataResult<Unit> = safeCall {
        // The list position becomes the stored order, so callers must pass every item in its final
        // order; items not passed keep their old values.
        items.forEachIndexed { index, item -> itemDao.updateGlobalOrder(item.ID, index) }
    }

    /**
     * 获取衣橱中已用的尺码（去重），结合尺码类型与尺码选项解析后返回。
     */
    suspend fun getAvailableSizesByType(wardrobeID: Long): DataResult<Map<String, List<Pair<Long, String>>>> = safeCall {
        // Only tag types of kind 1 are read here; their tags become the size options.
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
}

private fun recentStatsComparator(stats: Map<Long, ItemRecentStats?>): Comparator<ItemModel> {
    // Items with no stats entry sort as unworn, so they land in the leading group; false sorts
    // before true, which puts never-worn items first.
    return compareBy<ItemModel> { stats[it.ID]?.isWorn ?: false }
        .thenByDescending { stats[it.ID]?.lastUseDate }
        .thenBy { stats[it.ID]?.createdAt ?: 0L }
}

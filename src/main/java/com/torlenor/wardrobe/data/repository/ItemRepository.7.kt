package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.toItemModel
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 物品数据仓库
 */
@Singleton
class ItemRepository @Inject constructor(
    private val itemDao: ItemDao,
    private val itemWearStatsResolver: ItemWearStatsResolver
) : BaseRepository<ItemModel, ItemDao>() {

    override val dao: ItemDao get() = itemDao

    /**
     * 获取衣橱内未删除、未归档的物品，并填充解析后的穿着天数和日均价格
     */
    private suspend fun getActiveItemsWithResolvedWearStats(wardrobeID: Long): List<ItemModel> {
        // Trashed and archived items are dropped before resolving, so stats are computed only for
        // the items actually returned.
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        val statsMap = itemWearStatsResolver.resolve(wardrobeID, items)
        // Items missing from statsMap keep their existing wearCount and avgPrice; the list
        // elements are mutated in place.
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
    private fun ItemModel.resolveAvgPriceForSort(): Float? {
        return when {
            avgPrice > 0f -> avgPrice
            // Both checks are needed: wearCount > 0 avoids division by zero, and price > 0 keeps
            // free or unpriced items out of the ranking.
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
        // A null sum from the DAO becomes 0, so an empty wardrobe reports zero cost rather than
        // failing.
        itemDao.getTotalCost(wardrobeID) ?: 0f
    }

}

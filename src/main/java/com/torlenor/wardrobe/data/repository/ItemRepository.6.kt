package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.toItemModel
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Each query runs inside safeCall, so a failure comes back as a DataResult rather than being
 * thrown to the caller.
 */
@Singleton
class ItemRepository @Inject constructor(
    private val itemDao: ItemDao,
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao
) : BaseRepository<ItemModel, ItemDao>() {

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
        // Filtering runs in memory over every item of the wardrobe;
        // SuitableTemperatureHelper.intersects decides, using the item's enabled flag, whether its
        // range overlaps [minTemp, maxTemp].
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
        // An item counts as uncategorized when its classID matches no class in this wardrobe,
        // which includes a deleted class or one from another wardrobe.
        val validClassIds = classDao.getByWardrobeID(wardrobeID).map { it.ID }.toSet()

        // Trashed and memory items are excluded; unlike the temperature query, which keeps them.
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
        // Only subclasses of this classID count as valid, so an item whose subClassID belongs to
        // another class, or to none, is returned here.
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
        // Sorting happens after wear stats are resolved, so it uses the resolved wearCount rather
        // than a stored one; highest first.
        getActiveItemsWithResolvedWearStats(wardrobeID)
            .sortedByDescending { it.wearCount }
    }

    /** 获取衣柜中的物品，并按平均价格排序
     * @param wardrobeID 衣柜ID
     * @return DataResult<List<ItemModel>> 返回结果
     */
    suspend fun getItemsWithAvgPrice(wardrobeID: Long): DataResult<List<ItemModel>> = safeCall {
        // Ascending, so the lowest average price comes first.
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
        // Same DAO call as getItemsWithSort.
        itemDao.getItemsWithSort(wardrobeId, sortType)
    }
    
}

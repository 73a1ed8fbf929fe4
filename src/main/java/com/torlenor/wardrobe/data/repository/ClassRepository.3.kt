package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Singleton, so every caller shares the same DAO instances.
 */
@Singleton
class ClassRepository @Inject constructor(
    private val classDao: ClassDao,
    private val itemDao: ItemDao
) : BaseRepository<ClassModel, ClassDao>() {

    // Flow 版本的查询
    fun getClassesByWardrobeIDFlow(wardrobeID: Long): Flow<DataResult<List<ClassModel>>> =
        classDao.getByWardrobeIDFlow(wardrobeID).asDataResult()

    // 根据名称获取分类
    suspend fun getClassByName(name: String, wardrobeID: Long): DataResult<ClassModel?> =
        safeCall { classDao.getByName(name, wardrobeID) }

    // 获取所有分类及其下的衣物，可选按季节筛选
    suspend fun getCategoriesWithItems(wardrobeID: Long, seasonMask: Int = 0): DataResult<List<Pair<ClassModel, List<ItemModel>>>> =
        safeCall {
            val classes = classDao.getByWardrobeID(wardrobeID)
            val result = mutableListOf<Pair<ClassModel, List<ItemModel>>>()
            // A nonzero seasonMask switches both queries to their season-filtered variants; 0
            // means no filtering.
            val uncategorizedItems = if (seasonMask != 0) {
                itemDao.getUncategorizedItemsAndSeason(wardrobeID, seasonMask)
            } else {
                itemDao.getUncategorizedItems(wardrobeID)
            }
            // The uncategorized group is added only when it has items, and it always comes before
            // the real classes.
            if (uncategorizedItems.isNotEmpty()) {
                result.add(createUncategorizedClass(wardrobeID) to uncategorizedItems)
            }
            // With no classes, skip the IN-style query on an empty ID list and return just the
            // uncategorized group, if any.
            if (classes.isEmpty()) return@safeCall result
            val classIDs = classes.map { it.ID }
            val allItems = if (seasonMask != 0) {
                itemDao.getItemsByClassIDsAndSeason(classIDs, seasonMask)
            } else {
                itemDao.getItemsByClassIDs(classIDs)
            }
            // Items are grouped in memory so one query serves every class; a class with no items
            // still gets an entry with an empty list.
            val itemsByClass = allItems.groupBy { it.classID }
            classes.forEach { clazz ->
                result.add(clazz to (itemsByClass[clazz.ID] ?: emptyList()))
            }
            result
        }

    // 获取所有分类及其衣物，每 2 秒轮询刷新一次，可选按季节筛选
    fun getCategoriesWithItemsFlow(
        wardrobeID: Long,
        seasonMask: Int = 0
    ): Flow<DataResult<List<Pair<ClassModel, List<ItemModel>>>>> = flow {
        emit(DataResult.Loading)
        // The try wraps the whole loop, so an exception thrown here ends polling after one Error
        // emission. Errors returned by getCategoriesWithItems are emitted and polling keeps going.
        try {
            while (true) {
                when (val result = getCategoriesWithItems(wardrobeID, seasonMask)) {
                    is DataResult.Success -> {
                        emit(result)
                    }
                    is DataResult.Error -> {
                        emit(result)
                    }
                }
                // Each pass re-runs the full query pair, so the list refreshes every 2 seconds
                // even when nothing changed; the loop only ends when the collector is cancelled.
                delay(2000L)
            }
        } catch (e: Exception) {
            emit(DataResult.Error(e))
        }
    }.flowOn(Dispatchers.IO)

    // 获取分类统计信息（带 flow 版本）
    fun getCategoryStatisticsFlow(wardrobeID: Long): Flow<DataResult<List<CategoryStatistics>>> =
        flow {
            emit(DataResult.Loading)
            try {
                // Any of the three sources emitting recomputes all statistics. The uncategorized
                // entry is always appended last, even when count is 0.
                combine(
                    classDao.getByWardrobeIDFlow(wardrobeID),
                    itemDao.getByWardrobeIDFlow(wardrobeID),
                    itemDao.getUncategorizedItemsFlow(wardrobeID)
                ) { classes, allItems, uncategorizedItems ->
                    classes.map { clazz ->
                        val categoryItems = allItems.filter { item -> item.classID == clazz.ID }
                        val count = categoryItems.size
                        val totalPrice = categoryItems.sumOf { it.price }
                        // Guards division by zero for empty classes; e.g. prices 30.0 and 50.0
                        // give an average of 40.0.
                        val averagePrice = if (count > 0) totalPrice / count else 0.0

                        CategoryStatistics(
                            classItem = clazz,
                            count = count,
                            totalPrice = totalPrice,
                            averagePrice = averagePrice
                        )
                    }.plus(
                        // 添加未分类的虚拟分类
                        CategoryStatistics(
                            classItem = createUncategorizedClass(wardrobeID),
                            count = uncategorizedItems.size,
                            totalPrice = uncategorizedItems.sumOf { it.price },
                            averagePrice = if (uncategorizedItems.isNotEmpty()) {
                                // The size is an Int promoted to Double, so the average is not
                                // truncated.
                                uncategorizedItems.sumOf { it.price } / uncategorizedItems.size
                            } else {
                                0.0
                            }
                        )
                    )
                }.collect { statistics ->
                    emit(DataResult.Success(statistics))
                }
            } catch (e: Exception) {
                emit(DataResult.Error(e))
            }
        }.flowOn(Dispatchers.IO)

    // 获取分类数量
    suspend fun getClassCount(wardrobeID: Long): DataResult<Int> =
        safeCall { classDao.getCountByWardrobe(wardrobeID) }

}

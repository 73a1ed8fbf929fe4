package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.AppSettingsDao
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

@Singleton
class OptionsRepository @Inject constructor(
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao,
    private val colorDao: ColorDao,
    private val itemBrandDao: ItemBrandDao,
    private val itemLocationDao: ItemLocationDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao,
    private val occasionDao: OccassionDao,
    private val matchItemDao: MatchItemDao,
    private val itemDao: ItemDao,
    private val appSettingsDao: AppSettingsDao,
    private val sizeDetailConfigurationRepository: SizeDetailConfigurationRepository,
    private val database: WardrobeDatabase,
    @ApplicationContext private val context: Context
) : BaseRepository<ItemModel, ItemDao>(itemDao) { // 传递 itemDao 给 BaseRepository

    // region 分类管理

    suspend fun getAllClasses(wardrobeID: Long): DataResult<List<ClassModel>> = safeCall {
        classDao.getByWardrobeID(wardrobeID)
    }

    /**
     * 根据大分类ID获取其下的所有子分类。
     */
    suspend fun getSubClassesByClassID(classID: Long): DataResult<List<SubClassModel>> = safeCall {
        subClassDao.getByClassID(classID)
    }

    suspend fun getAllSubClasses(wardrobeID: Long): DataResult<List<SubClassModel>> = safeCall {
        subClassDao.getByWardrobeID(wardrobeID)
    }

    /**
     * 获取所有分类及其物品数量和总价值。
     */
    @Suppress("unused")
    suspend fun getCategoryManagementList(wardrobeID: Long): DataResult<List<CategoryStatistics>> = safeCall {
        val classes = classDao.getByWardrobeID(wardrobeID)
        val categories = ArrayList<CategoryStatistics>()
        for (classModel in classes) {
            // Issues one item query per class, so a wardrobe with 10 classes runs 11 queries; the
            // flow version below filters a single item list instead.
            val items = itemDao.getItemsByClassId(classModel.ID)
            // Prices are summed as Double and narrowed to Float only at the end, so for prices
            // 0.1, 0.2 and 0.3 rounding accumulates once rather than per addition.
            val totalValue = items.sumOf { it.price.toDouble() }
            categories.add(
                CategoryStatistics(
                    classID = classModel.ID,
                    title = classModel.name ?: "未命名分类",
                    number = items.size,
                    totalValue = totalValue.toFloat(),
                    isSystem = classModel.systemKey
                )
            )
        }
        // 按分类在原列表中的顺序排序
        categories.sortBy { category -> classes.indexOfFirst { it.ID == category.classID } }
        categories
    }

    // endregion

    /**
     * 实时获取所有分类的统计信息流。
     *
     * 通过组合分类和物品的实时数据流，在数据变化时自动更新分类统计信息。
     * 提供加载、成功和错误状态的完整生命周期管理。
     *
     * @param wardrobeID 衣橱ID
     * @return 包含分类统计信息列表的Flow
     */
    fun getCategoryManagementListFlow(wardrobeID: Long): Flow<DataResult<List<CategoryStatistics>>> = flow {
        // Loading is emitted before the DAO flows are built, so collectors always see it first,
        // even when the first query fails.
        emit(DataResult.Loading)
        try {
            val classesFlow = classDao.getByWardrobeIDFlow(wardrobeID)
            val itemsFlow = itemDao.getByWardrobeIDFlow(wardrobeID)

            // Recomputes every statistic whenever either source emits; combine waits until both
            // flows have produced a value before the first Success, so Loading stays visible until
            // then.
            combine(classesFlow, itemsFlow) { classes, items ->
                classes.map { classModel ->
                    val classItems = items.filter { it.classID == classModel.ID }
                    // Classes with no items still appear, with number 0 and totalValue 0.0; items
                    // whose classID matches no class are not counted anywhere.
                    CategoryStatistics(
                        classID = classModel.ID,
                        title = classModel.name ?: "未命名分类",
                        number = classItems.size,
                        totalValue = classItems.sumOf { it.price.toDouble() }.toFloat(),
                        isSystem = classModel.systemKey
                    )
                }
            }.collect { result ->
                emit(DataResult.Success(result))
            }
        } catch (e: Exception) {
            // Any exception from either DAO flow or the mapping ends the stream here; after Error
            // nothing more is emitted, so collectors must re-collect to resume.
            emit(DataResult.Error(e))
        }
    }.flowOn(Dispatchers.IO)
}

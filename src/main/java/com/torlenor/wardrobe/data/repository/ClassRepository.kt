/*
 * Serves a wardrobe's categories and subcategories from Room DAOs and builds the statistics lists
 * shown for a wardrobe. Most public methods run their DAO work inside safeCall and hand back a
 * DataResult. The subcategory helpers near the top behave differently: they either log and return
 * null or an empty list, or log and rethrow. The suspend statistics methods load every item of the
 * wardrobe, drop those flagged trash or memory, and bucket the rest in memory by category,
 * subcategory, season, color, price range, rating, brand, purchase date, tag, location or size.
 * They often add a catch-all entry with ID -1 for items that fit no known bucket. Two Flow methods
 * stream category data, one by polling every two seconds and one by combining three DAO flows.
 * Subclass deletion and reordering run inside a Room transaction so their writes across tables
 * commit together.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.model.ItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.data.model.ColorStatistics
import com.torlenor.wardrobe.data.model.SeasonStatistics
import com.torlenor.wardrobe.data.model.SubCategoryStatistics
import com.torlenor.wardrobe.data.model.BrandStatistics
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.PriceRangeDefinitions
import com.torlenor.wardrobe.data.model.PriceRangeStatistics
import com.torlenor.wardrobe.data.model.RatingStatistics
import com.torlenor.wardrobe.utils.RatingUtils
import com.torlenor.wardrobe.data.model.PurchaseDateStatistics
import com.torlenor.wardrobe.utils.TimeUtils
import com.torlenor.wardrobe.utils.hasPurchaseDate
import com.torlenor.wardrobe.utils.purchaseDateMillis
import java.util.Calendar
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.LocationStatistics
import com.torlenor.wardrobe.data.model.TagStatistics
import com.torlenor.wardrobe.data.model.TagTypeStatistics
import com.torlenor.wardrobe.utils.TypedValueParser
import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.data.model.SizeTypeStatistics

/**
 * Singleton repository built on BaseRepository over ClassDao. The other DAOs, the size
 * configuration repository and the database handle work that spans tables. context resolves
 * localized labels and system keys. subClassDao and context are internal rather than private, so
 * other code in the module can reach them.
 */
@Singleton
class ClassRepository @Inject constructor(
    private val classDao: ClassDao,
    private val itemDao: ItemDao,
    internal val subClassDao: SubClassDao,
    private val colorDao: ColorDao,
    private val itemBrandDao: ItemBrandDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao,
    private val itemLocationDao: ItemLocationDao,
    private val sizeDetailConfigurationRepository: SizeDetailConfigurationRepository,
    private val database: WardrobeDatabase,
    @ApplicationContext internal val context: Context
) : BaseRepository<ClassModel, ClassDao>(classDao) {

    companion object {
        /**
         * ID of the virtual uncategorized category. It is built only in memory by
         * createUncategorizedClass, and its negative value marks entries that have no stored class
         * row.
         */
        private const val UNCATEGORIZED_CLASS_ID = -1L
        /**
         * System key carried by the virtual class; getCategoryStatisticsFlow forwards it as that
         * entry's systemKey.
         */
        private const val UNCATEGORIZED_CLASS_SYSTEM_KEY = "builtin_category_uncategorized"
        private const val TAG = "ClassRepository"
    }

    /**
     * Builds a fresh ClassModel on every call for items without a category. The ID is passed to
     * the constructor and set again in apply. The name is a fixed Chinese literal, whereas
     * getCategoryStatistics labels its own -1 entry from a localized resource.
     */
    private fun createUncategorizedClass(wardrobeID: Long): ClassModel {
        return ClassModel(UNCATEGORIZED_CLASS_ID).apply {
            ID = UNCATEGORIZED_CLASS_ID
            name = "未分类"
            systemKey = UNCATEGORIZED_CLASS_SYSTEM_KEY
            this.wardrobeID = wardrobeID
        }
    }

    /**
     * The Long returned by the DAO insert reaches the caller wrapped in a DataResult.
     */
    suspend fun insertClass(classModel: ClassModel): DataResult<Long> = safeCall {
        classDao.insert(classModel)
    }

    /**
     * Any exception from the lookup is logged and turned into null, so a caller sees a missing row
     * and a failed query the same way.
     */
    suspend fun getSubClassById(id: Long): SubClassModel? {
        return try {
            subClassDao.getById(id)
        } catch (e: Exception) {
            Logger.e(TAG, "获取子分类失败: id=$id", e)
            null
        }
    }

    /**
     * Any exception is logged and replaced by an empty list, so a failed query looks like a
     * category with no subclasses.
     */
    suspend fun getSubClassesByCategory(categoryId: Long): List<SubClassModel> {
        return try {
            subClassDao.getByClassID(categoryId)
        } catch (e: Exception) {
            Logger.e(TAG, "获取子分类列表失败: categoryId=$categoryId", e)
            emptyList()
        }
    }

    suspend fun updateSubClass(subClass: SubClassModel) {
        try {
            // The stored row is read first so systemKeyAfterNameEdit can derive the new systemKey
            // from the old row and the edited name. When no row has this ID, the incoming
            // systemKey is kept unchanged.
            subClassDao.getById(subClass.ID)?.let { existing ->
                subClass.systemKey = systemKeyAfterNameEdit(context, existing, subClass.name)
            }
            subClassDao.update(subClass)
        } catch (e: Exception) {
            // Errors are logged and then rethrown, so unlike the safeCall methods the caller must
            // catch them itself.
            Logger.e(TAG, "更新子分类失败: ${subClass.ID}", e)
            throw e
        }
    }

    suspend fun deleteSubClass(subClass: SubClassModel) {
        try {
            // Items and size configurations are detached before the subclass itself is removed
            database.withTransaction {
                itemDao.resetSubCategoryForItems(subClass.wardrobeID, subClass.ID)
                // A failed config delete is rethrown so withTransaction rolls back the item reset
                // as well. A Loading result is treated as failure too, because error() throws
                // IllegalStateException.
                when (val r = sizeDetailConfigurationRepository.deleteConfigsBySubClassId(subClass.ID)) {
                    is DataResult.Error -> throw r.exception
                    DataResult.Loading -> error("删除子分类配置未完成")
                    else -> Unit
                }
                // The row is removed last, only after both dependent cleanups succeeded in the
                // same transaction.
                subClassDao.delete(subClass)
            }
        } catch (e: Exception) {
            // Also catches the exception that caused a rollback; it is logged with the subclass ID
            // and passed on unchanged.
            Logger.e(TAG, "删除子分类失败: ${subClass.ID}", e)
            throw e
        }
    }

    /**
     * 创建子分类
     */
    suspend fun createSubCategory(categoryId: Long, name: String): Long {
        // Validation failures are thrown as IllegalArgumentException inside the try, so the catch
        // below logs them before rethrowing them to the caller.
        return try {
            // 获取分类信息以获取 wardrobeID
            val category = classDao.getById(categoryId)
                ?: throw IllegalArgumentException("分类不存在: categoryId=$categoryId")

            // There are two duplicate checks. First the DAO's exact name lookup within this
            // category and wardrobe, then hasLocalizedNameConflict over all sibling subclasses;
            // either one rejects the name with the same message.
            if (subClassDao.isNameExists(name, categoryId, category.wardrobeID)) {
                throw IllegalArgumentException("子分类名称已存在: $name")
            }

            val allSubClasses = subClassDao.getByClassID(categoryId)
            if (context.hasLocalizedNameConflict(allSubClasses, name)) {
                throw IllegalArgumentException("子分类名称已存在: $name")
            }

            // 获取下一个 index
            val maxIndex = subClassDao.getMaxIndexByClass(categoryId) ?: 0L

            // The new subclass goes after the current last one. With a stored maximum idx of 3 it
            // gets 4. With no subclasses the DAO maximum is null, 0 is used, and the first one
            // gets idx 1.
            val subCategory = SubClassModel(
                classID = categoryId,
                idx = maxIndex + 1
            ).apply {
                this.name = name
                this.wardrobeID = category.wardrobeID
            }

            // 插入并获取生成的 ID
            val insertedId = subClassDao.insert(subCategory)

            // 更新对象的 ID
            subCategory.ID = insertedId

            // The ID is assigned from the insert result just before this call, so the size
            // configuration is created for the stored row's real ID.
            sizeDetailConfigurationRepository.ensureSubClassConfig(subCategory)

            insertedId

        } catch (e: Exception) {
            Logger.e("ClassRepository", "创建子分类失败: name=$name, categoryId=$categoryId", e)
            throw e
        }
    }

    // ==================== Class 分类操作 ====================

    /**
     * 添加分类
     */
    suspend fun insertClasses(classes: List<ClassModel>): DataResult<List<Long>> = safeCall {
        classDao.insertBatch(classes)
    }

    /**
     * 更新分类
     */
    suspend fun updateClass(classModel: ClassModel): DataResult<Unit> = safeCall {
        // Same systemKey recalculation as updateSubClass. When no stored row has this ID, the
        // model's own systemKey is written as given.
        classDao.getById(classModel.ID)?.let { existing ->
            classModel.systemKey = systemKeyAfterNameEdit(context, existing, classModel.name)
        }
        classDao.update(classModel)
    }

    /**
     * 批量更新分类
     */
    suspend fun updateClasses(classes: List<ClassModel>): DataResult<Unit> = safeCall {
        // Unlike updateClass, the batch path writes the models as given and does not recompute
        // systemKey from the names.
        classDao.updateBatch(classes)
    }

    /**
     * 删除分类
     */
    suspend fun deleteClass(classModel: ClassModel): DataResult<Unit> = safeCall {
        // Removes only the class row. Items still holding this classID later fall into the -1
        // entry of getCategoryStatistics, which buckets items whose classID matches no existing
        // class.
        classDao.delete(classModel)
    }

    /**
     * 根据 ID 查询分类
     */
    suspend fun getClassById(id: Long): DataResult<ClassModel?> = safeCall {
        classDao.getById(id)
    }

    /**
     * 根据衣橱 ID 查询分类列表
     */
    suspend fun getClassesByWardrobeID(wardrobeID: Long): DataResult<List<ClassModel>> = safeCall {
        classDao.getByWardrobeID(wardrobeID)
    }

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
            // seasonMask 0 means no season filter. Any other value is passed to the season-aware
            // DAO queries, both for uncategorized items and for class items.
            val uncategorizedItems = if (seasonMask != 0) {
                itemDao.getUncategorizedItemsAndSeason(wardrobeID, seasonMask)
            } else {
                itemDao.getUncategorizedItems(wardrobeID)
            }
            // The uncategorized entry goes first, and only when it has items. It is added before
            // the empty-classes early return, so a wardrobe with no classes can still get a
            // one-entry list.
            if (uncategorizedItems.isNotEmpty()) {
                result.add(createUncategorizedClass(wardrobeID) to uncategorizedItems)
            }
            if (classes.isEmpty()) return@safeCall result
            // Items for all of the wardrobe's classes are fetched in one query and grouped by
            // classID, rather than queried class by class.
            val classIDs = classes.map { it.ID }
            val allItems = if (seasonMask != 0) {
                itemDao.getItemsByClassIDsAndSeason(classIDs, seasonMask)
            } else {
                itemDao.getItemsByClassIDs(classIDs)
            }
            val itemsByClass = allItems.groupBy { it.classID }
            // Every class gets an entry in DAO order, with an empty list when nothing matched.
            // Example: classes 4 and 9, items only in class 9 and no uncategorized items give [(4,
            // []), (9, items)].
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
        // Loading is emitted once at the start. Later Loading results from getCategoriesWithItems
        // are dropped, so collectors then see a Success or an Error on every cycle.
        emit(DataResult.Loading)
        try {
            // The loop never ends on its own. It re-queries and re-emits every 2000 ms, even when
            // the data is unchanged, for as long as the flow is collected.
            while (true) {
                when (val result = getCategoriesWithItems(wardrobeID, seasonMask)) {
                    is DataResult.Success -> {
                        emit(result)
                    }
                    is DataResult.Error -> {
                        emit(result)
                    }
                    is DataResult.Loading -> Unit
                }
                delay(2000L)
            }
        } catch (e: Exception) {
            // Any exception escaping the loop stops the polling; a single Error is emitted and the
            // flow completes.
            emit(DataResult.Error(e))
        }
    }.flowOn(Dispatchers.IO)

    // 获取分类统计信息（带 flow 版本）
    fun getCategoryStatisticsFlow(wardrobeID: Long): Flow<DataResult<List<CategoryStatistics>>> =
        flow {
            // Loading is emitted before the first combined value, which only arrives once all
            // three DAO flows have emitted.
            emit(DataResult.Loading)
            try {
                // combine recomputes the whole list whenever any of the three flows emits again.
                // This version counts every item the item flow returns, without the trash and
                // memory filter used by getCategoryStatistics. It also always appends the
                // uncategorized entry last, even with zero items.
                combine(
                    classDao.getByWardrobeIDFlow(wardrobeID),
                    itemDao.getByWardrobeIDFlow(wardrobeID),
                    itemDao.getUncategorizedItemsFlow(wardrobeID)
                ) { classes, allItems, uncategorizedItems ->
                    classes.map { clazz ->
                        val categoryItems = allItems.filter { item -> item.classID == clazz.ID }
                        val count = categoryItems.size
                        // Prices are summed as Double and narrowed to Float only when stored in
                        // the result.
                        val totalPrice = categoryItems.sumOf { it.price.toDouble() }
                        val averagePrice = if (count > 0) totalPrice / count else 0.0

                        CategoryStatistics(
                            categoryId = clazz.ID,
                            categoryName = clazz.name.orEmpty(),
                            itemCount = count,
                            totalPrice = totalPrice.toFloat(),
                            systemKey = clazz.systemKey
                        )
                    }.plus(
                        // 添加未分类的虚拟分类
                        createUncategorizedClass(wardrobeID).let { uncategorized ->
                            CategoryStatistics(
                                categoryId = uncategorized.ID,
                                categoryName = uncategorized.name.orEmpty(),
                                itemCount = uncategorizedItems.size,
                                totalPrice = uncategorizedItems.sumOf { it.price.toDouble() }.toFloat(),
                                systemKey = uncategorized.systemKey
                            )
                        }
                    )
                }.collect { statistics ->
                    emit(DataResult.Success(statistics))
                }
            } catch (e: Exception) {
                // An error from any source flow or from the transform ends collection with a
                // single Error emission.
                emit(DataResult.Error(e))
            }
        }.flowOn(Dispatchers.IO)

    // 获取分类数量
    suspend fun getClassCount(wardrobeID: Long): DataResult<Int> =
        safeCall { classDao.getCountByWardrobe(wardrobeID) }

    /**
     * 更新分类索引
     * 
     * @param classID 分类ID
     * @param newIndex 新的索引值
     * @return 更新结果
     */
    suspend fun updateClassIndex(classID: Long, newIndex: Long): DataResult<Unit> = safeCall {
        classDao.updateIndex(classID, newIndex)
    }

    /**
     * 更新分类顺序
     * 
     * @param classIDs 按新顺序排列的分类ID列表
     * @return 更新结果
     */
    suspend fun updateClassOrder(classIDs: List<Long>): DataResult<Unit> = safeCall {
        classDao.updateClassOrder(classIDs)
    }

    /**
     * 更新二级分类顺序
     * 
     * @param subClassIds 按新顺序排列的二级分类ID列表
     * @return 更新结果
     */
    suspend fun updateSubClassOrder(subClassIds: List<Long>): DataResult<Unit> = safeCall {
        // Sub-classes live in their own table, so each row's index is set to its list position.
        database.withTransaction {
            // Each subclass's idx becomes its 0-based position, e.g. [7, 3, 9] sets 7 to 0, 3 to 1
            // and 9 to 2. An ID with no stored row is skipped but still uses up its position.
            // createSubCategory later appends at the maximum plus 1.
            subClassIds.forEachIndexed { index, id ->
                subClassDao.getById(id)?.let { subClass ->
                    subClass.idx = index.toLong()
                    // Rows are re-read and written one at a time inside the transaction, so an
                    // exception midway rolls back all earlier index changes.
                    subClassDao.update(subClass)
                }
            }
        }
    }

    /**
     * 获取衣橱中的最大索引值
     * 
     * @param wardrobeID 衣橱ID
     * @return 最大索引值,如果没有分类则返回0
     */
    suspend fun getMaxIndex(wardrobeID: Long): DataResult<Long> = safeCall {
        classDao.getMaxIndex(wardrobeID) ?: 0L
    }

    /**
     * 检查分类名称是否已存在
     * 
     * @param name 分类名称
     * @param wardrobeID 衣橱ID
     * @param excludeID 排除的分类ID（用于编辑时）
     * @return 是否存在重名
     */
    suspend fun isNameExists(name: String, wardrobeID: Long, excludeID: Long = -1L): DataResult<Boolean> = safeCall {
        // The exact DAO check runs first. The localized conflict scan, which loads all of the
        // wardrobe's classes, runs only when that check finds no match. excludeID goes to both
        // checks so the class being edited is not compared with itself.
        classDao.isNameExists(name, wardrobeID, excludeID) || hasLocalizedNameConflict(
            context,
            classDao.getByWardrobeID(wardrobeID),
            name,
            excludeID
        )
    }

    /**
     * 获取分类统计信息
     * 
     * 包括每个分类的物品数量和总价值（不含回收站和回忆中的物品）,
     * 不属于任何现有分类的物品归入排在首位的"未分类"条目
     * 
     * @param wardrobeID 衣橱ID
     * @return 分类统计信息列表
     */
    suspend fun getCategoryStatistics(wardrobeID: Long): DataResult<List<CategoryStatistics>> = safeCall {
        val classes = classDao.getByWardrobeID(wardrobeID)
        // Trashed and memory items are removed before any bucketing, so they count nowhere in this
        // result.
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        // Set of existing class IDs, used to detect items whose classID points at no class, such
        // as items left behind after deleteClass.
        val classIds = classes.map { it.ID }.toSet()

        val result = classes.map { classModel ->
            val classItems = items.filter { it.classID == classModel.ID }
            // A null or blank class name falls back to the localized unnamed-category label.
            CategoryStatistics(
                categoryId = classModel.ID,
                categoryName = classModel.name?.takeIf { it.isNotBlank() } ?: context.localizedString(R.string.ui_unnamed_category),
                itemCount = classItems.size,
                totalPrice = classItems.sumOf { it.price.toDouble() }.toFloat(),
                systemKey = classModel.systemKey
            )
        }.toMutableList()

        // Each item is counted once, either under its class or in this remainder. Example: classes
        // {1, 2} and items with classID 1, 2 and 5 give class counts 1 and 1 and an uncategorized
        // count of 1.
        val uncategorizedItems = items.filter { it.classID !in classIds }
        if (uncategorizedItems.isNotEmpty()) {
            // Inserted at index 0 without a systemKey, unlike the entry appended by
            // getCategoryStatisticsFlow.
            result.add(
                0,
                CategoryStatistics(
                    // -1 标识"未分类"条目
                    categoryId = -1L,
                    categoryName = context.localizedString(R.string.builtin_category_uncategorized),
                    itemCount = uncategorizedItems.size,
                    totalPrice = uncategorizedItems.sumOf { it.price.toDouble() }.toFloat()
                )
            )
        }

        result
    }

    // ==================== 统计查询方法 ====================

    /**
     * 获取类别下各子类别的单品数量统计
     * 包含"无子类别"项（subClassID不属于该类别任何子类别的单品）
     * @param classID 类别ID
     * @return 子类别统计列表，包含名称、数量、吊牌总价和子类别ID
     */
    suspend fun getSubCategoryStatistics(classID: Long): DataResult<List<SubCategoryStatistics>> {
        return safeCall {
            val subClasses = subClassDao.getByClassID(classID)
            val statistics = mutableListOf<SubCategoryStatistics>()

            // 获取类别所属的衣橱ID
            val classModel = classDao.getById(classID)
            // A missing class yields wardrobeID 0. The later checks for a value above 0 then skip
            // the item query and the no-subcategory entry, so the result holds only zero-count
            // subclass entries.
            val wardrobeID = classModel?.wardrobeID ?: 0L

            // 获取该类别下的所有单品
            val allItems = if (wardrobeID > 0) {
                itemDao.getByWardrobeID(wardrobeID)
                    .filter { !it.trash && !it.memory && it.classID == classID }
            } else {
                emptyList()
            }

            // IDs of this class's subclasses. An item whose subClassID is not among them, for
            // example one still pointing at a removed subclass, falls into the -1 entry.
            val subClassIdSet = subClasses.map { it.id }.toSet()

            // 先添加"无子类别"项（subClassID不属于该类别任何子类别的单品）
            if (wardrobeID > 0) {
                val noSubCategoryItems = allItems.filter { item -> item.subClassID !in subClassIdSet }
                if (noSubCategoryItems.isNotEmpty()) {
                    // Added to the still-empty list, so it always leads when present.
                    statistics.add(
                        0,
                        SubCategoryStatistics(
                            subCategoryId = -1L,
                            subCategoryName = context.localizedString(R.string.statistics_no_subcategory),
                            categoryId = classID,
                            itemCount = noSubCategoryItems.size,
                            totalPrice = noSubCategoryItems.sumOf { it.price.toDouble() }.toFloat()
                        )
                    )
                }
            }

            // 添加各子类别的统计
            subClasses.forEach { subClass ->
                val items = allItems.filter { it.subClassID == subClass.id }
                // Every subclass gets an entry, even with zero items. The name falls back only
                // when it is null; a blank name is kept as is.
                statistics.add(
                    SubCategoryStatistics(
                        subCategoryId = subClass.id,
                        subCategoryName = subClass.name ?: context.localizedString(R.string.remaining_unnamed_subcategory),
                        categoryId = classID,
                        itemCount = items.size,
                        totalPrice = items.sumOf { it.price.toDouble() }.toFloat(),
                        systemKey = subClass.systemKey
                    )
                )
            }

            statistics
        }
    }

    /**
     * 获取季节统计（结构化数据）
     * @param wardrobeID 衣橱ID
     * @return 季节统计列表，包含季节值、名称、单品数量和吊牌总价
     */
    suspend fun getSeasonStatistics(wardrobeID: Long): DataResult<List<SeasonStatistics>> {
        return safeCall {
            val items = itemDao.getByWardrobeID(wardrobeID)
                .filter { !it.trash && !it.memory }

            // Seasons are bit flags in season_int, as the list below maps them: 1 spring, 2
            // summer, 4 autumn, 8 winter. An item's value is these flags combined with OR.
            val statistics = mutableListOf<SeasonStatistics>()
            
            // 定义季节信息：季节值 -> 季节名称
            val seasons = listOf(
                1L to context.localizedString(R.string.i18n_season_spring),
                2L to context.localizedString(R.string.i18n_season_summer),
                4L to context.localizedString(R.string.i18n_season_autumn),
                8L to context.localizedString(R.string.i18n_season_winter)
            )

            // 添加"无季节"项（season_int为0）
            val noSeasonItems = items.filter { it.season_int == 0L }
            // The no-season entry takes only items whose mask is exactly 0, and it is added only
            // when non-empty.
            if (noSeasonItems.isNotEmpty()) {
                statistics.add(
                    SeasonStatistics(
                        seasonValue = 0L,
                        seasonName = context.localizedString(R.string.i18n_season_none),
                        itemCount = noSeasonItems.size,
                        totalPrice = noSeasonItems.sumOf { it.price.toDouble() }.toFloat()
                    )
                )
            }

            // 添加各基础季节的统计
            seasons.forEach { (seasonValue, seasonName) ->
                val seasonItems = items.filter { (it.season_int and seasonValue) != 0L }
                // An item counts in every season whose bit it carries, so the season counts can
                // add up to more than the number of items. Example: season_int 5 (1 or 4) is
                // counted under both spring and autumn. These four entries are always present,
                // even with zero items.
                statistics.add(
                    SeasonStatistics(
                        seasonValue = seasonValue,
                        seasonName = seasonName,
                        itemCount = seasonItems.size,
                        totalPrice = seasonItems.sumOf { it.price.toDouble() }.toFloat()
                    )
                )
            }

            // 添加"全季"项（season_int为15）
            val allSeasonItems = items.filter { it.season_int == 15L }
            // Extra entry only for items whose mask is exactly 15, all four bits set. Those items
            // are also already counted in each of the four season entries.
            if (allSeasonItems.isNotEmpty()) {
                statistics.add(
                    SeasonStatistics(
                        seasonValue = 15L,
                        seasonName = context.localizedString(R.string.i18n_season_all),
                        itemCount = allSeasonItems.size,
                        totalPrice = allSeasonItems.sumOf { it.price.toDouble() }.toFloat()
                    )
                )
            }

            statistics
        }
    }

    /**
     * 获取颜色统计（结构化数据）
     * @param wardrobeID 衣橱ID
     * @return 颜色统计列表，包含颜色ID、名称、RGB值、单品数量和吊牌总价
     */
    suspend fun getColorStatistics(wardrobeID: Long): DataResult<List<ColorStatistics>> {
        return safeCall {
            val items = itemDao.getByWardrobeID(wardrobeID)
                .filter { !it.trash && !it.memory }
            val colorModels = colorDao.getByWardrobeID(wardrobeID)
            val colorIdSet = colorModels.map { it.id }.toSet()

            val statistics = mutableListOf<ColorStatistics>()

            // 先添加"无颜色"项（color为空或不在用户添加的颜色列表中）
            val noColorItems = items.filter { item ->
                val colorIds = parseColorIds(item.color)
                // An item counts as colorless when parseColorIds finds no positive numeric ID that
                // exists among this wardrobe's colors. This covers null, empty and unparseable
                // values too.
                colorIds.none { id -> id in colorIdSet }
            }
            if (noColorItems.isNotEmpty()) {
                statistics.add(
                    ColorStatistics(
                        colorId = -1L,
                        colorName = context.localizedString(R.string.statistics_no_color),
                        colorHex = null,
                        itemCount = noColorItems.size,
                        totalPrice = noColorItems.sumOf { it.price.toDouble() }.toFloat()
                    )
                )
            }

            // 添加各颜色的统计（只统计在ColorModel中存在的颜色）
            colorModels.forEach { colorModel ->
                // 颜色ID存储格式：逗号分隔的Long值列表，如 "1,2,3" 或 "3"（单个颜色）
                val colorItems = items.filter { item ->
                    item.color?.takeIf { it.isNotEmpty() }
                        ?.split(",")
                        ?.map { it.trim() }
                        ?.contains(colorModel.id.toString()) == true
                }
                // A multi-color item is counted under each color it lists, because matching
                // compares the trimmed comma-separated parts as strings. Example: color "2, 5"
                // matches colors 2 and 5.
                statistics.add(
                    ColorStatistics(
                        colorId = colorModel.id,
                        colorName = colorModel.name ?: context.localizedString(R.string.statistics_unnamed_color),
                        colorHex = colorModel.hex,
                        itemCount = colorItems.size,
                        totalPrice = colorItems.sumOf { it.price.toDouble() }.toFloat(),
                        systemKey = colorModel.systemKey
                    )
                )
            }

            // 按照颜色在colorModels中的顺序排序
            if (statistics.size > 1) {
                // Entries follow colorModels order. The -1 entry has no model, so indexOfFirst
                // returns -1 and it sorts to the front; sortBy is stable, so ties keep their
                // order.
                statistics.sortBy { stat ->
                    colorModels.indexOfFirst { it.id == stat.colorId }
                }
            }

            statistics
        }
    }

    suspend fun getPriceRangeStatistics(wardrobeID: Long): DataResult<List<PriceRangeStatistics>> {
        return safeCall {
            val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            // One entry per definition in PriceRangeDefinitions.all, in that order and including
            // empty ranges. An item is counted in every range whose matches accepts its price.
            PriceRangeDefinitions.all.map { range ->
                val matched = items.filter { range.matches(it.price) }
                PriceRangeStatistics(
                    range.id,
                    range.defaultLabel(),
                    matched.size,
                    matched.sumOf { it.price.toDouble() }.toFloat()
                )
            }
        }
    }

    suspend fun getRatingStatistics(wardrobeID: Long): DataResult<List<RatingStatistics>> {
        return safeCall {
            val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            (0..5).map { rating ->
                val matched = items.filter { RatingUtils.normalize(it.rating) == rating }
                // There are always six entries, ratings 0 to 5. Items are compared after
                // RatingUtils.normalize, so an item whose normalized rating falls outside 0..5 is
                // counted in none of them.
                val label = if (rating == 0) {
                    localizedString(context, R.string.statistics_no_rating)
                } else {
                    // requireNotNull throws IllegalArgumentException if displayText returns null
                    // for any rating from 1 to 5, which fails the whole call.
                    requireNotNull(RatingUtils.displayText(rating))
                }
                RatingStatistics(
                    rating,
                    label,
                    matched.size,
                    matched.sumOf { it.price.toDouble() }.toFloat()
                )
            }
        }
    }

    suspend fun getBrandStatistics(wardrobeID: Long): DataResult<List<BrandStatistics>> {
        return safeCall {
            val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            val brands = itemBrandDao.getByWardrobeID(wardrobeID)
            val brandIDs = brands.map(ItemBrandModel::ID).toSet()
            buildList {
                // Items whose brand is not among the wardrobe's brands are grouped under one entry
                val unbrandedItems = items.filter { it.brand !in brandIDs }
                if (unbrandedItems.isNotEmpty()) {
                    add(
                        BrandStatistics(
                            brandId = -1L,
                            brandName = localizedString(context, R.string.statistics_no_brand),
                            itemCount = unbrandedItems.size,
                            totalPrice = unbrandedItems.sumOf { it.price.toDouble() }.toFloat()
                        )
                    )
                }
                // Every brand of the wardrobe gets an entry, even with zero items.
                brands.forEach { brand ->
                    val matched = items.filter { it.brand == brand.ID }
                    add(
                        BrandStatistics(
                            brandId = brand.ID,
                            brandName = brand.name
                                ?: localizedString(context, R.string.statistics_unnamed_brand),
                            itemCount = matched.size,
                            totalPrice = matched.sumOf { it.price.toDouble() }.toFloat(),
                            systemKey = brand.systemKey
                        )
                    )
                }
                // The whole list is sorted by brandName using String's case-sensitive natural
                // order, the no-brand entry included. So that entry is placed by its localized
                // label rather than kept first.
                sortBy { it.brandName }
            }
        }
    }

    /**
     * 获取购买日期统计数据
     */
    suspend fun getPurchaseDateStatistics(wardrobeID: Long): DataResult<List<PurchaseDateStatistics>> {
        return safeCall {
            val allClasses = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            val statistics = mutableListOf<PurchaseDateStatistics>()
            
            // 无购买时间统计
            val noPurchaseDateClasses = allClasses.filter { !it.hasPurchaseDate() }
            // periodId 0 holds items for which hasPurchaseDate is false, and is added only when
            // non-empty.
            if (noPurchaseDateClasses.isNotEmpty()) {
                statistics.add(PurchaseDateStatistics(
                    periodId = 0,
                    periodName = localizedString(context, R.string.statistics_no_purchase_date),
                    itemCount = noPurchaseDateClasses.size,
                    totalPrice = noPurchaseDateClasses.sumOf { it.price.toDouble() }.toFloat()
                ))
            }
            
            // 最近时间范围
            val ranges = listOf(
                1 to Pair(localizedString(context, R.string.statistics_recent_week), TimeUtils.getRecentNaturalDayRange(7)),
                2 to Pair(localizedString(context, R.string.statistics_recent_month), TimeUtils.getRecentNaturalDayRange(30)),
                3 to Pair(localizedString(context, R.string.statistics_recent_three_months), TimeUtils.getRecentNaturalDayRange(90)),
                4 to Pair(localizedString(context, R.string.statistics_recent_six_months), TimeUtils.getRecentNaturalDayRange(180)),
                5 to Pair(localizedString(context, R.string.statistics_recent_year), TimeUtils.getRecentNaturalDayRange(365)),
                6 to Pair(localizedString(context, R.string.statistics_this_year), TimeUtils.getCurrentYearRange()),
                7 to Pair(localizedString(context, R.string.statistics_this_month), TimeUtils.getCurrentMonthRange())
            )
            
            // Periods 1 to 7 always appear, even when empty. Their ranges come from TimeUtils and
            // can overlap, so one item can count under several periods.
            for ((rangeType, labelAndRange) in ranges) {
                val (label, range) = labelAndRange
                val classes = allClasses.filter { clazz ->
                    clazz.purchaseDateMillis() in range
                }
                
                statistics.add(PurchaseDateStatistics(
                    periodId = rangeType,
                    periodName = label,
                    itemCount = classes.size,
                    totalPrice = classes.sumOf { it.price.toDouble() }.toFloat()
                ))
            }
            
            // 自定义范围（默认最近3年）
            val threeYearsAgo = Calendar.getInstance().apply { 
                add(Calendar.YEAR, -3) 
            }.timeInMillis
            // The default custom period runs from the start of the day three years back to the end
            // of today. The millis > 0 check keeps items whose purchaseDateMillis is 0 or negative
            // out of it.
            val customRange = TimeUtils.getStartOfDayMillis(threeYearsAgo)..TimeUtils.getEndOfDayMillis(TimeUtils.getCurrentTimestampMillis())
            val customClasses = allClasses.filter { item ->
                val millis = item.purchaseDateMillis()
                millis > 0L && millis in customRange
            }
            
            // periodId 100 is the custom range. The 101 and 102 entries that follow carry zero
            // count and zero price.
            statistics.add(PurchaseDateStatistics(
                periodId = 100,
                periodName = localizedString(context, R.string.ui_custom_range),
                itemCount = customClasses.size,
                totalPrice = customClasses.sumOf { it.price.toDouble() }.toFloat()
            ))
            
            // 开始时间选择入口
            statistics.add(PurchaseDateStatistics(periodId = 101, periodName = localizedString(context, R.string.ui_start_date), itemCount = 0, totalPrice = 0f))
            
            // 结束时间选择入口
            statistics.add(PurchaseDateStatistics(periodId = 102, periodName = localizedString(context, R.string.ui_end_date), itemCount = 0, totalPrice = 0f))
            
            // Result order: the optional 0 entry, then 1 to 7, then 100, 101 and 102.
            statistics
        }
    }
    
    /**
     * 根据自定义时间范围获取购买日期统计数据
     */
    suspend fun getPurchaseDateStatisticsWithCustomRange(
        wardrobeID: Long,
        startDate: Long,
        endDate: Long
    ): DataResult<List<PurchaseDateStatistics>> {
        return safeCall {
            val allClasses = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            val statistics = mutableListOf<PurchaseDateStatistics>()
            // Both bounds are widened to whole days, so a selection with startDate equal to
            // endDate still covers that full day.
            val start = TimeUtils.getStartOfDayMillis(startDate)
            val end = TimeUtils.getEndOfDayMillis(endDate)
            
            // 无购买时间统计
            val noPurchaseDateClasses = allClasses.filter { !it.hasPurchaseDate() }
            if (noPurchaseDateClasses.isNotEmpty()) {
                statistics.add(PurchaseDateStatistics(
                    periodId = 0,
                    periodName = localizedString(context, R.string.statistics_no_purchase_date),
                    itemCount = noPurchaseDateClasses.size,
                    totalPrice = noPurchaseDateClasses.sumOf { item -> item.price.toDouble() }.toFloat()
                ))
            }
            
            // 最近时间范围
            val ranges = listOf(
                Triple(1, localizedString(context, R.string.statistics_recent_week), TimeUtils.getRecentNaturalDayRange(7)),
                Triple(2, localizedString(context, R.string.statistics_recent_month), TimeUtils.getRecentNaturalDayRange(30)),
                Triple(3, localizedString(context, R.string.statistics_recent_three_months), TimeUtils.getRecentNaturalDayRange(90)),
                Triple(4, localizedString(context, R.string.statistics_recent_six_months), TimeUtils.getRecentNaturalDayRange(180)),
                Triple(5, localizedString(context, R.string.statistics_recent_year), TimeUtils.getRecentNaturalDayRange(365)),
                Triple(6, localizedString(context, R.string.statistics_this_year), TimeUtils.getCurrentYearRange()),
                Triple(7, localizedString(context, R.string.statistics_this_month), TimeUtils.getCurrentMonthRange())
            )
            
            // The same overlapping periods 1 to 7 as in getPurchaseDateStatistics, here held as
            // Triples.
            for ((rangeType, label, range) in ranges) {
                val classes = allClasses.filter { clazz ->
                    clazz.purchaseDateMillis() in range
                }
                
                statistics.add(PurchaseDateStatistics(
                    periodId = rangeType,
                    periodName = label,
                    itemCount = classes.size,
                    totalPrice = classes.sumOf { item -> item.price.toDouble() }.toFloat()
                ))
            }
            
            // 自定义范围
            val customClasses = allClasses.filter { clazz ->
                val millis = clazz.purchaseDateMillis()
                // If start is after end, start..end is an empty range and period 100 counts zero
                // items.
                millis > 0L && millis in start..end
            }
            
            statistics.add(PurchaseDateStatistics(
                periodId = 100,
                periodName = localizedString(context, R.string.ui_custom_range),
                itemCount = customClasses.size,
                totalPrice = customClasses.sumOf { item -> item.price.toDouble() }.toFloat()
            ))
            
            // 开始时间选择入口
            statistics.add(PurchaseDateStatistics(periodId = 101, periodName = localizedString(context, R.string.ui_start_date), itemCount = 0, totalPrice = 0f))
            
            // 结束时间选择入口
            statistics.add(PurchaseDateStatistics(periodId = 102, periodName = localizedString(context, R.string.ui_end_date), itemCount = 0, totalPrice = 0f))
            
            // Same layout as getPurchaseDateStatistics; only period 100 uses the caller's range.
            statistics
        }
    }

    // -- Tag Type Statistics --
    suspend fun getTagTypeStatistics(wardrobeID: Long) = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        // Only tag types whose type is 0 are counted here. Types with type 1 are handled as sizes
        // by getSizeTypeStatistics.
        val tagTypes = tagTypeDao.getByWardrobeID(wardrobeID).filter { it.type == 0 }
        val statistics = mutableListOf<TagTypeStatistics>()
        // These two sets gather every (tag type ID, tag ID) pair and every tag ID seen in the
        // loop, for the no-tag check that follows it.
        val allValidValues = mutableSetOf<Pair<Long, Long>>()
        val allValidValueIds = mutableSetOf<Long>()

        tagTypes.forEach { tagType ->
            val tagsInType = tagDao.getByTypeID(tagType.id)
            val validValueIds = tagsInType.map { it.id }.toSet()
            allValidValues.addAll(tagsInType.map { tagType.id to it.id })
            allValidValueIds.addAll(validValueIds)
            // An item matches a type when its tags string has an entry with one of this type's tag
            // IDs, either labelled with this type or with no type. One item can match several
            // types.
            val matchingItems = items.filter { item ->
                item.hasTypedValueForType(item.tags, tagType.id, validValueIds)
            }
            statistics.add(
                TagTypeStatistics(
                    tagTypeId = tagType.id,
                    tagTypeName = tagType.name ?: context.localizedString(R.string.statistics_unnamed_tag_type),
                    itemCount = matchingItems.size,
                    totalPrice = matchingItems.sumOf { it.price.toDouble() }.toFloat(),
                    systemKey = tagType.systemKey
                )
            )
        }

        // An item is tagless when TypedValueParser finds none of the collected pairs or IDs in its
        // tags string.
        val noTagItems = items.filter { item ->
            !TypedValueParser.containsAnyValidValue(item.tags, allValidValues, allValidValueIds)
        }
        if (noTagItems.isNotEmpty()) {
            statistics.add(
                0, TagTypeStatistics(
                    tagTypeId = -1,
                    tagTypeName = context.localizedString(R.string.statistics_no_tag),
                    itemCount = noTagItems.size,
                    totalPrice = noTagItems.sumOf { it.price.toDouble() }.toFloat()
                )
            )
        }
        // Order follows tagTypes. The -1 entry gets index -1 from indexOfFirst and moves to the
        // front.
        if (statistics.size > 1) statistics.sortBy { stat -> tagTypes.indexOfFirst { it.id == stat.tagTypeId } }
        statistics
    }

    // -- Tag Statistics --
    suspend fun getTagStatistics(wardrobeID: Long, tagTypeId: Long) = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        val tags = tagDao.getByTypeID(tagTypeId)
        val statistics = mutableListOf<TagStatistics>()

        // One entry per tag of the given type, in DAO order, zero counts included. An item may
        // match several tags.
        tags.forEach { tag ->
            val matchingItems = items.filter { item -> item.containsTypedValue(item.tags, tagTypeId, tag.id) }
            statistics.add(
                TagStatistics(
                    tagId = tag.id,
                    tagName = tag.name ?: context.localizedString(R.string.statistics_unnamed_tag),
                    tagTypeId = tagTypeId,
                    itemCount = matchingItems.size,
                    totalPrice = matchingItems.sumOf { it.price.toDouble() }.toFloat(),
                    systemKey = tag.systemKey
                )
            )
        }
        if (statistics.size > 1) statistics.sortBy { stat -> tags.indexOfFirst { it.id == stat.tagId } }
        statistics
    }

    // -- Location Statistics --
    suspend fun getLocationStatistics(
        wardrobeID: Long,
        parentID: Long = 0,
    ): DataResult<List<LocationStatistics>> = safeCall {
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        val locations = itemLocationDao.getByWardrobeID(wardrobeID)
        // Snapshot of the wardrobe's location tree. Reachability, children, descendants and paths
        // below are all looked up through it rather than the DAO.
        val tree = LocationTreeSnapshot(locations, wardrobeID)
        val reachableLocationIDs = tree.reachableLocationIDs()
        val statistics = mutableListOf<LocationStatistics>()

        // parentID 0 is the top level, the only level with a no-location entry. That entry takes
        // items whose location is not reachable in the tree.
        if (parentID == 0L) {
            val noLocationItems = items.filter { item -> item.location !in reachableLocationIDs }
            if (noLocationItems.isNotEmpty()) {
                statistics.add(LocationStatistics(
                    locationId = -1L,
                    locationName = context.localizedString(R.string.statistics_no_location),
                    itemCount = noLocationItems.size,
                    totalPrice = noLocationItems.sumOf { it.price.toDouble() }.toFloat()
                ))
            }
        } else {
            // Below the top level, items stored directly at the parent get their own entry,
            // because each child entry counts only that child's subtree.
            val directItems = items.filter { it.location == parentID }
            if (directItems.isNotEmpty()) {
                // For parentID 5 the entry's ID is Long.MIN_VALUE + 5, i.e. -9223372036854775803.
                statistics.add(
                    LocationStatistics(
                        // Shifted into the negative range so it never collides with a real location ID
                        locationId = parentID + Long.MIN_VALUE,
                        locationName = context.localizedString(R.string.location_statistics_direct_items),
                        itemCount = directItems.size,
                        totalPrice = directItems.sumOf { it.price.toDouble() }.toFloat(),
                        parentId = parentID,
                        isDirectEntry = true,
                        includedLocationIds = listOf(parentID)
                    )
                )
            }
        }

        // Each child's count covers items at the child and at all its descendants. With parent P,
        // child C and grandchild G, an item stored at G counts under C.
        tree.childrenOf(parentID).forEach { location ->
            val currentAndDescendantLocationIDs = tree.descendantLocationIDs(location.id, includeSelf = true)
            val statisticsItems = items.filter { item -> item.location in currentAndDescendantLocationIDs }
            // The name is the full tree path joined with " / ". A null name on a step uses the
            // unnamed label, and so does an all-blank result. hasChildren reports whether the
            // child has children of its own.
            statistics.add(
                LocationStatistics(
                    locationId = location.id,
                    locationName = tree.pathTo(location.id)
                        .joinToString(" / ", transform = { pathLocation ->
                            pathLocation.name ?: context.localizedString(R.string.statistics_unnamed_location)
                        })
                        .ifBlank { context.localizedString(R.string.statistics_unnamed_location) },
                    itemCount = statisticsItems.size,
                    totalPrice = statisticsItems.sumOf { it.price.toDouble() }.toFloat(),
                    parentId = parentID,
                    hasChildren = tree.childrenOf(location.id).isNotEmpty(),
                    includedLocationIds = currentAndDescendantLocationIDs
                )
            )
        }
        statistics
    }

    suspend fun getSizeTypeStatistics(wardrobeID: Long): DataResult<List<SizeTypeStatistics>> {
        return safeCall {
            val allItems = itemDao.getByWardrobeID(wardrobeID)
                .filter { !it.trash && !it.memory }
            // Tag types of type 1 are size types
            val sizeTypes = tagTypeDao.getByWardrobeID(wardrobeID)
                .filter { it.type == 1 }
            val stats = mutableListOf<SizeTypeStatistics>()
            // linkedSetOf keeps insertion order. These sets collect every (size type ID, size ID)
            // pair and every size ID for the no-size check.
            val handledSizeTypeIds = linkedSetOf<Pair<Long, Long>>()
            val handledSizeIds = linkedSetOf<Long>()

            sizeTypes.forEach { type ->
                val sizes = tagDao.getByTypeID(type.id)
                val sizeIds = sizes.map { it.id }.toSet()
                handledSizeTypeIds += sizes.map { type.id to it.id }
                handledSizeIds += sizeIds
                // Sizes are read from item.size, not item.tags, under the same typed-value
                // matching rules used for tags.
                val count = allItems.filter { it.hasTypedValueForType(it.size, type.id, sizeIds) }

                stats.add(
                    SizeTypeStatistics(
                        sizeTypeId = type.id,
                        sizeTypeName = type.name ?: localizedString(context, R.string.statistics_unnamed_size_type),
                        itemCount = count.size,
                        totalPrice = count.sumOf { it.price.toDouble() }.toFloat(),
                        systemKey = type.systemKey
                    )
                )
            }

            // An item has no size when none of the collected pairs or size IDs appear in its size
            // string.
            val noSizeCount = allItems.filter {
                !TypedValueParser.containsAnyValidValue(it.size, handledSizeTypeIds, handledSizeIds)
            }
            if (noSizeCount.isNotEmpty()) {
                stats.add(
                    0,
                    SizeTypeStatistics(
                        sizeTypeId = -1L,
                        sizeTypeName = localizedString(context, R.string.statistics_no_size),
                        itemCount = noSizeCount.size,
                        totalPrice = noSizeCount.sumOf { it.price.toDouble() }.toFloat()
                    )
                )
            }
            // Sorted without a size check into sizeTypes order, which puts the -1 entry first.
            stats.sortBy { stat -> sizeTypes.indexOfFirst { it.id == stat.sizeTypeId } }
            stats
        }
    }

    suspend fun getSizeStatistics(wardrobeID: Long, sizeTypeId: Long): DataResult<List<SizeStatistics>> {
        return safeCall {
            val allItems = itemDao.getByWardrobeID(wardrobeID)
                .filter { !it.trash && !it.memory }
            val sizes = tagDao.getByTypeID(sizeTypeId)
            val stats = mutableListOf<SizeStatistics>()

            // One entry per size of the given type, in DAO order, including sizes with zero items.
            sizes.forEach { size ->
                val matched = allItems.filter { it.containsTypedValue(it.size, sizeTypeId, size.id) }
                stats.add(
                    SizeStatistics(
                        sizeId = size.id,
                        sizeTypeId = sizeTypeId,
                        sizeName = size.name ?: localizedString(context, R.string.statistics_unnamed_size),
                        itemCount = matched.size,
                        totalPrice = matched.sumOf { it.price.toDouble() }.toFloat(),
                        systemKey = size.systemKey
                    )
                )
            }
            stats.sortBy { stat -> sizes.indexOfFirst { it.id == stat.sizeId } }
            stats
        }
    }

    /**
     * null becomes an empty string. Parts are trimmed, non-numeric parts are dropped, and only
     * positive IDs are kept: " 3, x,0,3" gives {3}.
     */
    private fun parseColorIds(rawColors: String?): Set<Long> {
        return (rawColors ?: "")
            .split(",")
            .mapNotNull { it.trim().toLongOrNull() }
            .filter { it > 0 }
            .toSet()
    }

    /**
     * Returns false at once when the type has no values. Otherwise an entry matches when its value
     * ID is in valueIds and its type ID equals typeId or is null, so untyped entries match any
     * type that owns the value.
     */
    private fun ItemModel.hasTypedValueForType(rawValue: String?, typeId: Long, valueIds: Set<Long>): Boolean {
        if (valueIds.isEmpty()) return false
        return TypedValueParser.parse(rawValue).any { entry ->
            entry.valueId in valueIds && (entry.typeId == typeId || entry.typeId == null)
        }
    }

    /**
     * Same matching rule as hasTypedValueForType, applied to a single value ID.
     */
    private fun ItemModel.containsTypedValue(rawValue: String?, typeId: Long, valueId: Long): Boolean {
        return TypedValueParser.parse(rawValue).any { entry ->
            entry.valueId == valueId && (entry.typeId == typeId || entry.typeId == null)
        }
    }

}

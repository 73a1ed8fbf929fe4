package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 分类数据仓库类
 * 
 * 封装与分类相关的数据库操作
 * 
 */
@Singleton
class ClassRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classDao: ClassDao,
    private val itemDao: ItemDao
) : BaseRepository<ClassModel, ClassDao>() {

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
        // Sub-classes share the class table, so the same order update serves both levels.
        classDao.updateClassOrder(subClassIds)
    }

    /**
     * 获取衣橱中的最大索引值
     * 
     * @param wardrobeID 衣橱ID
     * @return 最大索引值,如果没有分类则返回0
     */
    suspend fun getMaxIndex(wardrobeID: Long): DataResult<Long> = safeCall {
        // A wardrobe with no classes reports 0 as its maximum index.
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
        // The plain DAO check runs first; the localized check, which loads every class of the
        // wardrobe, only runs when it finds no exact match. Both skip the class with excludeID, so
        // the default -1 excludes nothing.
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
        // Trashed and memory items are dropped before counting, so they appear in no entry, not
        // even the uncategorized one.
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        val classIds = classes.map { it.ID }.toSet()

        // A class with no items still gets an entry with a count of 0 and a total of 0.
        val result = classes.map { classModel ->
            val classItems = items.filter { it.classID == classModel.ID }
            CategoryStatistics(
                id = classModel.ID,
                name = classModel.name?.takeIf { it.isNotBlank() } ?: context.localizedString(R.string.ui_unnamed_category),
                itemCount = classItems.size,
                totalPrice = classItems.sumOf { it.price.toDouble() }.toFloat(),
                systemKey = classModel.systemKey
            )
        }.toMutableList()

        // Items whose classID matches no class of this wardrobe land here, including items
        // pointing at a deleted class or at a class of another wardrobe.
        val uncategorizedItems = items.filter { it.classID !in classIds }
        // The uncategorized entry is added only when it has items, and at index 0 so it comes
        // before the DAO's class order.
        if (uncategorizedItems.isNotEmpty()) {
            result.add(
                0,
                CategoryStatistics(
                    // -1 标识"未分类"条目
                    id = -1L,
                    name = context.localizedString(R.string.builtin_category_uncategorized),
                    itemCount = uncategorizedItems.size,
                    totalPrice = uncategorizedItems.sumOf { it.price.toDouble() }.toFloat()
                )
            )
        }

        result
    }

}

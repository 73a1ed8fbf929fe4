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

@Singleton
class ClassRepository @Inject constructor(
    private val classDao: ClassDao,
    private val itemDao: ItemDao,
    private val subClassDao: SubClassDao,
    private val colorDao: ColorDao,
    private val itemBrandDao: ItemBrandDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao,
    private val itemLocationDao: ItemLocationDao,
    private val sizeDetailConfigurationRepository: SizeDetailConfigurationRepository,
    private val database: WardrobeDatabase,
    @ApplicationContext private val context: Context
) : BaseRepository<ClassModel, ClassDao>(classDao) {

    companion object {
        private const val UNCATEGORIZED_CLASS_ID = -1L
        private const val UNCATEGORIZED_CLASS_SYSTEM_KEY = "builtin_category_uncategorized"
        private const val TAG = "ClassRepository"
    }

    /**
     * Builds an in-memory class with ID -1 for the given wardrobe; it is created here, not
     * inserted.
     */
    private fun createUncategorizedClass(wardrobeID: Long): ClassModel {
        return ClassModel(UNCATEGORIZED_CLASS_ID).apply {
            ID = UNCATEGORIZED_CLASS_ID
            name = "未分类"
            systemKey = UNCATEGORIZED_CLASS_SYSTEM_KEY
            this.wardrobeID = wardrobeID
        }
    }

    suspend fun insertClass(classModel: ClassModel): DataResult<Long> = safeCall {
        classDao.insert(classModel)
    }

    /**
     * Returns null both when the subclass is missing and when the lookup throws, so callers cannot
     * tell the two apart.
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
     * A failed query yields an empty list, the same as a class with no subclasses.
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
            // The stored row, not the incoming model, decides the system key after a rename; if no
            // row exists the caller's key is kept and update is still attempted.
            subClassDao.getById(subClass.ID)?.let { existing ->
                subClass.systemKey = systemKeyAfterNameEdit(context, existing, subClass.name)
            }
            subClassDao.update(subClass)
        } catch (e: Exception) {
            Logger.e(TAG, "更新子分类失败: ${subClass.ID}", e)
            // Unlike the getters, update and delete rethrow after logging.
            throw e
        }
    }

    suspend fun deleteSubClass(subClass: SubClassModel) {
        try {
            // Items and size configurations are detached before the subclass itself is removed
            database.withTransaction {
                // Items are detached first so none still point at the subclass when it is deleted;
                // the transaction rolls this back if a later step throws.
                itemDao.resetSubCategoryForItems(subClass.wardrobeID, subClass.ID)
                // A failed config delete is rethrown so the transaction rolls back and the
                // subclass and its item links stay intact.
                when (val r = sizeDetailConfigurationRepository.deleteConfigsBySubClassId(subClass.ID)) {
                    is DataResult.Error -> throw r.exception
                    // Loading is treated as unfinished work and fails the transaction rather than
                    // deleting the subclass with its configs possibly left behind.
                    DataResult.Loading -> error("删除子分类配置未完成")
                    else -> Unit
                }
                subClassDao.delete(subClass)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "删除子分类失败: ${subClass.ID}", e)
            throw e
        }
    }
}

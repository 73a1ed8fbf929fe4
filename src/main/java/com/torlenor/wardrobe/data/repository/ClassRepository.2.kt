package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ClassRepository @Inject constructor(
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao,
    private val sizeDetailConfigurationRepository: SizeDetailConfigurationRepository,
    @ApplicationContext private val context: Context
) : BaseRepository<ClassModel, ClassDao>() {

    /**
     * 创建子分类
     */
    suspend fun createSubCategory(categoryId: Long, name: String): Long {
        return try {
            // 获取分类信息以获取 wardrobeID
            val category = classDao.getById(categoryId)
                ?: throw IllegalArgumentException("分类不存在: categoryId=$categoryId")

            // Two duplicate checks run before insert. This one is the DAO's exact-name lookup
            // within the category and wardrobe; the next one also catches names that collide only
            // after localization.
            if (subClassDao.isNameExists(name, categoryId, category.wardrobeID)) {
                throw IllegalArgumentException("子分类名称已存在: $name")
            }

            val allSubClasses = subClassDao.getByClassID(categoryId)
            // Compares against every existing sub-category of this category, so a new name
            // matching a localized display name is rejected with the same message.
            if (context.hasLocalizedNameConflict(allSubClasses, name)) {
                throw IllegalArgumentException("子分类名称已存在: $name")
            }

            // 获取下一个 index
            val maxIndex = subClassDao.getMaxIndexByClass(categoryId) ?: 0L

            // The new index is one past the current maximum, or 1 when the category has no
            // sub-categories yet (for example, a max of 4 gives 5).
            val subCategory = SubClassModel(
                classID = categoryId,
                index = maxIndex + 1
            ).apply {
                this.name = name
                this.wardrobeID = category.wardrobeID
            }

            // 插入并获取生成的 ID
            val insertedId = subClassDao.insert(subCategory)

            // 更新对象的 ID
            subCategory.ID = insertedId

            // Runs only after the generated ID has been copied onto the object, so the size
            // configuration is created against the stored row. If it throws, the inserted
            // sub-category stays in place.
            sizeDetailConfigurationRepository.ensureSubClassConfig(subCategory)

            insertedId

        } catch (e: Exception) {
            // Logs the failure and rethrows, so callers get the exception itself rather than a
            // DataResult.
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
        // When the stored row exists, systemKey is recomputed from the old row and the new name
        // before saving. If no row is found, the update is attempted with systemKey unchanged.
        classDao.getById(classModel.ID)?.let { existing ->
            classModel.systemKey = systemKeyAfterNameEdit(context, existing, classModel.name)
        }
        classDao.update(classModel)
    }

    /**
     * 批量更新分类
     */
    suspend fun updateClasses(classes: List<ClassModel>): DataResult<Unit> = safeCall {
        classDao.updateBatch(classes)
    }

    /**
     * 删除分类
     */
    suspend fun deleteClass(classModel: ClassModel): DataResult<Unit> = safeCall {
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
}

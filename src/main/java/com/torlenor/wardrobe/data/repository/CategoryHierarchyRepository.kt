/*
 * Reorganises a wardrobe's two-level category tree: a top-level category can be demoted into a
 * sub-category of another category, a sub-category can be moved to another parent, and a
 * sub-category can be promoted to a top-level category. Each mutating method runs inside one Room
 * transaction. It validates the source and target, checks for name clashes, rewrites the category
 * rows, reassigns items through ItemDao and rewrites the size-detail config rows. The two
 * move-target queries let a caller list valid destinations before calling a move. Failures are
 * thrown as IllegalArgumentException with a localized message inside safeCall, whose DataResult is
 * what callers receive.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.SizeDetailCategoryConfigDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.SizeDetailCategoryConfigModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CategoryHierarchyRepository @Inject constructor(
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao,
    private val itemDao: ItemDao,
    private val configDao: SizeDetailCategoryConfigDao,
    private val database: WardrobeDatabase,
    @ApplicationContext private val context: Context
) {
    /**
     * Destinations for demoting a category are all other categories of the same wardrobe. It fails
     * when the source is missing or already has sub-categories, the same condition
     * moveCategoryToSubCategory rejects.
     */
    suspend fun getCategoryMoveTargets(categoryId: Long): DataResult<List<ClassModel>> = safeCall {
        val source = classDao.getById(categoryId)
            ?: throw IllegalArgumentException(
                context.localizedString(R.string.category_move_source_not_found)
            )
        if (subClassDao.getCountByClass(categoryId) > 0) {
            throw IllegalArgumentException(
                context.localizedString(R.string.category_move_has_subcategories)
            )
        }
        classDao.getByWardrobeID(source.wardrobeID).filter { it.ID != categoryId }
    }

    /**
     * Destinations for a sub-category are all categories of its parent's wardrobe except its
     * current parent. A missing parent is reported with the same source-not-found message.
     */
    suspend fun getSubCategoryMoveTargets(subCategoryId: Long): DataResult<List<ClassModel>> = safeCall {
        val source = subClassDao.getById(subCategoryId)
            ?: throw IllegalArgumentException(
                context.localizedString(R.string.category_move_source_not_found)
            )
        val parent = classDao.getById(source.classID)
            ?: throw IllegalArgumentException(
                context.localizedString(R.string.category_move_source_not_found)
            )
        classDao.getByWardrobeID(parent.wardrobeID).filter { it.ID != source.classID }
    }

    suspend fun moveCategoryToSubCategory(categoryId: Long, targetCategoryId: Long): DataResult<Unit> = safeCall {
        // The transaction makes the insert, item move, config rewrite and delete commit together,
        // so a failure midway leaves no half-moved category.
        database.withTransaction {
            val source = classDao.getById(categoryId)
                ?: throw IllegalArgumentException(
                    context.localizedString(R.string.category_move_source_not_found)
                )
            val target = requireTargetCategory(targetCategoryId, source.wardrobeID)
            if (source.ID == target.ID) {
                throw IllegalArgumentException(
                    context.localizedString(R.string.category_move_same_target)
                )
            }
            // Refused because only the source's items are carried over before the source row is
            // deleted at the end.
            if (subClassDao.getCountByClass(source.ID) > 0) {
                throw IllegalArgumentException(
                    context.localizedString(R.string.category_move_has_subcategories)
                )
            }
            // The clash check uses the name as shown in the current locale, not only the stored
            // name.
            val localizedCategoryName = context.localizedSystemName(source)
            ensureSubCategoryNameAvailable(localizedCategoryName, target)

            // The new sub-category keeps the source's systemKey and name and is appended after the
            // target's existing sub-categories.
            val newSubCategory = SubClassModel(
                classID = target.ID,
                idx = nextSubCategoryIndex(target.ID),
                systemKey = source.systemKey
            ).apply {
                name = source.name
                wardrobeID = source.wardrobeID
                userID = source.userID
            }
            // The returned row ID links the moved items and the new config row to this
            // sub-category.
            val newSubCategoryId = subClassDao.insert(newSubCategory)

            itemDao.moveCategoryItemsToSubCategory(
                wardrobeId = source.wardrobeID,
                sourceCategoryId = source.ID,
                targetCategoryId = target.ID,
                targetSubCategoryId = newSubCategoryId
            )

            // The source category's own config row (subClassId 0) supplies the keys. They are
            // stored explicitly with inheritParent false, and a missing row yields an empty key
            // list.
            val targetParentConfig = configDao.getConfig(source.wardrobeID, source.ID, 0)
            val finalKeys = targetParentConfig?.keys() ?: emptyList()
            // All config rows of the source are removed before the category itself is deleted.
            configDao.deleteByClassId(source.ID)
            configDao.insert(
                SizeDetailCategoryConfigModel(
                    wardrobeId = source.wardrobeID,
                    classId = target.ID,
                    subClassId = newSubCategoryId,
                    inheritParent = false,
                    sizeDetailKeys = SizeDetailsUtils.toKeyArrayJson(finalKeys)
                )
            )
            // Deletion comes last, after items and config no longer point at the source.
            classDao.delete(source)
        }
    }

    suspend fun moveSubCategory(subCategoryId: Long, targetCategoryId: Long): DataResult<Unit> = safeCall {
        database.withTransaction {
            val source = subClassDao.getById(subCategoryId)
                ?: throw IllegalArgumentException(
                    context.localizedString(R.string.category_move_source_not_found)
                )
            val oldCategory = classDao.getById(source.classID)
                ?: throw IllegalArgumentException(
                    context.localizedString(R.string.category_move_source_not_found)
                )
            val target = requireTargetCategory(targetCategoryId, oldCategory.wardrobeID)
            // Moving to the current parent is rejected as a no-op.
            if (source.classID == target.ID) {
                throw IllegalArgumentException(
                    context.localizedString(R.string.category_move_same_target)
                )
            }
            val localizedSubCategoryName = context.localizedSystemName(source)
            val name = localizedSubCategoryName
            // Passing its own ID as excludeId keeps the sub-category's own row from counting as a
            // clash.
            ensureSubCategoryNameAvailable(name, target, excludeId = source.ID)

            source.classID = target.ID
            // This equals the old wardrobe, since requireTargetCategory rejects cross-wardrobe
            // targets.
            source.wardrobeID = target.wardrobeID
            // Computed before update, so the source is not counted; if the target's highest idx is
            // 4, the sub-category gets 5.
            source.idx = nextSubCategoryIndex(target.ID)
            subClassDao.update(source)

            itemDao.moveSubCategoryItems(
                wardrobeId = target.wardrobeID,
                sourceSubCategoryId = source.ID,
                targetCategoryId = target.ID
            )
            configDao.moveSubClassConfig(target.wardrobeID, source.ID, target.ID)
        }
    }

    /**
     * Promotes a sub-category to a top-level category in the same wardrobe, carrying over its
     * items and effective size-detail keys.
     */
    suspend fun upgradeSubCategory(subCategoryId: Long): DataResult<Unit> = safeCall {
        database.withTransaction {
            val source = subClassDao.getById(subCategoryId)
                ?: throw IllegalArgumentException(
                    context.localizedString(R.string.category_move_source_not_found)
                )
            val oldCategory = classDao.getById(source.classID)
                ?: throw IllegalArgumentException(
                    context.localizedString(R.string.category_move_source_not_found)
                )
            val sourceName = context.localizedSystemName(source)
            ensureTopLevelNameAvailable(sourceName, oldCategory.wardrobeID)

            // Keys must be read here, before deleteBySubClassId removes the sub-category's config.
            val retainedKeys = effectiveSubCategoryKeys(
                wardrobeId = oldCategory.wardrobeID,
                categoryId = source.classID,
                subCategoryId = source.ID
            )
            // The new category is appended after the wardrobe's existing categories.
            val newCategoryId = classDao.insert(
                ClassModel(idx = nextCategoryIndex(oldCategory.wardrobeID), systemKey = source.systemKey).apply {
                    name = source.name
                    wardrobeID = oldCategory.wardrobeID
                    userID = source.userID
                }
            )
            itemDao.upgradeSubCategoryItems(oldCategory.wardrobeID, source.ID, newCategoryId)
            configDao.deleteBySubClassId(source.ID)
            // subClassId 0 marks the category-level config row, the same convention used when
            // reading a parent config.
            configDao.insert(
                SizeDetailCategoryConfigModel(
                    wardrobeId = oldCategory.wardrobeID,
                    classId = newCategoryId,
                    subClassId = 0,
                    inheritParent = false,
                    sizeDetailKeys = SizeDetailsUtils.toKeyArrayJson(retainedKeys)
                )
            )
            subClassDao.delete(source)
        }
    }

    /**
     * Returns the target only if it exists and belongs to the given wardrobe; otherwise it throws
     * with a localized message.
     */
    private suspend fun requireTargetCategory(targetCategoryId: Long, wardrobeId: Long): ClassModel {
        val target = classDao.getById(targetCategoryId)
            ?: throw IllegalArgumentException(
                context.localizedString(R.string.category_move_target_not_found)
            )
        if (target.wardrobeID != wardrobeId) {
            throw IllegalArgumentException(
                context.localizedString(R.string.category_move_cross_wardrobe)
            )
        }
        return target
    }

    /**
     * A name clashes if the DAO finds it among the target's sub-categories or if
     * hasLocalizedNameConflict matches it against their localized names. excludeId defaults to -1L
     * when no row should be skipped.
     */
    private suspend fun ensureSubCategoryNameAvailable(
        name: String,
        target: ClassModel,
        excludeId: Long = -1L
    ) {
        val availableSubCategories = subClassDao.getByClassID(target.ID)
        val exists = subClassDao.isNameExists(name, target.ID, target.wardrobeID, excludeId)
            || context.hasLocalizedNameConflict(availableSubCategories, name, excludeId)
        if (exists) {
            throw IllegalArgumentException(
                context.localizedString(R.string.category_move_duplicate_subcategory)
            )
        }
    }

    /**
     * Same two-way clash check as for sub-categories, applied to all categories of the wardrobe.
     */
    private suspend fun ensureTopLevelNameAvailable(name: String, wardrobeId: Long) {
        val exists = classDao.isNameExists(name, wardrobeId)
            || context.hasLocalizedNameConflict(classDao.getByWardrobeID(wardrobeId), name)
        if (exists) {
            throw IllegalArgumentException(
                context.localizedString(R.string.category_move_duplicate_category)
            )
        }
    }

    // The sub-category's own keys, or the parent category's when it inherits or has no config.
    private suspend fun effectiveSubCategoryKeys(
        wardrobeId: Long,
        categoryId: Long,
        subCategoryId: Long
    ): List<String> {
        // Example: parent keys [a, b] and a sub-category row with [c] give [a, b] when
        // inheritParent is true, [c] when it is false, and [a, b] when the row is absent.
        val parentKeys = configDao.getConfig(wardrobeId, categoryId, 0)?.keys().orEmpty()
        val config = configDao.getConfig(wardrobeId, categoryId, subCategoryId)
        return if (config == null || config.inheritParent) parentKeys else config.keys()
    }

    private suspend fun nextCategoryIndex(wardrobeId: Long): Long {
        // A wardrobe with no categories gets index 0; a maximum of 3 gives 4.
        return (classDao.getMaxIndex(wardrobeId) ?: -1L) + 1L
    }

    private suspend fun nextSubCategoryIndex(categoryId: Long): Long {
        // Indexes are counted per parent category, so each parent's sub-categories are numbered
        // independently, starting at 0.
        return (subClassDao.getMaxIndexByClass(categoryId) ?: -1L) + 1L
    }
}

package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import com.torlenor.wardrobe.utils.TypedValueParser
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OptionsRepository @Inject constructor(
    private val context: Context,
    private val categoryDao: ClassDao,
    private val colorDao: ColorDao,
    private val brandDao: ItemBrandDao,
    private val tagDao: TagDao,
    private val itemDao: ItemDao
) : BaseRepository<ItemModel, ItemDao>() {

    /**
     * Any exception thrown inside safeCall is returned as the DataResult instead of propagating.
     */
    suspend fun getSizeManagementList(sizeTypeId: Long, wardrobeID: Long): DataResult<List<SizeStatistics>> {
        return safeCall {
            // Items in trash or memory are left out, so they add nothing to any size's count or
            // total.
            val items = itemDao.getByWardrobeID(wardrobeID).filterNot { it.trash || it.memory }
            val tags = tagDao.getByTypeID(sizeTypeId)
            val statistics = tags.mapTo(ArrayList()) { size ->
                val relatedItems = items.filter { typedItem ->
                    TypedValueParser.parse(typedItem.size).any { value ->
                        value.valueId == size.id && (value.typeId == null || value.typeId == sizeTypeId)
                    }
                }
                SizeStatistics(
                    id = size.id,
                    name = size.name ?: "未命名尺码",
                    typeId = sizeTypeId,
                    itemCount = relatedItems.size,
                    totalAmount = relatedItems.sumOf { it.price.toDouble() }.toFloat(),
                    systemKey = size.systemKey
                )
            }
            // Keep the statistics in the order of the size tags
            if (statistics.size > 1) {
                // indexOfFirst is run per comparison, so this costs one tag scan per key; tags not
                // found would get -1 and sort first, but every stat comes from tags so each id is
                // found.
                statistics.sortBy { stat -> tags.indexOfFirst { it.id == stat.id } }
            }
            statistics
        }
    }

    suspend fun updateCategoryName(categoryId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val category = categoryDao.getById(categoryId)
                ?: throw IllegalArgumentException("分类不存在: $categoryId")
            // The current record is excluded by id, so saving an unchanged name is not reported as
            // a duplicate.
            val exists = categoryDao.isNameExists(newName, category.wardrobeID, categoryId)
            if (exists) throw IllegalArgumentException("分类名称已存在")
            val categories = categoryDao.getByWardrobeID(category.wardrobeID)
            // The plain name check can pass while a localized display name in the same wardrobe
            // still matches newName; this second check rejects that case with the same message.
            if (hasLocalizedNameConflict(context, categories, newName, categoryId)) {
                throw IllegalArgumentException("分类名称已存在")
            }
            // The system key is derived before the name is overwritten, so it is computed from the
            // record's old name and the new one.
            category.systemKey = systemKeyAfterNameEdit(context, category, newName)
            category.name = newName
            categoryDao.update(category)
        }
    }

    suspend fun updateColorName(colorId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val color = colorDao.getById(colorId)
                ?: throw IllegalArgumentException("颜色不存在: $colorId")
            val exists = colorDao.isNameExists(newName, color.wardrobeID, colorId)
            if (exists) throw IllegalArgumentException("颜色名称已存在")
            val colors = colorDao.getByWardrobeID(color.wardrobeID)
            if (hasLocalizedNameConflict(context, colors, newName, colorId)) {
                throw IllegalArgumentException("颜色名称已存在")
            }
            color.systemKey = systemKeyAfterNameEdit(context, color, newName)
            color.name = newName
            colorDao.update(color)
        }
    }

    suspend fun updateBrandName(brandId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val brand = brandDao.getById(brandId)
                ?: throw IllegalArgumentException("品牌不存在: $brandId")
            val exists = brandDao.isNameExists(newName, brand.wardrobeID, brandId)
            if (exists) throw IllegalArgumentException("品牌名称已存在")
            val brands = brandDao.getByWardrobeID(brand.wardrobeID)
            if (hasLocalizedNameConflict(context, brands, newName, brandId)) {
                throw IllegalArgumentException("品牌名称已存在")
            }
            brand.systemKey = systemKeyAfterNameEdit(context, brand, newName)
            brand.name = newName
            brandDao.update(brand)
        }
    }

    suspend fun updateLocationName(locationId: Long, newName: String): DataResult<Unit> {
        return safeCall {
            val item = itemDao.getById(locationId)
                ?: throw IllegalArgumentException("位置不存在: $locationId")
            val exists = itemDao.isNameExists(newName, item.wardrobeID, locationId)
            if (exists) throw IllegalArgumentException("位置名称已存在")
            val locations = itemDao.getByWardrobeID(item.wardrobeID)
            if (hasLocalizedNameConflict(context, locations, newName, locationId)) {
                throw IllegalArgumentException("位置名称已存在")
            }
            item.systemKey = systemKeyAfterNameEdit(context, item, newName)
            item.name = newName
            itemDao.update(item)
        }
    }

}

package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import com.torlenor.wardrobe.utils.TypedValueParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

// Size and brand operations, each run through safeCall and checked against existing names.
@Singleton
class OptionsRepository @Inject constructor(
    private val tagDao: TagDao,
    private val itemBrandDao: ItemBrandDao,
    private val database: WardrobeDatabase,
    private val itemDao: ItemDao,
    @ApplicationContext private val context: Context
) : BaseRepository<ItemModel, ItemDao>() {

    /**
     * Any thrown exception, such as a missing id or a duplicate name, is turned into a failed
     * DataResult by safeCall rather than escaping.
     */
    suspend fun updateSizeName(sizeId: Long, newName: String): DataResult<Unit> =
        safeCall {
            val size = tagDao.getById(sizeId)
                ?: throw IllegalArgumentException("尺码不存在: $sizeId")
            // Passing sizeId excludes the size itself, so renaming to its own current name is not
            // reported as a duplicate.
            if (tagDao.isNameExists(newName, size.typeID, size.wardrobeID, sizeId)) {
                throw IllegalArgumentException("尺码名称已存在")
            }
            // The exact-name check alone misses names that clash only after localization, so the
            // size list for the same type and wardrobe is checked a second time.
            if (hasLocalizedNameConflict(
                    context,
                    tagDao.getByTypeAndWardrobe(size.typeID, size.wardrobeID),
                    newName,
                    sizeId
                )
            ) {
                throw IllegalArgumentException("尺码名称已存在")
            }
            // The system key is derived from the model before its name changes
            size.systemKey = systemKeyAfterNameEdit(context, size, newName)
            size.name = newName
            tagDao.update(size)
        }

    suspend fun createSize(sizeTypeId: Long, name: String, wardrobeID: Long): DataResult<Long> =
        safeCall {
            if (tagDao.isNameExists(name, sizeTypeId, wardrobeID)) {
                throw IllegalArgumentException("尺码名称已存在")
            }
            if (hasLocalizedNameConflict(
                    context,
                    tagDao.getByTypeAndWardrobe(sizeTypeId, wardrobeID),
                    name
                )
            ) {
                throw IllegalArgumentException("尺码名称已存在")
            }
            // A type with no sizes yet gives null, so the first new size gets index 1; otherwise
            // it goes one past the highest, e.g. max 4 gives 5.
            val maxIdx = tagDao.getMaxIndex(sizeTypeId) ?: 0L
            val newSize = TagModel().apply {
                this.name = name
                this.typeID = sizeTypeId
                this.wardrobeID = wardrobeID
                this.idx = maxIdx + 1
            }
            tagDao.insert(newSize)
        }

    suspend fun deleteSize(sizeId: Long): DataResult<Unit> =
        safeCall {
            val size = tagDao.getById(sizeId)
                ?: throw IllegalArgumentException("尺码不存在: $sizeId")
            // A size is in use when an item's parsed size value points at this id, and its type is
            // either unset or this size's type, so a bare id still counts.
            val usingItems = itemDao.getAll().filter { item ->
                TypedValueParser.parse(item.size).any { it.valueId == sizeId &&
                    (it.typeId == null || it.typeId == size.typeID) }
            }
            if (usingItems.isNotEmpty()) {
                throw IllegalStateException("无法删除尺码，还有 ${usingItems.size} 件单品使用了此尺码")
            }
            tagDao.delete(size)
        }

    suspend fun createBrand(wardrobeId: Long, name: String): DataResult<Long> =
        safeCall {
            if (itemBrandDao.isNameExists(name, wardrobeId)) {
                throw IllegalArgumentException("品牌名称已存在")
            }
            if (hasLocalizedNameConflict(
                    context,
                    itemBrandDao.getByWardrobeID(wardrobeId),
                    name
                )
            ) {
                throw IllegalArgumentException("品牌名称已存在")
            }
            // Indexes are counted per wardrobe, so an empty wardrobe starts its brands at 1.
            val maxIdx = itemBrandDao.getMaxIndex(wardrobeId) ?: 0L
            val newBrand = ItemBrandModel().apply {
                this.name = name
                this.wardrobeID = wardrobeId
                this.idx = maxIdx + 1
            }
            itemBrandDao.insert(newBrand)
        }

    suspend fun deleteBrand(brandId: Long): DataResult<Unit> =
        safeCall {
            // The delete runs inside one Room transaction, so the brand removal and any related
            // updates in deleteBrandInTransaction commit or roll back together.
            database.withTransaction {
                deleteBrandInTransaction(brandId)
            }
        }

}

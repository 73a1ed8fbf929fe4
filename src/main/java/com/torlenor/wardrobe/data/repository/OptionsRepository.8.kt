package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

// 选项数据仓库
//
// 负责季节、场合、颜色等选项的CRUD操作
@Singleton
class OptionsRepository @Inject constructor(
    internal val colorDao: ColorDao,
    internal val occasionDao: OccassionDao,
    private val matchItemDao: MatchItemDao,
    @ApplicationContext internal val context: Context
) : BaseRepository<ItemModel, ItemDao>() {

    //
    // 场合操作
    //

    // 删除场合（仍被搭配引用时拒绝删除）
    suspend fun deleteOccasion(occasionId: Long): DataResult<Unit> = safeCall {
        val occasion = occasionDao.getById(occasionId)
            ?: throw IllegalArgumentException("场合不存在: $occasionId")
        // 按位掩码查询失败时改用场合ID查询
        val references = try {
            // Matches are looked up by the occasion's bit mask first; any exception from that
            // query falls back to a lookup by the occasion ID as a string.
            matchItemDao.getByOccasion(occasion.wardrobeID, occasion.bitMask)
        } catch (e: Exception) {
            matchItemDao.getByOccasionID(occasion.wardrobeID, occasionId.toString())
        }
        // A single referencing match blocks deletion, and the message reports how many matches
        // still use the occasion.
        if (references.isNotEmpty()) {
            throw IllegalStateException("无法删除场合，还有 ${references.size} 个搭配使用了此场合")
        }
        occasionDao.delete(occasion)
    }

    //
    // 颜色操作（增删改）
    //

    // 创建颜色
    suspend fun createColor(wardrobeId: Long, hex: String, name: String?): DataResult<Long> = safeCall {
        if (colorDao.isHexExists(hex, wardrobeId)) {
            throw IllegalArgumentException("该颜色已存在")
        }
        // A null or blank name skips both name checks, so several colors may be left unnamed.
        if (!name.isNullOrBlank()) {
            // The exact-name check is followed by a localized check against every color in the
            // wardrobe, so a name matching another color's translated display name is also
            // rejected.
            if (colorDao.isNameExists(name, wardrobeId)) {
                throw IllegalArgumentException("颜色名称已存在")
            }
            val colors = colorDao.getByWardrobeID(wardrobeId)
            if (hasLocalizedNameConflict(context, colors, name)) {
                throw IllegalArgumentException("颜色名称已存在")
            }
        }
        // An empty wardrobe has no max index, so the first color gets idx 1; with a max of 4 the
        // new color gets 5.
        val maxIndex = colorDao.getMaxIndex(wardrobeId) ?: 0L
        val color = ColorModel().apply {
            this.hex = hex
            this.name = name
            this.wardrobeID = wardrobeId
            this.idx = maxIndex + 1
        }
        colorDao.insert(color)
    }

    // 更新颜色
    suspend fun updateColor(colorId: Long, hex: String, name: String?): DataResult<Unit> = safeCall {
        val existing = colorDao.getById(colorId)
            ?: throw IllegalArgumentException("颜色不存在: $colorId")
        // Passing colorId excludes this color itself, so saving an unchanged hex or name is not
        // reported as a duplicate.
        if (colorDao.isHexExists(hex, existing.wardrobeID, colorId)) {
            throw IllegalArgumentException("该颜色已存在")
        }
        if (!name.isNullOrBlank()) {
            if (colorDao.isNameExists(name, existing.wardrobeID, colorId)) {
                throw IllegalArgumentException("颜色名称已存在")
            }
            val colors = colorDao.getByWardrobeID(existing.wardrobeID)
            if (hasLocalizedNameConflict(context, colors, name, colorId)) {
                throw IllegalArgumentException("颜色名称已存在")
            }
        }
        // 色值改变后不再视为系统颜色
        existing.systemKey = if (!existing.hex.equals(hex, ignoreCase = true)) {
            null
        } else {
            systemKeyAfterNameEdit(context, existing, name)
        }
        existing.hex = hex
        existing.name = name
        colorDao.update(existing)
    }

    // 删除颜色，可指定替换颜色
    suspend fun deleteColor(colorId: Long, replacementColorId: Long = 0L): DataResult<Unit> = safeCall {
        deleteColorBlock(colorId, replacementColorId, this).invoke()
    }

    suspend fun getColorReferenceCount(colorId: Long): DataResult<Int> = safeCall {
        getColorReferenceCountBlock(colorId, this).invoke()
    }

    suspend fun needsDefaultColorSupplement(wardrobeId: Long): DataResult<Boolean> = safeCall {
        needsDefaultColorSupplementBlock(wardrobeId, this).invoke()
    }

    suspend fun supplementDefaultColors(wardrobeId: Long): DataResult<Unit> = safeCall {
        supplementDefaultColorsBlock(wardrobeId, this).invoke()
    }
}

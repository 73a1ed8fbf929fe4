package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Color repository for color data operations.
 *
 * Provides CRUD operations for colors, including name/hex duplicate checks.
 */
@Singleton
class ColorRepository @Inject constructor(
    private val colorDao: ColorDao,
    @ApplicationContext private val context: Context
) : BaseRepository<ColorModel, ColorDao>(colorDao) {

    /**
     * Insert a single color.
     * @return Long id
     */
    suspend fun insertColor(color: ColorModel): DataResult<Long> = safeCall {
        // Check name duplicate
        if (!color.name.isNullOrBlank()) {
            val nameExists = isColorNameExists(color.name, color.wardrobeID)
            // Only a Success of true blocks the insert. If the check itself fails, the insert
            // still goes ahead.
            if (nameExists is DataResult.Success && nameExists.data) {
                throw IllegalArgumentException("颜色名称已存在: ${color.name}")
            }
        }

        // Check hex value duplicate
        if (!color.hex.isNullOrBlank()) {
            val hexExists = isColorHexExists(color.hex, color.wardrobeID)
            if (hexExists is DataResult.Success && hexExists.data) {
                throw IllegalArgumentException("相同颜色值已存在: ${color.hex}")
            }
        }

        // Auto-assign sort index if not set
        if (color.idx == 0L) {
            // An idx of 0 means "unset", so an explicit 0 is never kept. An empty wardrobe yields
            // null, so the first color gets 1.
            val maxIdx = colorDao.getMaxIndex(color.wardrobeID) ?: 0L
            color.idx = maxIdx + 1
        }

        colorDao.insert(color)
    }

    /**
     * Batch-insert colors.
     */
    suspend fun insertColors(colors: List<ColorModel>): DataResult<List<Long>> = safeCall {
        // Assign sort indices
        val lastIdxByWardrobe = mutableMapOf<Long, Long>()
        colors.forEach { color ->
            if (color.idx == 0L) {
                // Nothing is written until insertBatch, so the last index assigned per wardrobe is
                // tracked here. With a max of 4, three new colors get 5, 6 and 7.
                val maxIdx = lastIdxByWardrobe[color.wardrobeID]
                    ?: (colorDao.getMaxIndex(color.wardrobeID) ?: 0L)
                val nextIdx = maxIdx + 1
                color.idx = nextIdx
                lastIdxByWardrobe[color.wardrobeID] = nextIdx
            }
        }
        colorDao.insertBatch(colors)
    }

    /**
     * Update a color.
     * @return Unit
     */
    suspend fun updateColor(color: ColorModel): DataResult<Unit> = safeCall {
        val existing = colorDao.getById(color.ID)
        if (existing != null) {
            // A hex change drops the system key so the color no longer counts as a built-in entry;
            // if the hex is unchanged, the key is decided by the name edit instead. A missing row
            // leaves the caller's key as it is.
            color.systemKey =
                if (!existing.hex.equals(color.hex, ignoreCase = true)) {
                    null
                } else {
                    systemKeyAfterNameEdit(context, existing, color.name)
                }
        }

        // Check name duplicate, excluding self
        if (!color.name.isNullOrBlank()) {
            // Passing the color's own ID keeps it from matching its own current name.
            val nameExists = isColorNameExists(color.name, color.wardrobeID, color.ID)
            if (nameExists is DataResult.Success && nameExists.data) {
                throw IllegalArgumentException("颜色名称已存在")
            }
        }

        // Check hex value duplicate, excluding self
        if (!color.hex.isNullOrBlank()) {
            val hexExists = isColorHexExists(color.hex, color.wardrobeID, color.ID)
            if (hexExists is DataResult.Success && hexExists.data) {
                throw IllegalArgumentException("相同颜色值已存在")
            }
        }

        colorDao.update(color)
    }

    /**
     * Check whether a color name already exists in the wardrobe.
     * @param excludeID ID to exclude; null checks all colors
     * @return Boolean
     */
    suspend fun isColorNameExists(name: String?, wardrobeID: Long, excludeID: Long? = null): DataResult<Boolean> = safeCall {
        if (name.isNullOrBlank()) return@safeCall false
        // -1 stands for "exclude nothing" and so relies on no stored row having ID -1. An exact
        // match in the DAO returns early, before the costlier localized scan over every color in
        // the wardrobe.
        if (colorDao.isNameExists(name, wardrobeID, excludeID ?: -1L)) return@safeCall true
        // Also catches names that clash with a localized display name of another color, not only
        // the stored text.
        hasLocalizedNameConflict(context, colorDao.getByWardrobeID(wardrobeID), name, excludeID ?: -1L)
    }

    /**
     * Check whether a color hex value already exists in the wardrobe.
     * @param excludeID ID to exclude; null checks all colors
     * @return Boolean
     */
    suspend fun isColorHexExists(hex: String?, wardrobeID: Long, excludeID: Long? = null): DataResult<Boolean> = safeCall {
        // A blank or null hex never counts as a duplicate, so any number of colors may have no
        // hex.
        if (hex.isNullOrBlank()) return@safeCall false
        colorDao.isHexExists(hex, wardrobeID, excludeID ?: -1L)
    }

    /**
     * Return all colors for a wardrobe.
     * @return List<ColorModel>
     */
    suspend fun getColorsByWardrobeID(wardrobeID: Long): DataResult<List<ColorModel>> = safeCall {
        colorDao.getByWardrobeID(wardrobeID)
    }

    /**
     * Observe wardrobe color changes as a Flow.
     */
    fun getColorsByWardrobeIDFlow(wardrobeID: Long): Flow<DataResult<List<ColorModel>>> {
        return colorDao.getByWardrobeIDFlow(wardrobeID).asDataResult()
    }

    /**
     * Return color by ID.
     */
    suspend fun getColorById(id: Long): DataResult<ColorModel?> = safeCall {
        colorDao.getById(id)
    }

    /**
     * Return color by hex value.
     */
    suspend fun getColorByHex(hex: String, wardrobeID: Long): DataResult<ColorModel?> = safeCall {
        colorDao.getByHex(hex, wardrobeID)
    }

    /**
     * Delete a color.
     * @return Unit
     */
    suspend fun deleteColor(color: ColorModel): DataResult<Unit> = safeCall {
        colorDao.delete(color)
    }

    /**
     * Create a color with name and hex value.
     * @return Long id
     */
    suspend fun createColor(
        name: String,
        hex: String,
        wardrobeID: Long,
        userID: Long = 0L,
    ): DataResult<Long> {
        // Unlike the other methods, validation failures are returned as Error rather than thrown
        // inside safeCall. The result is the same for callers.
        if (name.isBlank()) {
            return DataResult.Error(IllegalArgumentException("颜色名称不能为空"))
        }
        if (hex.isBlank()) {
            return DataResult.Error(IllegalArgumentException("颜色值不能为空"))
        }

        // Check name duplicate
        val nameExists = isColorNameExists(name, wardrobeID)
        if (nameExists is DataResult.Success && nameExists.data) {
            return DataResult.Error(IllegalArgumentException("颜色名称已存在"))
        }

        // Check hex value duplicate
        val hexExists = isColorHexExists(hex, wardrobeID)
        if (hexExists is DataResult.Success && hexExists.data) {
            return DataResult.Error(IllegalArgumentException("相同颜色值已存在"))
        }

        val color = ColorModel().apply {
            this.name = name
            this.hex = hex
            this.wardrobeID = wardrobeID
            this.userID = userID
            this.createDate = TimeUtils.getCurrentTimestampMillis()
            // An idx of 0 makes insertColor assign the next index. insertColor then runs the
            // duplicate checks a second time.
            this.idx = 0
        }

        return insertColor(color)
    }

    /**
     * Return the current maximum color sort index.
     * @return Long
     */
    suspend fun getMaxIndex(wardrobeID: Long): DataResult<Long> = safeCall {
        colorDao.getMaxIndex(wardrobeID) ?: 0L
    }

    /**
     * Update the sort index for a color.
     * @return Unit
     */
    suspend fun updateColorIndex(colorID: Long, newIdx: Long): DataResult<Unit> = safeCall {
        colorDao.updateIndex(colorID, newIdx)
    }

    /**
     * Reorder all colors for a wardrobe.
     * @param colorIDs color IDs in the new order
     * @return Unit
     */
    suspend fun reorderColors(colorIDs: List<Long>, wardrobeID: Long): DataResult<Unit> = safeCall {
        // Indices start at 0 here, while insert assigns from max + 1. Each update runs on its own,
        // so a failure partway leaves a partial order. IDs left out of the list keep their old
        // index.
        colorIDs.forEachIndexed { index, colorID ->
            colorDao.updateIndex(colorID, index.toLong())
        }
    }

    /**
     * Return color count for a wardrobe.
     * @return Int
     */
    suspend fun getColorCount(wardrobeID: Long): DataResult<Int> = safeCall {
        colorDao.getCountByWardrobe(wardrobeID)
    }
}

package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.CategoryDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.FormatDao
import com.torlenor.wardrobe.data.dao.ImageDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.LocationDao
import com.torlenor.wardrobe.data.dao.OccasionDao
import com.torlenor.wardrobe.data.dao.OutfitCandidateDao
import com.torlenor.wardrobe.data.dao.PairLookupDao
import com.torlenor.wardrobe.data.dao.PhotoDao
import com.torlenor.wardrobe.data.dao.PickDao
import com.torlenor.wardrobe.data.dao.SizeDao
import com.torlenor.wardrobe.data.dao.StorageDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.TagModel
import javax.inject.Inject
import javax.inject.Singleton

// The update*Order functions save the display order of colors, locations, tag types,
// tags, sizes and occasions, each run as one database transaction inside a safe call.
@Singleton
class OptionsRepository @Inject constructor(
    private val itemDao: ItemDao,
    private val imageDao: ImageDao,
    private val photoDao: PhotoDao,
    private val pickDao: PickDao,
    private val pairLookupDao: PairLookupDao,
    private val outfitCandidateDao: OutfitCandidateDao,
    private val formatDao: FormatDao,
    private val storageDao: StorageDao,
    private val categoryDao: CategoryDao,
    private val colorDao: ColorDao,
    private val locationDao: LocationDao,
    private val tagTypeDao: TagTypeDao,
    private val tagDao: TagDao,
    private val sizeDao: SizeDao,
    private val occasionDao: OccasionDao,
    private val database: WardrobeDatabase,
    private val mediaLifecycleRepository: MediaLifecycleRepository
) : BaseRepository<ItemModel, ItemDao>() {

    suspend fun getTagsByTypeId(tagTypeId: Long): DataResult<List<TagModel>> = safeCall {
        tagDao.getTagsByTagType(tagTypeId)
    }

    /**
     * The caller must pass the full ordered list of colors, not only the ones that moved.
     */
    suspend fun updateColorOrder(colorIds: List<Long>): DataResult<Unit> = safeCall {
        // All ranks are written in one transaction, so a failure partway through rolls back the
        // earlier writes instead of leaving a mix of old and new order.
        database.withTransaction {
            // Ranks are 1-based and follow list position, so [7, 3, 9] gives id 7 rank 1, id 3
            // rank 2 and id 9 rank 3. An empty list writes nothing. If an id appears twice, its
            // later position wins. Ids left out of the list keep their old rank and can end up
            // sharing a rank with a listed id.
            colorIds.forEachIndexed { index, colorId ->
                colorDao.updateDisplayRank(colorId, index + 1L)
            }
        }
    }

    /**
     * This follows the same 1-based rule as updateColorOrder, applied to locations.
     */
    suspend fun updateLocationOrder(locationIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            locationIds.forEachIndexed { index, locationId ->
                locationDao.updateDisplayRank(locationId, index + 1L)
            }
        }
    }

    /**
     * This follows the same 1-based rule as updateColorOrder, applied to tag types.
     */
    suspend fun updateTagTypeOrder(tagTypeIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            tagTypeIds.forEachIndexed { index, tagTypeId ->
                tagTypeDao.updateDisplayRank(tagTypeId, index + 1L)
            }
        }
    }

    /**
     * This follows the same 1-based rule as updateColorOrder, applied to tags.
     */
    suspend fun updateTagOrder(tagIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            tagIds.forEachIndexed { index, tagId ->
                tagDao.updateDisplayRank(tagId, index + 1L)
            }
        }
    }

    /**
     * This follows the same 1-based rule as updateColorOrder, applied to sizes.
     */
    suspend fun updateSizeOrder(sizeIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            sizeIds.forEachIndexed { index, sizeId ->
                sizeDao.updateDisplayRank(sizeId, index + 1L)
            }
        }
    }

    /**
     * This follows the same 1-based rule as updateColorOrder, applied to occasions.
     */
    suspend fun updateOccasionOrder(occasionIds: List<Long>): DataResult<Unit> = safeCall {
        database.withTransaction {
            occasionIds.forEachIndexed { index, occasionId ->
                occasionDao.updateDisplayRank(occasionId, index + 1L)
            }
        }
    }
}

/*
 * Manages wardrobes: listing, counting, naming, ordering, summarising and deleting them. Reads are
 * thin safeCall wrappers around WardrobeDao, and creation checks that the name is unused before
 * appending after the highest index. deleteWardrobeSafelyInternal first verifies, moves or trashes
 * the contents as the action says. It then deletes every row tied to the wardrobe in one Room
 * transaction and returns the image names it met. deleteWardrobeSafely gets image names through
 * collectDeleteWardrobeSafelyImages and deletes each distinct file. renameWardrobeChecked,
 * reorderWardrobeIndexes and collectDeleteWardrobeSafelyImages are called with this repository as
 * their first argument.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.WardrobeDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.model.WardrobeStatistics
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton, so every caller shares one repository over the same DAO and database.
 */
@Singleton
class WardrobeRepository @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val wardrobeDao: WardrobeDao,
    private val database: WardrobeDatabase,
    private val itemRepository: ItemRepository,
    private val preferenceManager: PreferenceManager
) : BaseRepository<WardrobeModel, WardrobeDao>(wardrobeDao) {

    suspend fun getWardrobeById(id: Long): DataResult<WardrobeModel?> = safeCall { wardrobeDao.getById(id) }

    suspend fun getFirstWardrobe(): DataResult<WardrobeModel?> = safeCall { wardrobeDao.getAll().firstOrNull() }

    suspend fun getAllWardrobes(): DataResult<List<WardrobeModel>> = safeCall { wardrobeDao.getAll() }

    suspend fun getWardrobesByUser(userID: Long): DataResult<List<WardrobeModel>> = safeCall { wardrobeDao.getByUserID(userID) }

    suspend fun getWardrobeCount(): DataResult<Int> = safeCall { wardrobeDao.getWardrobeCount() }

    /**
     * excludeID is passed through to the DAO and defaults to -1L.
     */
    suspend fun isNameExists(name: String, excludeID: Long = -1L): DataResult<Boolean> =
        safeCall { wardrobeDao.isNameExists(name, excludeID) }

    /** New wardrobes go after the existing ones; returns the new row ID. */
    suspend fun createNewWardrobe(name: String, userID: Long, systemKey: String? = null): DataResult<Long> = safeCall {
        // A taken name throws WardrobeNameAlreadyExistsException, which safeCall returns as
        // DataResult.Error.
        if (wardrobeDao.isNameExists(name)) throw WardrobeNameAlreadyExistsException()
        wardrobeDao.insert(
            WardrobeModel(idx = (wardrobeDao.getMaxIndex() ?: -1L) + 1L, systemKey = systemKey).apply {
                this.name = name
                this.userID = userID
                createDate = TimeUtils.getCurrentTimestampMillis()
            }
        )
    }

    suspend fun renameWardrobe(wardrobeID: Long, newName: String): DataResult<Unit> =
        safeCall { renameWardrobeChecked(this, wardrobeID, newName) }

    suspend fun reorderWardrobes(wardrobeIDs: List<Long>): DataResult<Unit> =
        safeCall { database.withTransaction { reorderWardrobeIndexes(this, wardrobeIDs) } }

    suspend fun getRecommendedWardrobeName(): DataResult<String> = safeCall {
        // Starts at count + 1 and counts up to the first unused name: with 2 wardrobes and 衣橱3
        // already taken, it returns 衣橱4.
        val base = wardrobeDao.getAll().size + 1
        generateSequence(base) { it + 1 }.map { "衣橱$it" }.first { !wardrobeDao.isNameExists(it) }
    }

    suspend fun getWardrobeStats(): DataResult<Map<String, Int>> = safeCall {
        // Keyed by name, or by the ID as text when the name is null; a repeated key keeps the
        // later wardrobe's count.
        wardrobeDao.getAll().associate { (it.name ?: it.ID.toString()) to database.itemDao().getActiveItemCount(it.ID) }
    }

    /** The first wardrobe (ID 1) is the main one; the current one comes from the stored current ID. */
    suspend fun getWardrobeManagementList(): DataResult<List<WardrobeStatistics>> = safeCall {
        // -1L when no current ID is stored, in which case no listed wardrobe is marked current.
        val currentId = preferenceManager.getLong("current_wardrobe_id", -1L)
        wardrobeDao.getAll().map {
            // isMain tests for ID 1 only, not the position in the list.
            WardrobeStatistics(it.ID, it.name, it.systemKey, isMain = it.ID == 1L, isCurrent = it.ID == currentId)
        }
    }

    suspend fun getDeleteContentSummary(wardrobeID: Long): DataResult<WardrobeDeleteContentSummary> = safeCall {
        // Item and match counts include hidden rows; optionCount sums only classes, colours and
        // occasions.
        WardrobeDeleteContentSummary(
            itemCount = database.itemDao().getCountByWardrobeIDIncludingHidden(wardrobeID),
            matchCount = database.matchItemDao().getCountByWardrobeIDIncludingHidden(wardrobeID),
            wearLogCount = database.wearLogDao().getByWardrobeID(wardrobeID).size,
            inspirationCount = database.inspirationDao().getCountByWardrobeID(wardrobeID),
            inspirationCollectionCount = database.inspirationCollectionDao().getByWardrobeID(wardrobeID).size,
            optionCount = database.classDao().getCountByWardrobe(wardrobeID) + database.colorDao().getCountByWardrobe(wardrobeID) +
                database.occassionDao().getCountByWardrobe(wardrobeID)
        )
    }

    /** Deletes the wardrobe and its rows; the image files are removed after the transaction commits. */
    suspend fun deleteWardrobeSafely(
        wardrobeID: Long,
        action: WardrobeDeleteContentAction,
        targetWardrobeID: Long? = null
    ): DataResult<Unit> = safeCall {
        val imageNames = mutableListOf<String>()
        collectDeleteWardrobeSafelyImages(this, imageNames, wardrobeID, action, targetWardrobeID)
        // distinct keeps a file that several rows share from being deleted twice.
        imageNames.distinct().forEach { ImageStorageUtils.deleteImageWithName(context, it) }
    }

    /**
     * Moves or trashes the contents as [action] says, then deletes every row of the wardrobe.
     * Returns the image names no row refers to any more.
     */
    internal suspend fun deleteWardrobeSafelyInternal(
        wardrobeID: Long,
        action: WardrobeDeleteContentAction,
        targetWardrobeID: Long?
    ): List<String> {
        // A missing wardrobe throws, and so does deleting the last remaining wardrobe.
        val wardrobe = wardrobeDao.getById(wardrobeID) ?: throw IllegalArgumentException("衣橱不存在")
        check(wardrobeDao.getWardrobeCount() > 1) { "至少保留一个衣橱" }
        val itemDao = database.itemDao()
        val matchDao = database.matchItemDao()
        // Item IDs are read up front, hidden items included, so the move and trash steps below
        // cover each of them.
        val itemIds = itemDao.getAllByWardrobeIDIncludingHidden(wardrobeID).map { it.ID }
        when (action) {
            WardrobeDeleteContentAction.DeleteEmpty -> {
                // DeleteEmpty only checks: it moves nothing and throws unless the summary shows no
                // content.
                val summary = (getDeleteContentSummary(wardrobeID) as? DataResult.Success)?.data
                check(summary != null && !summary.hasContent) { "衣橱不为空" }
            }
            WardrobeDeleteContentAction.MoveToWardrobe -> {
                val target = requireNotNull(targetWardrobeID) { "缺少目标衣橱" }
                // The target must be a different, existing wardrobe.
                require(target != wardrobeID && wardrobeDao.getById(target) != null) { "目标衣橱无效" }
                moveItems(itemIds, target)
                matchDao.getByWardrobeID(wardrobeID).forEach {
                    // Occasion links are cleared on moved matches, because this wardrobe's
                    // occasions are deleted below.
                    matchDao.update(it.copy(wardrobeID = target, occassionIDs = null, occassionBitMask = 0L))
                }
                database.inspirationDao().getByWardrobeID(wardrobeID).forEach {
                    // Moved inspirations leave their collection (0L), because this wardrobe's
                    // collections are deleted below.
                    database.inspirationDao().update(it.apply { this.wardrobeID = target; collectionID = 0L })
                }
            }
            WardrobeDeleteContentAction.MoveItemsToMainTrashDeleteMatches -> {
                // Items go to wardrobe ID 1 if it exists, else to the first other wardrobe; the
                // count check above ensures one exists.
                val main = wardrobeDao.getById(1L)?.ID ?: wardrobeDao.getAll().first { it.ID != wardrobeID }.ID
                moveItems(itemIds, main)
                val now = TimeUtils.getCurrentTimestampMillis()
                // Each moved item is trashed with the same timestamp; this wardrobe's matches are
                // not moved and are deleted in the transaction below.
                itemIds.forEach { itemDao.moveToTrash(it, now) }
            }
        }
        val imageNames = mutableListOf<String>()
        // All the deletes share one transaction, so a failure part-way leaves the wardrobe row and
        // its data in place.
        database.withTransaction {
            // Items are read again here, so items moved above are no longer found; only items
            // still in this wardrobe are deleted, with their main, remark and extra image names
            // gathered first.
            itemDao.getAllByWardrobeIDIncludingHidden(wardrobeID).forEach { item ->
                imageNames += listOfNotNull(item.imgName) + splitNames(item.remarkImgs) + splitNames(item.extraImgNames)
                itemDao.delete(item)
            }
            matchDao.getByWardrobeID(wardrobeID).forEach { imageNames += listOfNotNull(it.imgName) + splitNames(it.remarkImgs) }
            matchDao.deleteByWardrobeID(wardrobeID)
            database.inspirationDao().getByWardrobeID(wardrobeID).forEach { imageNames += listOfNotNull(it.imgName) }
            database.inspirationDao().deleteByWardrobeID(wardrobeID)
            database.inspirationCollectionDao().deleteByWardrobeID(wardrobeID)
            database.wearLogDao().getByWardrobeID(wardrobeID).forEach { imageNames += listOfNotNull(it.imageName) }
            database.wearLogDao().deleteByWardrobeID(wardrobeID)
            database.calendarCoverDao().deleteByWardrobeID(wardrobeID)
            database.calendarRemarkDao().deleteByWardrobeID(wardrobeID)
            database.tagDao().deleteByWardrobeID(wardrobeID)
            database.tagTypeDao().deleteByWardrobeID(wardrobeID)
            database.subClassDao().deleteByWardrobeID(wardrobeID)
            database.classDao().deleteByWardrobeID(wardrobeID)
            database.itemBrandDao().deleteByWardrobeID(wardrobeID)
            database.colorDao().deleteByWardrobeID(wardrobeID)
            database.occassionDao().deleteByWardrobeID(wardrobeID)
            // Locations are deleted by an ID list, a step skipped when the wardrobe has none.
            database.itemLocationDao().getByWardrobeID(wardrobeID).map { it.ID }.takeIf { it.isNotEmpty() }
                ?.let { database.itemLocationDao().deleteByIDs(wardrobeID, it) }
            database.weatherInfoDao().deleteByWardrobeID(wardrobeID)
            database.matchRuleDao().deleteByWardrobeID(wardrobeID)
            database.bodyDataDao().deleteByWardrobeID(wardrobeID)
            // The wardrobe row goes last, after the rows that refer to it.
            wardrobeDao.delete(wardrobe)
        }
        // The list can repeat a name when several rows share one image.
        return imageNames
    }

    /**
     * Does nothing for an empty list; an ItemRepository error is rethrown, which stops the delete
     * before the transaction runs.
     */
    private suspend fun moveItems(itemIds: List<Long>, target: Long) {
        if (itemIds.isEmpty()) return
        val result = itemRepository.moveItemsToWardrobe(itemIds, target)
        if (result is DataResult.Error) throw result.exception
    }

    /**
     * Example: "a.jpg, ,b.jpg" gives [a.jpg, b.jpg]; null gives an empty list.
     */
    private fun splitNames(raw: String?): List<String> =
        raw?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
}

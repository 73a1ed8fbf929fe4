/*
 * Serves inspiration records and their collections for a wardrobe through Room DAOs, wrapping most
 * calls in safeCall so callers get a DataResult, while the Flow readers are mapped with
 * asDataResult. Inserts go through prepareInspirationsForInsert, which stamps timestamps and
 * assigns globalOrder values before the batch insert. Collection deletion first detaches its
 * inspirations and then removes the row inside one Room transaction. Cleanup of related item or
 * match IDs loads every inspiration of the wardrobe, strips the IDs from their comma-separated
 * fields and writes back only the changed rows in one batch update.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.InspirationCollectionDao
import com.torlenor.wardrobe.data.dao.InspirationDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.utils.TimeUtils
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * 灵感收藏仓库。
 * 负责灵感记录的 CRUD、搜索和收藏夹 CRUD 排序。
 */
@Singleton
class InspirationRepository @Inject constructor(
    private val database: WardrobeDatabase,
    private val inspirationDao: InspirationDao,
    private val collectionDao: InspirationCollectionDao,
) : BaseRepository<InspirationModel, InspirationDao>(inspirationDao) {

    // ============ 灵感 CRUD ============

    suspend fun getInspirationById(id: Long): DataResult<InspirationModel?> {
        return safeCall { inspirationDao.getById(id) }
    }

    suspend fun getInspirationsByIds(ids: List<Long>): DataResult<List<InspirationModel>> {
        // Duplicate IDs are dropped before the query, so the same ID is never sent twice.
        return safeCall { inspirationDao.getByIds(ids.distinct()) }
    }

    suspend fun getInspirations(wardrobeID: Long): DataResult<List<InspirationModel>> {
        return safeCall { inspirationDao.getByWardrobeID(wardrobeID) }
    }

    fun getInspirationsFlow(wardrobeID: Long): Flow<DataResult<List<InspirationModel>>> {
        return inspirationDao.getByWardrobeIDFlow(wardrobeID).asDataResult()
    }

    suspend fun getInspirationsByCollection(
        wardrobeID: Long,
        collectionID: Long,
    ): DataResult<List<InspirationModel>> {
        return safeCall {
            // A collection ID of zero or below selects inspirations without a collection rather
            // than a real collection.
            if (collectionID <= 0L) {
                inspirationDao.getUncategorized(wardrobeID)
            } else {
                inspirationDao.getByCollectionID(wardrobeID, collectionID)
            }
        }
    }

    /** 按关键字（去除首尾空白后）搜索灵感。 */
    suspend fun searchInspirations(
        wardrobeID: Long,
        keyword: String,
    ): DataResult<List<InspirationModel>> {
        return safeCall {
            inspirationDao.search(wardrobeID = wardrobeID, keyword = keyword.trim())
        }
    }

    suspend fun insertInspiration(inspiration: InspirationModel): DataResult<Long> {
        return safeCall {
            // The list has one element here, so -1 is returned only if the batch insert hands back
            // no ID at all.
            insertInspirations(listOf(inspiration)).firstOrNull() ?: -1L
        }
    }

    /**
     * This is not wrapped in safeCall, so DAO exceptions reach the caller, and the passed models
     * are changed in place before insertion; an empty list skips the DAO entirely.
     */
    suspend fun insertInspirations(inspirations: List<InspirationModel>): List<Long> {
        if (inspirations.isEmpty()) return emptyList()
        prepareInspirationsForInsert(inspirations)
        return inspirationDao.insertBatch(inspirations)
    }

    suspend fun updateInspiration(inspiration: InspirationModel): DataResult<Unit> {
        return safeCall {
            // The caller's object is changed in place, so it carries the new timestamp after the
            // call.
            inspiration.updatedAt = TimeUtils.getCurrentTimestampMillis()
            inspirationDao.update(inspiration)
        }
    }

    suspend fun deleteInspirations(ids: Collection<Long>): DataResult<Int> {
        return safeCall {
            val normalizedIds = ids.distinct()
            if (normalizedIds.isNotEmpty()) inspirationDao.deleteByIds(normalizedIds)
            // The count is the number of distinct requested IDs, not the number of rows the DAO
            // actually removed.
            normalizedIds.size
        }
    }

    suspend fun moveInspirationsToCollection(
        ids: Collection<Long>,
        collectionID: Long,
    ): DataResult<Int> {
        return safeCall {
            val normalizedIds = ids.distinct()
            if (normalizedIds.isNotEmpty()) {
                // A negative target is clamped to 0, the same uncategorized value that
                // getInspirationsByCollection treats as no collection.
                inspirationDao.moveToCollection(
                    ids = normalizedIds,
                    collectionID = collectionID.coerceAtLeast(0L),
                    updatedAt = TimeUtils.getCurrentTimestampMillis(),
                )
            }
            normalizedIds.size
        }
    }

    suspend fun updateInspirationsGlobalOrder(
        inspirations: List<InspirationModel>,
    ): DataResult<Unit> {
        return safeCall {
            // Each inspiration is written with its own DAO call and no transaction here, so a
            // failure midway leaves earlier rows already updated.
            inspirations.forEach { inspiration ->
                inspirationDao.updateGlobalOrder(inspiration.ID, inspiration.globalOrder)
            }
        }
    }

    /** 从灵感的关联衣物 ID 中移除指定 ID。 */
    suspend fun removeItemIdsFromInspirations(
        wardrobeID: Long,
        itemIds: Collection<Long>,
    ): DataResult<Int> {
        return safeCall {
            // The two lambdas select which relation field is read and rewritten, so the same
            // helper serves items and matches.
            removeIdsFromInspirations(wardrobeID, itemIds, { it.relatedItemIDs }) { m, v -> m.relatedItemIDs = v }
        }
    }

    suspend fun removeMatchIdsFromInspirations(
        wardrobeID: Long,
        matchIds: Collection<Long>,
    ): DataResult<Int> {
        return safeCall {
            removeIdsFromInspirations(wardrobeID, matchIds, { it.relatedMatchIDs }) { m, v -> m.relatedMatchIDs = v }
        }
    }

    // ============ 收藏夹 CRUD ============

    suspend fun getCollections(wardrobeID: Long): DataResult<List<InspirationCollectionModel>> {
        return safeCall { collectionDao.getByWardrobeID(wardrobeID) }
    }

    fun getCollectionsFlow(wardrobeID: Long): Flow<DataResult<List<InspirationCollectionModel>>> {
        return collectionDao.getByWardrobeIDFlow(wardrobeID).asDataResult()
    }

    suspend fun getCollectionById(id: Long): DataResult<InspirationCollectionModel?> {
        return safeCall { collectionDao.getById(id) }
    }

    suspend fun insertCollection(collection: InspirationCollectionModel): DataResult<Long> {
        return safeCall {
            // A null or whitespace-only name trims to empty and fails the first require, which
            // throws IllegalArgumentException with the given message.
            val name = collection.name?.trim().orEmpty()
            require(name.isNotEmpty()) { "收藏夹名称不能为空" }
            require(!collectionDao.isNameExists(collection.wardrobeID, name)) { "收藏夹名称已存在" }
            collection.name = name
            // An idx of 0 is treated as unset and the collection is appended after the largest
            // index; with a maximum of 4 it gets 5, and with no collections the -1 fallback gives
            // 0.
            if (collection.idx == 0L) {
                val maxIdx = collectionDao.getMaxIndex(collection.wardrobeID) ?: -1L
                collection.idx = maxIdx + 1
            }
            collectionDao.insert(collection)
        }
    }

    suspend fun updateCollection(collection: InspirationCollectionModel): DataResult<Unit> {
        return safeCall {
            val name = collection.name?.trim().orEmpty()
            require(name.isNotEmpty()) { "收藏夹名称不能为空" }
            // Unlike the insert check, the collection's own ID is passed to the name lookup as a
            // third argument.
            require(
                !collectionDao.isNameExists(
                    collection.wardrobeID,
                    name,
                    collection.ID,
                )
            ) { "收藏夹名称已存在" }
            collection.name = name
            collectionDao.update(collection)
        }
    }

    /** 删除收藏夹 — 先将灵感迁出来再删收藏夹。 */
    suspend fun deleteCollection(collectionID: Long): DataResult<Unit> {
        return safeCall {
            // Both steps run in one transaction, so either the inspirations are detached and the
            // collection is deleted, or neither change is kept.
            database.withTransaction {
                inspirationDao.resetCollection(
                    collectionID = collectionID,
                    updatedAt = TimeUtils.getCurrentTimestampMillis(),
                )
                collectionDao.deleteById(collectionID)
            }
        }
    }

    suspend fun updateCollectionOrder(collections: List<InspirationCollectionModel>): DataResult<Unit> {
        return safeCall {
            // Indexes are rewritten as 0, 1, 2… in list order, so the list order becomes the
            // stored order.
            collections.forEachIndexed { index, collection ->
                collectionDao.updateIndex(collection.ID, index.toLong())
            }
        }
    }

    // ============ 私有辅助 ============

    /** 新灵感的 globalOrder 依次排在当前最小 globalOrder 之前。 */
    private suspend fun prepareInspirationsForInsert(inspirations: List<InspirationModel>) {
        // All inspirations take the first element's wardrobe for the minimum lookup; callers must
        // pass a non-empty list, since first() throws otherwise.
        val wardrobeID = inspirations.first().wardrobeID
        // An empty wardrobe has no minimum, so ordering starts from 0.
        val minOrder = inspirationDao.getMinGlobalOrder(wardrobeID) ?: 0L
        val now = TimeUtils.getCurrentTimestampMillis()
        inspirations.forEachIndexed { index, inspiration ->
            if (inspiration.createDate == 0L) inspiration.createDate = now
            if (inspiration.updatedAt == 0L) inspiration.updatedAt = now
            inspiration.collectionID = inspiration.collectionID.coerceAtLeast(0L)
            // With minOrder 10 and three inspirations, indexes 0, 1 and 2 get 7, 8 and 9, so the
            // batch sits before every existing entry and keeps its list order.
            inspiration.globalOrder = minOrder - (inspirations.size - index)
        }
    }

    /**
     * 从灵感的关联 ID 列表中移除已删除的 ID。
     * [read]/[write] 负责读写对应的关联 ID 字段。
     */
    private suspend inline fun removeIdsFromInspirations(
        wardrobeID: Long,
        idsToRemove: Collection<Long>,
        read: (InspirationModel) -> String?,
        write: (InspirationModel, String?) -> Unit,
    ): Int {
        // Stored relations are strings, so the IDs are compared as strings.
        val targetIds = idsToRemove.map { it.toString() }.toSet()
        if (targetIds.isEmpty()) return 0
        val now = TimeUtils.getCurrentTimestampMillis()
        val changed = mutableListOf<InspirationModel>()
        inspirationDao.getByWardrobeID(wardrobeID).forEach { inspiration ->
            val current = parseCsvIds(read(inspiration))
            // Because current is already distinct, a shorter result means at least one target ID
            // was present.
            val next = current.filterNot(targetIds::contains)
            if (next.size != current.size) {
                // An emptied list is stored as null rather than an empty string; the rewritten
                // value is also trimmed and deduplicated.
                write(inspiration, next.joinToString(",").takeIf { it.isNotBlank() })
                inspiration.updatedAt = now
                changed.add(inspiration)
            }
        }
        // Unchanged inspirations are never written, and all changed ones go in a single batch
        // update.
        if (changed.isNotEmpty()) inspirationDao.updateBatch(changed)
        return changed.size
    }

    private fun parseCsvIds(value: String?): List<String> {
        // For example, " 1, 2,,2" becomes ["1", "2"], and a null value yields an empty list.
        return value?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.distinct()
            .orEmpty()
    }
}

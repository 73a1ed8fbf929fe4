/*
 * Manages storage locations that form a parent/child tree within each wardrobe, and returns every
 * result as a DataResult produced through safeCall. Writes run inside a Room transaction. There
 * they check that the parent exists in the same wardrobe, check sibling names both exactly and
 * through localized names, and place new nodes after the current largest sibling index. Moves,
 * display paths, subtree lookups and subtree deletion read every location of the wardrobe into a
 * LocationTreeSnapshot and query it. A parentID of 0 marks a top-level location.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** 收纳位置仓库，负责父子树结构和物品挂载所需的校验。 */
@Singleton
class LocationRepository @Inject constructor(
    private val itemLocationDao: ItemLocationDao,
    private val database: WardrobeDatabase,
    @ApplicationContext private val context: Context
) : BaseRepository<ItemLocationModel, ItemLocationDao>(itemLocationDao) {

    /** 在同一衣橱下插入位置，并校验父位置和本地化同名冲突。 */
    suspend fun insertLocation(location: ItemLocationModel): DataResult<Long> = safeCall {
        require(location.wardrobeID > 0L) { "收纳位置必须归属于衣橱" }
        // Null or blank names throw here, before the transaction opens, so the later non-null
        // assertions on name cannot fail.
        location.name = location.name.normalizedRequiredName()
        // Validation and insert share one transaction, so the parent and name checks see the same
        // data as the write.
        database.withTransaction {
            validateParent(location.wardrobeID, location.parentID)
            ensureSiblingNameAvailable(location.name!!, location.wardrobeID, location.parentID)
            // An idx of 0 is treated as unset and appended after the largest sibling index; if the
            // siblings' largest idx is 4, the new location gets 5.
            if (location.idx == 0L) location.idx = nextIndex(location.wardrobeID, location.parentID)
            itemLocationDao.insert(location)
        }
    }

    /** 更新位置时拒绝把节点移动到自己或子孙节点下。 */
    suspend fun updateLocation(location: ItemLocationModel): DataResult<Unit> = safeCall {
        require(location.ID > 0L) { "收纳位置 ID 无效" }
        require(location.wardrobeID > 0L) { "收纳位置必须归属于衣橱" }
        location.name = location.name.normalizedRequiredName()
        database.withTransaction {
            // The stored row is needed later for its old parent and old name.
            val stored = itemLocationDao.getById(location.ID, location.wardrobeID)
                ?: throw IllegalArgumentException("收纳位置不存在: ${location.ID}")
            validateParent(location.wardrobeID, location.parentID)
            val snapshot = snapshot(location.wardrobeID)
            // The snapshot is built from stored rows before this update, so it rejects a parent
            // that is this node or one of its current descendants.
            require(snapshot.canMove(location.ID, location.parentID)) { "不能把位置移动到自身或其子位置下" }
            ensureSiblingNameAvailable(location.name!!, location.wardrobeID, location.parentID, excludeID = location.ID)
            // Moving under a different parent appends the node at the end; staying under the same
            // parent keeps the caller's idx.
            if (stored.parentID != location.parentID) {
                location.idx = nextIndex(location.wardrobeID, location.parentID)
            }
            // The system key is derived from the stored row and the edited name.
            location.systemKey = systemKeyAfterNameEdit(context, stored, location.name)
            itemLocationDao.update(location)
        }
    }

    /**
     * This is a read-only form of the sibling-name check, and it answers false for a null or blank
     * name instead of failing; a null excludeID becomes -1, the same no-exclusion value used by
     * ensureSiblingNameAvailable.
     */
    suspend fun isLocationNameExists(
        name: String?,
        wardrobeID: Long,
        parentID: Long = 0L,
        excludeID: Long? = null
    ): DataResult<Boolean> = safeCall {
        val normalizedName = name?.trim().orEmpty()
        if (normalizedName.isEmpty()) return@safeCall false
        val siblings = itemLocationDao.getChildren(wardrobeID, parentID)
        itemLocationDao.isNameExists(normalizedName, wardrobeID, parentID, excludeID ?: -1L) ||
            hasLocalizedNameConflict(context, siblings, normalizedName, excludeID ?: -1L)
    }

    suspend fun getLocations(wardrobeID: Long): DataResult<List<ItemLocationModel>> = safeCall {
        require(wardrobeID > 0L) { "衣橱 ID 无效" }
        itemLocationDao.getByWardrobeID(wardrobeID)
    }

    /**
     * The require check runs outside safeCall, so an invalid ID throws at the call rather than
     * arriving inside the flow.
     */
    fun getLocationsFlow(wardrobeID: Long): Flow<DataResult<List<ItemLocationModel>>> {
        require(wardrobeID > 0L) { "衣橱 ID 无效" }
        return itemLocationDao.getByWardrobeIDFlow(wardrobeID).asDataResult()
    }

    /**
     * A negative parent ID or a parent from another wardrobe fails; 0 lists the top-level
     * locations.
     */
    suspend fun getChildren(wardrobeID: Long, parentID: Long): DataResult<List<ItemLocationModel>> = safeCall {
        validateParent(wardrobeID, parentID)
        itemLocationDao.getChildren(wardrobeID, parentID)
    }

    suspend fun getLocationById(wardrobeID: Long, id: Long): DataResult<ItemLocationModel?> = safeCall {
        itemLocationDao.getById(id, wardrobeID)
    }

    /** 返回当前衣橱位置树的快照。 */
    suspend fun getSnapshot(wardrobeID: Long): DataResult<LocationTreeSnapshot<ItemLocationModel>> = safeCall {
        snapshot(wardrobeID)
    }

    suspend fun getDisplayPath(
        wardrobeID: Long,
        locationID: Long,
        separator: String = " / "
    ): DataResult<String?> = safeCall {
        // An empty path, meaning the ID is not in this wardrobe's tree, yields null; each segment
        // is shown through its localized name.
        snapshot(wardrobeID).pathTo(locationID)
            .takeIf { it.isNotEmpty() }
            ?.joinToString(separator) { localizedSystemName(context, it) }
    }

    suspend fun getSubtreeLocationIDs(wardrobeID: Long, locationID: Long): DataResult<List<Long>> = safeCall {
        // Because includeSelf is set, a leaf yields a list holding only its own ID.
        snapshot(wardrobeID).descendantLocationIDs(locationID, includeSelf = true)
    }

    suspend fun createLocation(
        name: String,
        wardrobeID: Long,
        parentID: Long = 0L,
        userID: Long = 0L
    ): DataResult<Long> = insertLocation(
        ItemLocationModel(parentID).also {
            it.name = name
            it.wardrobeID = wardrobeID
            it.userID = userID
            it.createDate = TimeUtils.getCurrentTimestampMillis()
        }
    )

    /** 批量重排时必须包含同一个父位置下的完整兄弟列表。 */
    suspend fun reorderSiblings(
        wardrobeID: Long,
        parentID: Long,
        locationIDs: List<Long>
    ): DataResult<Unit> = safeCall {
        database.withTransaction {
            val currentIDs = itemLocationDao.getChildren(wardrobeID, parentID).map { it.ID }
            // Duplicates are rejected first, because the set comparison below would otherwise
            // accept [a, a, b] for siblings {a, b}.
            require(locationIDs.size == locationIDs.toSet().size) { "位置排序列表包含重复 ID" }
            require(currentIDs.toSet() == locationIDs.toSet()) { "只能对同一父位置下的完整列表排序" }
            // Positions become indices 0 to n-1 in list order; an update count other than 1
            // throws, and the transaction then rolls back.
            locationIDs.forEachIndexed { index, locationID ->
                check(itemLocationDao.updateIndex(locationID, wardrobeID, parentID, index.toLong()) == 1) {
                    "更新位置排序失败: $locationID"
                }
            }
        }
    }

    /** 删除某节点的整棵子树，并让引用这些位置的服饰解绑。 */
    suspend fun deleteSubtree(wardrobeID: Long, locationID: Long): DataResult<Unit> = safeCall {
        database.withTransaction {
            val ids = snapshot(wardrobeID).descendantLocationIDs(locationID, includeSelf = true)
            // An empty list means the location is not part of this wardrobe's tree.
            require(ids.isNotEmpty()) { "收纳位置不存在: $locationID" }
            // Item references are cleared before the location rows are deleted, so no item keeps
            // pointing at a removed location.
            itemLocationDao.clearItemLocations(wardrobeID, ids)
            itemLocationDao.deleteByIDs(wardrobeID, ids)
        }
    }

    suspend fun getLocationCount(wardrobeID: Long): DataResult<Int> = safeCall {
        // The count comes from loading every location row of the wardrobe.
        itemLocationDao.getByWardrobeID(wardrobeID).size
    }

    /** 读取衣橱下的全部位置并构建位置树快照。 */
    private suspend fun snapshot(wardrobeID: Long): LocationTreeSnapshot<ItemLocationModel> {
        require(wardrobeID > 0L) { "衣橱 ID 无效" }
        return LocationTreeSnapshot(itemLocationDao.getByWardrobeID(wardrobeID), wardrobeID)
    }

    /** 父位置必须存在，且不能来自其他衣橱。 */
    private suspend fun validateParent(wardrobeID: Long, parentID: Long) {
        require(parentID >= 0L) { "父位置 ID 无效" }
        // ID 0 is the top level and needs no lookup.
        if (parentID <= 0L) return
        itemLocationDao.getById(parentID, wardrobeID)
            ?: throw IllegalArgumentException("父位置不属于当前衣橱或已不存在")
    }

    /** 同级名称同时按精确名和本地化名称检查冲突。 */
    private suspend fun ensureSiblingNameAvailable(
        name: String,
        wardrobeID: Long,
        parentID: Long,
        excludeID: Long = -1L
    ) {
        val siblings = itemLocationDao.getChildren(wardrobeID, parentID)
        require(
            !itemLocationDao.isNameExists(name, wardrobeID, parentID, excludeID) &&
                !hasLocalizedNameConflict(context, siblings, name, excludeID)
        ) { "同级位置中已存在同名位置" }
    }

    private suspend fun nextIndex(wardrobeID: Long, parentID: Long): Long =
        (itemLocationDao.getMaxIndex(wardrobeID, parentID) ?: -1L) + 1L

    private fun String?.normalizedRequiredName(): String =
        this?.trim()?.takeIf(String::isNotEmpty) ?: throw IllegalArgumentException("位置名称不能为空")
}

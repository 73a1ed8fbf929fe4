/*
 * Reads and writes outfit ("match") rows through MatchItemDao and keeps a two-way link with items:
 * a match's relatedItemIDs holds comma-separated item IDs, and each item's match field holds
 * comma-separated match IDs. The DataResult methods route their work through safeCall from
 * BaseRepository. The insert, pin and mark methods instead return raw IDs, Booleans or null.
 * insertMatches and updateRelatedItemIDs do all their writes inside one Room transaction and
 * update both sides of the link. updateRelatedItemIDs also updates the wear logs tied to the
 * match. Price and count stats load all referenced items in chunked batch queries and then compute
 * each match's totals in memory.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.toMatchItemModel
import com.torlenor.wardrobe.utils.MatchRelatedItemIdsResolver
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 搭配明细数据仓库
 * 
 * 提供搭配相关的业务逻辑，包括：
 * - 搭配CRUD操作
 * - 搭配统计（穿搭次数、最近使用时间）
 * - 关联单品管理
 * - 场合标签处理
 * - 搭配搜索
 */
@Singleton
class MatchItemRepository @Inject constructor(
    internal val database: WardrobeDatabase,
    private val matchItemDao: MatchItemDao,
    private val wearLogDao: WearLogDao,
    private val itemDao: ItemDao,
    private val inspirationRepository: InspirationRepository
) : BaseRepository<MatchItemModel, MatchItemDao>(matchItemDao) {

    /**
     * 根据ID获取搭配
     */
    suspend fun getMatchById(id: Long): DataResult<MatchItemModel?> {
        return safeCall { matchItemDao.getById(id) }
    }

    /**
     * 获取衣橱的所有搭配（带穿搭次数）
     */
    suspend fun getMatchesWithWearCount(wardrobeID: Long): DataResult<List<MatchItemModel>> {
        return safeCall {
            matchItemDao.getMatchesWithWearCount(wardrobeID).map { it.toMatchItemModel() }
        }
    }

    /**
     * 获取衣橱的所有搭配（按最近使用时间）
     */
    suspend fun getMatchesWithRecentUseDate(wardrobeID: Long): DataResult<List<MatchItemModel>> {
        return safeCall {
            matchItemDao.getMatchesWithRecentUseDate(wardrobeID).map { it.toMatchItemModel() }
        }
    }

    /**
     * 获取衣橱的所有有效搭配
     */
    suspend fun getActiveByWardrobeID(wardrobeID: Long): DataResult<List<MatchItemModel>> {
        return safeCall { matchItemDao.getActiveByWardrobeID(wardrobeID) }
    }

    /**
     * 移动搭配到回收站（批量）
     * 
     * @param matchIds 搭配ID列表
     * @return 移动到回收站的数量
     */
    suspend fun moveMatchesToTrash(matchIds: Collection<Long>): DataResult<Int> {
        // IDs are de-duplicated, and the rows are loaded before the transaction starts. An ID with
        // no stored row is still passed to moveToTrash but is left out of inspiration cleanup. The
        // count returned is the number of distinct requested IDs, not the number of rows changed.
        // Example: [5, 5, 7] with 7 missing trashes 5 and 7, cleans inspirations for 5 only, and
        // returns 2.
        return safeCall {
            val distinctIds = matchIds.distinct()
            val matches = distinctIds.mapNotNull { matchItemDao.getById(it) }
            database.withTransaction {
                distinctIds.forEach { matchId -> matchItemDao.moveToTrash(matchId) }
                // Matches are grouped by wardrobe because removeMatchIdsFromInspirations takes one
                // wardrobe ID per call.
                matches.groupBy { it.wardrobeID }.forEach { (wardrobeId, rows) ->
                    inspirationRepository.removeMatchIdsFromInspirations(wardrobeId, rows.map { it.ID }).throwOnRepositoryError()
                }
                distinctIds.size
            }
        }
    }

    /**
     * Turns an error result into a thrown exception. This makes withTransaction roll back the
     * trash moves, and safeCall then receives the failure instead of it being silently ignored.
     */
    private fun DataResult<*>.throwOnRepositoryError() {
        if (this is DataResult.Error) throw exception
    }

    /**
     * 批量更新搭配的场合标签
     * 
     * @param matchIds 搭配ID列表
     * @param occasionIds 场合ID列表（逗号分隔）
     * @param occasionBitMask 场合位掩码
     * @return 更新数量
     */
    suspend fun updateMatchesOccasions(
        matchIds: Collection<Long>,
        occasionIds: String,
        occasionBitMask: Long
    ): DataResult<Int> {
        // The ID string and the bit mask are passed through unchanged. Nothing here checks that
        // they describe the same occasions.
        return safeCall { matchItemDao.updateOccasions(matchIds.toList(), occasionIds, occasionBitMask) }
    }

    /**
     * 计算搭配关联单品的总价
     * 
     * @param matches 搭配列表
     * @return 总价映射 (matchId -> 总价)
     */
    suspend fun calculateTotalPrices(matches: List<MatchItemModel>): DataResult<Map<Long, Float>> {
        // Reuses the full stats computation and keeps only the total price of each match.
        return safeCall { calculateRelatedItemStatsInternal(matches).mapValues { it.value.totalPrice } }
    }

    /**
     * Per-match result: totalPrice sums the positive prices of the related items that were found,
     * and itemCount counts every found item, including ones with a zero or negative price.
     */
    data class RelatedItemStats(
        val totalPrice: Float,
        val itemCount: Int
    )

    /**
     * 批量计算搭配的关联单品统计
     * 
     * 性能优化：
     * 1. 收集所有搭配的关联单品ID
     * 2. 批量查询所有相关单品（按900项分批）
     * 3. 在内存中计算每个搭配的统计信息
     * 
     * @param matches 搭配列表
     * @return 统计映射 (matchId -> RelatedItemStats)
     */
    suspend fun calculateRelatedItemStats(matches: List<MatchItemModel>): DataResult<Map<Long, RelatedItemStats>> {
        return safeCall { calculateRelatedItemStatsInternal(matches) }
    }

    private suspend fun calculateRelatedItemStatsInternal(matches: List<MatchItemModel>): Map<Long, RelatedItemStats> {
        // Keyed by match ID, so if two input matches share an ID, the later one's resolved list
        // wins.
        val relatedItemIdsByMatch = matches.associate { match ->
            match.ID to MatchRelatedItemIdsResolver.resolve(match)
        }
        val allItemIds = relatedItemIdsByMatch.values.flatten().distinct()
        // The distinct IDs are queried in chunks of at most RELATED_ITEM_QUERY_BATCH_SIZE.
        // Example: 2000 IDs become three getByIds calls with 900, 900 and 200 IDs, merged into one
        // map by item ID.
        val itemMap = allItemIds
            .chunked(RELATED_ITEM_QUERY_BATCH_SIZE)
            .flatMap { itemDao.getByIds(it) }
            .associateBy { it.ID }

        return relatedItemIdsByMatch.mapValues { (_, itemIds) ->
            val items = itemIds.mapNotNull { itemMap[it] }
            // Prices are summed as Double and converted back to Float once. Example: prices 10.5,
            // -1 and 0 give totalPrice 10.5 and itemCount 3.
            RelatedItemStats(
                totalPrice = items.sumOf { item -> if (item.price > 0) item.price.toDouble() else 0.0 }.toFloat(),
                itemCount = items.size
            )
        }
    }

    /**
     * 获取所有未删除的搭配总数
     */
    suspend fun getAllActiveMatchCount(): DataResult<Int> {
        return safeCall { matchItemDao.getAllMatchesCount() }
    }

    /**
     * 按关键词搜索搭配（可按季节筛选）
     */
    suspend fun searchMatches(
        wardrobeID: Long,
        keyword: String,
        seasonMask: Int = 0
    ): DataResult<List<MatchItemModel>> {
        return safeCall { matchItemDao.searchMatches(wardrobeID, keyword, seasonMask) }
    }

    /**
     * 批量更新搭配排序
     */
    suspend fun updateMatchesGlobalOrder(matches: List<MatchItemModel>): DataResult<Unit> {
        return safeCall {
            // One transaction covers every update, so a failure partway through leaves none of the
            // new orders stored.
            database.withTransaction {
                matches.forEach { matchItemDao.update(it) }
            }
        }
    }

    /**
     * 批量插入搭配（先初始化排序值，再单事务批量插入）
     * 
     * @param matches 要插入的搭配列表
     * @return 插入的ID列表
     */
    suspend fun insertMatches(matches: List<MatchItemModel>): List<Long> {
        // Not wrapped in safeCall: validation and DAO exceptions reach the caller directly. An
        // empty list returns without opening a transaction.
        if (matches.isEmpty()) return emptyList()
        return database.withTransaction {
            // Mutates the caller's model objects by setting globalOrder, and createDate where it
            // is 0, before they are inserted.
            prepareMatchesForInsert(matches)
            val ids = matchItemDao.insertBatch(matches)
            // A short ID list or any non-positive ID throws, which rolls back the whole batch,
            // including earlier rows.
            if (ids.size != matches.size || ids.any { it <= 0L }) {
                throw IllegalStateException("搭配批量插入结果不完整")
            }
            // The returned IDs are matched to the input models by position, which is why the count
            // check above must pass first.
            ids.forEachIndexed { index, id ->
                val match = matches[index]
                // A malformed or non-positive related ID throws here, which rolls back the
                // inserted matches too.
                val relatedItemIdList = parseRelatedItemIdsForInsert(match.relatedItemIDs)
                // Each related item must exist and belong to the match's wardrobe, or
                // addRelatedMatchToItem throws and the batch is rolled back.
                relatedItemIdList.forEach { itemId ->
                    addRelatedMatchToItem(itemId, id, match.wardrobeID)
                }
            }
            ids
        }
    }

    /**
     * 解析关联单品ID字符串
     */
    private fun parseRelatedItemIdsForInsert(relatedItemIDs: String?): List<Long> {
        // A null or blank string means the match has no related items.
        if (relatedItemIDs.isNullOrBlank()) return emptyList()
        // Strict parsing: "3, 5,3" yields [3, 5], while "3,,5" fails on the empty token and
        // throws. Order of first appearance is kept.
        return relatedItemIDs.split(",")
            .map { token ->
                val itemId = token.trim().toLongOrNull()
                    ?: throw IllegalArgumentException("无效的关联单品ID: $token")
                // Zero and negative values are rejected just like non-numeric tokens.
                if (itemId <= 0L) {
                    throw IllegalArgumentException("无效的关联单品ID: $token")
                }
                itemId
            }
            .distinct()
    }

    /**
     * 插入单个搭配
     * 
     * @param match 要插入的搭配
     * @return 插入的ID
     */
    suspend fun insertMatch(match: MatchItemModel): Long {
        // Exceptions thrown by insertMatches propagate from here unchanged.
        return insertMatches(listOf(match)).firstOrNull() ?: -1L
    }

    /**
     * 准备插入（初始化排序值）
     */
    private suspend fun prepareMatchesForInsert(matches: List<MatchItemModel>) {
        if (matches.isEmpty()) return
        
        // Every match in the batch is ordered against the minimum globalOrder of the first match's
        // wardrobe.
        val wardrobeID = matches[0].wardrobeID
        // With no existing rows the base is 0. Example: base 10 and three matches give globalOrder
        // 7, 8 and 9, so the batch sorts before the existing rows and keeps its input order.
        val minOrder = matchItemDao.getMinGlobalOrder(wardrobeID) ?: 0L
        
        // 为每个搭配设置排序值
        matches.forEachIndexed { index, match ->
            // 确保创建日期有效
            if (match.createDate == 0L) {
                match.createDate = System.currentTimeMillis()
            }
            // 排序值：排在当前最小值之前，并保持传入顺序
            match.globalOrder = minOrder - (matches.size - index)
        }
    }

    /**
     * 保存Pin数据（贴纸和背景）
     * 
     * @param wardrobeID 衣橱ID
     * @param name Pin名称
     * @param stickersJson 贴纸数据JSON
     * @param backgroundJson 背景数据JSON
     * @param imageName 缩略图文件名
     * @return 创建的搭配ID
     */
    suspend fun savePinData(
        wardrobeID: Long,
        name: String?,
        stickersJson: String?,
        backgroundJson: String?,
        imageName: String?
    ): Long {
        return try {
            // A pin is stored as a type 0 match whose itemsInfo holds the sticker JSON. It has no
            // relatedItemIDs, so no item links are written.
            val match = MatchItemModel(
                wardrobeID = wardrobeID,
                name = name,
                type = 0,
                imgName = imageName,
                itemsInfo = stickersJson,
                contentBgInfo = backgroundJson
            )
            insertMatch(match)
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e("MatchItemRepository", "Failed to save pin data", e)
            -1L
        }
    }

    /**
     * 更新Pin数据
     * 
     * @param matchID 搭配ID
     * @param stickersJson 贴纸数据JSON
     * @param backgroundJson 背景数据JSON
     * @param imageName 缩略图文件名
     * @return 是否成功
     */
    suspend fun updatePinData(
        matchID: Long,
        stickersJson: String?,
        backgroundJson: String?,
        imageName: String?
    ): Boolean {
        return try {
            // A missing match returns false. The write replaces the whole stored row, so the three
            // pin fields are overwritten even when the new values are null.
            val match = matchItemDao.getById(matchID) ?: return false
            val updatedMatch = match.copy(
                itemsInfo = stickersJson,
                contentBgInfo = backgroundJson,
                imgName = imageName
            )
            matchItemDao.update(updatedMatch)
            true
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e("MatchItemRepository", "Failed to update pin data", e)
            false
        }
    }

    /**
     * 更新MARK数据
     * 
     * @param matchID 搭配ID
     * @param markItemsJson 标记数据的JSON字符串
     * @param newRelatedItemIDs 更新后的关联单品ID列表（逗号分隔）
     * @return 是否成功
     */
    suspend fun updateMarkData(
        matchID: Long,
        markItemsJson: String?,
        newRelatedItemIDs: String?
    ): Boolean {
        // The new itemsInfo is written before, and outside, the relation transaction. If
        // updateRelatedItemIDs then fails, the mark data stays saved while false is returned.
        // Because that method re-reads the match, its sticker cleanup runs on the new mark data.
        return try {
            // 1. 更新搭配的标记数据（itemsInfo）
            val match = matchItemDao.getById(matchID) ?: return false
            val updatedMatch = match.copy(itemsInfo = markItemsJson)
            matchItemDao.update(updatedMatch)
            
            // 2. 更新关联单品列表
            updateRelatedItemIDs(matchID, newRelatedItemIDs)
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e("MatchItemRepository", "Failed to update mark data", e)
            false
        }
    }

    /**
     * 获取Pin数据
     * 
     * @param matchID 搭配ID
     * @return Pin数据（包含贴纸和背景JSON）
     */
    suspend fun getPinData(matchID: Long): PinData? {
        // A missing match and a failed read both return null, so callers cannot tell the two
        // apart.
        return try {
            val match = matchItemDao.getById(matchID)
            match?.let {
                PinData(
                    matchID = it.ID,
                    type = it.type,
                    name = it.name,
                    stickersJson = it.itemsInfo,
                    backgroundJson = it.contentBgInfo,
                    imageName = it.imgName,
                    createDate = it.createDate,
                    wardrobeID = it.wardrobeID
                )
            }
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e("MatchItemRepository", "Failed to get pin data", e)
            null
        }
    }

    /**
     * Pin数据封装
     */
    data class PinData(
        val matchID: Long = 0,
        val type: Int = 0,
        val name: String? = null,
        val stickersJson: String? = null,
        val backgroundJson: String? = null,
        val imageName: String? = null,
        val createDate: Long = 0,
        val wardrobeID: Long = 0
    ) {
        /**
         * 是否有效的Pin数据
         */
        fun hasValidPinData(): Boolean {
            // 支持纯贴纸、纯背景或两者都有
            val hasContent = !stickersJson.isNullOrBlank() || !backgroundJson.isNullOrBlank()
            // Any non-blank sticker or background JSON counts as content, even "[]".
            if (hasContent) return true
            
            // type 为 1 时，仅有实体图片文件名也视为有效
            return type == 1 && !imageName.isNullOrBlank()
        }
        
        /**
         * 是否包含贴纸
         */
        fun hasStickers(): Boolean {
            // Unlike hasValidPinData, an empty JSON array "[]" counts as no stickers.
            return !stickersJson.isNullOrBlank() && stickersJson != "[]"
        }
        
        /**
         * 是否包含背景
         */
        fun hasBackground(): Boolean {
            return !backgroundJson.isNullOrBlank()
        }
    }

    /**
     * 更新搭配的关联单品IDs
     * 
     * @param matchID 搭配ID
     * @param newRelatedItemIDs 新的关联单品ID列表（逗号分隔）
     * @return 是否成功
     */
    suspend fun updateRelatedItemIDs(matchID: Long, newRelatedItemIDs: String?): Boolean {
        // Any exception, including one that rolled back the transaction, is logged and returned as
        // false.
        return try {
            // 验证matchID有效性
            if (matchID <= 0) {
                com.torlenor.wardrobe.utils.Logger.w("MatchRepo", "搭配ID无效，跳过更新: $matchID")
                return false
            }
            
            // Item links, the match row and wear logs all commit or roll back together.
            database.withTransaction {
                // 1. 获取当前搭配
                val match = matchItemDao.getById(matchID)
                    ?: throw IllegalStateException("搭配不存在: $matchID")
                
                // 2. 解析旧的和新的relatedItemIDs
                val oldIDs = match.relatedItemIDs?.split(",")
                    ?.mapNotNull { it.trim().toLongOrNull() }
                    ?.filter { it > 0L }
                    ?.distinct()
                    ?: emptyList()
                
                val newIDs = parseRelatedItemIdsForInsert(newRelatedItemIDs)
                // Every new ID must exist and share the match's wardrobe. This is checked before
                // any write.
                newIDs.forEach { itemId ->
                    val item = itemDao.getById(itemId)
                        ?: throw IllegalStateException("关联单品不存在: $itemId")
                    if (item.wardrobeID != match.wardrobeID) {
                        throw IllegalArgumentException("关联单品不属于当前衣橱: $itemId")
                    }
                }
                
                // 3. 找出需要移除和添加的单品ID
                val toRemove = oldIDs.filter { !newIDs.contains(it) }
                val toAdd = newIDs.filter { !oldIDs.contains(it) }
                
                // A change that only reorders the same IDs, such as "1,2" to "2,1", returns true
                // without writing anything.
                if (toRemove.isEmpty() && toAdd.isEmpty()) {
                    return@withTransaction true
                }
            
                // 4. 移除单品的match关联
                toRemove.forEach { itemId ->
                    removeRelatedMatchFromItem(itemId, matchID)
                }
                
                // 5. 添加单品的match关联
                toAdd.forEach { itemId ->
                    addRelatedMatchToItem(itemId, matchID, match.wardrobeID)
                }
                
                // 6. 清理搭配中对已移除单品的贴纸引用
                val matchNeedsUpdate = toRemove.isNotEmpty()
                // Only ITEM and MARK stickers that point at a removed item are dropped. Other
                // sticker types and other items are kept.
                val updatedItemsInfo = if (matchNeedsUpdate) {
                    val stickers = com.torlenor.wardrobe.utils.StickerDataSerializer.deserializeStickers(match.itemsInfo)
                    val cleanedStickers = stickers.filterNot { sticker ->
                        val isItemOrMark = sticker.type == com.torlenor.wardrobe.data.model.StickerType.ITEM ||
                            sticker.type == com.torlenor.wardrobe.data.model.StickerType.MARK
                        isItemOrMark && toRemove.contains(sticker.itemID)
                    }
                    com.torlenor.wardrobe.utils.StickerDataSerializer.serializeStickers(cleanedStickers)
                } else {
                    match.itemsInfo
                }
                
                // 7. 更新搭配的relatedItemIDs和itemsInfo
                val newRelatedItemIDsString = newIDs.joinToString(",").takeIf { it.isNotEmpty() }
                // An empty ID list is stored as null, not as an empty string.
                matchItemDao.update(match.copy(
                    relatedItemIDs = newRelatedItemIDsString,
                    itemsInfo = updatedItemsInfo
                ))

                // 8. 同步穿着记录：删除已移除单品的记录，为新增单品补建记录
                val affectedWearLogDates = wearLogDao.getDatesByMatchID(matchID)
                if (affectedWearLogDates.isNotEmpty() && toRemove.isNotEmpty()) {
                    // On those dates, the logs that link removed items to this match are deleted.
                    wearLogDao.deleteMatchRelatedItemLogs(
                        dates = affectedWearLogDates,
                        itemIDs = toRemove,
                        relatedMatchID = matchID.toString()
                    )
                }

                if (affectedWearLogDates.isNotEmpty() && toAdd.isNotEmpty()) {
                    val now = System.currentTimeMillis()
                    // For every combination of logged date and added item, a log is created unless
                    // one already exists for that item, date and match. Example: 2 dates and 3
                    // added items give up to 6 new logs.
                    val logsToCreate = affectedWearLogDates.flatMap { wearDate ->
                        toAdd.mapNotNull { itemId ->
                            val existing = wearLogDao.existsItemRelatedLog(itemId, wearDate, matchID.toString())
                            if (existing) {
                                null
                            } else {
                                com.torlenor.wardrobe.data.model.WearLogModel(
                                    itemID = itemId,
                                    date = wearDate,
                                    relatedMatchID = matchID.toString()
                                ).apply {
                                    // New logs copy wardrobeID and userID from the match and share
                                    // one creation time.
                                    wardrobeID = match.wardrobeID
                                    userID = match.userID
                                    createDate = now
                                }
                            }
                        }
                    }
                    if (logsToCreate.isNotEmpty()) {
                        val insertedLogIds = wearLogDao.insertBatch(logsToCreate)
                        // A partial insert throws, which rolls back every change made in this
                        // transaction.
                        if (insertedLogIds.size != logsToCreate.size || insertedLogIds.any { it <= 0L }) {
                            throw IllegalStateException("搭配关联穿着记录插入不完整")
                        }
                    }
                }

                true
            }
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e("MatchRepo", "更新关联单品IDs失败: matchID=$matchID", e)
            false
        }
    }
    
    /**
     * 为单品添加搭配关联
     * 
     * @param itemID 单品ID
     * @param matchID 搭配ID
     */
    private suspend fun addRelatedMatchToItem(itemID: Long, matchID: Long, wardrobeID: Long? = null) {
        // A missing item, or one from a different wardrobe when a wardrobeID is given, throws so
        // the enclosing transaction rolls back.
        val item = itemDao.getById(itemID)
            ?: throw IllegalStateException("关联单品不存在: $itemID")
        if (wardrobeID != null && item.wardrobeID != wardrobeID) {
            throw IllegalStateException("关联单品不属于当前衣橱: $itemID")
        }
        // Entries are trimmed and blanks dropped, so " 4, ,9" reads as ["4", "9"].
        val currentMatchIDs = item.match?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?: emptyList()
        
        // Compared as decimal strings. A match already listed leaves the item untouched.
        if (currentMatchIDs.contains(matchID.toString())) return
        // The loaded item is modified in place and written back. Example: "4, 9" plus match 12
        // becomes "4,9,12".
        item.match = (currentMatchIDs + matchID.toString()).joinToString(",")
        itemDao.update(item)
    }
    
    /**
     * 移除单品的搭配关联
     * 
     * @param itemID 单品ID
     * @param matchID 搭配ID
     */
    private suspend fun removeRelatedMatchFromItem(itemID: Long, matchID: Long) {
        // Unlike adding, a missing item is silently skipped.
        val item = itemDao.getById(itemID) ?: return
        val currentMatchIDs = item.match?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?: emptyList()
        
        if (!currentMatchIDs.contains(matchID.toString())) return
        val newMatchIDs = currentMatchIDs.filter { it != matchID.toString() }
        // Removing the last ID stores null. Example: "12" minus 12 becomes null.
        item.match = newMatchIDs.joinToString(",").takeIf { it.isNotEmpty() }
        itemDao.update(item)
    }
    
    /**
     * 添加关联单品到搭配
     * 
     * @param matchID 搭配ID
     * @param itemID 要添加的单品ID
     * @return 是否成功
     */
    suspend fun addRelatedItemToMatch(matchID: Long, itemID: Long): Boolean {
        return try {
            // A missing match returns false. An item already listed returns true without any
            // write.
            val match = matchItemDao.getById(matchID) ?: return false
            
            val currentIDs = match.relatedItemIDs?.split(",")
                ?.map { it.trim() }
                ?.filter { it.isNotEmpty() }
                ?: emptyList()
            
            // 如果已存在，直接返回
            if (currentIDs.contains(itemID.toString())) return true
            
            val newIDs = (currentIDs + itemID.toString()).joinToString(",")
            // Validation, both sides of the link and wear-log changes are handled by
            // updateRelatedItemIDs, whose Boolean is returned.
            updateRelatedItemIDs(matchID, newIDs)
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e("MatchRepo",
                "添加关联单品失败: matchID=$matchID, itemID=$itemID", e)
            false
        }
    }
    
    /**
     * 从搭配中移除关联单品
     * 
     * @param matchID 搭配ID
     * @param itemID 要移除的单品ID
     * @return 是否成功
     */
    suspend fun removeRelatedItemFromMatch(matchID: Long, itemID: Long): Boolean {
        return try {
            val match = matchItemDao.getById(matchID) ?: return false
            
            val currentIDs = match.relatedItemIDs?.split(",")
                ?.map { it.trim() }
                ?.filter { it.isNotEmpty() }
                ?: emptyList()
            
            // 如果不存在，直接返回
            if (!currentIDs.contains(itemID.toString())) return true
            
            val newIDs = currentIDs.filter { it != itemID.toString() }.joinToString(",")
            // Removing the only related item passes null, which clears relatedItemIDs and removes
            // that item's link back to this match.
            updateRelatedItemIDs(matchID, newIDs.takeIf { it.isNotEmpty() })
        } catch (e: Exception) {
            com.torlenor.wardrobe.utils.Logger.e("MatchRepo",
                "移除关联单品失败: matchID=$matchID, itemID=$itemID", e)
            false
        }
    }

    private companion object {
        /**
         * Upper bound on the number of IDs passed to a single itemDao.getByIds call.
         */
        const val RELATED_ITEM_QUERY_BATCH_SIZE = 900
    }
}

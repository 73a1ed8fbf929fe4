package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.torlenor.wardrobe.data.model.ItemAvgPriceStats
import com.torlenor.wardrobe.data.model.ItemMatchCountStats
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.ItemRecentStats
import com.torlenor.wardrobe.data.model.ItemWearStats
import kotlinx.coroutines.flow.Flow

/**
 * Visible rows throughout share item_status = 0, archived_by_sold_status = 0 and status = 0, and
 * most also require memory = 0. Memory rows are item_status = 1 or memory = 1, and trash is status
 * = 1.
 */
@Dao
interface ItemDao {


    // 按品牌筛选（品牌仍用 Long 存储）
    @Query("SELECT * FROM items WHERE brand = :brand AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getByBrand(brand: Long): List<ItemModel>

    // 按颜色精确筛选
    @Query("SELECT * FROM items WHERE color = :color AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getByColor(color: String): List<ItemModel>

    // 获取衣橱中所有不重复的尺码
    @Query("SELECT DISTINCT size FROM items WHERE wardrobeID = :wardrobeID AND size IS NOT NULL AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getDistinctSizes(wardrobeID: Long): List<String>
    
    // 获取衣橱中所有不重复的品牌
    @Query("SELECT DISTINCT brand FROM items WHERE wardrobeID = :wardrobeID AND brand IS NOT NULL AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getDistinctBrands(wardrobeID: Long): List<Long>
    
    // 获取衣橱中所有不重复的颜色
    @Query("SELECT DISTINCT color FROM items WHERE wardrobeID = :wardrobeID AND color IS NOT NULL AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getDistinctColors(wardrobeID: Long): List<String>
    
    // 获取衣橱中所有不重复的存放位置
    @Query("SELECT DISTINCT location FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getDistinctLocations(wardrobeID: Long): List<Long>
    
    // 综合筛选查询
    // 参数含义：-1L 表示该条件不生效
    // 逻辑：
    // - 价格区间: 使用传入的 [minPrice, maxPrice] 闭区间，<= 0 表示不限
    @Query("""
        SELECT * FROM items 
        WHERE wardrobeID = :wardrobeID
        AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0
        AND (:classID = -1L OR class = :classID)
        AND (:subClassID = -1L OR subClass = :subClassID)
        AND (:brand = -1L OR brand = :brand)
        AND (:location = -1L OR location = :location)
        AND (:minPrice <= 0 OR price >= :minPrice)
        AND (:maxPrice <= 0 OR price <= :maxPrice)
    """)
    /**
     * -1L disables an id condition, and a price bound <= 0 disables that bound; active bounds are
     * inclusive. Example: minPrice 100 with maxPrice 0 returns price >= 100 with no cap. A NULL
     * price fails any active bound, so such rows appear only when both bounds are off.
     */
    suspend fun getItemsWithFilter(
        wardrobeID: Long,
        classID: Long = -1L,
        subClassID: Long = -1L,
        brand: Long = -1L,
        location: Long = -1L,
        minPrice: Float = 0f,
        maxPrice: Float = 0f
    ): List<ItemModel>
    
    // 1. 所有单品
    @Query("SELECT * FROM items")
    suspend fun getAll(): List<ItemModel>

    /**
     * Has no filter, so trashed, sold-archived and memory rows are all emitted.
     */
    @Query("SELECT * FROM items")
    fun getAllFlow(): Flow<List<ItemModel>>

    /**
     * REPLACE deletes any row with the same primary key and then inserts the new one; the return
     * value is the new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: ItemModel): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(items: List<ItemModel>): List<Long>
    
    /**
     * Uses the default ABORT strategy. A key conflict throws, and since Room runs the whole list
     * in one transaction, no item from the list is kept.
     */
    @Insert
    suspend fun insertAll(items: List<ItemModel>)

    /**
     * Rows are matched by primary key, and a row that does not exist is skipped without error.
     */
    @Update
    suspend fun update(item: ItemModel)
    
    @Update
    suspend fun updateBatch(items: List<ItemModel>)
    
    @Delete
    suspend fun delete(item: ItemModel)

    // 2. 按衣橱获取
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0 ORDER BY COALESCE(order_number, 0) DESC, CASE WHEN order_number IS NULL THEN 0 ELSE 1 END ASC, id DESC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<ItemModel>

    /**
     * Uses the same order as getByWardrobeID. order_number sorts highest first, with NULL counting
     * as 0. Among rows at 0, NULL rows come before explicit 0 rows, then newer ids first. Example
     * order: 5, NULL, 0, -2. The Flow re-emits whenever the items table changes.
     */
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0 ORDER BY COALESCE(order_number, 0) DESC, CASE WHEN order_number IS NULL THEN 0 ELSE 1 END ASC, id DESC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<ItemModel>>

    /**
     * Counts only items shown in the wardrobe: item_status 0, not memory, not trashed and not
     * sold-archived.
     */
    @Query("SELECT COUNT(*) FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getActiveItemCount(wardrobeID: Long): Int

    /**
     * Applies the same rules as getActiveItemCount, across all wardrobes.
     */
    @Query("SELECT COUNT(*) FROM items WHERE item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getAllActiveItemCount(): Int

    /**
     * Has no status filter, so trashed and memory rows are included, highest currPrice first.
     */
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID ORDER BY currPrice DESC")
    suspend fun getItemsWithAvgPrice(wardrobeID: Long): List<ItemAvgPriceStats>

    // 3. 按分类获取
    
    @Query("SELECT * FROM items WHERE class = :classID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getByClassID(classID: Long): List<ItemModel>

    @Query("SELECT * FROM items WHERE class = :classID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    fun getByClassIDFlow(classID: Long): Flow<List<ItemModel>>
    
    @Query("SELECT * FROM items WHERE class = :classID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getItemsByClassId(classID: Long): List<ItemModel>

    @Query("SELECT * FROM items WHERE class IN (:classIDs) AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getItemsByClassIDs(classIDs: List<Long>): List<ItemModel>

    @Query(
        """SELECT * FROM items
       WHERE class IN (:classIDs) AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0
       AND (:seasonMask = 0 OR season = :seasonMask)"""
    )
    /**
     * seasonMask is compared with =, not bitwise. 0 disables the test; otherwise season must equal
     * it exactly, so mask 1 does not match season 3.
     */
    suspend fun getItemsByClassIDsAndSeason(classIDs: List<Long>, seasonMask: Int = 0): List<ItemModel>

    @Query("SELECT * FROM items WHERE class IN (:classIDs) AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    fun getItemsByClassIDsFlow(classIDs: List<Long>): Flow<List<ItemModel>>

    @Query("SELECT * FROM items WHERE class = :classID AND subClass = :subClassID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getItemsByClassAndSubClass(classID: Long, subClassID: Long): List<ItemModel>
    
    // 计算品牌的衣物数量
    @Query("SELECT COUNT(*) FROM items WHERE wardrobeID = :wardrobeID AND brand = :brand AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getItemCountByBrand(wardrobeID: Long, brand: Long): Int
    
    // 计算存放位置的衣物数量
    @Query("SELECT COUNT(*) FROM items WHERE wardrobeID = :wardrobeID AND location = :location AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getItemCountByLocation(wardrobeID: Long, location: Long): Int

    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND brand = :brandID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getItemsByBrand(wardrobeID: Long, brandID: Long): List<ItemModel>

    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND location = :locationID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getItemsByLocation(wardrobeID: Long, locationID: Long): List<ItemModel>

    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND color = :colorID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getItemsByColor(wardrobeID: Long, colorID: String): List<ItemModel>

    /**
     * Both bounds are inclusive, and a NULL price never matches.
     */
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND price >= :minPrice AND price <= :maxPrice AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getItemsByPriceRange(wardrobeID: Long, minPrice: Float, maxPrice: Float): List<ItemModel>
    
    /**
     * 获取价格在指定范围内的物品（包含下限）
     */
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND price >= :minPrice AND price <= :maxPrice AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getItemsByPriceRangeInclusiveLower(wardrobeID: Long, minPrice: Float, maxPrice: Float): List<ItemModel>

    /**
     * 获取价格大于等于指定值的物品
     */
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND price >= :minPrice AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getItemsByPriceAtLeast(wardrobeID: Long, minPrice: Float): List<ItemModel>
    
    /**
     * 获取价格为 0 或 NULL 的物品
     */
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND (price <= 0 OR price IS NULL) AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getItemsWithNoPrice(wardrobeID: Long): List<ItemModel>
    
    // 4. 按ID获取
    @Query("SELECT * FROM items WHERE id = :id")
    suspend fun getItemById(id: Long): ItemModel?

    @Query("SELECT * FROM items WHERE id = :id")
    suspend fun getById(id: Long): ItemModel?
    
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND (item_status = 1 OR memory = 1) AND archived_by_sold_status = 0 AND status = 0 ORDER BY COALESCE(memory_order, id) DESC, id DESC")
    suspend fun getMemoryItems(wardrobeID: Long): List<ItemModel>

    /**
     * Returns NULL when no memory row of the wardrobe has a memory_order. CAST makes values stored
     * as text compare as numbers.
     */
    @Query("SELECT MIN(CAST(memory_order AS INTEGER)) FROM items WHERE wardrobeID = :wardrobeID AND (item_status = 1 OR memory = 1) AND memory_order IS NOT NULL")
    suspend fun getMinGlobalOrder(wardrobeID: Long): Long?

    @Query("UPDATE items SET memory_order = :order WHERE id = :itemID")
    suspend fun updateGlobalOrder(itemID: Long, order: Long)

    @Query("UPDATE items SET brand = :brand WHERE id = :itemID")
    suspend fun updateBrand(itemID: Long, brand: Long)

    /**
     * 重置衣橱中的单品二级分类为0（未分类）
     */
    @Query("UPDATE items SET subClass = 0 WHERE wardrobeID = :wardrobeID AND subClass = :subClassID")
    suspend fun resetSubCategoryForItems(wardrobeID: Long, subClassID: Long)

    /**
     * Has no wardrobe or status filter, so trashed and memory items are returned too.
     */
    @Query("SELECT * FROM items WHERE subClass = :subClassID")
    suspend fun getBySubClassID(subClassID: Long): List<ItemModel>
    
    /**
     * 将指定二级分类下的所有单品移到新的一级分类
     */
    @Query("UPDATE items SET class = :targetClassID WHERE wardrobeID = :wardrobeID AND subClass = :sourceSubClassID")
    suspend fun upgradeSubCategoryItems(wardrobeID: Long, sourceSubClassID: Long, targetClassID: Long)

    /**
     * 移动二级分类下的单品到目标一级分类
     */
    @Query("UPDATE items SET class = :targetClassID WHERE wardrobeID = :wardrobeID AND subClass = :subClassID")
    suspend fun moveSubCategoryItems(wardrobeID: Long, subClassID: Long, targetClassID: Long)

    /**
     * Matches rows whose class or subClass equals sourceClassID. class becomes targetClassID only
     * when sourceClassID is a categories id in this wardrobe; otherwise each row keeps its class.
     * subClass is always overwritten with targetSubClassID.
     */
    @Query("UPDATE items SET class = CASE WHEN :sourceClassID IN (SELECT id FROM categories WHERE wardrobeID = :wardrobeID) THEN :targetClassID ELSE class END, subClass = :targetSubClassID WHERE wardrobeID = :wardrobeID AND (class = :sourceClassID OR subClass = :sourceClassID)")
    suspend fun moveCategoryItemsToSubCategory(wardrobeID: Long, sourceClassID: Long, targetClassID: Long, targetSubClassID: Long)

    /**
     * 重置衣物的大类为“未分类”(0)
     */
    @Query("UPDATE items SET class = 0, subClass = 0 WHERE class = :classID")
    suspend fun resetCategoryForItems(classID: Long)
    
    /**
     * 重置单品品牌为0（未设置）
     */
    @Query("UPDATE items SET brand = 0 WHERE brand = :brandId")
    suspend fun resetBrandForItems(brandId: Long)

    // 搜索衣橱中的单品（价格也可作为搜索条件）
    @Query("""
        SELECT * FROM items
        WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0
        AND (:seasonMask = 0 OR season = :seasonMask) AND (
            mainTypeName LIKE '%' || :keyword || '%'
            OR subTypeName LIKE '%' || :keyword || '%'
            OR name LIKE '%' || :keyword || '%'
            OR CAST(IFNULL(currPrice, 0) AS TEXT) = :keyword
        )
        ORDER BY COALESCE(memory_order, id) DESC
    """)
    /**
     * keyword is matched as a substring of the three name columns. LIKE ignores ASCII case here,
     * and % or _ in keyword act as wildcards. The price branch needs the whole text of currPrice
     * to equal keyword, with NULL read as 0, so keyword "0" also returns items without currPrice.
     * seasonMask 0 disables the season test; otherwise season must equal it exactly.
     */
    suspend fun searchInWardrobe(wardrobeID: Long, keyword: String, seasonMask: Int = 0): List<ItemModel>
    
    // 搜索所有单品
    @Query("""
        SELECT * FROM items
        WHERE item_status = 0 AND archived_by_sold_status = 0 AND memory = 0 AND (
            mainTypeName LIKE '%' || :keyword || '%' 
            OR subTypeName LIKE '%' || :keyword || '%'
            OR name LIKE '%' || :keyword || '%'
            OR CAST(IFNULL(currPrice, 0) AS TEXT) = :keyword
        ) ORDER BY COALESCE(memory_order, id) DESC
    """)
    /**
     * Uses the same matching as searchInWardrobe, but across every wardrobe and with no season
     * test.
     */
    suspend fun search(keyword: String): List<ItemModel>

    /**
     * Uncategorized means class is NULL or 0, and resetCategoryForItems writes 0.
     */
    @Query("SELECT * FROM items WHERE item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0 AND (class IS NULL OR class = 0) AND wardrobeID = :wardrobeID")
    suspend fun getUncategorizedItems(wardrobeID: Long): List<ItemModel>

    @Query(
        """SELECT * FROM items
       WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0 AND (class IS NULL OR class = 0) AND (:seasonMask = 0 OR season = :seasonMask)"""
    )
    suspend fun getUncategorizedItemsAndSeason(wardrobeID: Long, seasonMask: Int = 0): List<ItemModel>

    @Query("SELECT * FROM items WHERE item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0 AND (class IS NULL OR class = 0) AND wardrobeID = :wardrobeID")
    fun getUncategorizedItemsFlow(wardrobeID: Long): Flow<List<ItemModel>>

    @Query("UPDATE items SET name = :name WHERE id = :itemID")
    suspend fun updateName(itemID: Long, name: String)

    @Query("UPDATE items SET season = :season, seasonInt = :seasonInt WHERE id = :itemID")
    suspend fun updateSeason(itemID: Long, season: String, seasonInt: Long)

    @Query("UPDATE items SET price = :price WHERE id = :itemID")
    suspend fun updatePrice(itemID: Long, price: Float)

    @Query("UPDATE items SET dateOfPurchase = :dateOfPurchase, purchaseDateText = :purchaseDateText WHERE id = :itemID")
    suspend fun updatePurchaseDate(itemID: Long, dateOfPurchase: Long, purchaseDateText: String)

    @Query("UPDATE items SET size = :size WHERE id = :itemID")
    suspend fun updateSize(itemID: Long, size: String)

    @Query("UPDATE items SET size_details = :sizeDetails WHERE id = :itemID")
    suspend fun updateSizeDetails(itemID: Long, sizeDetails: String)

    @Query("UPDATE items SET color = :color WHERE id = :itemID")
    suspend fun updateColor(itemID: Long, color: String)

    @Query("UPDATE items SET remark = :remark WHERE id = :itemID")
    suspend fun updateRemark(itemID: Long, remark: String)

    @Query("UPDATE items SET link = :link WHERE id = :itemID")
    suspend fun updateLink(itemID: Long, link: String)

    @Query("UPDATE items SET location = :location WHERE id = :itemID")
    suspend fun updateLocation(itemID: Long, location: Long)

    @Query("UPDATE items SET rating = :rating WHERE id = :itemID")
    suspend fun updateRating(itemID: Long, rating: Int)
    
    @Query("UPDATE items SET quantity = :quantity WHERE id = :itemID")
    suspend fun updateQuantity(itemID: Long, quantity: Long)
    
    @Query("UPDATE items SET manualCount = :manualCount WHERE id = :itemID")
    suspend fun updateManualCount(itemID: Long, manualCount: Long)
    
    /**
     * All three flags are written together, so callers must pass the current value of any flag
     * they do not mean to change.
     */
    @Query("UPDATE items SET item_status = :itemStatus, memory = :memory, archived_by_sold_status = :archivedBySoldStatus WHERE id = :itemID")
    suspend fun updateItemStatusState(
        itemID: Long,
        itemStatus: Int,
        memory: Boolean,
        archivedBySoldStatus: Boolean
    )

    /**
     * status = 1 together with trashTime marks an item as trash, and restoreItem clears both.
     * getTrashItemsForAutoCleanup only returns rows that have a trashTime.
     */
    @Query("UPDATE items SET status = 1, trashTime = :trashTime WHERE id = :itemID")
    suspend fun moveToTrash(itemID: Long, trashTime: Long)

    @Query("UPDATE items SET status = 0, trashTime = NULL WHERE id = :itemID")
    suspend fun restoreItem(itemID: Long)

    /**
     * Sets only memory and leaves item_status as is. Queries that filter memory = 0 stop returning
     * the item, while those without that filter, such as getByClassID, still return it.
     */
    @Query("UPDATE items SET memory = 1 WHERE id = :itemID")
    suspend fun moveToMemory(itemID: Long)

    @Query("UPDATE items SET tags = :tags WHERE id = :itemID")
    suspend fun updateTags(itemID: Long, tags: String)

    @Query("UPDATE items SET imgName = :imgName WHERE id = :itemID")
    suspend fun updateImgName(itemID: Long, imgName: String)
    
    @Query("UPDATE items SET extraImgNames = :extraImgNames WHERE id = :itemID")
    suspend fun updateExtraImgNames(itemID: Long, extraImgNames: String)

    @Query("UPDATE items SET suitable_temperature_enabled = :enabled, suitable_temprature_min = :min, suitable_temprature_max = :max WHERE id = :itemID")
    suspend fun updateSuitableTemperature(itemID: Long, enabled: Boolean, min: Int, max: Int)

    @Query("UPDATE items SET wearStatsMode = :wearStatsMode WHERE id = :itemID")
    suspend fun updateWearStatsMode(itemID: Long, wearStatsMode: Int)

    /**
     * 按一级/二级分类筛选衣橱中的单品，-1 表示不限
     */
    @Transaction
    @Query("""
            SELECT * FROM items
            WHERE item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0 AND wardrobeID = :wardrobeID AND (:classID = -1 OR class = :classID)
            AND (:subClassID = -1 OR subClass = :subClassID)
        """)
    suspend fun getItemsWithCategoryFilter(
        wardrobeID: Long,
        classID: Long = -1L,
        subClassID: Long = -1L
    ): List<ItemModel>

    /**
     * 按一级/二级分类和季节筛选衣橱中的单品，-1 表示不限分类，0 表示不限季节
     */
    @Transaction
    @Query("""
            SELECT * FROM items
            WHERE item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0 AND wardrobeID = :wardrobeID AND (:classID = -1 OR class = :classID)
            AND (:subClassID = -1 OR subClass = :subClassID)
            AND (:seasonMask = 0 OR season = :seasonMask)
        """)
    suspend fun getItemsWithCategoryFilterAndSeason(
        wardrobeID: Long,
        classID: Long = -1L,
        subClassID: Long = -1L,
        seasonMask: Int = 0
    ): List<ItemModel>

    /**
     * When sortType is 'price', rows go by price descending. For any other value the CASE is NULL
     * on every row, so only id DESC applies. Trashed, sold-archived and memory rows are included.
     */
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID ORDER BY CASE WHEN :sortType = 'price' THEN price END DESC, id DESC")
    suspend fun getItemsWithSort(wardrobeID: Long, sortType: String): List<ItemModel>

    /**
     * 获取所有可见单品的总价
     */
    @Query("SELECT SUM(price * quantity) FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND price > 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getTotalCost(wardrobeID: Long): Float?

    /**
     * 获取所有单品数量
     */
    @Query("SELECT COUNT(*) FROM items")
    suspend fun getCount(): Long

    /**
     * Room binds one parameter per id. An empty list returns nothing, and the result order does
     * not follow the order of ids.
     */
    @Query("SELECT * FROM items WHERE id IN (:ids)")
    suspend fun getByIds(ids: List<Long>): List<ItemModel>
    
    // ==================== 最近使用 ====================

    /**
     * 获取带最近使用日期的单品列表 (用于排序)
     */
    @Query("""
        SELECT items.*, logs.date as last_use_date 
        FROM items 
        LEFT JOIN (
            SELECT subEntityID, MAX(date) as date 
            FROM wear_logs 
            WHERE entityType = 0 
            GROUP BY subEntityID
        ) as logs ON items.id = logs.subEntityID 
        WHERE items.wardrobeID = :wardrobeID AND item_status = 0 AND items.archived_by_sold_status = 0 AND status = 0 AND memory = 0
        ORDER BY logs.date DESC
    """)
    /**
     * The LEFT JOIN keeps never-worn items with a NULL last_use_date. SQLite sorts NULL lowest, so
     * with DESC those items come last. Only wear_logs with entityType 0 count.
     */
    suspend fun getItemsWithRecentUseDate(wardrobeID: Long): List<ItemRecentStats>

    // ==================== 搭配次数 ====================

        /**
         * 获取带穿搭次数的单品列表 (用于排序，统计穿搭日志中该单品出现的次数)
         */
        @Query("""
            SELECT items.*, IFNULL((
                SELECT COUNT(*) FROM wear_logs 
                WHERE (wear_logs.matchItemID = (SELECT json_extract(items.relatedMatchItems, '$[0]'))
                OR wear_logs.matchItemID = (SELECT json_extract(items.relatedMatchItems, '$[1]'))
                OR wear_logs.matchItemID = (SELECT json_extract(items.relatedMatchItems, '$[2]'))
                OR wear_logs.matchItemID = (SELECT json_extract(items.relatedMatchItems, '$[3]'))
                OR wear_logs.matchItemID = (SELECT json_extract(items.relatedMatchItems, '$[4]')))
            ), 0) as total_wear_count 
            FROM items 
            WHERE items.wardrobeID = :wardrobeID AND item_status = 0 AND items.archived_by_sold_status = 0 AND items.status = 0 AND items.memory = 0
            ORDER BY total_wear_count DESC, items.id DESC
        """)
        /**
         * Counts wear_logs rows whose matchItemID equals one of the first five entries of the
         * relatedMatchItems JSON array. A missing index yields NULL, and a comparison with NULL is
         * never true, so short arrays simply match fewer logs. Example: [7, 9] with logs for 7, 7
         * and 9 gives total_wear_count 3.
         */
        suspend fun getItemsWithWearCount(wardrobeID: Long): List<ItemWearStats>

        /**
         * 获取衣物被引用的搭配匹配项数量 (用于管理界面显示和排序)
         */
        @Query("""
            SELECT id, wardrobeID, relatedMatchItems FROM items 
            WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0
            ORDER BY (
                (SELECT COUNT(*) FROM match_items 
                 WHERE items.id = json_extract(match_items.relatedItems, '$[0]')
                 OR items.id = json_extract(match_items.relatedItems, '$[1]')
                 OR items.id = json_extract(match_items.relatedItems, '$[2]')
                 OR items.id = json_extract(match_items.relatedItems, '$[3]')
                 OR items.id = json_extract(match_items.relatedItems, '$[4]'))
            ) DESC, items.id DESC
        """)
        /**
         * The count of match_items holding this id in relatedItems positions 0 to 4 only drives
         * ORDER BY and is not selected. ItemMatchCountStats receives just id, wardrobeID and
         * relatedMatchItems, and ties fall back to id DESC.
         */
        suspend fun getItemsWithMatchCount(wardrobeID: Long): List<ItemMatchCountStats>

    /**
     * Also returns memory items, while trashed and sold-archived rows stay out.
     */
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getAllByWardrobeIDIncludingHidden(wardrobeID: Long): List<ItemModel>

    /**
     * Unlike getActiveItemCount, this has no memory filter, so memory items are counted.
     */
    @Query("SELECT COUNT(*) FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getCountByWardrobeIDIncludingHidden(wardrobeID: Long): Int

    @Query("SELECT COUNT(*) FROM items WHERE wardrobeID = :wardrobeID AND class = :classID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getItemCountByClass(wardrobeID: Long, classID: Long): Int

    @Query("SELECT COUNT(*) FROM items WHERE wardrobeID = :wardrobeID AND subClass = :subClassID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getItemCountBySubClass(wardrobeID: Long, subClassID: Long): Int

    @Query("SELECT * FROM items WHERE (wardrobeID IS NULL OR wardrobeID NOT IN (SELECT id FROM wardrobes))")
    suspend fun getItemsWithInvalidWardrobeID(): List<ItemModel>

    /**
     * Moves rows whose wardrobeID is NULL or names no wardrobes row to newWardrobeID, and returns
     * the number of rows moved.
     */
    @Query("UPDATE items SET wardrobeID = :newWardrobeID WHERE (wardrobeID IS NULL OR wardrobeID NOT IN (SELECT id FROM wardrobes))")
    suspend fun fixInvalidWardrobeID(newWardrobeID: Long): Int

    @Query("DELETE FROM items")
    suspend fun deleteAll()

    @Query("DELETE FROM items WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Permanently deletes both trashed and sold-archived rows of the wardrobe.
     */
    @Query("DELETE FROM items WHERE wardrobeID = :wardrobeID AND (status = 1 OR archived_by_sold_status = 1)")
    suspend fun deleteTrashItems(wardrobeID: Long)

    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND (status = 1 OR archived_by_sold_status = 1)")
    suspend fun getTrashItems(wardrobeID: Long): List<ItemModel>

    /**
     * Sold-archived rows without a trashTime are never returned here, although getTrashItems
     * includes them.
     */
    @Query("SELECT * FROM items WHERE (status = 1 OR archived_by_sold_status = 1) AND trashTime IS NOT NULL")
    suspend fun getTrashItemsForAutoCleanup(): List<ItemModel>

    // 按穿着次数区间筛选（闭区间）
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0 AND (SELECT COUNT(*) FROM wear_logs WHERE wear_logs.entityType = 0 AND wear_logs.subEntityID = items.id) BETWEEN :minCount AND :maxCount")
    suspend fun getItemsByWearFrequency(wardrobeID: Long, minCount: Int, maxCount: Int): List<ItemModel>

    /**
     * This is a bitwise season test: a row matches if it shares any bit with seasonMask. Example:
     * mask 3 matches season 1, 2 or 3 but not 4.
     */
    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND (season & :seasonMask) != 0 AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getItemsBySeason(wardrobeID: Long, seasonMask: Long): List<ItemModel>

    // ==================== 标签筛选（使用JSON字段） ====================

    @Query("SELECT DISTINCT tags FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND tags IS NOT NULL AND tags != '' AND archived_by_sold_status = 0 AND status = 0")
    suspend fun getDistinctTags(wardrobeID: Long): List<String>

    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND tags IS NOT NULL AND tags LIKE '%' || :tag || '%' AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getItemsByTag(wardrobeID: Long, tag: String): List<ItemModel>

    @Query("SELECT * FROM items WHERE wardrobeID = :wardrobeID AND item_status = 0 AND tags IS NOT NULL AND tags LIKE '%' || :tagID || '%' AND archived_by_sold_status = 0 AND status = 0 AND memory = 0")
    suspend fun getItemsByTagID(wardrobeID: Long, tagID: Long): List<ItemModel>

    @Query("UPDATE items SET remarkImgs = :remarkImgs WHERE id = :itemID")
    suspend fun updateRemarkImgs(itemID: Long, remarkImgs: String)

    @Query("UPDATE items SET wardrobeID = :newWardrobeID WHERE id = :itemID")
    suspend fun moveToWardrobe(itemID: Long, newWardrobeID: Long)

}

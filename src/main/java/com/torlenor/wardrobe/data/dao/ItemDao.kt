/*
 * Serves as the Room access layer for the DB_Item table, with some reads also using DB_WearLog,
 * DB_MatchItem, DB_Class, DB_SubClass and DB_Wardrobe. Suspend methods return a one-time snapshot,
 * and the Flow methods re-emit whenever the tables they read change. Many list and count reads are
 * narrowed by the archived_by_sold_status, trash and memory flags. Optional filters use sentinels:
 * -1 switches off a category, brand or location test, 0 switches off a season mask, and a price
 * bound of 0 or less is unbounded. Writers are mostly UPDATEs keyed by ID, and trashed rows go
 * through moveToTrash, then getTrashItems or getTrashItemsForAutoCleanup, then deleteTrashItems or
 * restoreItem.
 */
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
 * Visible rows throughout share archived_by_sold_status = 0 and trash = 0, and most also require
 * memory = 0. Memory rows are memory = 1, and trash is trash = 1.
 */
@Dao
interface ItemDao {


    // 按品牌筛选（品牌仍用 Long 存储）
    @Query("SELECT * FROM DB_Item WHERE brand = :brand AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getByBrand(brand: Long): List<ItemModel>

    // 按颜色精确筛选
    @Query("SELECT * FROM DB_Item WHERE color = :color AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getByColor(color: String): List<ItemModel>

    // 获取衣橱中所有不重复的尺码
    @Query("SELECT DISTINCT size FROM DB_Item WHERE wardrobeID = :wardrobeID AND size IS NOT NULL AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getDistinctSizes(wardrobeID: Long): List<String>
    
    // 获取衣橱中所有不重复的品牌
    @Query("SELECT DISTINCT brand FROM DB_Item WHERE wardrobeID = :wardrobeID AND brand IS NOT NULL AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getDistinctBrands(wardrobeID: Long): List<Long>
    
    // 获取衣橱中所有不重复的颜色
    @Query("SELECT DISTINCT color FROM DB_Item WHERE wardrobeID = :wardrobeID AND color IS NOT NULL AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getDistinctColors(wardrobeID: Long): List<String>
    
    // 获取衣橱中所有不重复的存放位置
    @Query("SELECT DISTINCT location FROM DB_Item WHERE wardrobeID = :wardrobeID AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getDistinctLocations(wardrobeID: Long): List<Long>
    
    // 综合筛选查询
    // 参数含义：-1L 表示该条件不生效
    // 逻辑：
    // - 价格区间: 使用传入的 [minPrice, maxPrice] 闭区间，<= 0 表示不限
    @Query("""
        SELECT * FROM DB_Item 
        WHERE wardrobeID = :wardrobeID
        AND archived_by_sold_status = 0 AND trash = 0
        AND (:classID = -1 OR classID = :classID)
        AND (:subClassID = -1 OR subClassID = :subClassID)
        AND (:brand = -1 OR brand = :brand)
        AND (:location = -1 OR location = :location)
        AND (:minPrice <= 0 OR price >= :minPrice)
        AND (:maxPrice <= 0 OR price <= :maxPrice)
    """)
    /**
     * Memory rows are not excluded here, and there is no ORDER BY, so row order is whatever SQLite
     * produces. When a price bound is active, rows with a NULL price fail the comparison and drop
     * out. Example: classID 4 with minPrice 50 and every other argument at its default returns the
     * wardrobe's visible class-4 items priced at 50 or more, with no upper limit.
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
    @Query("SELECT * FROM DB_Item")
    suspend fun getAll(): List<ItemModel>

    /**
     * Returns every row with no wardrobe or status filter, so trashed, memory and sold-archived
     * items are included. Room runs the query again and emits a new list after each write to
     * DB_Item.
     */
    @Query("SELECT * FROM DB_Item")
    fun getAllFlow(): Flow<List<ItemModel>>

    /**
     * With REPLACE, a row whose primary key already exists is deleted and the new one is inserted
     * in its place. The returned value is the SQLite row ID of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: ItemModel): Long

    /**
     * Applies the same REPLACE rule as insert to each row, and the returned IDs follow the order
     * of items.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(items: List<ItemModel>): List<Long>
    
    /**
     * Uses Room's default ABORT strategy, so a key conflict throws. Because Room writes the list
     * in one transaction, none of the items are kept.
     */
    @Insert
    suspend fun insertAll(items: List<ItemModel>)

    /**
     * Matches the stored row by primary key and overwrites its columns. If no row has that key,
     * nothing changes and no error is raised.
     */
    @Update
    suspend fun update(item: ItemModel)
    
    /**
     * Updates each item by primary key in one transaction, and items with no matching row are
     * skipped.
     */
    @Update
    suspend fun updateBatch(items: List<ItemModel>)
    
    /**
     * Deletes the row whose primary key equals item's key; the other field values of item play no
     * part in the match.
     */
    @Delete
    suspend fun delete(item: ItemModel)

    // 2. 按衣橱获取
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0 ORDER BY globalOrder DESC, ID DESC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<ItemModel>

    /**
     * Uses the same order as getByWardrobeID: globalOrder highest first, then newer IDs first. The
     * Flow re-emits whenever the items table changes.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0 ORDER BY globalOrder DESC, ID DESC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<ItemModel>>

    /**
     * Counts only items shown in the wardrobe: not memory, not trashed and not sold-archived.
     */
    @Query("SELECT COUNT(*) FROM DB_Item WHERE wardrobeID = :wardrobeID AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getActiveItemCount(wardrobeID: Long): Int

    /**
     * Uses the same flags as getActiveItemCount, but counts across every wardrobe.
     */
    @Query("SELECT COUNT(*) FROM DB_Item WHERE archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getAllActiveItemCount(): Int

    /**
     * Has no status filter, so trashed and memory rows are included, highest price first. wearCount
     * counts the visible wear logs; avgPrice is price per wear (the price itself when never worn).
     */
    @Query("""
        SELECT DB_Item.*, IFNULL(w.cnt, 0) AS wearCount,
               CASE WHEN IFNULL(w.cnt, 0) > 0 THEN price / w.cnt ELSE price END AS avgPrice
        FROM DB_Item
        LEFT JOIN (SELECT itemID, COUNT(*) AS cnt FROM DB_WearLog WHERE invisible = 0 GROUP BY itemID) AS w
        ON DB_Item.ID = w.itemID
        WHERE DB_Item.wardrobeID = :wardrobeID ORDER BY price DESC
    """)
    /**
     * Example: price 300 with 4 visible wear logs gives wearCount 4 and avgPrice 75. With no
     * visible logs, the LEFT JOIN yields NULL, IFNULL turns it into 0 and avgPrice stays 300. A
     * NULL price gives a NULL avgPrice.
     */
    suspend fun getItemsWithAvgPrice(wardrobeID: Long): List<ItemAvgPriceStats>

    // 3. 按分类获取
    
    @Query("SELECT * FROM DB_Item WHERE classID = :classID AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getByClassID(classID: Long): List<ItemModel>

    /**
     * Uses the same filter as getByClassID, so it spans all wardrobes and keeps memory rows. The
     * Flow emits again after each DB_Item write.
     */
    @Query("SELECT * FROM DB_Item WHERE classID = :classID AND archived_by_sold_status = 0 AND trash = 0")
    fun getByClassIDFlow(classID: Long): Flow<List<ItemModel>>
    
    /**
     * Runs the same SQL as getByClassID and returns the same rows.
     */
    @Query("SELECT * FROM DB_Item WHERE classID = :classID AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getItemsByClassId(classID: Long): List<ItemModel>

    /**
     * Matches any class in classIDs across all wardrobes, memory rows included. An empty list
     * expands to IN () and returns no rows.
     */
    @Query("SELECT * FROM DB_Item WHERE classID IN (:classIDs) AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getItemsByClassIDs(classIDs: List<Long>): List<ItemModel>

    /**
     * Same as getItemsByClassIDs plus a season mask. With the default mask 0 it returns exactly
     * the rows getItemsByClassIDs returns.
     */
    @Query(
        """SELECT * FROM DB_Item
       WHERE classID IN (:classIDs) AND archived_by_sold_status = 0 AND trash = 0
       AND (:seasonMask = 0 OR (season_int & :seasonMask) != 0)"""
    )
    /**
     * seasonMask is a bitwise test on season_int. 0 disables it; otherwise a row matches when it
     * shares any season bit, so mask 1 matches season 3.
     */
    suspend fun getItemsByClassIDsAndSeason(classIDs: List<Long>, seasonMask: Int = 0): List<ItemModel>

    /**
     * Flow form of getItemsByClassIDs. The bound list stays fixed for the life of the Flow, so a
     * different set of classes needs a new call.
     */
    @Query("SELECT * FROM DB_Item WHERE classID IN (:classIDs) AND archived_by_sold_status = 0 AND trash = 0")
    fun getItemsByClassIDsFlow(classIDs: List<Long>): Flow<List<ItemModel>>

    /**
     * Both IDs must match exactly, and memory rows are kept. Unlike getItemsWithCategoryFilter, -1
     * is not a wildcard here.
     */
    @Query("SELECT * FROM DB_Item WHERE classID = :classID AND subClassID = :subClassID AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getItemsByClassAndSubClass(classID: Long, subClassID: Long): List<ItemModel>
    
    // 计算品牌的衣物数量
    @Query("SELECT COUNT(*) FROM DB_Item WHERE wardrobeID = :wardrobeID AND brand = :brand AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getItemCountByBrand(wardrobeID: Long, brand: Long): Int
    
    // 计算存放位置的衣物数量
    @Query("SELECT COUNT(*) FROM DB_Item WHERE wardrobeID = :wardrobeID AND location = :location AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getItemCountByLocation(wardrobeID: Long, location: Long): Int

    /**
     * Unlike getByBrand, this is limited to one wardrobe and leaves out memory rows.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND brand = :brandID AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsByBrand(wardrobeID: Long, brandID: Long): List<ItemModel>

    /**
     * Limited to one wardrobe with memory rows left out, while getItemCountByLocation also counts
     * memory rows.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND location = :locationID AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsByLocation(wardrobeID: Long, locationID: Long): List<ItemModel>

    /**
     * colorID is compared with = on text, which is case-sensitive under SQLite's default
     * collation, so 'Red' does not match 'red'.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND color = :colorID AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsByColor(wardrobeID: Long, colorID: String): List<ItemModel>

    /**
     * Matches one rating value exactly, and memory rows are left out.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND rating = :rating AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsByRating(wardrobeID: Long, rating: Int): List<ItemModel>

    /**
     * Both bounds are inclusive, and neither bound has an "open" sentinel: minPrice 100 with
     * maxPrice 0 returns nothing. The SQL is the same as getItemsByPriceRangeInclusiveLower, and
     * rows with a NULL price never match.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND price >= :minPrice AND price <= :maxPrice AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsByPriceRange(wardrobeID: Long, minPrice: Float, maxPrice: Float): List<ItemModel>
    
    /**
     * 获取价格在指定范围内的物品（包含下限）
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND price >= :minPrice AND price <= :maxPrice AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsByPriceRangeInclusiveLower(wardrobeID: Long, minPrice: Float, maxPrice: Float): List<ItemModel>

    /**
     * 获取价格大于等于指定值的物品
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND price >= :minPrice AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsByPriceAtLeast(wardrobeID: Long, minPrice: Float): List<ItemModel>
    
    /**
     * 获取价格为 0 或 NULL 的物品
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND (price <= 0 OR price IS NULL) AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsWithNoPrice(wardrobeID: Long): List<ItemModel>
    
    // 4. 按ID获取
    @Query("SELECT * FROM DB_Item WHERE ID = :id")
    suspend fun getItemById(id: Long): ItemModel?

    @Query("SELECT * FROM DB_Item WHERE ID = :id")
    suspend fun getById(id: Long): ItemModel?
    
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND memory = 1 AND archived_by_sold_status = 0 AND trash = 0 ORDER BY globalOrder DESC, ID DESC")
    suspend fun getMemoryItems(wardrobeID: Long): List<ItemModel>

    /**
     * Returns NULL when the wardrobe has no memory row.
     */
    @Query("SELECT MIN(globalOrder) FROM DB_Item WHERE wardrobeID = :wardrobeID AND memory = 1")
    suspend fun getMinGlobalOrder(wardrobeID: Long): Long?

    @Query("UPDATE DB_Item SET globalOrder = :order WHERE ID = :itemID")
    suspend fun updateGlobalOrder(itemID: Long, order: Long)

    /**
     * Writes only the brand column, and an unknown itemID changes no row and raises no error.
     * resetBrandForItems writes 0 into every item that uses a removed brand.
     */
    @Query("UPDATE DB_Item SET brand = :brand WHERE ID = :itemID")
    suspend fun updateBrand(itemID: Long, brand: Long)

    /**
     * 重置衣橱中的单品二级分类为0（未分类）
     */
    @Query("UPDATE DB_Item SET subClassID = 0 WHERE wardrobeID = :wardrobeID AND subClassID = :subClassID")
    suspend fun resetSubCategoryForItems(wardrobeID: Long, subClassID: Long)

    /**
     * Has no wardrobe or status filter, so items of every wardrobe are returned, including
     * trashed, memory and sold-archived ones.
     */
    @Query("SELECT * FROM DB_Item WHERE subClassID = :subClassID")
    suspend fun getBySubClassID(subClassID: Long): List<ItemModel>
    
    /**
     * 将指定二级分类下的所有单品移到新的一级分类
     */
    @Query("UPDATE DB_Item SET classID = :targetClassID WHERE wardrobeID = :wardrobeID AND subClassID = :sourceSubClassID")
    suspend fun upgradeSubCategoryItems(wardrobeID: Long, sourceSubClassID: Long, targetClassID: Long)

    /**
     * 移动二级分类下的单品到目标一级分类
     */
    @Query("UPDATE DB_Item SET classID = :targetCategoryId WHERE wardrobeID = :wardrobeId AND subClassID = :sourceSubCategoryId")
    suspend fun moveSubCategoryItems(wardrobeId: Long, sourceSubCategoryId: Long, targetCategoryId: Long)

    /**
     * Moves the items of a category into targetCategoryId under its sub-category
     * targetSubCategoryId.
     */
    @Query("UPDATE DB_Item SET classID = :targetCategoryId, subClassID = :targetSubCategoryId WHERE wardrobeID = :wardrobeId AND classID = :sourceCategoryId")
    suspend fun moveCategoryItemsToSubCategory(wardrobeId: Long, sourceCategoryId: Long, targetCategoryId: Long, targetSubCategoryId: Long)

    /**
     * 重置衣物的大类为“未分类”(0)
     */
    @Query("UPDATE DB_Item SET classID = 0, subClassID = 0 WHERE classID = :classID")
    suspend fun resetCategoryForItems(classID: Long)
    
    /**
     * 重置单品品牌为0（未设置）
     */
    @Query("UPDATE DB_Item SET brand = 0 WHERE brand = :brandId")
    suspend fun resetBrandForItems(brandId: Long)

    // 搜索衣橱中的单品（价格也可作为搜索条件）
    @Query("""
        SELECT * FROM DB_Item
        WHERE wardrobeID = :wardrobeID AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0
        AND (:seasonMask = 0 OR (season_int & :seasonMask) != 0) AND (
            classID IN (SELECT ID FROM DB_Class WHERE name LIKE '%' || :keyword || '%')
            OR subClassID IN (SELECT ID FROM DB_SubClass WHERE name LIKE '%' || :keyword || '%')
            OR name LIKE '%' || :keyword || '%'
            OR CAST(IFNULL(price, 0) AS TEXT) = :keyword
        )
        ORDER BY globalOrder DESC, ID DESC
    """)
    /**
     * keyword is matched as a substring of the item name and of its category and subcategory
     * names. LIKE ignores ASCII case here, and % or _ in keyword act as wildcards. The price branch
     * needs the whole text of price to equal keyword. seasonMask 0 disables the season test;
     * otherwise season_int must share a bit with it.
     */
    suspend fun searchInWardrobe(wardrobeID: Long, keyword: String, seasonMask: Int = 0): List<ItemModel>
    
    // 搜索所有单品
    @Query("""
        SELECT * FROM DB_Item
        WHERE archived_by_sold_status = 0 AND trash = 0 AND memory = 0 AND (
            classID IN (SELECT ID FROM DB_Class WHERE name LIKE '%' || :keyword || '%')
            OR subClassID IN (SELECT ID FROM DB_SubClass WHERE name LIKE '%' || :keyword || '%')
            OR name LIKE '%' || :keyword || '%'
            OR CAST(IFNULL(price, 0) AS TEXT) = :keyword
        ) ORDER BY globalOrder DESC, ID DESC
    """)
    /**
     * Matches the same four terms as searchInWardrobe, but over every wardrobe and with no season
     * test. keyword can hit the item name or a category name as a substring, or the whole price
     * text exactly.
     */
    suspend fun search(keyword: String): List<ItemModel>

    /**
     * Uncategorized means classID is NULL or 0, and resetCategoryForItems writes 0.
     */
    @Query("SELECT * FROM DB_Item WHERE archived_by_sold_status = 0 AND trash = 0 AND memory = 0 AND (classID IS NULL OR classID = 0) AND wardrobeID = :wardrobeID")
    suspend fun getUncategorizedItems(wardrobeID: Long): List<ItemModel>

    /**
     * Adds a season mask to getUncategorizedItems, and the default mask 0 returns the same rows.
     * Example: mask 1 keeps uncategorized items whose season_int has bit 1 set, such as 1, 3 or 5.
     * There is no ORDER BY.
     */
    @Query(
        """SELECT * FROM DB_Item
       WHERE wardrobeID = :wardrobeID AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0 AND (classID IS NULL OR classID = 0) AND (:seasonMask = 0 OR (season_int & :seasonMask) != 0)"""
    )
    suspend fun getUncategorizedItemsAndSeason(wardrobeID: Long, seasonMask: Int = 0): List<ItemModel>

    /**
     * Flow form of getUncategorizedItems with the same filter; it emits again after each DB_Item
     * write.
     */
    @Query("SELECT * FROM DB_Item WHERE archived_by_sold_status = 0 AND trash = 0 AND memory = 0 AND (classID IS NULL OR classID = 0) AND wardrobeID = :wardrobeID")
    fun getUncategorizedItemsFlow(wardrobeID: Long): Flow<List<ItemModel>>

    /**
     * Writes only name. As with the other ID-keyed setters, an ID with no row changes nothing and
     * raises no error.
     */
    @Query("UPDATE DB_Item SET name = :name WHERE ID = :itemID")
    suspend fun updateName(itemID: Long, name: String)

    /**
     * Writes the text season and season_int in one statement. Every season filter in this DAO
     * reads only season_int, so seasonInt must carry the bits that the text describes.
     */
    @Query("UPDATE DB_Item SET season = :season, season_int = :seasonInt WHERE ID = :itemID")
    suspend fun updateSeason(itemID: Long, season: String, seasonInt: Long)

    /**
     * Writes price only. This column feeds getTotalCost, the price-range queries, the price branch
     * of the searches and getItemsWithAvgPrice.
     */
    @Query("UPDATE DB_Item SET price = :price WHERE ID = :itemID")
    suspend fun updatePrice(itemID: Long, price: Float)

    /**
     * Writes the numeric dateOfPurchase and the text purchase_date in the same statement, so both
     * forms change together.
     */
    @Query("UPDATE DB_Item SET dateOfPurchase = :dateOfPurchase, purchase_date = :purchaseDateText WHERE ID = :itemID")
    suspend fun updatePurchaseDate(itemID: Long, dateOfPurchase: Long, purchaseDateText: String)

    /**
     * Writes size. getDistinctSizes skips NULL sizes but returns an empty string as one of its
     * values.
     */
    @Query("UPDATE DB_Item SET size = :size WHERE ID = :itemID")
    suspend fun updateSize(itemID: Long, size: String)

    @Query("UPDATE DB_Item SET sizeDetails = :sizeDetails WHERE ID = :itemID")
    suspend fun updateSizeDetails(itemID: Long, sizeDetails: String)

    @Query("UPDATE DB_Item SET color = :color WHERE ID = :itemID")
    suspend fun updateColor(itemID: Long, color: String)

    @Query("UPDATE DB_Item SET remark = :remark WHERE ID = :itemID")
    suspend fun updateRemark(itemID: Long, remark: String)

    @Query("UPDATE DB_Item SET link = :link WHERE ID = :itemID")
    suspend fun updateLink(itemID: Long, link: String)

    /**
     * Writes location. 0 is the value that ItemLocationDao.clearItemLocations writes when a
     * location is deleted.
     */
    @Query("UPDATE DB_Item SET location = :location WHERE ID = :itemID")
    suspend fun updateLocation(itemID: Long, location: Long)

    @Query("UPDATE DB_Item SET rating = :rating WHERE ID = :itemID")
    suspend fun updateRating(itemID: Long, rating: Int)
    
    /**
     * getTotalCost multiplies price by quantity, so a quantity of 2 at price 50 adds 100 to the
     * total.
     */
    @Query("UPDATE DB_Item SET quantity = :quantity WHERE ID = :itemID")
    suspend fun updateQuantity(itemID: Long, quantity: Long)
    
    @Query("UPDATE DB_Item SET manualCount = :manualCount WHERE ID = :itemID")
    suspend fun updateManualCount(itemID: Long, manualCount: Long)
    
    /**
     * Writes item_status, memory and archived_by_sold_status in one statement, so all three change
     * together. Room stores the Booleans as 1 and 0. archivedBySoldStatus true hides the item from
     * every visible list and puts it in the set that getTrashItems and deleteTrashItems cover.
     * memory true moves it from the wardrobe lists to getMemoryItems. trashTime is not touched.
     */
    @Query("UPDATE DB_Item SET item_status = :status, memory = :memory, archived_by_sold_status = :archivedBySoldStatus WHERE ID = :itemId")
    suspend fun updateItemStatusState(
        itemId: Long,
        status: Int,
        memory: Boolean,
        archivedBySoldStatus: Boolean
    )

    /**
     * trash = 1 together with trashTime marks an item as trash, and restoreItem clears both.
     * getTrashItemsForAutoCleanup only returns rows that have a trashTime.
     */
    @Query("UPDATE DB_Item SET trash = 1, trashTime = :trashTime WHERE ID = :itemID")
    suspend fun moveToTrash(itemID: Long, trashTime: Long)

    /**
     * Clears trash and resets trashTime to 0, so getTrashItemsForAutoCleanup no longer picks the
     * row up. archived_by_sold_status is left as it is, so a sold-archived item stays out of the
     * visible lists and stays in getTrashItems.
     */
    @Query("UPDATE DB_Item SET trash = 0, trashTime = 0 WHERE ID = :itemID")
    suspend fun restoreItem(itemID: Long)

    /**
     * Sets memory = 1 without touching globalOrder or the other flags. The item leaves lists that
     * require memory = 0 but still appears in filters that do not test memory, such as getByBrand.
     */
    @Query("UPDATE DB_Item SET memory = 1 WHERE ID = :itemID")
    suspend fun moveToMemory(itemID: Long)

    /**
     * tags is free text. getItemsByTag reads it as a substring, and getItemsByTagID reads it as a
     * comma-separated list in which each ID follows a comma, colon or hyphen.
     */
    @Query("UPDATE DB_Item SET tags = :tags WHERE ID = :itemID")
    suspend fun updateTags(itemID: Long, tags: String)

    @Query("UPDATE DB_Item SET imgName = :imgName WHERE ID = :itemID")
    suspend fun updateImgName(itemID: Long, imgName: String)
    
    @Query("UPDATE DB_Item SET extraImgNames = :extraImgNames WHERE ID = :itemID")
    suspend fun updateExtraImgNames(itemID: Long, extraImgNames: String)

    /**
     * Writes the enabled flag and both bounds in one statement; min and max are stored even when
     * enabled is false.
     */
    @Query("UPDATE DB_Item SET suitableTempEnabled = :enabled, suitableTempMin = :min, suitableTempMax = :max WHERE ID = :itemID")
    suspend fun updateSuitableTemperature(itemID: Long, enabled: Boolean, min: Int, max: Int)

    @Query("UPDATE DB_Item SET wear_stats_mode = :wearStatsMode WHERE ID = :itemID")
    suspend fun updateWearStatsMode(itemID: Long, wearStatsMode: Int)

    /**
     * 按一级/二级分类筛选衣橱中的单品，-1 表示不限
     */
    @Transaction
    @Query("""
            SELECT * FROM DB_Item
            WHERE archived_by_sold_status = 0 AND trash = 0 AND memory = 0 AND wardrobeID = :wardrobeID AND (:classID = -1 OR classID = :classID)
            AND (:subClassID = -1 OR subClassID = :subClassID)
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
            SELECT * FROM DB_Item
            WHERE archived_by_sold_status = 0 AND trash = 0 AND memory = 0 AND wardrobeID = :wardrobeID AND (:classID = -1 OR classID = :classID)
            AND (:subClassID = -1 OR subClassID = :subClassID)
            AND (:seasonMask = 0 OR (season_int & :seasonMask) != 0)
        """)
    /**
     * With every argument at its default, this returns all visible, non-memory items of the
     * wardrobe, the same rows as getItemsWithCategoryFilter. A mask of 2 then keeps only rows
     * whose season_int has bit 2 set. There is no ORDER BY.
     */
    suspend fun getItemsWithCategoryFilterAndSeason(
        wardrobeID: Long,
        classID: Long = -1L,
        subClassID: Long = -1L,
        seasonMask: Int = 0
    ): List<ItemModel>

    /**
     * Has no status filter, so trashed, memory and sold-archived items are included. For 'price',
     * rows sort by price descending with NULL prices last, then by ID. For any other sortType the
     * CASE yields NULL for every row, so only ID DESC orders them.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID ORDER BY CASE WHEN :sortType = 'price' THEN price END DESC, ID DESC")
    suspend fun getItemsWithSort(wardrobeID: Long, sortType: String): List<ItemModel>

    /**
     * 获取所有可见单品的总价
     */
    @Query("SELECT SUM(price * quantity) FROM DB_Item WHERE wardrobeID = :wardrobeID AND price > 0 AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getTotalCost(wardrobeID: Long): Float?

    /**
     * 获取所有单品数量
     */
    @Query("SELECT COUNT(*) FROM DB_Item")
    suspend fun getCount(): Long

    /**
     * Has no status filter. IDs with no row are skipped, the result order need not follow ids, and
     * an empty list returns nothing.
     */
    @Query("SELECT * FROM DB_Item WHERE ID IN (:ids)")
    suspend fun getByIds(ids: List<Long>): List<ItemModel>
    
    // ==================== 最近使用 ====================

    /**
     * 获取带最近使用日期的单品列表 (用于排序)
     */
    @Query("""
        SELECT DB_Item.*, logs.date as recent 
        FROM DB_Item 
        LEFT JOIN (
            SELECT itemID, MAX(date) as date 
            FROM DB_WearLog 
            WHERE itemID > 0 
            GROUP BY itemID
        ) as logs ON DB_Item.ID = logs.itemID 
        WHERE DB_Item.wardrobeID = :wardrobeID AND DB_Item.archived_by_sold_status = 0 AND trash = 0 AND memory = 0
        ORDER BY logs.date DESC
    """)
    /**
     * The LEFT JOIN keeps never-worn items with a NULL recent date. SQLite sorts NULL lowest, so
     * with DESC those items come last. Only item logs (itemID > 0) count.
     */
    suspend fun getItemsWithRecentUseDate(wardrobeID: Long): List<ItemRecentStats>

    // ==================== 搭配次数 ====================

        /**
         * 获取带穿搭次数的单品列表 (用于排序，统计穿搭日志中该单品出现的次数)
         */
        @Query("""
            SELECT DB_Item.*, (
                SELECT COUNT(*) FROM DB_WearLog 
                WHERE DB_WearLog.itemID = DB_Item.ID AND DB_WearLog.invisible = 0
            ) as wearCount 
            FROM DB_Item 
            WHERE DB_Item.wardrobeID = :wardrobeID AND DB_Item.archived_by_sold_status = 0 AND DB_Item.trash = 0 AND DB_Item.memory = 0
            ORDER BY wearCount DESC, DB_Item.ID DESC
        """)
        /**
         * wearCount counts the item's visible wear logs, own and match-related ones alike.
         */
        suspend fun getItemsWithWearCount(wardrobeID: Long): List<ItemWearStats>

        /**
         * 获取衣物被引用的搭配匹配项数量 (用于管理界面显示和排序)
         */
        @Query("""
            SELECT DB_Item.*, (
                SELECT COUNT(*) FROM DB_MatchItem 
                WHERE (',' || DB_MatchItem.relatedItemIDs || ',') LIKE '%,' || DB_Item.ID || ',%'
            ) as relatedMatchCount FROM DB_Item 
            WHERE wardrobeID = :wardrobeID AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0
            ORDER BY relatedMatchCount DESC, DB_Item.ID DESC
        """)
        /**
         * relatedMatchCount is the number of matches whose comma-separated relatedItemIDs list the
         * item; ties fall back to ID DESC.
         */
        suspend fun getItemsWithMatchCount(wardrobeID: Long): List<ItemMatchCountStats>

    /**
     * Keeps memory rows but still leaves out trashed and sold-archived ones. getByWardrobeID, by
     * contrast, drops memory rows and sorts by globalOrder.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getAllByWardrobeIDIncludingHidden(wardrobeID: Long): List<ItemModel>

    /**
     * Counts exactly the rows that getAllByWardrobeIDIncludingHidden returns.
     */
    @Query("SELECT COUNT(*) FROM DB_Item WHERE wardrobeID = :wardrobeID AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getCountByWardrobeIDIncludingHidden(wardrobeID: Long): Int

    /**
     * Memory rows are counted, unlike in getActiveItemCount.
     */
    @Query("SELECT COUNT(*) FROM DB_Item WHERE wardrobeID = :wardrobeID AND classID = :classID AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getItemCountByClass(wardrobeID: Long, classID: Long): Int

    /**
     * Counts by subClassID alone without checking classID, and memory rows are counted.
     */
    @Query("SELECT COUNT(*) FROM DB_Item WHERE wardrobeID = :wardrobeID AND subClassID = :subClassID AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getItemCountBySubClass(wardrobeID: Long, subClassID: Long): Int

    /**
     * Finds rows whose wardrobeID is NULL or names no existing DB_Wardrobe row, across the whole
     * table and regardless of status.
     */
    @Query("SELECT * FROM DB_Item WHERE (wardrobeID IS NULL OR wardrobeID NOT IN (SELECT ID FROM DB_Wardrobe))")
    suspend fun getItemsWithInvalidWardrobeID(): List<ItemModel>

    /**
     * Uses the same predicate as getItemsWithInvalidWardrobeID. Returns how many rows were moved
     * to newWardrobeID, or 0 when no row was orphaned.
     */
    @Query("UPDATE DB_Item SET wardrobeID = :newWardrobeID WHERE (wardrobeID IS NULL OR wardrobeID NOT IN (SELECT ID FROM DB_Wardrobe))")
    suspend fun fixInvalidWardrobeID(newWardrobeID: Long): Int

    /**
     * Deletes every row of DB_Item, whatever its wardrobe or status.
     */
    @Query("DELETE FROM DB_Item")
    suspend fun deleteAll()

    /**
     * Deletes by ID with no status check; an unknown ID deletes nothing.
     */
    @Query("DELETE FROM DB_Item WHERE ID = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes trashed and sold-archived rows of the wardrobe alike, the same set that
     * getTrashItems lists. Read that list first if the rows are still needed.
     */
    @Query("DELETE FROM DB_Item WHERE wardrobeID = :wardrobeID AND (trash = 1 OR archived_by_sold_status = 1)")
    suspend fun deleteTrashItems(wardrobeID: Long)

    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND (trash = 1 OR archived_by_sold_status = 1)")
    suspend fun getTrashItems(wardrobeID: Long): List<ItemModel>

    /**
     * Covers every wardrobe. Rows restored by restoreItem have trashTime 0 and drop out.
     * Sold-archived rows appear only if trashTime is above 0, which updateItemStatusState does not
     * set.
     */
    @Query("SELECT * FROM DB_Item WHERE (trash = 1 OR archived_by_sold_status = 1) AND trashTime > 0")
    suspend fun getTrashItemsForAutoCleanup(): List<ItemModel>

    // 按穿着次数区间筛选（闭区间）
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0 AND (SELECT COUNT(*) FROM DB_WearLog WHERE DB_WearLog.itemID = DB_Item.ID) BETWEEN :minCount AND :maxCount")
    suspend fun getItemsByWearFrequency(wardrobeID: Long, minCount: Int, maxCount: Int): List<ItemModel>

    /**
     * This is a bitwise season test: a row matches if it shares any bit with seasonMask. Example:
     * mask 3 matches season_int 1, 2 or 3 but not 4.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND (season_int & :seasonMask) != 0 AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsBySeason(wardrobeID: Long, seasonMask: Long): List<ItemModel>

    // ==================== 标签筛选（使用JSON字段） ====================

    @Query("SELECT DISTINCT tags FROM DB_Item WHERE wardrobeID = :wardrobeID AND tags IS NOT NULL AND tags != '' AND archived_by_sold_status = 0 AND trash = 0")
    suspend fun getDistinctTags(wardrobeID: Long): List<String>

    /**
     * tag is matched as a substring of the raw tags text, so it also hits any longer tag that
     * contains it. A % or _ in tag acts as a wildcard.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND tags IS NOT NULL AND tags LIKE '%' || :tag || '%' AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsByTag(wardrobeID: Long, tag: String): List<ItemModel>

    /**
     * The tags text is wrapped in commas, and GLOB looks for the ID preceded by a comma, colon or
     * hyphen and followed by a comma. Example: tags '3,17' becomes ',3,17,', which matches tagID
     * 17 but not 7, because that 7 follows a 1.
     */
    @Query("SELECT * FROM DB_Item WHERE wardrobeID = :wardrobeID AND tags IS NOT NULL AND (',' || tags || ',') GLOB '*[,:-]' || :tagID || ',*' AND archived_by_sold_status = 0 AND trash = 0 AND memory = 0")
    suspend fun getItemsByTagID(wardrobeID: Long, tagID: Long): List<ItemModel>

    @Query("UPDATE DB_Item SET remarkImgs = :remarkImgs WHERE ID = :itemID")
    suspend fun updateRemarkImgs(itemID: Long, remarkImgs: String)

    /**
     * This statement writes only DB_Item. The item's long-wear periods move separately through
     * ItemLongWearPeriodDao.updateWardrobeIDForItem.
     */
    @Query("UPDATE DB_Item SET wardrobeID = :newWardrobeID WHERE ID = :itemID")
    suspend fun moveToWardrobe(itemID: Long, newWardrobeID: Long)

}

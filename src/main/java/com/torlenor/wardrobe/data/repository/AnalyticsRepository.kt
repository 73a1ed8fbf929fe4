/*
 * Computes wardrobe statistics: each public method reads items and lookup tables through the DAOs,
 * counts items per category, subcategory, color, brand, location, price band, season, wear band,
 * match band, average-price band or temperature band, and packs the counts into AnalyticsItem rows
 * inside an AnalyticsSummary wrapped by safeCall in a DataResult. Each percentage is a count
 * divided by that method's item total times 100, but the total comes from the DAO active count in
 * some methods and from the size of a fetched list in others. Wear-based methods first pass
 * through getActiveItemsWithResolvedWearStats, which overwrites wearCount and avgPrice on the
 * fetched items with resolver values. The repository keeps no state between calls beyond its
 * injected collaborators, so the methods can be called in any order.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Injected singleton whose only fields are its DAOs and the wear-stats resolver; itemDao and
 * subClassDao are internal rather than private, so other code in the module can reach them through
 * this instance.
 */
@Singleton
class AnalyticsRepository @Inject constructor(
    internal val itemDao: ItemDao,
    private val matchItemDao: MatchItemDao,
    private val wearLogDao: WearLogDao,
    private val classDao: ClassDao,
    internal val subClassDao: SubClassDao,
    private val colorDao: ColorDao,
    private val itemBrandDao: ItemBrandDao,
    private val itemLocationDao: ItemLocationDao,
    private val tagDao: TagDao,
    private val itemWearStatsResolver: ItemWearStatsResolver
) {
    /**
     * 分析项目数据类
     */
    data class AnalyticsItem(
        val id: Long,
        val name: String,
        val count: Int,
        val percentage: Float,
        val totalCost: Float = 0f,
        val wearCount: Int = 0,
        val groupId: Int = 0,
        val extraData: String? = null
    )
    
    /**
     * 分析摘要数据类
     */
    data class AnalyticsSummary(
        val totalItems: Int,
        val totalCost: Float,
        val totalWears: Int,
        val avgItemCost: Float,
        val avgWearCount: Float,
        val categories: List<AnalyticsItem>
    )

    /**
     * 我的页面轻量统计（单品总数、搭配总数、统计单品取总价）
     */
    data class ProfileStatistics(
        val itemsCount: Int,
        val matchesCount: Int,
        val totalPrice: Double
    )

    /**
     * 获取分类分析统计
     */
    suspend fun getCategoryAnalytics(wardrobeID: Long): DataResult<AnalyticsSummary> = safeCall {
        /**
         * Denominator for every class percentage; the totalItems > 0 guards below return 0f
         * instead of dividing by zero for an empty wardrobe.
         */
        val totalItems = itemDao.getActiveItemCount(wardrobeID)
        /**
         * The DAO total cost is nullable and null is read as 0f, so the average cost below never
         * becomes null.
         */
        val totalCost = itemDao.getTotalCost(wardrobeID) ?: 0f

        // 从wear_log表获取总穿搭次数
        val totalWears = wearLogDao.getTotalWearLogCount(wardrobeID)

        /**
         * Runs one count query per class of the wardrobe. Classes with zero items stay in the
         * list, unlike the color, brand and location methods, which drop them. Example: 10 of 40
         * items in a class gives percentage 10 / 40 * 100 = 25.0.
         */
        val categories = classDao.getByWardrobeID(wardrobeID).map { classModel ->
            val count = itemDao.getItemCountByClass(wardrobeID, classModel.id)
            AnalyticsItem(
                id = classModel.id,
                name = classModel.name ?: "未知分类",
                count = count,
                percentage = if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f
            )
        }.sortedByDescending { it.count }

        /**
         * Example: totalCost 1200 over 40 items gives avgItemCost 30.0, and 80 wear-log entries
         * give avgWearCount 2.0.
         */
        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = totalCost,
            totalWears = totalWears,
            avgItemCost = if (totalItems > 0) totalCost / totalItems else 0f,
            avgWearCount = if (totalItems > 0) totalWears.toFloat() / totalItems else 0f,
            categories = categories
        )
    }

    /**
     * 获取子分类分析统计
     * @param wardrobeID 衣橱ID
     * @param classID 可选的父分类ID
     */
    suspend fun getSubCategoryAnalytics(wardrobeID: Long, classID: Long? = null): DataResult<AnalyticsSummary> = safeCall {
        // Trash and memory items are removed in memory here, so totalItems is the size of this
        // filtered list rather than the DAO active count.
        val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        val totalItems = items.size
        // Prices are summed as Double and converted back to Float once, which limits rounding
        // error accumulating over many items.
        val totalCost = items.sumOf { it.price.toDouble() }.toFloat()
        val totalWears = wearLogDao.getTotalWearLogCount(wardrobeID)
        // Loads every subclass without a wardrobe filter; the map built next is keyed by subclass
        // id and holds the subclass itself, whose classID points at its parent class.
        val subClasses = subClassDao.getAll()
        
        // 构建子分类ID到子分类的映射
        val parentClassIDMap = subClasses.associateBy { it.id }
        
        // 获取所有分类信息
        val allClasses = classDao.getByWardrobeID(wardrobeID)
        // Parent classes are looked up by id when building the display name, so a subclass whose
        // parent is not in this wardrobe gets an empty parent part.
        val classMap = allClasses.associateBy { it.id }
        
        // Groups items by subClassID and orders groups by size; the sort is stable, so equal-sized
        // groups keep the order in which their first item appeared.
        val stats = items
            .groupBy { it.subClassID }
            .toList()
            .sortedByDescending { (_, grouped) -> grouped.size }
            .map { (subClassID, grouped) ->
                val count = grouped.size
                // An id that matches no subclass is still used as the row id, but the row is named
                // "未分类".
                val cls = parentClassIDMap[subClassID]
                // The name is "Parent > Sub" with whitespace runs collapsed and ends trimmed.
                // Example: a missing parent gives " > Shirts", which becomes "> Shirts".
                val className = if (cls != null) {
                    "${classMap[cls.classID]?.name ?: ""} > ${cls.name}".replace("\\s+".toRegex(), " ").trim()
                } else "未分类"
                // The row id is the subClassID, not a class id, so callers must read it as a
                // subclass id.
                AnalyticsItem(
                    id = subClassID,
                    name = className,
                    count = count,
                    percentage = if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f
                )
            }
        
        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = totalCost,
            totalWears = totalWears,
            avgItemCost = if (totalItems > 0) totalCost / totalItems else 0f,
            avgWearCount = if (totalItems > 0) totalWears.toFloat() / totalItems else 0f,
            categories = stats
        )
    }
    
    /**
     * 解析衣物 color 字段，只保留真实正整数颜色ID
     */
    private fun parseItemColorIds(rawValue: String?): Set<Long> {
        // Splits the comma-separated color field and keeps only tokens that parse as a Long above
        // zero. Example: "3, 5,x,-2,0,3" yields {3, 5}; null or blank input yields an empty set.
        return rawValue
            ?.split(",")
            ?.mapNotNull { token ->
                token.trim().toLongOrNull()?.takeIf { it > 0 }
            }
            ?.toSet()
            ?: emptySet()
    }

    /**
     * 获取颜色分析统计
     */
    suspend fun getColorAnalytics(wardrobeID: Long): DataResult<AnalyticsSummary> = safeCall {
        // The percentage base is the DAO active count, while the counts below come from the list
        // returned by getByWardrobeID.
        val totalItems = itemDao.getActiveItemCount(wardrobeID)
        
        // 动态从数据库获取颜色列表
        val colors = colorDao.getByWardrobeID(wardrobeID)
        
        // 获取衣橱物品并解析颜色ID
        val activeItems = itemDao.getByWardrobeID(wardrobeID)
        
        // Re-parses each item's color string once per color, so the work grows with colors times
        // items. An item with several colors is counted under each, so the percentages can add up
        // to more than 100.
        val categories = colors.map { color ->
            val count = activeItems.count { item ->
                parseItemColorIds(item.color).contains(color.id)
            }
            // Label falls back from name to hex to "未知颜色" when earlier values are null.
            AnalyticsItem(
                id = color.id,
                name = color.name ?: color.hex ?: "未知颜色",
                count = count,
                percentage = if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f
            )
        }.filter { it.count > 0 } // 只包含有物品的颜色
         .sortedByDescending { it.count } // 按物品数量排序
        
        // Only totalItems and categories carry data here; the cost and wear fields are fixed at
        // zero.
        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = 0f,
            totalWears = 0,
            avgItemCost = 0f,
            avgWearCount = 0f,
            categories = categories
        )
    }

    /**
     * 获取品牌分析统计
     */
    suspend fun getBrandAnalytics(wardrobeID: Long): DataResult<AnalyticsSummary> = safeCall {
        // Same pattern as the class statistics, but brands with no items are filtered out before
        // sorting.
        val totalItems = itemDao.getActiveItemCount(wardrobeID)
        val brands = itemBrandDao.getByWardrobeID(wardrobeID)
        // One count query per brand; brand rows with no name are labeled "未知品牌".
        val categories = brands.map { brand ->
            val count = itemDao.getItemCountByBrand(wardrobeID, brand.id)
            AnalyticsItem(
                id = brand.id,
                name = brand.name ?: "未知品牌",
                count = count,
                percentage = if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f
            )
        }.filter { it.count > 0 }.sortedByDescending { it.count }
        
        // 构建 AnalyticsSummary
        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = 0f,
            totalWears = 0,
            avgItemCost = 0f,
            avgWearCount = 0f,
            categories = categories
        )
    }

    /**
     * 获取购买地点/入手渠道分析统计
     */
    suspend fun getLocationAnalytics(wardrobeID: Long): DataResult<AnalyticsSummary> = safeCall {
        // Percentages use the active item count while each location count comes from its own DAO
        // query.
        val totalItems = itemDao.getActiveItemCount(wardrobeID)
        val locations = itemLocationDao.getByWardrobeID(wardrobeID)
        // One count query per location; zero-count locations are dropped and the rest are sorted
        // by count, largest first.
        val categories = locations.map { location ->
            val count = itemDao.getItemCountByLocation(wardrobeID, location.id)
            AnalyticsItem(
                id = location.id,
                name = location.name ?: "未知位置",
                count = count,
                percentage = if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f
            )
        }.filter { it.count > 0 }.sortedByDescending { it.count }
        
        // 构建 AnalyticsSummary
        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = 0f,
            totalWears = 0,
            avgItemCost = 0f,
            avgWearCount = 0f,
            categories = categories
        )
    }

    /**
     * 获取价格区间分析统计
     */
    suspend fun getPriceRangeAnalytics(wardrobeID: Long): DataResult<AnalyticsSummary> = safeCall {
        // Uses every item returned by getByWardrobeID with no trash or memory filter, and
        // totalItems is that list's size.
        val items = itemDao.getByWardrobeID(wardrobeID)
        val totalItems = items.size
        // Bands are half-open [min, max) and the last one has no upper bound. Example: price 100
        // goes to "100-300", and 99.99 goes to "0-100".
        val priceRanges = listOf(
            "0-100" to (0f to 100f),
            "100-300" to (100f to 300f),
            "300-500" to (300f to 500f),
            "500-1000" to (500f to 1000f),
            "1000以上" to (1000f to Float.MAX_VALUE)
        )
        
        // The row id is the band's index in priceRanges, so after empty bands are removed the ids
        // can skip numbers but still identify the band.
        val categories = priceRanges.mapIndexed { index, (rangeName, rangePair) ->
            val (min, max) = rangePair
            // A negative price matches no band because every band starts at 0 or above.
            val itemsInRange = items.filter { item ->
                item.price >= min && (max == Float.MAX_VALUE || item.price < max)
            }
            val count = itemsInRange.size
            // Each row carries the summed price of its own band in totalCost.
            val totalCost = itemsInRange.sumOf { it.price.toDouble() }.toFloat()
            AnalyticsItem(
                id = index.toLong(),
                name = rangeName,
                count = count,
                percentage = if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f,
                totalCost = totalCost
            )
        }.filter { it.count > 0 }
        
        // 计算总花费（所有物品的花费总和）
        val totalCost = items.sumOf { it.price.toDouble() }.toFloat()
        
        // 计算平均花费（每件花多少钱）
        val avgItemCost = if (totalItems > 0) {
            // Recomputes the same sum as totalCost, so avgItemCost equals totalCost / totalItems.
            items.sumOf { it.price.toDouble() }.toFloat() / totalItems
        } else 0f
        
        // 构建 AnalyticsSummary
        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = totalCost,
            totalWears = 0,
            avgItemCost = avgItemCost,
            avgWearCount = 0f,
            categories = categories
        )
    }

    /**
     * 获取季节分析统计
     */
    suspend fun getSeasonAnalytics(wardrobeID: Long): DataResult<AnalyticsSummary> = safeCall {
        // Shared denominator for all season rows.
        val totalItems = itemDao.getActiveItemCount(wardrobeID)
        
        // Each season is a single bit, and the row id is that mask, so the ids are 1, 2, 4 and 8.
        val seasons = listOf(
            "春季" to 0b0001L,
            "夏季" to 0b0010L,
            "秋季" to 0b0100L,
            "冬季" to 0b1000L
        )
        
        // The full item list is fetched per season only to take its size. An item that matches
        // several seasons is counted in each, so the percentages can add up to more than 100.
        val categories = seasons.map { (seasonName, seasonMask) ->
            val items = itemDao.getItemsBySeason(wardrobeID, seasonMask)
            val count = items.size
            AnalyticsItem(
                id = seasonMask,
                name = seasonName,
                count = count,
                percentage = if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f
            )
        }.filter { it.count > 0 }.sortedByDescending { it.count }
        
        // 构建 AnalyticsSummary
        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = 0f,
            totalWears = 0,
            avgItemCost = 0f,
            avgWearCount = 0f,
            categories = categories
        )
    }

    /**
     * 获取穿搭频率分析统计（按单品穿搭次数分组）
     */
    suspend fun getWearFrequencyAnalytics(wardrobeID: Long): DataResult<AnalyticsSummary> = safeCall {
        // Active items whose wearCount and avgPrice have been replaced with resolver values where
        // the resolver returned an entry.
        val items = getActiveItemsWithResolvedWearStats(wardrobeID)
        val totalItems = items.size
        
        // Bounds are inclusive on both ends. Example: wearCount 3 lands in "1-3次", 9 in "4-9次",
        // and 10 in "10次以上".
        val wearRanges = listOf(
            "0次" to (0 to 0),
            "1-3次" to (1 to 3),
            "4-9次" to (4 to 9),
            "10次以上" to (10 to Int.MAX_VALUE)
        )
        
        // extraData holds the raw bounds as "min,max"; for the last band that is "10,2147483647".
        val categories = wearRanges.mapIndexed { index, (rangeName, rangePair) ->
            val (min, max) = rangePair
            val itemsInRange = items.filter { item ->
                item.wearCount >= min && (max == Int.MAX_VALUE || item.wearCount <= max)
            }
            val count = itemsInRange.size
            // Per-band wear total stored in wearCount, alongside the item count.
            val totalWears = itemsInRange.sumOf { it.wearCount }
            AnalyticsItem(
                id = index.toLong(),
                name = rangeName,
                count = count,
                percentage = if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f,
                wearCount = totalWears,
                extraData = "$min,$max" // 存储范围信息
            )
        }.filter { it.count > 0 } // 只返回非空区间
        
        // This total is the sum of the resolved per-item wearCount values, not the wear-log row
        // count used by the class and subclass statistics.
        val totalWears = items.sumOf { it.wearCount }
        
        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = 0f,
            totalWears = totalWears,
            avgItemCost = 0f,
            avgWearCount = if (totalItems > 0) totalWears.toFloat() / totalItems else 0f,
            categories = categories
        )
    }

    /**
     * 获取搭配数量分析统计
     */
    suspend fun getMatchCountAnalytics(wardrobeID: Long): DataResult<AnalyticsSummary> = safeCall {
        // Each returned item carries relatedMatchCount; totalItems is the size of this list.
        val itemsWithCount = itemDao.getItemsWithMatchCount(wardrobeID)
        val totalItems = itemsWithCount.size
        
        // Inclusive bands, like the wear bands: 0, 1 to 3, 4 to 9, and 10 or more matches.
        val matchRanges = listOf(
            "0套" to (0 to 0),
            "1-3套" to (1 to 3),
            "4-9套" to (4 to 9),
            "10套以上" to (10 to Int.MAX_VALUE)
        )
        
        val categories = matchRanges.mapIndexed { index, (rangeName, rangePair) ->
            val (min, max) = rangePair
            // Int.MAX_VALUE as max means no upper bound, so only min is checked for the last band.
            val itemsInRange = itemsWithCount.filter { item ->
                item.relatedMatchCount >= min && (max == Int.MAX_VALUE || item.relatedMatchCount <= max)
            }
            // Only the item count is filled in; wearCount and totalCost keep their zero defaults.
            val count = itemsInRange.size
            AnalyticsItem(
                id = index.toLong(),
                name = rangeName,
                count = count,
                percentage = if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f,
                extraData = "$min,$max" // 存储范围信息
            )
        }.filter { it.count > 0 }
        
        // Only totalItems and the band rows are meaningful in this summary.
        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = 0f,
            totalWears = 0,
            avgItemCost = 0f,
            avgWearCount = 0f,
            categories = categories
        )
    }

    /**
     * 获取平均价格分析统计
     */
    suspend fun getAvgPriceAnalytics(wardrobeID: Long, symbol: String): DataResult<AnalyticsSummary> = safeCall {
        // avgPrice comes from the wear-stats resolver when it has an entry for the item; otherwise
        // the stored value is kept.
        val items = getActiveItemsWithResolvedWearStats(wardrobeID)
        val totalItems = items.size
        
        // Labels are prefixed with the caller's currency symbol. The (0f to 0f) pair marks the
        // exact-zero band, and the band after it starts at 0.0001.
        val priceRanges = listOf(
            "${symbol}0" to (0f to 0f),
            "${symbol}0～${symbol}5" to (0.0001f to 5f),
            "${symbol}5～${symbol}10" to (5f to 10f),
            "${symbol}10～${symbol}20" to (10f to 20f),
            "${symbol}20～${symbol}50" to (20f to 50f),
            "${symbol}50～${symbol}100" to (50f to 100f),
            "${symbol}100～${symbol}200" to (100f to 200f),
            "${symbol}200～${symbol}500" to (200f to 500f),
            "${symbol}500+" to (500f to Float.MAX_VALUE)
        )
        
        // Rows keep their band index as id, and extraData stores the Float bounds. Example: the 5
        // to 10 band stores "5.0,10.0".
        val categories = priceRanges.mapIndexed { index, (rangeName, rangePair) ->
            val (min, max) = rangePair
            // The exact-zero band is chosen by its (0, 0) bounds, because a half-open test on [0,
            // 0) would match nothing.
            val itemsInRange = items.filter { item ->
                if (min == 0f && max == 0f) {
                    // 平均价格为 0 单独匹配
                    item.avgPrice == 0f
                } else {
                    // Half-open test. Example: avgPrice 5.0 falls in the 5～10 band, not the 0～5
                    // band.
                    item.avgPrice >= min && item.avgPrice < max
                }
            }
            val count = itemsInRange.size
            AnalyticsItem(
                id = index.toLong(),
                name = rangeName,
                count = count,
                percentage = if (totalItems > 0) count.toFloat() / totalItems * 100 else 0f,
                extraData = "$min,$max" // 存储范围信息
            )
        }.filter { it.count > 0 }
        
        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = 0f,
            totalWears = 0,
            avgItemCost = 0f,
            avgWearCount = 0f,
            categories = categories
        )
    }

    /**
     * 获取适用温度区间分析统计
     * 仅统计显式设置了适用温度的衣物，未设置的归入「未设置」区间；
     * 某件衣物的温度区间可能贯穿多个范围，会在每个相交范围中各计数一次。
     */
    suspend fun getSuitableTemperatureAnalytics(wardrobeID: Long): DataResult<AnalyticsSummary> = safeCall {
        // Uses the full list from getByWardrobeID, and totalItems is its size.
        val items = itemDao.getByWardrobeID(wardrobeID)
        val totalItems = items.size

        // id: -1=未设置（独立区间，排在最前），0-5=各温度区间
        val ranges = listOf(
            TemperatureBucket(-1L, "未设置", null, isUnset = true, extraData = "UNSET"),
            TemperatureBucket(0L, "0°C以下", (-30 to -1), isUnset = false, extraData = "-30,-1"),
            TemperatureBucket(1L, "0°C～10°C", (0 to 10), isUnset = false, extraData = "0,10"),
            TemperatureBucket(2L, "11°C～18°C", (11 to 18), isUnset = false, extraData = "11,18"),
            TemperatureBucket(3L, "19°C～25°C", (19 to 25), isUnset = false, extraData = "19,25"),
            TemperatureBucket(4L, "26°C～31°C", (26 to 31), isUnset = false, extraData = "26,31"),
            TemperatureBucket(5L, "32°C以上", (32 to 45), isUnset = false, extraData = "32,45")
        )

        // mapNotNull drops bands with no matches. An item whose temperature span crosses several
        // bands is counted once in each, so the percentages can add up to more than 100.
        val categories = ranges.mapNotNull { bucket ->
            val count = if (bucket.isUnset) {
                // 未设置：用 suitableTempEnabled 判定
                items.count { !it.suitableTempEnabled }
            } else {
                // A band that is not the unset band but has no range is skipped; every band
                // defined above has a range.
                val (rangeMin, rangeMax) = bucket.range ?: return@mapNotNull null
                // Counts items for which the helper reports an intersection between the item's
                // enabled flag and min/max values and this band's bounds.
                items.count { item ->
                    SuitableTemperatureHelper.intersects(
                        targetEnabled = item.suitableTempEnabled,
                        targetMin = item.suitableTempMin,
                        targetMax = item.suitableTempMax,
                        filterMin = rangeMin,
                        filterMax = rangeMax
                    )
                }
            }
            // A zero count turns into null and is removed by mapNotNull, so empty bands never
            // reach the result.
            if (count > 0) {
                // extraData passes the band's bound string, or "UNSET", through to callers.
                AnalyticsItem(
                    id = bucket.id,
                    name = bucket.name,
                    count = count,
                    percentage = if (totalItems > 0) count.toFloat() / totalItems * 100f else 0f,
                    extraData = bucket.extraData
                )
            } else {
                // Null result here means this band is omitted.
                null
            }
        }

        AnalyticsSummary(
            totalItems = totalItems,
            totalCost = 0f,
            totalWears = 0,
            avgItemCost = 0f,
            avgWearCount = 0f,
            categories = categories
        )
    }

    /**
     * 适用温度区间定义：id、显示名称、区间范围（bounds）、是否为"未设置"、区间字符串
     */
    private data class TemperatureBucket(
        val id: Long,
        val name: String,
        val range: Pair<Int, Int>?,
        val isUnset: Boolean,
        val extraData: String?
    )

    /**
     * 获取按月份穿搭次数统计
     */
    suspend fun getMonthlyWearAnalytics(
        wardrobeID: Long,
        startDate: String,
        endDate: String
    ): DataResult<List<AnalyticsItem>> = safeCall {
        /**
         * The start and end date strings go to the DAO as given; each stat row supplies a month
         * label, a wear count and a day count.
         */
        val monthlyStats = wearLogDao.getMonthlyWearStats(wardrobeID, startDate, endDate)
        /**
         * The percentage field holds the month's wear-day count rather than a percentage, and
         * count and wearCount both hold the wear total; the id is the row's position.
         */
        monthlyStats.mapIndexed { index, stat ->
            AnalyticsItem(
                id = index.toLong(),
                name = stat.month,
                count = stat.count,
                percentage = stat.days.toFloat(),
                wearCount = stat.count  // 当月穿搭总次数
            )
        }
    }

    /**
     * 获取物品性价比分析（平均价格低即为高性价比）
     */
    suspend fun getCostEfficiencyAnalytics(wardrobeID: Long): DataResult<List<AnalyticsItem>> = safeCall {
        // Sorts by resolved avgPrice, lowest first, and keeps at most 20 items, so items with
        // avgPrice 0 come first. In each row, percentage holds avgPrice, totalCost holds the item
        // price, and count and wearCount both hold the wear count.
        val items = getActiveItemsWithResolvedWearStats(wardrobeID)
        items
            .sortedBy { it.avgPrice }
            .take(20)
            .map { item ->
                AnalyticsItem(
                    id = item.id,
                    name = item.name ?: "未知单品",
                    count = item.wearCount,
                    percentage = item.avgPrice,
                    totalCost = item.price,
                    wearCount = item.wearCount
                )
            }
    }

    /**
     * 获取我的页面轻量统计数据：
     * - itemsCount：有效状态单品总数
     * - matchesCount：有效状态搭配总数
     * - totalPrice：统计单品总价格
     */
    suspend fun getProfileStatistics(wardrobeID: Long): DataResult<ProfileStatistics> = safeCall {
        // Same active count that the class statistics use.
        val itemsCount = itemDao.getActiveItemCount(wardrobeID)
        // Number of active matches, read from the match DAO.
        val matchesCount = matchItemDao.getActiveMatchCount(wardrobeID)
        // Null total cost becomes 0f, then it is widened to Double for ProfileStatistics.
        val totalPrice = itemDao.getTotalCost(wardrobeID) ?: 0f

        // No percentages or averages here; only the three raw totals.
        ProfileStatistics(
            itemsCount = itemsCount,
            matchesCount = matchesCount,
            totalPrice = totalPrice.toDouble()
        )
    }

    /**
     * Returns a string-keyed map with values typed as Any, so callers must know each key's type
     * (Int, Float, or a list of maps) and cast it.
     */
    suspend fun getDashboardData(wardrobeID: Long): DataResult<Map<String, Any>> = safeCall {
        val totalItems = itemDao.getActiveItemCount(wardrobeID)
        val totalCost = itemDao.getTotalCost(wardrobeID) ?: 0f
        val totalWears = wearLogDao.getTotalWearLogCount(wardrobeID)
        // Wear-day total; the per-day wear average below is 0f when it is zero.
        val totalDays = wearLogDao.getTotalWearDays(wardrobeID)
        // Count of items with wear-log entries; it feeds both the unworn count and the utilization
        // rate.
        val wornItemCount = wearLogDao.getWornItemCount(wardrobeID)
        // The top-worn list is limited to the current calendar year, unlike the other totals,
        // which cover all time.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // The date strings are built from the current calendar year, e.g. "$currentYear-01-01" to
        // "$currentYear-12-31", with a limit of 5 items.
        val topWornItems = wearLogDao.getTopWornItems(wardrobeID, "$currentYear-01-01", "$currentYear-12-31", 5)
        // Keeps only items whose wearCount is 0 and takes the first 5 in the order the DAO returns
        // them.
        val leastWornItems = itemDao.getItemsWithWearCount(wardrobeID)
            .filter { it.wearCount == 0 }
            .take(5)

        // Example: 40 items with 30 worn gives unwornItemCount 10 and utilizationRate 75.0; 90
        // wears over 30 days gives avgWearPerDay 3.0.
        mapOf(
            "totalItems" to totalItems,
            "totalCost" to totalCost,
            "totalWears" to totalWears,
            "totalDays" to totalDays,
            "wornItemCount" to wornItemCount,
            "unwornItemCount" to (totalItems - wornItemCount),
            "avgItemCost" to if (totalItems > 0) totalCost / totalItems else 0f,
            "avgWearPerDay" to if (totalDays > 0) totalWears.toFloat() / totalDays else 0f,
            "utilizationRate" to if (totalItems > 0) wornItemCount.toFloat() / totalItems * 100 else 0f,
            "topWornItems" to topWornItems.map { mapOf("id" to it.itemID, "name" to it.itemName, "wearCount" to it.wearCount) },
            "leastWornItems" to leastWornItems.map { mapOf("id" to it.id, "name" to it.name, "wearCount" to it.wearCount, "cost" to it.price) }
        )
    }

    /**
     * Feeds the wear-frequency, average-price and cost-efficiency statistics, and mutates the
     * fetched ItemModel objects in place instead of copying them.
     */
    private suspend fun getActiveItemsWithResolvedWearStats(wardrobeID: Long): List<ItemModel> {
        // Filtering happens before resolving, so the resolver only sees items that are neither
        // trash nor memory.
        val activeItems = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
        // Returns stats keyed by item id for the items passed in.
        val wearStatsMap = itemWearStatsResolver.resolve(wardrobeID, activeItems)
        // Items with no entry in the map keep the wearCount and avgPrice they were loaded with.
        activeItems.forEach { item ->
            val stats = wearStatsMap[item.id] ?: return@forEach
            // wearCount is set to the resolver's wear-day count, so the "wear count" bands measure
            // days worn.
            item.wearCount = stats.wearDays
            item.avgPrice = stats.avgPrice
        }
        return activeItems
    }
}

/*
 * Builds the data for the wardrobe statistics charts from the item, class, color, brand, match,
 * wear-log and long-wear-period DAOs. loadOverview reads a wardrobe's items and lookup tables and
 * groups them into buckets by category, color, season, price, brand and purchase age. loadYearly
 * limits the view to one calendar year and hands wear logs and long-wear periods to
 * StatisticsChartTimelineResolver. From that result it derives a summary, monthly trends, rankings
 * and insights. Both loaders run on Dispatchers.Default inside safeCall, and each bucket goes
 * through the bucket helper so counts and summed prices are computed the same way.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.ItemLongWearPeriodDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.PriceRangeDefinitions
import com.torlenor.wardrobe.data.model.StatisticsChartBucket
import com.torlenor.wardrobe.data.model.StatisticsChartMonthlyTrend
import com.torlenor.wardrobe.data.model.StatisticsChartOverview
import com.torlenor.wardrobe.data.model.StatisticsChartRankedItem
import com.torlenor.wardrobe.data.model.StatisticsChartRankedMatch
import com.torlenor.wardrobe.data.model.StatisticsChartYearly
import com.torlenor.wardrobe.data.model.StatisticsChartYearlyInsights
import com.torlenor.wardrobe.data.model.StatisticsChartYearlySummary
import com.torlenor.wardrobe.utils.resolvePurchaseDate
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.Year
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.comparisons.compareByDescending
import kotlin.comparisons.minOf
import kotlin.comparisons.thenBy

/**
 * 统计图表仓库：聚合统计图表所需的数据。
 */
@Singleton
class StatisticsChartRepository @Inject constructor(
    private val itemDao: ItemDao,
    private val classDao: ClassDao,
    private val colorDao: ColorDao,
    private val itemBrandDao: ItemBrandDao,
    private val wearLogDao: WearLogDao,
    private val matchItemDao: MatchItemDao,
    private val itemLongWearPeriodDao: ItemLongWearPeriodDao,
    @param:ApplicationContext private val context: Context
) {

    /**
     * Reads all items plus the class, color and brand tables once, each keyed by ID, so every
     * bucket builder can check whether an item's reference still points to a loaded row.
     * referenceDate is only used for purchase ages, so passing a fixed date makes the result
     * repeatable.
     */
    suspend fun loadOverview(
        wardrobeID: Long,
        referenceDate: LocalDate = LocalDate.now()
    ): DataResult<StatisticsChartOverview> = withContext(Dispatchers.Default) {
        safeCall {
            val items = itemDao.getByWardrobeID(wardrobeID)
            val classesByID = classDao.getByWardrobeID(wardrobeID).associateBy { it.ID }
            val colorsByID = colorDao.getByWardrobeID(wardrobeID).associateBy { it.ID }
            val brandsByID = itemBrandDao.getByWardrobeID(wardrobeID).associateBy { it.ID }

            StatisticsChartOverview(
                categories = buildCategoryBuckets(items, classesByID),
                colors = buildColorBuckets(items, colorsByID),
                seasons = buildSeasonBuckets(items),
                prices = buildPriceBuckets(items),
                brands = buildBrandBuckets(items, brandsByID),
                purchaseAges = buildPurchaseAgeBuckets(items, referenceDate)
            )
        }
    }

    suspend fun loadYearly(
        wardrobeID: Long,
        year: Int,
        referenceDate: LocalDate = LocalDate.now()
    ): DataResult<StatisticsChartYearly> = withContext(Dispatchers.Default) {
        safeCall {
            // A year after referenceDate's year fails this check inside safeCall's block. The
            // current year is cut off at referenceDate by yearScope, so its figures cover only the
            // days so far.
            require(year <= referenceDate.year) { "Future year is not supported" }
            val scope = yearScope(year, referenceDate)
            val items = itemDao.getByWardrobeID(wardrobeID)
            // Only active matches are loaded, and buildRankedMatches drops timeline match IDs not
            // found in this list.
            val matches = matchItemDao.getActiveByWardrobeID(wardrobeID)
            // LocalDate.toString gives ISO yyyy-MM-dd text, so the range passed to the DAO is the
            // scope's inclusive start and end day.
            val wearLogs = wearLogDao.getByDateRange(
                wardrobeID = wardrobeID,
                startDate = scope.startDate.toString(),
                endDate = scope.endDate.toString()
            )
            // Long-wear periods are fetched for every item of the wardrobe with no date filter
            // here; the resolver receives the scope alongside them.
            val periods = itemLongWearPeriodDao.getByItemIDs(items.map { it.ID })
            val activeItemIDs = items.mapTo(mutableSetOf()) { it.ID }
            val activeMatchIDs = matches.mapTo(mutableSetOf()) { it.ID }
            val timeline = StatisticsChartTimelineResolver.resolve(
                scope = scope,
                activeItemIDs = activeItemIDs,
                activeMatchIDs = activeMatchIDs,
                visibleWearLogs = wearLogs,
                longWearPeriods = periods
            )
            // Purchases are items whose resolved purchase date lies within the scope, both ends
            // inclusive. Items with no resolvable date never count as purchases.
            val purchases = items.filter { item ->
                val date = item.resolvePurchaseDate().localDate ?: return@filter false
                !date.isBefore(scope.startDate) && !date.isAfter(scope.endDate)
            }
            // An item or match counts as worn only if the timeline holds at least one wear date
            // for it, so keys mapped to empty sets are left out.
            val wornPurchases = timeline.itemWearDates.filterValues { it.isNotEmpty() }.keys
            val wornMatches = timeline.matchWearDates.filterValues { it.isNotEmpty() }.keys
            // Bought within the scope but not worn within it. Wear dated before the purchase date
            // in the same scope still counts as worn here.
            val unwornPurchases = purchases.filter { it.ID !in wornPurchases }
            // DAYS.between excludes its end date, so 1 is added. A scope from January 1 to January
            // 10 gives 10 days, and a full leap year gives 366.
            val totalDays = (java.time.temporal.ChronoUnit.DAYS.between(scope.startDate, scope.endDate) + 1).toInt()
            // observedMonthCount is the end month: 12 for a past year and referenceDate's month
            // for the current one. Prices are summed as Double and then narrowed to Float.
            val summary = StatisticsChartYearlySummary(
                year = year,
                observedDayCount = totalDays,
                observedMonthCount = scope.endDate.monthValue,
                wearDayCount = timeline.wearDates.size,
                wearRecordCount = timeline.independentWearLogCount,
                wornItemCount = wornPurchases.size,
                wornMatchCount = wornMatches.size,
                purchaseCount = purchases.size,
                purchaseValue = purchases.sumOf { it.price.toDouble() }.toFloat(),
                purchasedButUnwornValue = unwornPurchases.sumOf { it.price.toDouble() }.toFloat()
            )
            // topItems is already capped at TOP_RANK_LIMIT. matchRanks keeps the full sorted list
            // so buildInsights can search every match for the lowest cost per wear, and only the
            // displayed list is cut.
            val topItems = buildTopItems(items, timeline)
            val matchRanks = buildRankedMatches(matches, items, timeline)
            StatisticsChartYearly(
                summary = summary,
                monthlyTrends = buildMonthlyTrends(timeline, purchases),
                topItems = topItems,
                topMatches = matchRanks.take(TOP_RANK_LIMIT),
                insights = buildInsights(scope, timeline, purchases, unwornPurchases, matchRanks, topItems)
            )
        }
    }

    private fun buildCategoryBuckets(
        items: List<ItemModel>,
        classesByID: Map<Long, ClassModel>
    ): List<StatisticsChartBucket> {
        // Items whose classID matches no loaded class fall under the null key.
        val grouped = items.groupBy { item -> item.classID.takeIf { it in classesByID } }
        return buildList {
            // The uncategorized bucket comes first and only when it has items. Every loaded class
            // then gets a bucket, even with zero items, in the order the DAO returned them,
            // because associateBy keeps insertion order.
            grouped[null]?.takeIf { it.isNotEmpty() }?.let {
                add(uncategorizedBucket(context.getString(R.string.builtin_category_uncategorized), it))
            }
            classesByID.values.forEach { model ->
                val classItems = grouped[model.ID].orEmpty()
                add(bucket(model.ID, model.name?.takeIf { it.isNotBlank() }
                    ?: context.getString(R.string.ui_unnamed_category), classItems))
            }
        }
    }

    private fun buildColorBuckets(
        items: List<ItemModel>,
        colorsByID: Map<Long, ColorModel>
    ): List<StatisticsChartBucket> {
        val grouped = LinkedHashMap<Long, MutableList<ItemModel>>()
        val uncategorized = mutableListOf<ItemModel>()
        // item.color is a comma-separated ID list, so an item stored as "3,5" lands in both color
        // buckets and bucket counts can add up to more than the item count. Unknown IDs are
        // ignored, and an item left with none goes to the no-color bucket.
        items.forEach { item ->
            val validColorIDs = parseIDList(item.color).filter { it in colorsByID }
            if (validColorIDs.isEmpty()) uncategorized += item
            else validColorIDs.forEach { grouped.getOrPut(it) { mutableListOf() } += item }
        }
        return buildList {
            // The no-color bucket leads only when non-empty; each loaded color follows with its
            // hex value, even when empty.
            if (uncategorized.isNotEmpty()) add(uncategorizedBucket(context.getString(R.string.statistics_no_color), uncategorized))
            colorsByID.values.forEach { model ->
                add(bucket(
                    id = model.ID,
                    label = model.name?.takeIf { it.isNotBlank() } ?: context.getString(R.string.statistics_unnamed_color),
                    items = grouped[model.ID].orEmpty(),
                    colorHex = model.hex
                ))
            }
        }
    }

    /**
     * Each season bucket takes every item with that bit set. An item stored as 3 appears under
     * both spring and summer, and one stored as 15 appears in all four plus the all-season bucket.
     * The unset and all-season buckets are added only when non-empty, while the four season
     * buckets always are.
     */
    private fun buildSeasonBuckets(items: List<ItemModel>): List<StatisticsChartBucket> {
        // 季节按位存储：1 春、2 夏、4 秋、8 冬，0 为未设置，15 为四季皆宜
        val seasons = listOf(
            1L to R.string.i18n_season_spring,
            2L to R.string.i18n_season_summer,
            4L to R.string.i18n_season_autumn,
            8L to R.string.i18n_season_winter
        )
        return buildList {
            items.filter { it.season_int == 0L }.takeIf { it.isNotEmpty() }?.let {
                add(bucket(0L, context.getString(R.string.i18n_season_none), it))
            }
            seasons.forEach { (value, labelRes) ->
                val label = context.getString(labelRes)
                add(bucket(value, label, items.filter { item -> (item.season_int and value) != 0L }))
            }
            items.filter { it.season_int == 15L }.takeIf { it.isNotEmpty() }?.let {
                add(bucket(15L, context.getString(R.string.i18n_season_all), it))
            }
        }
    }

    /**
     * Gives one bucket per entry of PriceRangeDefinitions.all, in that order, even when empty. The
     * no-price range gets a localized label and the others use defaultLabel. An item is counted in
     * every range whose matches accepts its price.
     */
    private fun buildPriceBuckets(items: List<ItemModel>): List<StatisticsChartBucket> =
        PriceRangeDefinitions.all.map { definition ->
            val label = if (definition.noPrice) {
                context.getString(R.string.statistics_chart_no_price)
            } else {
                definition.defaultLabel()
            }
            bucket(definition.id.toLong(), label, items.filter { definition.matches(it.price) })
        }

    private fun buildBrandBuckets(
        items: List<ItemModel>,
        brandsByID: Map<Long, ItemBrandModel>
    ): List<StatisticsChartBucket> {
        // Works like the category grouping: brand IDs with no loaded brand share the null key and
        // become the leading no-brand bucket.
        val grouped = items.groupBy { item -> item.brand.takeIf { it in brandsByID } }
        return buildList {
            grouped[null]?.takeIf { it.isNotEmpty() }?.let {
                add(uncategorizedBucket(context.getString(R.string.statistics_no_brand), it))
            }
            brandsByID.values.forEach { model ->
                add(bucket(model.ID, model.name?.takeIf { it.isNotBlank() }
                    ?: context.getString(R.string.statistics_unnamed_brand), grouped[model.ID].orEmpty()))
            }
        }
    }

    private fun buildPurchaseAgeBuckets(
        items: List<ItemModel>,
        referenceDate: LocalDate
    ): List<StatisticsChartBucket> {
        val grouped = List(PURCHASE_AGE_LABELS.size) { mutableListOf<ItemModel>() }
        items.forEach { item ->
            val purchaseDate = item.resolvePurchaseDate().localDate ?: return@forEach
            // Counts whole months between purchase and referenceDate. A purchase dated after
            // referenceDate gives a negative count, which is clamped to 0 so it lands in the first
            // bucket.
            val months = java.time.temporal.ChronoUnit.MONTHS
                .between(purchaseDate, referenceDate)
                .coerceAtLeast(0L)
            // 下标与 PURCHASE_AGE_LABELS 的顺序一一对应
            val index = when {
                // For example, an item bought five months and twenty days earlier gives 5 months,
                // which maps to index 2.
                months < 1L -> 0
                months < 3L -> 1
                months < 6L -> 2
                months < 12L -> 3
                months < 24L -> 4
                else -> 5
            }
            grouped[index] += item
        }
        // All six buckets are always emitted, and each bucket's ID is its index.
        return grouped.mapIndexed { index, ageItems ->
            bucket(index.toLong(), context.getString(PURCHASE_AGE_LABELS[index]), ageItems)
        }
    }

    /**
     * Always returns twelve entries, and in the current year the months after the scope end come
     * out as zero. wearDays counts distinct dates from wearDates, and wearRecordCount counts
     * entries of independentWearLogDates in that month. Purchases are already limited to the
     * scope's year, so matching on the month value alone is enough.
     */
    private fun buildMonthlyTrends(
        timeline: StatisticsChartTimelineResolver.Result,
        purchases: List<ItemModel>
    ): List<StatisticsChartMonthlyTrend> = (1..12).map { month ->
        StatisticsChartMonthlyTrend(
            month = month,
            wearDays = timeline.wearDates.count { it.monthValue == month },
            wearRecordCount = timeline.independentWearLogDates.count { it.monthValue == month },
            purchaseCount = purchases.count { it.resolvePurchaseDate().localDate?.monthValue == month },
            purchaseValue = purchases
                .filter { it.resolvePurchaseDate().localDate?.monthValue == month }
                .sumOf { it.price.toDouble() }
                .toFloat()
        )
    }

    /**
     * Ranks items by their number of distinct wear dates, most first, breaks ties by lower item ID
     * and keeps TOP_RANK_LIMIT. Items 3 and 7 with 12 days each put 3 first. Timeline IDs with no
     * loaded item are dropped.
     */
    private fun buildTopItems(
        items: List<ItemModel>,
        timeline: StatisticsChartTimelineResolver.Result
    ): List<StatisticsChartRankedItem> {
        val itemsByID = items.associateBy { it.ID }
        return timeline.itemWearDates.mapNotNull { (itemID, dates) ->
            val item = itemsByID[itemID] ?: return@mapNotNull null
            StatisticsChartRankedItem(
                itemID = item.ID,
                name = item.name?.takeIf { it.isNotBlank() }
                    ?: context.getString(R.string.statistics_chart_unnamed_item),
                imageName = item.imgName,
                wearDays = dates.size,
                price = item.price
            )
        }.sortedWith(compareByDescending<StatisticsChartRankedItem> { it.wearDays }.thenBy { it.itemID })
            .take(TOP_RANK_LIMIT)
    }

    /**
     * Ranks matches the same way as items but keeps the whole list, because the caller slices it
     * for display and buildInsights searches all of it.
     */
    private fun buildRankedMatches(
        matches: List<MatchItemModel>,
        items: List<ItemModel>,
        timeline: StatisticsChartTimelineResolver.Result
    ): List<StatisticsChartRankedMatch> {
        val matchesByID = matches.associateBy { it.ID }
        val priceByItemID = items.associate { it.ID to it.price }
        return timeline.matchWearDates.mapNotNull { (matchID, dates) ->
            val match = matchesByID[matchID] ?: return@mapNotNull null
            StatisticsChartRankedMatch(
                matchID = match.ID,
                name = match.name?.takeIf { it.isNotBlank() }
                    ?: context.getString(R.string.statistics_chart_unnamed_match),
                imageName = match.imgName,
                wearDays = dates.size,
                totalPrice = parseIDList(match.relatedItemIDs).sumOf {
                    (priceByItemID[it] ?: 0f).toDouble()
                }.toFloat()
            )
        }.sortedWith(
            compareByDescending<StatisticsChartRankedMatch> { it.wearDays }
                .thenBy { it.matchID }
        )
    }

    private fun buildInsights(
        scope: StatisticsChartTimelineResolver.YearScope,
        timeline: StatisticsChartTimelineResolver.Result,
        purchases: List<ItemModel>,
        unwornPurchases: List<ItemModel>,
        rankedMatches: List<StatisticsChartRankedMatch>,
        topItems: List<StatisticsChartRankedItem>
    ): StatisticsChartYearlyInsights {
        // Counts distinct wear days per month. With no wear days peakEntry is null, giving a null
        // month and 0 days. On a tie, maxByOrNull keeps the first month met while iterating
        // wearDates.
        val wearByMonth = timeline.wearDates.groupingBy { it.monthValue }.eachCount()
        val peakEntry = wearByMonth.filterValues { it > 0 }.maxByOrNull { it.value }
        // Only wear dates on or after the purchase date count, so earlier wear is ignored.
        // Purchases never worn afterwards are left out of the average, which is truncated: delays
        // of 3 and 8 days give 5.
        val daysToWear = purchases.mapNotNull { item ->
            val purchased = item.resolvePurchaseDate().localDate ?: return@mapNotNull null
            val firstWearAfterPurchase = timeline.itemWearDates[item.ID]
                ?.filter { !it.isBefore(purchased) }
                ?.minOrNull() ?: return@mapNotNull null
            java.time.temporal.ChronoUnit.DAYS.between(purchased, firstWearAfterPurchase).toInt()
        }
        // Matches with zero wear days are excluded, which also keeps the division off zero. A
        // match totalling 300 worn on 10 days costs 30 per wear and beats one totalling 100 over 2
        // days, which costs 50. On equal cost the match earlier in ranked order wins.
        val bestMatch = rankedMatches.filter { it.wearDays > 0 }
            .minByOrNull { it.totalPrice / it.wearDays.toFloat() }
        return StatisticsChartYearlyInsights(
            mostActiveMonth = peakEntry?.key,
            mostActiveMonthDays = peakEntry?.value ?: 0,
            longestConsecutiveWearDays = longestConsecutiveDays(timeline.wearDates),
            purchasedButUnwornCount = unwornPurchases.size,
            averageFirstWearDelayDays = daysToWear.takeIf { it.isNotEmpty() }
                ?.average()?.toInt(),
            mostExpensivePurchasedItem = purchases.maxByOrNull { it.price }?.let { item ->
                topItems.find { it.itemID == item.ID } ?: StatisticsChartRankedItem(
                    itemID = item.ID,
                    name = item.name?.takeIf { !it.isNullOrBlank() }
                        ?: context.getString(R.string.statistics_chart_unnamed_item),
                    imageName = item.imgName,
                    wearDays = timeline.itemWearDates[item.ID]?.size ?: 0,
                    price = item.price
                )
            },
            lowestCostPerWearMatch = bestMatch,
            lowestCostPerWearValue = bestMatch?.let { it.totalPrice / it.wearDays.toFloat() },
            longestNoPurchaseStreakDays = longestNoPurchaseStreak(scope, purchases)
        )
    }

    /**
     * totalValue sums prices as Double before narrowing to Float. colorHex is only set by the
     * color chart.
     */
    private fun bucket(
        id: Long,
        label: String,
        items: List<ItemModel>,
        colorHex: String? = null
    ) = StatisticsChartBucket(
        id = id,
        label = label,
        itemCount = items.size,
        totalValue = items.sumOf { it.price.toDouble() }.toFloat(),
        colorHex = colorHex
    )

    /**
     * ID -1 marks the catch-all bucket for items with a missing or unknown reference.
     */
    private fun uncategorizedBucket(label: String, items: List<ItemModel>) =
        bucket(-1L, label, items)

    /**
     * Runs from January 1 through December 31, or through referenceDate when that comes earlier,
     * so the current year ends at the reference day.
     */
    private fun yearScope(year: Int, referenceDate: LocalDate): StatisticsChartTimelineResolver.YearScope {
        val start = Year.of(year).atDay(1)
        val end = minOf(Year.of(year).atMonth(12).atEndOfMonth(), referenceDate)
        return StatisticsChartTimelineResolver.YearScope(start, end)
    }

    /**
     * Sorts the dates and extends the current run only when a date is exactly one day after the
     * previous one. For example, March 1, 2 and 4 give 2, and an empty set gives 0.
     */
    private fun longestConsecutiveDays(dates: Set<LocalDate>): Int {
        var longest = 0
        var current = 0
        var previous: LocalDate? = null
        dates.sorted().forEach { date ->
            current = if (previous?.plusDays(1) == date) current + 1 else 1
            longest = maxOf(longest, current)
            previous = date
        }
        return longest
    }

    /**
     * Finds the longest gap between distinct purchase dates inside the scope, counting the days
     * with no purchase.
     */
    private fun longestNoPurchaseStreak(
        scope: StatisticsChartTimelineResolver.YearScope,
        purchases: List<ItemModel>
    ): Int {
        val purchaseDates = purchases.mapNotNull { it.resolvePurchaseDate().localDate }
            .distinct()
            .sorted()
        // Starting one day before the scope makes the first gap cover the days from the scope
        // start up to the first purchase. With scope January 1–10 and a purchase on January 4,
        // that gap is 4 − 1 = 3 days.
        var previous = scope.startDate.minusDays(1)
        var longest = 0
        purchaseDates.forEach { date ->
            longest = maxOf(
                longest,
                (java.time.temporal.ChronoUnit.DAYS.between(previous, date) - 1).toInt()
            )
            previous = date
        }
        // The scope end is inclusive, so the tail gap takes no −1. In that example it is January
        // 5–10, 6 days, which is the result. With no purchases at all, the whole scope length is
        // returned.
        return maxOf(longest, (java.time.temporal.ChronoUnit.DAYS.between(previous, scope.endDate)).toInt())
    }

    /**
     * Null or empty input gives an empty list, and blank or non-numeric pieces are dropped, so "
     * 4, x,4,7" gives [4, 7].
     */
    private fun parseIDList(ids: String?): List<Long> =
        ids.orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }.distinct()

    private companion object {
        // Caps both the top items and the displayed top matches.
        const val TOP_RANK_LIMIT = 5
        // The order must match the month thresholds in buildPurchaseAgeBuckets, because each
        // bucket index is used to look up its label here.
        val PURCHASE_AGE_LABELS = intArrayOf(
            R.string.statistics_chart_purchase_age_less_than_month,
            R.string.statistics_chart_purchase_age_one_to_three_months,
            R.string.statistics_chart_purchase_age_three_to_six_months,
            R.string.statistics_chart_purchase_age_six_to_twelve_months,
            R.string.statistics_chart_purchase_age_one_to_two_years,
            R.string.statistics_chart_purchase_age_more_than_two_years
        )
    }
}

package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.PurchaseDateStatistics
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.TimeUtils
import com.torlenor.wardrobe.utils.hasPurchaseDate
import com.torlenor.wardrobe.utils.purchaseDateMillis
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ClassRepository @Inject constructor(
    private val classDao: ClassDao,
    private val itemDao: ItemDao,
    @ApplicationContext private val context: Context
) : BaseRepository<ClassModel, ClassDao>() {

    /**
     * 获取购买日期统计数据
     */
    suspend fun getPurchaseDateStatistics(wardrobeID: Long): DataResult<List<PurchaseDateStatistics>> {
        // Any exception thrown while loading or filtering is handled by safeCall, which returns a
        // DataResult instead of propagating the exception.
        return safeCall {
            // Items marked trash or memory are left out of every figure, including the
            // no-purchase-date row.
            val allClasses = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            val statistics = mutableListOf<PurchaseDateStatistics>()
            
            // 无购买时间统计
            val noPurchaseDateClasses = allClasses.filter { !it.hasPurchaseDate() }
            // The no-purchase-date row (rangeType 0) is added only when such items exist. The
            // fixed range rows after it are always added, even with a count of zero, so list
            // positions shift by one depending on this row.
            if (noPurchaseDateClasses.isNotEmpty()) {
                statistics.add(PurchaseDateStatistics(
                    rangeType = 0,
                    label = localizedString(context, R.string.statistics_no_purchase_date),
                    itemCount = noPurchaseDateClasses.size,
                    totalAmount = noPurchaseDateClasses.sumOf { it.price.toDouble() }.toFloat()
                ))
            }
            
            // 最近时间范围
            val ranges = listOf(
                1 to Triple(localizedString(context, R.string.statistics_recent_week), TimeUtils.getRecentNaturalDayRange(7)),
                2 to Triple(localizedString(context, R.string.statistics_recent_month), TimeUtils.getRecentNaturalDayRange(30)),
                3 to Triple(localizedString(context, R.string.statistics_recent_three_months), TimeUtils.getRecentNaturalDayRange(90)),
                4 to Triple(localizedString(context, R.string.statistics_recent_six_months), TimeUtils.getRecentNaturalDayRange(180)),
                5 to Triple(localizedString(context, R.string.statistics_recent_year), TimeUtils.getRecentNaturalDayRange(365)),
                6 to Triple(localizedString(context, R.string.statistics_this_year), TimeUtils.getCurrentYearRange()),
                7 to Triple(localizedString(context, R.string.statistics_this_month), TimeUtils.getCurrentMonthRange())
            )
            
            // Ranges may overlap (for example, the recent week lies inside the recent month), so
            // one item can be counted in several rows. The totals across rows are therefore not
            // meant to be added together.
            for ((rangeType, labelAndRange) in ranges) {
                val (label, range) = labelAndRange
                val classes = allClasses.filter { clazz ->
                    clazz.purchaseDateMillis() in range
                }
                
                // Prices are summed as Double and only then converted to Float, so rounding
                // happens once per row rather than on every item.
                statistics.add(PurchaseDateStatistics(
                    rangeType = rangeType,
                    label = label,
                    itemCount = classes.size,
                    totalAmount = classes.sumOf { it.price.toDouble() }.toFloat()
                ))
            }
            
            // 自定义范围（默认最近3年）
            val threeYearsAgo = Calendar.getInstance().apply { 
                add(Calendar.YEAR, -3) 
            }.timeInMillis
            // The default custom range runs from the start of the day three years ago to the end
            // of today, and it is recomputed on every call.
            val customRange = TimeUtils.getStartOfDayMillis(threeYearsAgo)..TimeUtils.getEndOfDayMillis(TimeUtils.getCurrentTimestampMillis())
            val customClasses = allClasses.filter { item ->
                val millis = item.purchaseDateMillis()
                // The explicit millis > 0L check keeps items whose purchaseDateMillis() is zero or
                // negative out of the custom range, even if the range bounds would admit them; the
                // recent ranges above rely on the range bounds alone.
                millis > 0L && millis in customRange
            }
            
            // rangeType 100 carries the custom-range totals, while 101 and 102 are placeholder
            // rows with zero counts labelled as start and end date.
            statistics.add(PurchaseDateStatistics(
                rangeType = 100,
                label = localizedString(context, R.string.ui_custom_range),
                itemCount = customClasses.size,
                totalAmount = customClasses.sumOf { it.price.toDouble() }.toFloat()
            ))
            
            // 开始时间选择入口
            statistics.add(PurchaseDateStatistics(rangeType = 101, label = localizedString(context, R.string.ui_start_date), itemCount = 0, totalAmount = 0f))
            
            // 结束时间选择入口
            statistics.add(PurchaseDateStatistics(rangeType = 102, label = localizedString(context, R.string.ui_end_date), itemCount = 0, totalAmount = 0f))
            
            statistics
        }
    }
    
    /**
     * 根据自定义时间范围获取购买日期统计数据
     */
    suspend fun getPurchaseDateStatisticsWithCustomRange(
        wardrobeID: Long,
        startDate: Long,
        endDate: Long
    ): DataResult<List<PurchaseDateStatistics>> {
        // This builds the same rows as getPurchaseDateStatistics; only the bounds of the rangeType
        // 100 row come from the caller.
        return safeCall {
            val allClasses = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            val statistics = mutableListOf<PurchaseDateStatistics>()
            // Both bounds are widened to whole days, so an item bought at any time on the end date
            // still counts. For example, picking the same day for start and end covers that entire
            // day.
            val start = TimeUtils.getStartOfDayMillis(startDate)
            val end = TimeUtils.getEndOfDayMillis(endDate)
            
            // 无购买时间统计
            val noPurchaseDateClasses = allClasses.filter { !it.hasPurchaseDate() }
            if (noPurchaseDateClasses.isNotEmpty()) {
                statistics.add(PurchaseDateStatistics(
                    rangeType = 0,
                    label = localizedString(context, R.string.statistics_no_purchase_date),
                    itemCount = noPurchaseDateClasses.size,
                    totalAmount = noPurchaseDateClasses.sumOf { item -> item.price.toDouble() }.toFloat()
                ))
            }
            
            // 最近时间范围
            val ranges = listOf(
                Triple(1, localizedString(context, R.string.statistics_recent_week), TimeUtils.getRecentNaturalDayRange(7)),
                Triple(2, localizedString(context, R.string.statistics_recent_month), TimeUtils.getRecentNaturalDayRange(30)),
                Triple(3, localizedString(context, R.string.statistics_recent_three_months), TimeUtils.getRecentNaturalDayRange(90)),
                Triple(4, localizedString(context, R.string.statistics_recent_six_months), TimeUtils.getRecentNaturalDayRange(180)),
                Triple(5, localizedString(context, R.string.statistics_recent_year), TimeUtils.getRecentNaturalDayRange(365)),
                Triple(6, localizedString(context, R.string.statistics_this_year), TimeUtils.getCurrentYearRange()),
                Triple(7, localizedString(context, R.string.statistics_this_month), TimeUtils.getCurrentMonthRange())
            )
            
            // Each range is scanned separately over the whole item list, so the work grows with
            // the number of items times the seven ranges.
            for ((rangeType, label, range) in ranges) {
                val classes = allClasses.filter { clazz ->
                    clazz.purchaseDateMillis() in range
                }
                
                statistics.add(PurchaseDateStatistics(
                    rangeType = rangeType,
                    label = label,
                    itemCount = classes.size,
                    totalAmount = classes.sumOf { item -> item.price.toDouble() }.toFloat()
                ))
            }
            
            // 自定义范围
            val customClasses = allClasses.filter { clazz ->
                val millis = clazz.purchaseDateMillis()
                // Items with a non-positive purchaseDateMillis() are excluded here as well,
                // whatever startDate and endDate are. If startDate falls on a later day than
                // endDate, start..end is empty and the count is zero.
                millis > 0L && millis in start..end
            }
            
            statistics.add(PurchaseDateStatistics(
                rangeType = 100,
                label = localizedString(context, R.string.ui_custom_range),
                itemCount = customClasses.size,
                totalAmount = customClasses.sumOf { item -> item.price.toDouble() }.toFloat()
            ))
            
            // 开始时间选择入口
            statistics.add(PurchaseDateStatistics(rangeType = 101, label = localizedString(context, R.string.ui_start_date), itemCount = 0, totalAmount = 0f))
            
            // 结束时间选择入口
            statistics.add(PurchaseDateStatistics(rangeType = 102, label = localizedString(context, R.string.ui_end_date), itemCount = 0, totalAmount = 0f))
            
            statistics
        }
    }
}

/*
 * Stores and edits the periods during which a wardrobe item is worn long-term, and sums their days
 * through ItemLongWearCalculator. Dates are ISO strings read with LocalDate, and a blank end date
 * marks an ongoing period. Saving, updating, ending and merging all build the item's full desired
 * period list, then replaceWithNormalizedPeriods deletes every stored row for the item and inserts
 * a merged, sorted set inside one Room transaction. startLongWear and deletePeriod instead write
 * or remove a single row without normalizing. Each public method runs its body in safeCall and
 * returns a DataResult.
 */
package com.torlenor.wardrobe.data.repository

import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.ItemLongWearPeriodDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.ItemLongWearCalculator
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/**
 * WardrobeManager is injected through a Provider, so it is only resolved when createPeriodForItem
 * calls get(), not when this singleton is built.
 */
@Singleton
class ItemLongWearRepository @Inject constructor(
    internal val database: WardrobeDatabase,
    internal val itemDao: ItemDao,
    internal val itemLongWearPeriodDao: ItemLongWearPeriodDao,
    private val wardrobeManagerProvider: Provider<WardrobeManager>
) {
    suspend fun getPeriodsByItem(itemID: Long): DataResult<List<ItemLongWearPeriodModel>> {
        return safeCall {
            itemLongWearPeriodDao.getByItemID(itemID)
        }
    }

    /**
     * referenceDate defaults to today's ISO date and is handed to the calculator unchanged
     * together with every stored period of the item.
     */
    suspend fun getTotalDays(itemID: Long, referenceDate: String = LocalDate.now().toString()): DataResult<Int> {
        return safeCall {
            val periods = itemLongWearPeriodDao.getByItemID(itemID)
            ItemLongWearCalculator.totalDays(periods.map { it.toCalculatorPeriod() }, referenceDate)
        }
    }

    suspend fun getTotalDaysByItems(
        itemIDs: List<Long>,
        referenceDate: String = LocalDate.now().toString()
    ): DataResult<Map<Long, Int>> {
        return safeCall {
            // An empty id list returns at once without querying the DAO.
            if (itemIDs.isEmpty()) {
                emptyMap()
            } else {
                // groupBy only creates keys for items that have at least one period, so items with
                // no periods are missing from the map rather than mapped to zero.
                itemLongWearPeriodDao.getByItemIDs(itemIDs)
                    .groupBy { it.itemID }
                    .mapValues { entry ->
                        ItemLongWearCalculator.totalDays(entry.value.map { it.toCalculatorPeriod() }, referenceDate)
                    }
            }
        }
    }

    suspend fun hasOngoingPeriod(itemID: Long): DataResult<Boolean> {
        return safeCall {
            itemLongWearPeriodDao.getOngoingByItemID(itemID) != null
        }
    }

    /**
     * Yields an empty string, not a failure, when the item has no ongoing period.
     */
    suspend fun ongoingStartDate(itemID: Long): DataResult<String> {
        return safeCall {
            itemLongWearPeriodDao.getOngoingByItemID(itemID)?.startDate ?: ""
        }
    }

    suspend fun savePeriod(
        itemID: Long,
        startDate: String,
        endDate: String = ""
    ): DataResult<Unit> {
        return safeCall {
            // Dates are validated before the transaction opens, so malformed, future or reversed
            // dates fail without reading or writing the database.
            validateDateRange(startDate, endDate)
            database.withTransaction {
                val item = itemDao.getById(itemID)
                check(item != null) { "衣物不存在" }

                val existingPeriods = itemLongWearPeriodDao.getByItemID(itemID)
                val ongoingPeriod = existingPeriods.firstOrNull { it.endDate.isBlank() }
                // Saving an open-ended period while one is already ongoing rewrites that ongoing
                // entry with the new start date, copying its metadata, instead of adding a second
                // open period.
                if (endDate.isBlank() && ongoingPeriod != null && ongoingPeriod.ID != 0L) {
                    val updatedOngoingPeriod = ItemLongWearPeriodModel(
                        itemID = itemID,
                        startDate = startDate,
                        endDate = ""
                    ).apply {
                        ID = ongoingPeriod.ID
                        name = ongoingPeriod.name
                        wardrobeID = ongoingPeriod.wardrobeID
                        userID = ongoingPeriod.userID
                        createDate = ongoingPeriod.createDate
                    }
                    replaceWithNormalizedPeriods(
                        itemID = itemID,
                        periods = existingPeriods.filterNot { it.endDate.isBlank() } + updatedOngoingPeriod,
                        now = System.currentTimeMillis()
                    )
                } else {
                    // A closed period, or an open one when none is ongoing, is appended and left
                    // to normalization, so a range ending on day 10 and a new one starting on day
                    // 11 are stored as one range.
                    val newPeriod = createPeriodForItem(
                        item = item,
                        startDate = startDate,
                        endDate = endDate,
                        now = System.currentTimeMillis()
                    )
                    replaceWithNormalizedPeriods(
                        itemID = itemID,
                        periods = existingPeriods + newPeriod,
                        now = System.currentTimeMillis()
                    )
                }
            }
        }
    }

    /**
     * The edited period replaces the row with the same ID in the item's list before normalization,
     * so the edit can merge it into neighbouring periods.
     */
    suspend fun updatePeriod(
        periodID: Long,
        startDate: String,
        endDate: String = ""
    ): DataResult<Unit> {
        return safeCall {
            validateDateRange(startDate, endDate)
            database.withTransaction {
                val oldPeriod = itemLongWearPeriodDao.getByID(periodID)
                check(oldPeriod != null) { "分段不存在" }

                val currentItemPeriods = itemLongWearPeriodDao.getByItemID(oldPeriod.itemID)
                val updatedPeriod = ItemLongWearPeriodModel(
                    itemID = oldPeriod.itemID,
                    startDate = startDate,
                    endDate = endDate
                ).apply {
                    ID = oldPeriod.ID
                    name = oldPeriod.name
                    wardrobeID = oldPeriod.wardrobeID
                    userID = oldPeriod.userID
                    createDate = oldPeriod.createDate
                }
                replaceWithNormalizedPeriods(
                    itemID = oldPeriod.itemID,
                    periods = currentItemPeriods.filterNot { it.ID == periodID } + updatedPeriod,
                    now = System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * Removes only the one row and does not re-normalize the item's remaining periods.
     */
    suspend fun deletePeriod(periodID: Long): DataResult<Unit> {
        return safeCall {
            database.withTransaction {
                val period = itemLongWearPeriodDao.getByID(periodID)
                check(period != null) { "分段不存在" }
                itemLongWearPeriodDao.delete(period)
            }
        }
    }

    /**
     * Re-normalizing drops stored rows whose dates do not parse or whose end precedes the start,
     * and merges overlapping or adjacent ones.
     */
    suspend fun mergePeriodsForItem(itemID: Long): DataResult<Unit> {
        return safeCall {
            database.withTransaction {
                val periods = itemLongWearPeriodDao.getByItemID(itemID)
                replaceWithNormalizedPeriods(itemID, periods, System.currentTimeMillis())
            }
        }
    }

    /**
     * Refuses to start when an ongoing period exists, then inserts the new open row directly
     * without normalization, so it stays a separate row even if it touches a closed period until a
     * later write normalizes the item.
     */
    suspend fun startLongWear(itemID: Long, date: String = LocalDate.now().toString()): DataResult<Long> {
        return safeCall {
            database.withTransaction {
                val item = itemDao.getById(itemID)
                check(item != null) { "衣物不存在" }
                check(itemLongWearPeriodDao.getOngoingByItemID(itemID) == null) { "该物品已在长耐中" }

                itemLongWearPeriodDao.insert(
                    createPeriodForItem(
                        item = item,
                        startDate = date,
                        endDate = "",
                        now = System.currentTimeMillis()
                    )
                )
            }
        }
    }

    suspend fun endOngoingLongWear(itemID: Long, date: String = LocalDate.now().toString()): DataResult<Unit> {
        return safeCall {
            // The end date is checked here against today, and against the ongoing period's start
            // once that period has been loaded.
            validateDateRange(date, "")
            database.withTransaction {
                val ongoingPeriod = itemLongWearPeriodDao.getOngoingByItemID(itemID)
                checkNotNull(ongoingPeriod) { "当前没有进行中的长耐" }
                // This second check uses the ongoing start as the start date, so an end equal to
                // the start passes but one before it throws.
                validateDateRange(ongoingPeriod.startDate, date)

                // The ongoing row is swapped for a closed copy keeping its metadata, and the whole
                // list is normalized so the ended period can merge with neighbours.
                val allPeriods = itemLongWearPeriodDao.getByItemID(itemID)
                val endedPeriod = ItemLongWearPeriodModel(
                    itemID = itemID,
                    startDate = ongoingPeriod.startDate,
                    endDate = date
                ).apply {
                    ID = ongoingPeriod.ID
                    name = ongoingPeriod.name
                    wardrobeID = ongoingPeriod.wardrobeID
                    userID = ongoingPeriod.userID
                    createDate = ongoingPeriod.createDate
                }
                replaceWithNormalizedPeriods(
                    itemID = itemID,
                    periods = allPeriods.filterNot { it.ID == ongoingPeriod.ID } + endedPeriod,
                    now = System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * wardrobeID falls back from the item's value to the manager's current wardrobe, then to 1,
     * using only positive values; userID falls back the same way but ends at 0. For example, an
     * item with wardrobeID 0 while the manager returns null gets wardrobeID 1.
     */
    internal fun createPeriodForItem(
        item: ItemModel,
        startDate: String,
        endDate: String,
        now: Long
    ): ItemLongWearPeriodModel {
        val wardrobeManager = wardrobeManagerProvider.get()
        return ItemLongWearPeriodModel(
            now,
            itemID = item.ID,
            startDate = startDate,
            endDate = endDate
        ).apply {
            wardrobeID = item.wardrobeID.takeIf { it > 0L }
                ?: wardrobeManager.getCurrentWardrobeID()?.takeIf { it > 0L }
                ?: 1L
            userID = item.userID.takeIf { it > 0L }
                ?: wardrobeManager.getCurrentUserID()?.takeIf { it > 0L }
                ?: 0L
            createDate = now
        }
    }

    /**
     * Deletes before inserting, so it must run inside a transaction, as every caller here does, to
     * keep the item from losing its periods if the insert fails.
     */
    internal suspend fun replaceWithNormalizedPeriods(
        itemID: Long,
        periods: List<ItemLongWearPeriodModel>,
        now: Long
    ) {
        val normalizedPeriods = normalizePeriodsForStorage(periods, now)
        itemLongWearPeriodDao.deleteByItemID(itemID)
        // When normalization drops every period, the item is left with no rows.
        if (normalizedPeriods.isNotEmpty()) {
            itemLongWearPeriodDao.insertBatch(normalizedPeriods)
        }
    }

    internal fun ItemLongWearPeriodModel.toCalculatorPeriod(): ItemLongWearCalculator.Period {
        return ItemLongWearCalculator.Period(
            startDate = startDate,
            endDate = endDate
        )
    }

    /**
     * Throws IllegalArgumentException for an unparseable date, either date after today, or an end
     * before the start; a blank end is accepted as ongoing, and equal start and end pass.
     */
    internal fun validateDateRange(startDate: String, endDate: String) {
        val start = parseDate(startDate) ?: throw IllegalArgumentException("日期格式无效")
        val end = if (endDate.isBlank()) null else parseDate(endDate) ?: throw IllegalArgumentException("日期格式无效")
        val today = LocalDate.now()
        if (start.isAfter(today) || (end != null && end.isAfter(today))) {
            throw IllegalArgumentException("日期不能晚于今天")
        }
        if (end != null && end.isBefore(start)) {
            throw IllegalArgumentException("结束日期不能早于开始日期")
        }
    }

    /**
     * Any parse failure, including a blank string, becomes null.
     */
    private fun parseDate(value: String): LocalDate? = runCatching { LocalDate.parse(value) }.getOrNull()

    companion object {
        // Mutable working range used while merging; source supplies the itemID, name, user,
        // wardrobe and createDate written back out.
        data class NormalizedRange(
            var source: ItemLongWearPeriodModel,
            var start: LocalDate,
            var end: LocalDate?
        ) {
            /**
             * An open range absorbs anything after it; a closed range merges when the other starts
             * no later than the day after its end, so ending on day 10 merges a start on day 11
             * but not one on day 12.
             */
            fun canMerge(other: NormalizedRange): Boolean {
                val currentEnd = end ?: return true
                return !other.start.isAfter(currentEnd.plusDays(1))
            }

            fun merge(other: NormalizedRange) {
                // Inside normalizePeriodsForStorage the input is sorted by start, so this branch
                // does not fire there and the first range's source is kept.
                if (other.start.isBefore(start)) {
                    start = other.start
                    source = other.source
                }
                val currentEnd = end
                val otherEnd = other.end
                // If either side is open the merged range stays open; otherwise the later end
                // wins.
                end = when {
                    currentEnd == null || otherEnd == null -> null
                    otherEnd.isAfter(currentEnd) -> otherEnd
                    else -> currentEnd
                }
            }
        }

        internal fun normalizePeriodsForStorage(
            periods: List<ItemLongWearPeriodModel>,
            now: Long
        ): List<ItemLongWearPeriodModel> {
            // Periods with unparseable dates or an end before the start are dropped silently; the
            // rest are sorted by start, then end with open ends first because compareBy places
            // null before values, then by ID so ties keep a fixed order.
            val normalized = periods.mapNotNull { period ->
                val start = parseStorageDate(period.startDate) ?: return@mapNotNull null
                val end = if (period.endDate.isBlank()) {
                    null
                } else {
                    parseStorageDate(period.endDate) ?: return@mapNotNull null
                }
                if (end != null && end.isBefore(start)) return@mapNotNull null
                NormalizedRange(
                    source = period,
                    start = start,
                    end = end
                )
            }.sortedWith(
                compareBy<NormalizedRange> { it.start }
                    .thenBy { it.end }
                    .thenBy { it.source.ID }
            )

            // One pass suffices because sorting puts every range that can join the last merged
            // range directly after it.
            val merged = mutableListOf<NormalizedRange>()
            normalized.forEach { period ->
                val last = merged.lastOrNull()
                if (last == null || !last.canMerge(period)) {
                    merged.add(period)
                } else {
                    last.merge(period)
                }
            }

            // A fresh model is built per merged range; the source ID is not copied, only userID,
            // name, wardrobeID and createDate carry over.
            return merged.map { period ->
                ItemLongWearPeriodModel(
                    now,
                    itemID = period.source.itemID,
                    startDate = period.start.toString(),
                    endDate = period.end?.toString() ?: ""
                ).apply {
                    userID = period.source.userID
                    // A non-positive createDate is replaced by the time of this normalization.
                    createDate = period.source.createDate.takeIf { it > 0L } ?: now
                    name = period.source.name
                    wardrobeID = period.source.wardrobeID
                }
            }
        }

        // Returns false instead of throwing; an unparseable referenceDate also gives false.
        // Because && binds tighter than ||, an open end passes once the start is not after the
        // reference date.
        internal fun isValidPeriodDateRange(
            startDate: String,
            endDate: String,
            referenceDate: String = LocalDate.now().toString()
        ): Boolean {
            val start = parseStorageDate(startDate) ?: return false
            val end = if (endDate.isBlank()) null else parseStorageDate(endDate) ?: return false
            val today = parseStorageDate(referenceDate) ?: return false
            return !start.isAfter(today) && (end == null || !end.isAfter(today) && !end.isBefore(start))
        }

        // Same parsing as parseDate, kept in the companion so the static helpers can use it.
        private fun parseStorageDate(value: String): LocalDate? = runCatching { LocalDate.parse(value) }.getOrNull()
    }
}

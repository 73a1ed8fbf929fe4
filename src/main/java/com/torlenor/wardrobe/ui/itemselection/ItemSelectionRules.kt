/*
 * Narrows, orders and labels lists of wardrobe items for a picker screen. The object holds no
 * mutable state. Callers pass in the items and any lookup data, such as wear statistics, brand and
 * size names and location id sets. filter keeps an item only if every criterion passes, and a
 * criterion that is empty, zero or null passes everything. sort first maps the requested type onto
 * the supported set, then breaks ties by newer createDate and then higher ID. Several selection
 * sets use a negative id to mean "items lacking this attribute".
 */
package com.torlenor.wardrobe.ui.itemselection

import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.PurchaseDateUtils
import com.torlenor.wardrobe.utils.purchaseDateComparator
import com.torlenor.wardrobe.utils.resolvePurchaseDate
import com.torlenor.wardrobe.utils.RatingUtils
import com.torlenor.wardrobe.utils.SeasonFilterHelper
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.TypedValueParser

object ItemSelectionRules {

    /**
     * The sort types this picker supports; normalizeSortType turns any other type into
     * RECENT_ADDED.
     */
    val PICKER_SORT_TYPES: List<SortType> = listOf(
        SortType.WEAR_DATE_DESC,
        SortType.WEAR_DATE_ASC,
        SortType.RECENT_ADDED,
        SortType.WEAR_COUNT_DESC,
        SortType.WEAR_COUNT_ASC,
        SortType.PURCHASE_DATE_DESC,
        SortType.PURCHASE_DATE_ASC,
        SortType.PRICE_ASC,
        SortType.PRICE_DESC
    )

    fun normalizeSortType(sortType: SortType): SortType {
        return sortType.takeIf { it in PICKER_SORT_TYPES } ?: SortType.RECENT_ADDED
    }

    /**
     * All checks are joined with &&, so an item is kept only when every one holds, and evaluation
     * stops at the first failure. A null class id skips that class check. Season is tested twice,
     * once against the caller's base mask and once against the criteria mask, and a mask of 0
     * disables its test.
     */
    fun filter(
        items: List<ItemModel>,
        primaryClassId: Long?,
        subClassId: Long?,
        criteria: FilterCriteria,
        baseSeasonMask: Int,
        expandedLocationIds: Set<Long> = emptySet(),
        validLocationIds: Set<Long> = emptySet()
    ): List<ItemModel> = items.filter { item ->
        (subClassId == null || item.subClassID == subClassId) &&
            (primaryClassId == null || item.classID == primaryClassId) &&
            matchesSeason(item, baseSeasonMask) &&
            matchesSeason(item, criteria.seasonBitMask) &&
            matchesColors(item, criteria.selectedColorIds) &&
            matchesStatus(item, criteria.selectedStatuses) &&
            matchesBrands(item, criteria.selectedBrandIds) &&
            matchesLocations(item, criteria.selectedLocationIds, expandedLocationIds, validLocationIds) &&
            matchesTypedValues(item.tags, criteria.selectedTagsByType) &&
            matchesTypedValues(item.size, criteria.selectedSizesByType) &&
            matchesPriceRange(item, criteria.priceRange) &&
            matchesDateRange(item, criteria.dateRange) &&
            matchesSuitableTemperature(item, criteria.suitableTempRange) &&
            RatingUtils.matchesFilter(item.rating, criteria.selectedRatings)
    }

    /**
     * Returns a new sorted list. Every comparator written here ends with createDate descending and
     * then ID descending, so items with equal keys still get a fixed order.
     */
    fun sort(
        items: List<ItemModel>,
        sortType: SortType,
        stats: ItemSelectionSortStats = ItemSelectionSortStats()
    ): List<ItemModel> = when (normalizeSortType(sortType)) {
        SortType.RECENT_ADDED -> items.sortedWith(
            compareByDescending<ItemModel> { it.createDate }
                .thenByDescending { it.ID }
        )
        // Items with no wear record map to Long.MIN_VALUE, so they sort last here and first in
        // WEAR_DATE_ASC.
        SortType.WEAR_DATE_DESC -> items.sortedWith(
            compareByDescending<ItemModel> { stats.recentWearByItemId[it.ID] ?: Long.MIN_VALUE }
                .thenByDescending { it.createDate }
                .thenByDescending { it.ID }
        )
        SortType.WEAR_DATE_ASC -> items.sortedWith(
            compareBy<ItemModel> { stats.recentWearByItemId[it.ID] ?: Long.MIN_VALUE }
                .thenByDescending { it.createDate }
                .thenByDescending { it.ID }
        )
        // A count in stats takes precedence over the item's own wearCount; the item's own count is
        // used only when stats has no entry for that ID.
        SortType.WEAR_COUNT_DESC -> items.sortedWith(
            compareByDescending<ItemModel> { stats.wearCountByItemId[it.ID] ?: it.wearCount }
                .thenByDescending { it.createDate }
                .thenByDescending { it.ID }
        )
        SortType.WEAR_COUNT_ASC -> items.sortedWith(
            compareBy<ItemModel> { stats.wearCountByItemId[it.ID] ?: it.wearCount }
                .thenByDescending { it.createDate }
                .thenByDescending { it.ID }
        )
        // Purchase-date ordering, including any tie-breaking, comes entirely from
        // purchaseDateComparator.
        SortType.PURCHASE_DATE_DESC -> items.sortedWith(purchaseDateComparator(descending = true))
        SortType.PURCHASE_DATE_ASC -> items.sortedWith(purchaseDateComparator(descending = false))
        SortType.PRICE_ASC -> items.sortedWith(
            compareBy<ItemModel> { it.price }
                .thenByDescending { it.createDate }
                .thenByDescending { it.ID }
        )
        SortType.PRICE_DESC -> items.sortedWith(
            compareByDescending<ItemModel> { it.price }
                .thenByDescending { it.createDate }
                .thenByDescending { it.ID }
        )
        else -> items
    }

    /**
     * Maps each item ID to its label. With NONE the result is an empty map rather than a map of
     * placeholders.
     */
    fun displayTexts(
        items: List<ItemModel>,
        property: ItemSelectionDisplayProperty,
        brandNamesById: Map<Long, String> = emptyMap(),
        sizeNamesById: Map<Long, String> = emptyMap()
    ): Map<Long, String> {
        if (property == ItemSelectionDisplayProperty.NONE) return emptyMap()
        // ifBlank turns any empty or whitespace-only label into "-". For example, an item whose
        // brand id is missing from brandNamesById is shown as "-".
        return items.associate { item ->
            val display = when (property) {
                ItemSelectionDisplayProperty.NAME -> item.name.orEmpty()
                ItemSelectionDisplayProperty.BRAND -> brandNamesById[item.brand].orEmpty()
                // Size ids with no entry in sizeNamesById are dropped and repeated names are
                // collapsed. For example, names M, M and L join to "M / L".
                ItemSelectionDisplayProperty.SIZE -> TypedValueParser.parse(item.size)
                    .mapNotNull { sizeNamesById[it.valueId] }
                    .distinct()
                    .joinToString(" / ")
                ItemSelectionDisplayProperty.NONE -> ""
            }.ifBlank { "-" }
            item.ID to display
        }
    }

    private fun matchesSeason(item: ItemModel, seasonMask: Int): Boolean =
        seasonMask == 0 || SeasonFilterHelper.matchesSeason(item.season_int, seasonMask)

    /**
     * The raw status is passed through ItemStatus.fromValue before the lookup, so the item is
     * matched by that enum's value.
     */
    private fun matchesStatus(item: ItemModel, selectedStatuses: Set<Int>): Boolean =
        selectedStatuses.isEmpty() || selectedStatuses.contains(ItemStatus.fromValue(item.itemStatus).value)

    // A negative selected id stands for "no color"; positive ids are specific colors.
    private fun matchesColors(item: ItemModel, selectedColorIds: Set<Long>): Boolean {
        // An example: selected {-1, 3} with item color "3, 5" gives itemColors {3, 5}, which
        // matches 3. A null color, or entries that are non-numeric or not positive such as "0",
        // leave itemColors empty, so the item matches only through the negative "no color" id.
        if (selectedColorIds.isEmpty()) return true
        val specificIds = selectedColorIds.filter { it > 0 }.toSet()
        val includesUncolored = selectedColorIds.any { it < 0 }
        val itemColors = item.color?.split(',')?.mapNotNull { it.trim().toLongOrNull()?.takeIf { id -> id > 0 } }?.toSet().orEmpty()
        return (includesUncolored && itemColors.isEmpty()) || itemColors.any { it in specificIds }
    }

    private fun matchesBrands(item: ItemModel, selectedBrandIds: Set<Long>): Boolean {
        if (selectedBrandIds.isEmpty()) return true
        val specificIds = selectedBrandIds.filter { it > 0 }.toSet()
        val includesNoBrand = selectedBrandIds.any { it < 0 }
        // A brand id of 0 or below counts as "no brand". For example, with selected {-1}, brand 0
        // matches and brand 7 does not.
        return (includesNoBrand && item.brand <= 0) || item.brand in specificIds
    }

    private fun matchesLocations(
        item: ItemModel,
        selectedLocationIds: Set<Long>,
        expandedLocationIds: Set<Long>,
        validLocationIds: Set<Long>
    ): Boolean {
        // The "no location" option matches an item whose location is 0 or below, or whose location
        // is not in validLocationIds. A specific location matches only when the item's location is
        // in expandedLocationIds.
        if (selectedLocationIds.isEmpty()) return true
        val includesNoLocation = selectedLocationIds.any { it < 0 }
        val hasValidLocation = item.location > 0 && item.location in validLocationIds
        return (includesNoLocation && !hasValidLocation) || item.location in expandedLocationIds
    }

    private fun matchesTypedValues(rawValue: String?, selectionsByType: Map<Long, Set<Long>>): Boolean {
        if (selectionsByType.isEmpty()) return true
        // Parsed values without a typeId are discarded, so they never count toward any selected
        // type.
        val itemValuesByType = TypedValueParser.parse(rawValue)
            .mapNotNull { value -> value.typeId?.let { typeId -> typeId to value.valueId } }
            .groupBy({ it.first }, { it.second })
            .mapValues { it.value.toSet() }
        // Every selected type must match; a negative id within a type selects items without a value of that type.
        return selectionsByType.all { (typeId, selectedIds) ->
            val itemValueIds = itemValuesByType[typeId].orEmpty()
            val specificIds = selectedIds.filter { it > 0 }.toSet()
            val includesEmpty = selectedIds.any { it < 0 }
            // An example: for the selection {-1, 4}, an item with no value of that type matches,
            // and so does one holding value 4. An item holding only value 2 fails, and one failing
            // type rejects the item.
            if (includesEmpty && itemValueIds.isEmpty()) return@all true
            itemValueIds.any { it in specificIds }
        }
    }

    /**
     * A bound of 0 or below leaves that side open. For example, the range (0, 50) accepts a price
     * of 20 and rejects 70, and both bounds are inclusive.
     */
    private fun matchesPriceRange(item: ItemModel, range: Pair<Float, Float>): Boolean {
        val (min, max) = range
        return (min <= 0f || item.price >= min) && (max <= 0f || item.price <= max)
    }

    private fun matchesDateRange(item: ItemModel, range: Pair<Long, Long>): Boolean {
        val (startMillis, endMillis) = range
        // When both ends are unset, no date filter applies. Otherwise an item whose purchase date
        // cannot be resolved is excluded.
        if (startMillis <= 0L && endMillis <= 0L) return true
        val purchaseDate = item.resolvePurchaseDate().localDate ?: return false
        val start = PurchaseDateUtils.millisToLocalDate(startMillis)
        val end = PurchaseDateUtils.millisToLocalDate(endMillis)
        // Both ends are inclusive days, and a null converted bound leaves that side open.
        return (start == null || !purchaseDate.isBefore(start)) &&
            (end == null || !purchaseDate.isAfter(end))
    }

    private fun matchesSuitableTemperature(item: ItemModel, range: Pair<Int, Int>?): Boolean {
        // A null range disables the temperature filter. Otherwise the result comes entirely from
        // SuitableTemperatureHelper.intersects.
        if (range == null) return true
        return SuitableTemperatureHelper.intersects(
            targetEnabled = item.suitableTempEnabled,
            targetMin = item.suitableTempMin,
            targetMax = item.suitableTempMax,
            filterMin = range.first,
            filterMax = range.second
        )
    }
}

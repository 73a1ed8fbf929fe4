/*
 * Turns ItemModel rows into ItemDisplayData. First the converter preloads lookup data for the
 * whole batch. Then, for each item, the derived fields are fetched as concurrent async jobs in the
 * caller's coroutine scope and combined with values read straight from the item. Callers must go
 * through the two entry points, or preload themselves, before calling buildDisplayDataWithCache.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.extraImageNameList
import com.torlenor.wardrobe.localization.localizedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.buildDisplayData(item: ItemModel, converter: ItemDataConverter): ItemDisplayData {
    // A single item goes through the same batch preload, so the cached lookups are ready when the
    // fields are built.
    converter.preloadDataForBatch(listOf(item))
    return buildDisplayDataWithCache(item, converter)
}

internal suspend fun CoroutineScope.buildDisplayDataList(items: List<ItemModel>, converter: ItemDataConverter): List<ItemDisplayData> {
    // An empty list returns without calling preloadDataForBatch.
    if (items.isEmpty()) return emptyList()
    converter.preloadDataForBatch(items)
    // Items are built one after another; only the lookups within a single item run concurrently.
    return items.map { buildDisplayDataWithCache(it, converter) }
}

internal suspend fun CoroutineScope.buildDisplayDataWithCache(item: ItemModel, c: ItemDataConverter): ItemDisplayData {
    // All twelve lookups start before any of them is awaited, so they run concurrently as children
    // of the receiver scope.
    val colorHex = async { c.colorHexAsync(item) }
    val category = async { c.categoryAsync(item) }
    val season = async { c.seasonTextAsync(item) }
    val brand = async { c.brandNameAsync(item) }
    val location = async { c.locationNameAsync(item) }
    val tags = async { c.itemTagsDisplayAsync(item) }
    val price = async { c.priceTextAsync(item) }
    val purchaseDate = async { c.purchaseDateAsync(item) }
    val wearStats = async { c.wearStatsAsync(item) }
    val wearDates = async { c.wearDatesAsync(item) }
    val longWear = async { c.longWearStatsAsync(item) }
    val matches = async { c.relatedMatchesAsync(item) }
    val status = ItemStatus.fromValue(item.itemStatus)
    // These results are awaited up front because several fields use them: relatedMatches feeds
    // three fields, and the dates and long-wear periods together give usageDateCount.
    val tagContent = tags.await()
    val relatedMatches = matches.await()
    val longWearStats = longWear.await()
    val dates = wearDates.await()
    val calendarCount = wearStats.await().calendarCount
    // quantity shows at least 1, so 0 becomes 1. manualCount is clamped into 0..Int.MAX_VALUE, so
    // -3 becomes 0. Null name, link and remark become empty strings.
    return ItemDisplayData(
        itemId = item.ID,
        wardrobeId = item.wardrobeID,
        imagePath = c.resolveImagePath(item.imgName),
        extraImagePaths = c.parseImageNameList(item.extraImageNameList()),
        name = item.name ?: "",
        category = category.await(),
        colorHex = colorHex.await(),
        seasonText = season.await(),
        suitableTemperatureEnabled = item.suitableTempEnabled,
        suitableTemperatureText = SuitableTemperatureHelper.formatForDisplay(
            item.suitableTempEnabled, item.suitableTempMin, item.suitableTempMax, ""
        ),
        locationName = location.await(),
        statusValue = status.value,
        statusText = c.context.localizedString(status.displayNameResId),
        brandName = brand.await(),
        priceText = price.await(),
        sizeText = c.convertSizeToText(item.size),
        sizeDetailsText = SizeDetailsUtils.summary(c.context, item.sizeDetails),
        purchaseLink = item.link ?: "",
        purchaseDate = purchaseDate.await(),
        quantity = item.quantity.coerceAtLeast(1),
        rating = RatingUtils.normalize(item.rating),
        tagsText = tagContent.text,
        tagDisplayGroups = tagContent.groups,
        remarkText = item.remark ?: "",
        remarkImagePaths = c.parseRemarkImages(item.remarkImgs),
        relatedMatchImages = relatedMatches.mapNotNull { it.imgName },
        relatedMatchCount = relatedMatches.size,
        relatedMatches = relatedMatches.map {
            // Here null names and images become empty strings, but relatedMatchImages drops null
            // image names, so that list can be shorter than relatedMatchCount.
            ItemDisplayData.RelatedMatchInfo(it.ID, it.name ?: "", it.imgName ?: "")
        },
        calendarWearCount = calendarCount,
        usageDateCount = ItemLongWearCalculator.totalUsageDays(dates, longWearStats.periods, 0L),
        manualWearCount = item.manualCount.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt(),
        itemPrice = item.price,
        wearStatsMode = item.wearStatsMode,
        longWearDays = longWearStats.days,
        isLongWearing = longWearStats.isOngoing,
        longWearStartDate = longWearStats.ongoingStartDate,
        longWearPeriods = longWearStats.periods,
        wearDates = dates
    )
}

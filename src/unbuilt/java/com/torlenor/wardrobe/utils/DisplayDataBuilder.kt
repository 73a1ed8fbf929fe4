/*
 * Assembles the display model for one wardrobe item. It starts twelve converter lookups as async
 * children of the caller's scope, then awaits each of them. Their results are merged with fields
 * read directly from the item and with the size, rating and temperature helpers. Nullable text
 * fields become empty strings, and numeric fields are clamped before they are stored.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.extraImageNameList
import com.torlenor.wardrobe.localization.localizedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Holds a single item and its converter, and every call to build repeats all the lookups.
 */
class DisplayDataBuilder(
    private val item: ItemModel,
    private val converter: ItemDataConverter
) {
    suspend fun build(scope: CoroutineScope): ItemDisplayData {
        // Every lookup is started before the first await, so none of them has to wait for another
        // to finish before it can begin.
        val colorDeferred = scope.async { converter.getColorHex(item) }
        val categoryDeferred = scope.async { converter.getCategoryName(item) }
        val seasonDeferred = scope.async { converter.getSeasonName(item) }
        val brandDeferred = scope.async { converter.getBrandName(item) }
        val locationDeferred = scope.async { converter.getLocationName(item) }
        val tagsDeferred = scope.async { converter.getItemTagNames(item) }
        val priceDeferred = scope.async { converter.getPriceText(item) }
        val purchaseDeferred = scope.async { converter.getPurchaseDate(item) }
        val wearStatsDeferred = scope.async { converter.getItemWearStatsModel(item) }
        val wearDatesDeferred = scope.async { converter.getWearDates(item) }
        val longWearStatsDeferred = scope.async { converter.getLongWearStats(item) }
        val relatedMatchDeferred = scope.async { converter.getRelatedMatch(item) }

        // The await order does not change the total wait, because build continues only once the
        // slowest lookup has completed. An exception thrown inside a lookup is rethrown here, at
        // the await for that lookup.
        val colorHex = colorDeferred.await()
        val categoryName = categoryDeferred.await()
        val seasonName = seasonDeferred.await()
        val brandName = brandDeferred.await()
        val locationName = locationDeferred.await()
        val itemTags = tagsDeferred.await()
        val priceText = priceDeferred.await()
        val purchaseDate = purchaseDeferred.await()
        val wearStats = wearStatsDeferred.await()
        val wearDates = wearDatesDeferred.await()
        val longWearStats = longWearStatsDeferred.await()
        val relatedMatch = relatedMatchDeferred.await()

        // The stored itemStatus is taken from status.value, not from the raw item.itemStatus, so
        // the output holds the value as fromValue resolved it.
        val status = ItemStatus.fromValue(item.itemStatus)

        // 解析附加图片列表
        val allImages = converter.parseImageNameList(item.extraImageNameList())

        // 收集关联搭配图片
        val relatedMatchImages = relatedMatch.mapNotNull { it.imgName }
        // The count covers every related match, but relatedMatchImages drops matches with a null
        // imgName. For example, three matches with one null image give matchCount 3 and two
        // images.
        val matchCount = relatedMatch.size

        // 关联搭配完整信息
        val relatedMatches = relatedMatch.map { match ->
            ItemDisplayData.RelatedMatchInfo(
                id = match.ID,
                name = match.name ?: "",
                imgName = match.imgName ?: ""
            )
        }

        // quantity is raised to at least 1, so a stored 0 or -2 shows as 1. manualCount is clamped
        // to the range 0 to Int.MAX_VALUE before toInt, so 3,000,000,000 becomes 2,147,483,647
        // instead of wrapping, and -5 becomes 0. showAllImages is always true and filterTagNames
        // is always empty here. totalUsageDays is combined from wearDates and the long-wear
        // periods.
        return ItemDisplayData(
            id = item.ID,
            wardrobeID = item.wardrobeID,
            imagePath = converter.resolveImagePath(item.imgName),
            allImages = allImages,
            showAllImages = true,
            name = item.name ?: "",
            categoryName = categoryName,
            colorHex = colorHex,
            seasonName = seasonName,
            suitableTempEnabled = item.suitableTempEnabled,
            suitableTempText = SuitableTemperatureHelper.formatForDisplay(
                item.suitableTempEnabled,
                item.suitableTempMin,
                item.suitableTempMax,
                ""
            ),
            locationName = locationName,
            itemStatus = status.value,
            itemStatusText = localizedString(converter.context, status.displayNameResId),
            brandName = brandName,
            priceText = priceText,
            sizeText = converter.convertSizeToText(item.size),
            sizeDetailsText = SizeDetailsUtils.summary(converter.context, item.sizeDetails),
            link = item.link ?: "",
            purchaseDate = purchaseDate,
            quantity = item.quantity.coerceAtLeast(1),
            rating = RatingUtils.normalize(item.rating),
            itemTagsText = itemTags.text,
            itemTagGroups = itemTags.groups,
            remark = item.remark ?: "",
            remarkImgs = converter.parseRemarkImages(item.remarkImgs),
            filterTagNames = "",
            relatedMatchImages = relatedMatchImages,
            matchCount = matchCount,
            relatedMatches = relatedMatches,
            calendarCount = wearStats.calendarCount,
            totalUsageDays = ItemLongWearCalculator.totalUsageDays(wearDates, longWearStats.periods, 0L),
            manualCount = item.manualCount.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt(),
            wardrobePrice = item.price,
            useItemForStats = item.wearStatsMode,
            longWearDays = longWearStats.days,
            longWearOngoing = longWearStats.isOngoing,
            ongoingStartDate = longWearStats.ongoingStartDate,
            longWearPeriods = longWearStats.periods,
            wearDates = wearDates
        )
    }
}

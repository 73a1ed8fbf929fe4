/*
 * Builds an ItemDisplayData for one ItemModel by running twelve independent lookups as async
 * children, then combining their results with values derived directly from the item's own fields.
 * The converter's context provides the localized status label and the size details summary. The
 * related matches feed three outputs: the image list, the info list and the count. The wear dates
 * and long-wear periods are used both to compute total usage days and as fields of the result.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.ItemDisplayData
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.extraImageNameList
import com.torlenor.wardrobe.localization.localizedString

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Builds one item's display model. The independent lookups are started concurrently inside
 * coroutineScope, so a failure in any of them cancels the rest and is rethrown from this call.
 */
suspend fun ItemDataConverter.convertToDisplayDataWithCache(item: ItemModel): ItemDisplayData = coroutineScope {
    // Every async is started before the first await, which is what lets the lookups overlap.
    // Awaiting each one right after starting it would make them run one after another.
    val colorHexDeferred = async { colorHexAsync(item) }
    val categoryDeferred = async { categoryAsync(item) }
    val seasonTextDeferred = async { seasonTextAsync(item) }
    val brandNameDeferred = async { brandNameAsync(item) }
    val locationNameDeferred = async { locationNameAsync(item) }
    val itemTagsDisplayDeferred = async { itemTagsDisplayAsync(item) }
    val priceTextDeferred = async { priceTextAsync(item) }
    val purchaseDateDeferred = async { purchaseDateAsync(item) }
    val wearStatsDeferred = async { wearStatsAsync(item) }
    val wearDatesDeferred = async { wearDatesAsync(item) }
    val longWearStatsDeferred = async { longWearStatsAsync(item) }
    val relatedMatchesDeferred = async { relatedMatchesAsync(item) }

    // Await order does not change the result; all lookups are already running, so the total wait
    // is roughly the slowest one.
    val colorHex = colorHexDeferred.await()
    val category = categoryDeferred.await()
    val season = seasonTextDeferred.await()
    val brand = brandNameDeferred.await()
    val location = locationNameDeferred.await()
    val itemTagsDisplay = itemTagsDisplayDeferred.await()
    val priceText = priceTextDeferred.await()
    val purchaseDate = purchaseDateDeferred.await()
    val wearStats = wearStatsDeferred.await()
    val wearDates = wearDatesDeferred.await()
    val longWearStats = longWearStatsDeferred.await()
    val relatedMatches = relatedMatchesDeferred.await()

    // The status value written into the result is read back from the parsed ItemStatus, not copied
    // from the raw item.itemStatus. The same parsed status supplies the label resource.
    val itemStatus = ItemStatus.fromValue(item.itemStatus)
    val imagePath = resolveImagePath(item.imgName)
    val extraImgs = parseImageNameList(extraImageNameList(item))
    // Nullable text fields such as name, link and remark fall back to empty strings, so the
    // display model always gets non-null text.
    val name = item.name ?: ""
    val suitableTemp = SuitableTemperatureHelper.formatForDisplay(
        item.suitableTempEnabled,
        item.suitableTempMin,
        item.suitableTempMax,
        ""
    )
    val itemStatusText = context.localizedString(itemStatus.displayNameResId)
    val size = item.size
    // The result's size field receives this converted text, not the raw item.size.
    val sizeText = convertSizeToText(size)
    val sizeDetailsSummary = SizeDetailsUtils.summary(context, item.sizeDetails)
    val link = item.link ?: ""
    // A stored quantity of zero or below is shown as 1.
    val quantity = item.quantity.coerceAtLeast(1)
    val rating = RatingUtils.normalize(item.rating)
    val remark = item.remark ?: ""
    val remarkImgs = parseRemarkImages(item.remarkImgs)
    // Matches without an image name are dropped here. This list can therefore be shorter than
    // relatedMatchCount, while relatedMatchInfos keeps every match with an empty imgName.
    val relatedImgList = relatedMatches.mapNotNull { it.imgName }
    // Always empty in this model.
    val relatedItemWear = ""
    val relatedMatchInfos = relatedMatches.map { match ->
        ItemDisplayData.RelatedMatchInfo(
            id = match.ID,
            name = match.name ?: "",
            imgName = match.imgName ?: ""
        )
    }
    // The total wear count comes only from calendar wear records; manualCount is passed separately
    // below.
    val totalWear = wearStats.calendarCount
    // itemPrice is fixed at 0 here, so the price never affects this day count.
    val totalUsageDays = ItemLongWearCalculator.totalUsageDays(
        wearDates = wearDates,
        periods = longWearStats.periods,
        itemPrice = 0L
    )

    // isBackgroundRemoved is set to true for every item, whatever the item holds. manualCount is
    // clamped before toInt so it cannot wrap: a negative count becomes 0, and 3000000000 becomes
    // 2147483647.
    ItemDisplayData(
        id = item.ID,
        wardrobeID = item.wardrobeID,
        imagePath = imagePath,
        extraImgs = extraImgs,
        isBackgroundRemoved = true,
        name = name,
        category = category,
        colorHex = colorHex,
        season = season,
        suitableTempEnabled = item.suitableTempEnabled,
        suitableTempDisplay = suitableTemp,
        location = location,
        itemStatus = itemStatus.value,
        itemStatusText = itemStatusText,
        brand = brand,
        priceText = priceText,
        size = sizeText,
        sizeDetails = sizeDetailsSummary,
        link = link,
        purchaseDate = purchaseDate,
        quantity = quantity,
        rating = rating,
        tagText = itemTagsDisplay.text,
        tagDisplayGroups = itemTagsDisplay.groups,
        remark = remark,
        remarkImgs = remarkImgs,
        relatedImgs = relatedImgList,
        relatedItemWearText = relatedItemWear,
        relatedMatchCount = relatedMatches.size,
        relatedMatchInfos = relatedMatchInfos,
        totalWearCount = totalWear,
        totalUsageDays = totalUsageDays,
        manualCount = item.manualCount.coerceIn(0, Int.MAX_VALUE.toLong()).toInt(),
        itemPrice = item.price,
        wearStatsMode = item.wearStatsMode,
        longWearDays = longWearStats.days,
        isOngoingLongWear = longWearStats.isOngoing,
        ongoingLongWearStartDate = longWearStats.ongoingStartDate,
        longWearPeriods = longWearStats.periods,
        wearDates = wearDates
    )
}

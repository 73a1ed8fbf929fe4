/*
 * Builds a MatchDisplayData from a MatchItemModel. It resolves the related item IDs, then starts
 * five converter lookups at once in the caller's scope and waits for them. The total price is
 * worked out from the same IDs after those lookups. Every other field is filled directly from the
 * match.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.buildDisplayData(
    converter: MatchDataConverter,
    match: MatchItemModel
): MatchDisplayData {
    // Resolved once so that getRelatedItems and calculateTotalPrice see the same ID list.
    val relatedItemIds = MatchRelatedItemIdsResolver.resolve(match)

    val occasionDeferred = async { converter.convertOccasionToText(match.occassionIDs, match.occassionBitMask) }
    val seasonDeferred = async { converter.convertSeasonToText(match.season, match.season_int) }
    val tagsDeferred = async { converter.convertTagsToText(match.tags) }
    val relatedDeferred = async { converter.getRelatedItems(relatedItemIds) }
    val wearDeferred = async { converter.getWearDates(match.id) }

    // All five lookups were started before this first await, so they run at the same time; the
    // await order does not change the results.
    val occasionText = occasionDeferred.await()
    val seasonText = seasonDeferred.await()
    val tagsText = tagsDeferred.await()
    val relatedItems = relatedDeferred.await()
    val wearDates = wearDeferred.await()
    // Runs only after every lookup has finished, not alongside them.
    val totalPrice = converter.calculateTotalPrice(relatedItemIds).toFloat()
    // wearCount comes from the lookup result, so three wear dates give 3; a missing image path or
    // remark becomes an empty string.
    return MatchDisplayData(
        id = match.id,
        wardrobeID = match.wardrobeID,
        imgName = ImagePathManager.getOriginalImagePath(converter.context, match.imgName) ?: "",
        enabled = true,
        markItems = converter.parseMarkItems(match),
        occasionText = occasionText,
        seasonText = seasonText,
        suitableTemperatureText = SuitableTemperatureHelper.formatForDisplay(
            match.suitableTempEnabled,
            match.suitableTempMin,
            match.suitableTempMax,
            ""
        ),
        totalPrice = totalPrice,
        rating = RatingUtils.normalize(match.rating),
        tagsText = tagsText,
        remark = match.remark ?: "",
        remarkImages = converter.parseRemarkImages(match.remarkImgs),
        relatedItems = relatedItems,
        wearDates = wearDates,
        wearCount = wearDates.size
    )
}

/*
 * Rebuilds pin-match covers for the queued IDs in insertion order, then deletes the related match
 * images. An exception is logged rather than rethrown.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger

internal suspend fun ItemRepository.regenerateAndDeleteImagesLambda(
    pendingPinMatchRegenerationIds: LinkedHashSet<Long>,
    relatedMatchImageNamesToDelete: List<String>
) {
    try {
        pendingPinMatchRegenerationIds.forEach { itemId ->
            matchItemDao.getById(itemId)?.let { matchItem ->
                regeneratePinMatchCover(matchItem)
            }
        }
        // distinct() keeps each image name from being deleted twice.
        relatedMatchImageNamesToDelete.distinct().forEach { imageName ->
            ImageStorageUtils.deleteImageWithName(context, imageName)
        }
    } catch (e: Exception) {
        Logger.e("ItemRepository", "移动单品后的图片维护失败", e)
    }
}

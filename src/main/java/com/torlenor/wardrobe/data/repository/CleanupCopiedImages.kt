/*
 * Deletes each named image file through ImageStorageUtils with the repository's context, one call
 * per name.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.utils.ImageStorageUtils

internal suspend fun ItemRepository.deleteImageFiles(imageNames: Collection<String>) {
    imageNames.forEach { imageName ->
        ImageStorageUtils.deleteImageWithName(context, imageName)
    }
}

/*
 * Deletes each named stored image in list order, fetching the fragment's context for every call.
 */
package com.torlenor.wardrobe.ui.inspiration

import com.torlenor.wardrobe.utils.ImageStorageUtils

internal suspend fun InspirationDetailFragment.deleteAllImagesOfLoadedModel(imageNames: List<String>) {
    for (name in imageNames) {
        ImageStorageUtils.deleteImageWithName(requireContext(), name)
    }
}

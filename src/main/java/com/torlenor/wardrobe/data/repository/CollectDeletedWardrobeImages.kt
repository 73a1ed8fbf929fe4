package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.WardrobeModel

/** collects the image names left over when a wardrobe is deleted. */
internal suspend fun collectDeletedWardrobeImages(
    repository: WardrobeRepository,
    imageNamesToDelete: MutableCollection<String>,
    wardrobe: WardrobeModel
) {
    // Only empty contents are allowed here, so no target wardrobe is passed; names returned are
    // appended, never replacing earlier entries.
    imageNamesToDelete += repository.deleteWardrobeSafelyInternal(
        wardrobe.ID,
        WardrobeDeleteContentAction.DeleteEmpty,
        null
    )
}

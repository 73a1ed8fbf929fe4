package com.torlenor.wardrobe.data.repository

/** collects the image names left over when a wardrobe is deleted by its ID. */
internal suspend fun collectDeletedWardrobeByIdImages(
    repository: WardrobeRepository,
    imageNamesToDelete: MutableCollection<String>,
    wardrobeID: Long
) {
    // Same as deleting by model but keyed by ID; DeleteEmpty needs no target, and results
    // accumulate into the caller's collection.
    imageNamesToDelete += repository.deleteWardrobeSafelyInternal(
        wardrobeID,
        WardrobeDeleteContentAction.DeleteEmpty,
        null
    )
}

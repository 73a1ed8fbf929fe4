package com.torlenor.wardrobe.data.repository

/** collects the image names left over by a safe wardrobe deletion with the given content action. */
internal suspend fun collectDeleteWardrobeSafelyImages(
    repository: WardrobeRepository,
    imageNamesToDelete: MutableCollection<String>,
    wardrobeID: Long,
    action: WardrobeDeleteContentAction,
    targetWardrobeID: Long?
) {
    // Target is only meaningful for actions that move contents; returned image names are appended
    // so one collection can gather several deletions.
    imageNamesToDelete += repository.deleteWardrobeSafelyInternal(
        wardrobeID,
        action,
        targetWardrobeID
    )
}

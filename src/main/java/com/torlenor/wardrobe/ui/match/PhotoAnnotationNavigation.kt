package com.torlenor.wardrobe.ui.match

/**
 * Wraps the single path in a one-element list for the shared container route.
 */
internal fun MatchFragment.navigatePhotoAnnotation(selectedImagePath: String, occasionId: Long?) {
    navigateToAnnotationMatchContainer(listOf(selectedImagePath), occasionId)
}

package com.torlenor.wardrobe.ui.match

/**
 * Passes true as the third argument; single-photo annotation uses the default.
 */
internal fun MatchFragment.navigateBatchPhotoImport(validPaths: List<String>, occasionId: Long?) {
    navigateToAnnotationMatchContainer(validPaths, occasionId, true)
}

/*
 * Replaces the related matches with those loaded for the ids, then redraws and persists them.
 */
package com.torlenor.wardrobe.ui.inspiration

internal suspend fun InspirationDetailFragment.applySelectedMatches(ids: List<Long>) {
    relatedMatches.clear()
    relatedMatches += viewModel.getMatches(ids)
    renderRelatedMatches()
    persistCurrentChange()
}

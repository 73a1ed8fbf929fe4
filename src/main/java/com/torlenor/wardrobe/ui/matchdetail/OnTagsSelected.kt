/*
 * Stores the selected tag ids and tag names on the match.
 */
package com.torlenor.wardrobe.ui.matchdetail

internal fun MatchDetailFragment.onTagsSelected(
    ids: String,
    names: String
) {
    containerViewModel.updateMatchField("tags", ids, names)
}

package com.torlenor.wardrobe.ui.match

import com.torlenor.wardrobe.data.model.MatchItemModel

private class GridMatchClickHandler(
    private val fragment: MatchFragment
) : (MatchItemModel, List<MatchItemModel>) -> Unit {
    /**
     * Forwards the click together with the currently visible matches to the fragment.
     */
    override fun invoke(match: MatchItemModel, visibleMatches: List<MatchItemModel>) {
        fragment.onGridMatchClick(match, visibleMatches)
    }
}
